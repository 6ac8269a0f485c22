/*
 * Drags arrive two ways: as nested scroll callbacks from a vertically scrolling child, or as a
 * one-finger touch drag that onInterceptTouchEvent claims once it passes the touch slop. Both feed
 * signed pixel deltas into dragScale, which adds them to totalDrag, locks the direction on the
 * first delta, and sets a log-damped translation and scale. endDrag runs when the nested scroll
 * stops or the touch ends. It either notifies the dismiss listeners or animates back and reports
 * zero offsets.
 */
package ai.alleno.utils.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame that follows a vertical drag past its edges with a damped translation and a slight shrink,
 * either from a nested scrolling child or from a direct one-finger drag. Letting go beyond the
 * dismiss distance tells the listeners; otherwise the frame springs back.
 */
public class ElasticDragDismissFrameLayoutMain extends FrameLayout {

    /**
     * These are the damping factor on the translation, the scale reached when the damped fraction
     * is 1, and the dismiss distance in dp, which the constructor converts to pixels.
     */
    private static final float DRAG_ELASTICITY = 0.8f;
    private static final float DRAG_DISMISS_SCALE = 0.95f;
    private static final float DRAG_DISMISS_DISTANCE_DP = 112f;

    private final float dragDismissDistance;
    private final int touchSlop;

    /**
     * This is the sum of scroll deltas for the current drag, negative while dragged down. The
     * flags record which direction the drag locked to, and at most one is set.
     */
    private float totalDrag;
    private boolean draggingDown;
    private boolean draggingUp;

    /**
     * This is touch-drag state: the down position for the slop test, the last Y used to turn each
     * move into a delta, and whether this frame has taken over the gesture.
     */
    private float downX;
    private float downY;
    private float lastY;
    private boolean touchDragging;

    private final List<ElasticDragDismissCallback> callbacks = new ArrayList<>();

    public ElasticDragDismissFrameLayoutMain(Context context) {
        this(context, null);
    }

    public ElasticDragDismissFrameLayoutMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticDragDismissFrameLayoutMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragDismissDistance = DRAG_DISMISS_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static abstract class ElasticDragDismissCallback {

        /**
         * @param elasticOffset       drag progress, damped, from 0 towards 1
         * @param elasticOffsetPixels the applied translation; positive when dragged down
         * @param rawOffset           undamped progress towards the dismiss distance, 0 to 1
         * @param rawOffsetPixels     undamped drag in pixels; negative when dragged down
         */
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
        }

