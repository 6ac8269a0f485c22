/*
 * A button that applies the typeface from CustomTypeFace.getTypeFace in each of its three
 * constructors, so it gets the same font whether it is created in code or inflated from XML. A
 * null typeface leaves the default in place.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        Typeface typeFace = CustomTypeFace.getTypeFace(context);
        if (typeFace != null) {
            this.setTypeface(typeFace);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeFace = CustomTypeFace.getTypeFace(context);
        if (typeFace != null) {
            this.setTypeface(typeFace);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeFace = CustomTypeFace.getTypeFace(context);
        if (typeFace != null) {
            this.setTypeface(typeFace);
        }
    }
}
