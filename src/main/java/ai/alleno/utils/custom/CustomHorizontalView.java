/*
 * A horizontal scroll view that forwards every scroll position change to one optional listener,
 * after the framework's own handling has run.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalView extends HorizontalScrollView {
    /**
     * Only one listener is held: setting a new one replaces the old, and null turns forwarding
     * off.
     */
    public OnScrollChangedListener mOnScrollChangedListener;

    public CustomHorizontalView(Context context) {
        super(context);
    }

    public CustomHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    /**
     * Receives the new and the previous scroll offsets in pixels, with x as the horizontal one.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }
}