        public void onDragDismissed() {
        }
    }

    /**
     * Fades the status bar while dragging down and the navigation bar while dragging up, and
     * finishes the activity with its return transition on dismiss.
     */
    public static class SystemChromeFader extends ElasticDragDismissCallback {
        private final Activity activity;
        private final int statusBarAlpha;
        private final int navBarAlpha;

        public SystemChromeFader(Activity activity) {
            this.activity = activity;
            // The alphas are read once here, so fades scale the window's starting opacity and the
            // zero case restores it.
            statusBarAlpha = Color.alpha(activity.getWindow().getStatusBarColor());
            navBarAlpha = Color.alpha(activity.getWindow().getNavigationBarColor());
        }

        @Override
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
            // Positive pixels mean a downward drag, so the status bar fades by raw progress; at
            // rawOffset 0.5 an opaque bar drops to alpha 127.
            if (elasticOffsetPixels > 0) {
                activity.getWindow().setStatusBarColor(withAlpha(activity.getWindow().getStatusBarColor(),
                        (int) (statusBarAlpha * (1f - rawOffset))));
            } else if (elasticOffsetPixels == 0) {
                // Zero is sent when a drag springs back or crosses back past its start, so both
                // bars get their original alpha.
                activity.getWindow().setStatusBarColor(withAlpha(activity.getWindow().getStatusBarColor(), statusBarAlpha));
                activity.getWindow().setNavigationBarColor(withAlpha(activity.getWindow().getNavigationBarColor(), navBarAlpha));
            } else {
                // Negative pixels mean an upward drag, which fades the navigation bar instead.
                activity.getWindow().setNavigationBarColor(withAlpha(activity.getWindow().getNavigationBarColor(),
                        (int) (navBarAlpha * (1f - rawOffset))));
            }
        }

        @Override
        public void onDragDismissed() {
            activity.finishAfterTransition();
        }

        private static int withAlpha(int color, int alpha) {
            // Keeps the RGB bits and replaces the top byte; alpha must be within 0 to 255.
            return (color & 0x00FFFFFF) | (alpha << 24);
        }
    }

    public void addListener(ElasticDragDismissCallback listener) {
        callbacks.add(listener);
    }

    public void removeListener(ElasticDragDismissCallback listener) {
        callbacks.remove(listener);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll with a vertical component; the frame moves only when the child
        // hands over unconsumed or reversing deltas.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the frame is displaced, scrolling back toward the start is taken wholly by the
        // frame, so the child stays put until the frame is at rest.
        if ((draggingDown && dy > 0) || (draggingUp && dy < 0)) {
            dragScale(dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the part the child could not scroll, at its top or bottom edge, moves the frame.
        dragScale(dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        endDrag();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                touchDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only for a single finger moving past the slop and more
                // vertically than horizontally; otherwise the children keep it.
                if (ev.getPointerCount() == 1) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                        touchDragging = true;
                        // Starting lastY at the intercept point keeps the slop distance out of the
                        // first delta.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A second finger hands events to the default handling without ending the drag.
        if (!touchDragging || ev.getPointerCount() > 1) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // lastY minus the current Y is negative when the finger moves down, matching the
                // scroll sense dragScale expects.
                dragScale((int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDragging = false;
                endDrag();
                return true;
        }
        return true;
    }

    private void endDrag() {
        // If no drag happened, nothing is animated or reported.
        if (totalDrag == 0 && !draggingDown && !draggingUp) return;
        // Past the dismiss distance, only the listeners are told; the translation, scale and flags
        // are left as they are.
        if (Math.abs(totalDrag) >= dragDismissDistance) {
            dispatchDismissCallback();
        } else {
            // Springs back over 200 ms while the state is cleared at once, so a new drag starts
            // from zero.
            animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(200L).start();
            totalDrag = 0;
            draggingDown = draggingUp = false;
            dispatchDragCallback(0f, 0f, 0f, 0f);
        }
    }

    /**
     * scroll follows scrolling sense: negative when the finger moves down.
     */
    private void dragScale(int scroll) {
        if (scroll == 0) return;

        totalDrag += scroll;

        // The first nonzero delta locks the direction. The pivot goes to the bottom edge for a
        // downward drag and the top edge for an upward one, so the shrink stays anchored there.
        if (scroll < 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
            setPivotY(getHeight());
        } else if (scroll > 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
            setPivotY(0f);
        }

        // At density 2 the distance is 224 px, and a totalDrag of -224 gives log10(2) ≈ 0.301.
        // That makes a translation of 0.301 × 224 × 0.8 ≈ 53.9 px down and a scale of ≈ 0.985; the
        // scale reaches 0.95 only at nine times the distance.
        float dragFraction = (float) Math.log10(1 + (Math.abs(totalDrag) / dragDismissDistance));
        float dragTo = dragFraction * dragDismissDistance * DRAG_ELASTICITY;
        if (draggingUp) {
            dragTo *= -1;
        }
        setTranslationY(dragTo);
        float scale = 1 - ((1 - DRAG_DISMISS_SCALE) * dragFraction);
        setScaleX(scale);
        setScaleY(scale);

        // Back past the start: the drag direction is free again.
        if ((draggingDown && totalDrag >= 0) || (draggingUp && totalDrag <= 0)) {
            // Zeroing here makes the dispatch below send zero offsets, which listeners read as the
            // drag being back at rest.
            totalDrag = dragTo = dragFraction = 0;
            draggingDown = draggingUp = false;
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
        }
        // rawOffset is clamped to 1, while rawOffsetPixels keeps the unclamped signed sum.
        dispatchDragCallback(dragFraction, dragTo, Math.min(1f, Math.abs(totalDrag) / dragDismissDistance), totalDrag);
    }

    private void dispatchDragCallback(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
        // Iterating a copy lets a listener add or remove listeners during the call.
        for (ElasticDragDismissCallback callback : new ArrayList<>(callbacks)) {
            callback.onDrag(elasticOffset, elasticOffsetPixels, rawOffset, rawOffsetPixels);
        }
    }

    private void dispatchDismissCallback() {
        // A copy again, so a dismiss listener may remove itself.
        for (ElasticDragDismissCallback callback : new ArrayList<>(callbacks)) {
            callback.onDragDismissed();
        }
    }
}
