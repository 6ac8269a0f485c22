/*
 * Supplies one intro fragment per entry of the given array, passing each entry's value, not its
 * index, as the slide position, and keeps the caller's array reference.
 */
package ai.alleno.ui.main.extra.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    private int[] slides;

    public IntroPagerAdapter(FragmentManager fm, int[] s) {
        super(fm);
        slides = s;
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentIntroSlides.getInstance((slides[position]));
    }
}
