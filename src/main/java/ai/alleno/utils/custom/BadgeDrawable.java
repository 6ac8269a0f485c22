/*
 * Draws a notification count badge as layered circles with centered text near the top-right of the
 * drawable's bounds. The constructor builds four Paint objects from color and dimension resources.
 * setCount stores the text and decides whether the badge is visible, and setColor recolors the
 * circle layers; both setters call invalidateSelf so the host view redraws. draw reads the current
 * bounds on every call, so the badge scales with whatever size the drawable is given.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class BadgeDrawable extends Drawable {
    /**
     * circlePaint and fillPaint start in the same color and are both filled, strokePaint draws the
     * outline ring, and textPaint draws the centered count.
     */
    private Paint circlePaint, fillPaint, strokePaint;
    /**
     * Starts empty, and showBadge starts false, so nothing is drawn until setCount runs.
     */
    private String count = "";
    private boolean showBadge;
    private Paint textPaint;
    private Rect textBounds = new Rect();

    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.badge_text_size);

        circlePaint = new Paint();
        circlePaint.setColor(context.getResources().getColor(R.color.colorStyleTwoDark));
        circlePaint.setAntiAlias(true);
        circlePaint.setTextSize(textSize);
        circlePaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setColor(context.getResources().getColor(R.color.colorStyleTwoDark));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(textSize);

        strokePaint = new Paint();
        strokePaint.setColor(context.getResources().getColor(R.color.colorTextPrimary));
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(textSize);
        // The 4 pixel stroke is centered on the circle's edge, so once the fill of the same radius
        // covers its inner half, about 2 pixels of ring stay visible outside it.
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.colorTextPrimary));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        // CENTER alignment makes drawText treat centerX as the middle of the string rather than
        // its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!showBadge) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The radius is a quarter of the larger side: for 48 by 48 bounds it is 12, which puts the
        // center at x 48 - 12 - 1 + 5 = 40 and y 12 - 5 = 7; the outer circles then get (int) 17.5
        // = 17 and the inner one (int) 15.5 = 15.
        float radius = Math.max(width, height) / 2 / 2;
        //Position the badge in the top-right quadrant of the icon.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;

        if (count.length() <= 2) {
            // Stroke first, then the fill at the same radius over it, then the smaller inner
            // circle, so each later layer covers the earlier ones.
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), strokePaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), fillPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 3.5), circlePaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), strokePaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), fillPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 3.5), circlePaint);
        }

        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // drawText positions text by its baseline, so moving down by half the measured text height
        // centers the digits vertically on centerY.
        float textY = centerY + (textHeight / 2f);

        // Counts longer than two characters, such as "100", are drawn as "99+" so the text fits
        // inside the circle.
        if (count.length() > 2) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(count, centerX, textY, textPaint);
        }
    }

    /**
     * count must not be null, because equalsIgnoreCase is called on it; only "0" hides the badge,
     * so an empty string still draws the circles with no text.
     */
    public void setCount(String count) {
        this.count = count;
        //Only show the badge if there are notifications.
        showBadge = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    /**
     * color is a color resource id. It is applied to the circle and fill, and the stroke and
     * text keep their colors.
     */
    public void setColor(Context context, int color) {
        circlePaint.setColor(context.getResources().getColor(color));
        fillPaint.setColor(context.getResources().getColor(color));
        // The text color is reset to colorTextPrimary on each call, so the color argument never
        // changes the digits.
        textPaint.setColor(context.getResources().getColor(R.color.colorTextPrimary));
        invalidateSelf();
    }
}
