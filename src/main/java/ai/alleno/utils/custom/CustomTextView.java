/*
 * Text view that replaces its typeface in each constructor with the language-dependent font from
 * CustomTypeFace, once the superclass has processed its attributes. A null font leaves the
 * inherited one, and CustomTabLayout looks for this type among tab children.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Drawing is left entirely to AppCompatTextView; this override adds nothing to it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
