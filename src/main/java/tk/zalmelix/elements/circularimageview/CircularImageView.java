/*
 * Builds a circular clip path whenever the view changes size and clips every draw of the image to
 * it, so the base ImageView scales and draws the picture as usual inside the circle.
 */
package tk.zalmelix.elements.circularimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose content is clipped to the largest circle centred in its padded area, for
 * profile pictures. Any drawable works, vectors included. The scale type defaults to CENTER_CROP.
 */
public class CircularImageView extends AppCompatImageView {
    private final Path circlePath = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The picture fills the circle unless the layout asks for another scale type.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding shrinks the circle: a 200x100 view with 10-pixel padding on all sides leaves
        // 180x80, centred at (100, 50), with radius 40.
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // Reset first, or the circle from the previous size would stay in the path.
        circlePath.reset();
        circlePath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip to this view's own content, so anything drawn after
        // it is not cut.
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
