/*
 * Makes a text label pass its clicks to the icon button named by its labelFor id, and makes it
 * follow that button on screen. Both the click handler and the global-layout listener call
 * findMark. findMark searches outwards through the label's ancestors. When the id names a Toolbar,
 * it picks the toolbar child whose image is the navigation or collapse icon. The layout listener
 * is added on attach and removed on detach, so the label follows its button only while it is in a
 * window.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionMenu;

/**
 * The word beside an icon button (style IconWord). A touch on it does what a touch on the button
 * does. The button is the view that android:labelFor names, looked up from the word's own block
 * outwards, so in a list row it is that row's button; for a toolbar it is the navigation button
 * or, while an action view is expanded, its collapse button; for a floating action menu it is the
 * menu's own button. A touch on a button that takes none falls through to the first block around it
 * that does, and so does the word's. While the button is hidden or disabled the word does nothing.
 * A toolbar's buttons come and go with its menu and its search, so a word for one of them shows
 * only while that button does, under it, and a word whose button is nowhere hides.
 */
public class IconWordView extends AppCompatTextView {

    public IconWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is looked up again on every click, so the click goes to whatever
                // findMark finds now, such as the collapse button once an action view has
                // expanded.
                View mark = findMark();
                if (mark == null || !mark.isShown()) {
                    return;
                }
                // A floating action menu is opened or closed with toggle(true) rather than a
                // click, so the steps below never run for it.
                if (mark instanceof FloatingActionMenu) {
                    ((FloatingActionMenu) mark).toggle(true);
                    return;
                }
                // Climbs from a button that takes no clicks to its nearest clickable ancestor. The
                // loop can stop at the root while still not clickable, so the check below is still
                // needed.
                while (!mark.isClickable() && mark.getParent() instanceof View) {
                    mark = (View) mark.getParent();
                }
                if (mark.isClickable() && mark.isEnabled()) {
                    mark.performClick();
                }
            }
        });
    }

    private final ViewTreeObserver.OnGlobalLayoutListener followMark = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs after every layout pass of the window's view tree, so it sees toolbar buttons
            // that appeared or vanished when the menu changed.
            View mark = findMark();
            ViewParent parent = mark == null ? null : mark.getParent();
            // Ends with parent set to the nearest Toolbar ancestor of the button, or to a non-View
            // or null when the button is not inside a toolbar.
            while (parent instanceof View && !(parent instanceof Toolbar)) {
                parent = parent.getParent();
            }
            int visibility = mark != null && mark.isShown() ? VISIBLE : GONE;
            // Visibility is set only for toolbar buttons and for a missing button; a word for a
            // row or menu button keeps its layout's own visibility. Comparing first means
            // setVisibility is called only when the value actually changes.
            if ((mark == null || parent instanceof Toolbar) && getVisibility() != visibility) {
                setVisibility(visibility);
            }
            if (parent instanceof Toolbar && visibility == VISIBLE) {
                // stands under its button, wherever the menu puts that
                int[] markAt = new int[2], wordAt = new int[2];
                mark.getLocationInWindow(markAt);
                getLocationInWindow(wordAt);
                // This is the gap between the two centres in window coordinates. A button at x 200
                // and 48 wide has its centre at 224; a word at x 180 and 60 wide has its centre at
                // 210; so the word moves 14 px right. The window location already includes the
                // current translation, which is why the offset is added to it.
                float offset = markAt[0] + mark.getWidth() / 2f - wordAt[0] - getWidth() / 2f;
                // Shifts under one pixel are ignored, so rounding does not keep nudging the word
                // on every layout pass.
                if (Math.abs(offset) >= 1) {
                    setTranslationX(getTranslationX() + offset);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(followMark);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(followMark);
        super.onDetachedFromWindow();
    }

    private View findMark() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            // findViewById checks the ancestor itself and its whole subtree, so the nearest
            // ancestor that holds the id wins; in a list that is the word's own row.
            View mark = ((View) parent).findViewById(getLabelFor());
            if (mark instanceof Toolbar) {
                Toolbar toolbar = (Toolbar) mark;
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    Drawable drawable = child instanceof ImageButton ? ((ImageButton) child).getDrawable() : null;
                    // Drawables are matched by reference. A toolbar with no matching child falls
                    // through, and the Toolbar itself is returned.
                    if (drawable != null && (drawable == toolbar.getNavigationIcon() || drawable == toolbar.getCollapseIcon())) {
                        return child;
                    }
                }
            }
            if (mark != null) {
                return mark;
            }
        }
        // Null when no ancestor holds the id, which includes an unset labelFor. The click then
        // does nothing, and the layout listener hides the word.
        return null;
    }
}
