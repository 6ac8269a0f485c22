/*
 * Applies the font chosen by CustomTypeFace to the text of tabs as they are added. Each
 * constructor loads the typeface into a field. After the superclass has built a tab's view, addTab
 * walks that view's direct children and restyles the matching text views.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    private Typeface typeface;

    public CustomTabLayout(Context context) {
        super(context);
        typeface = CustomTypeFace.getTypeFace(context);
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);

        // The first child is cast to a ViewGroup and indexed by the tab's position, so this must
        // run after super.addTab has inserted the tab's view.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());

        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof CustomTextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        typeface = CustomTypeFace.getTypeFace(context);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typeface = CustomTypeFace.getTypeFace(context);
    }
}
