/*
 * Draws a ring gauge in onDraw using two paints and one shared square bounds: the full track
 * first, then the progress arc on top of it. setMax and setProgress store their values and
 * invalidate, so the arc is redrawn with a sweep of 270 times progress/max degrees. setMax clamps
 * the stored progress again against the new max.
 */
package ai.alleno.utils.lib;

import ai.alleno.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Open ring gauge: a grey 270-degree track with progress/max of it drawn over in the primary
 * colour. Progress is kept within 0..max.
 */
public class ArcProgress extends View {

    /**
     * Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 ends at 45.
     * That leaves a 90-degree gap centred at the bottom.
     */
    private static final float ARC_ANGLE = 270f;
    private static final float START_ANGLE = 135f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int max = 100;
    private int progress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 4 dp stroke, which is 12 px on a screen with density 3.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * A max of 0 or less is ignored (a subscription may report no assessments).
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            // The existing progress is clamped again: with progress 80, setMax(50) leaves progress
            // at 50.
            setProgress(progress);
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so the sweep in onDraw stays between 0 and 270 degrees.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2f;
        // This is the side of the largest square that fits inside the padding; the next two lines
        // centre that square along the longer axis.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The square is inset by half the stroke width, because a stroke straddles its path; this
        // keeps the ring's outer edge inside the square.
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE, false, trackPaint);
        // ARC_ANGLE is a float, so the whole expression is worked out in float: 270 * 37 / 100
        // gives 99.9 degrees, with no integer truncation.
        canvas.drawArc(arcRect, START_ANGLE, ARC_ANGLE * progress / max, false, progressPaint);
    }
}
