/*
 * Text input field that uses the font CustomTypeFace picks for the stored language. Every
 * constructor sets it after the superclass has applied any XML attributes.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class CustomTextInputEditText extends TextInputEditText {
    public CustomTextInputEditText(Context context) {
        super(context);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        // A null typeface means the language has no custom font, so the font set by the superclass
        // and its attributes is kept.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = CustomTypeFace.getTypeFace(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
