/*
 * Routes single-pointer touches through a GestureDetector and turns its callbacks into the OnClick
 * interface that onClickListener sets. Touches never reach the base class, so ordinary click
 * listeners on this view do not fire.
 */
package ai.alleno.utils.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that reports confirmed single taps and double taps. Events with more than one
 * pointer are left unhandled, so they reach the hosting activity's pinch detector.
 */
public class GestureImageView extends AppCompatImageView {

    public interface OnClick {
        void onDoubleClick();

        void onSingleClick();
    }

    private OnClick onClick;
    private GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the view receive the rest of the gesture;
                // returning false here would lose every tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap. A double tap
                // therefore reports onDoubleClick alone, and a single tap arrives after a short
                // delay.
                if (onClick != null) {
                    onClick.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onClick != null) {
                    onClick.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void onClickListener(OnClick onClick) {
        // A null listener keeps taps consumed but unreported.
        this.onClick = onClick;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets pinch events go on to the parent; the detector never sees them.
        if (event.getPointerCount() > 1) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
