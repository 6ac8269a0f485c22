/*
 * Text input layout that applies the language-specific font from CustomTypeFace in each
 * constructor, after the superclass has set up the layout from its attributes.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {
    public CustomTextInputLayout(Context context) {
        super(context);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        // TextInputLayout.setTypeface styles the hint and label views; a null result skips the
        // call, so their current font stays.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
