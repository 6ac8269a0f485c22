/*
 * First-run onboarding pager. onCreate logs analytics, stores the device's ANDROID_ID, binds the
 * views, draws the page dots, attaches the adapter and page listener, and then wires skip and
 * next. Each page change redraws the dots and tints the skip button on the last page. Every exit
 * goes through openLaunchScreen, whether by skip, by next past the end, or by tapping the image on
 * the fourth page. openLaunchScreen clears the first-launch flag, opens ActivityLaunch and
 * finishes.
 */
package ai.alleno.ui.launch.openning;

import ai.alleno.R;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.launch.others.ActivityLaunch;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

public class ActivitySlider extends AppCompatActivity  {
    private ViewPager viewPager;
    private LinearLayout dots;
    /**
     * One layout id per page. Its length sets the page count, the dot count and the last-page
     * test, so view() must fill it before any of those run.
     */
    private int slideLayouts[];
    private Button skipSlide, nextSlide;
    /**
     * On each page change the dots are rebuilt, and the skip button gets a solid background only
     * on the last page, transparent elsewhere.
     */
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            updateDots(i);
            if (i == slideLayouts.length - 1) {
                skipSlide.setBackgroundColor(getResources().getColor(R.color.colorSliders));
            } else {
                skipSlide.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySlider.class.getSimpleName());
        AnalyticsFirebase.getInstance(this).setUserGeneralType();

        setContentView(R.layout.launch_activity_slider);
        FcmSharedPreference.getInstance(this).saveDeviceId(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));

        // Must run before updateDots, which reads both slideLayouts and dots.
        view();

        updateDots(0);
        SlidePagerAdapter myAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        listner();

    }

    public void view() {
        viewPager = findViewById(R.id.view_pager);
        dots = findViewById(R.id.layoutDots);
        skipSlide = findViewById(R.id.id_button_skip);
        nextSlide = findViewById(R.id.id_button_next);
        slideLayouts = new int[]{R.layout.include_slide1, R.layout.include_slide1, R.layout.include_slide1, R.layout.include_slide1};
    }

    public void listner() {
        skipSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLaunchScreen();
            }
        });
        nextSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next index: from page 2 it is 3, which is shown; from page 3 it is 4, which
                // is not below the length 4, so the launch screen opens instead.
                int current = getItemOffset(1);
                if (current < slideLayouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    openLaunchScreen();
                }
            }
        });
    }

    private int getItemOffset(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    private void openLaunchScreen() {
        // Records that first launch has passed, then replaces this screen with ActivityLaunch.
        FcmSharedPreference.getInstance(this).setFirstTimeLaunch(false);
        startActivity(new Intent(ActivitySlider.this, ActivityLaunch.class));
        finish();
    }

    /**
     * Rebuilds the whole row: removes every view, adds one bullet per slide in the inactive color,
     * then colors the current page's bullet. The row's background is the second slider color on
     * page 1 and the first color elsewhere.
     */
    private void updateDots(int currentPage) {
        CustomTextView[] dot = new CustomTextView[slideLayouts.length];
        int activeColor = getResources().getColor(R.color.dot_dark_screen);
        int inactiveColor = getResources().getColor(R.color.dot_light_screen);
        if (currentPage == 1) {
            dots.setBackgroundColor(getResources().getColor(R.color.colorSlidersTwo));
        } else {
            dots.setBackgroundColor(getResources().getColor(R.color.colorSliders));
        }
        dots.removeAllViews();
        for (int i = 0; i < dot.length; i++) {
            dot[i] = new CustomTextView(ActivitySlider.this);
            dot[i].setText(Html.fromHtml("&#8226;"));
            dot[i].setTextSize(35);
            dot[i].setTextColor(inactiveColor);
            dots.addView(dot[i]);
        }
        // The length check skips coloring when there are no slides; currentPage has to lie within
        // 0 to length minus 1.
        if (dot.length > 0)
            dot[currentPage].setTextColor(activeColor);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page; only on the first page does it leave the activity.
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            finish();
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(current - 1);
        }
    }

    /**
     * Builds each page on demand and adds or removes its view in the container itself, so
     * isViewFromObject just compares the view with the returned object.
     */
    private class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        SlidePagerAdapter() {
        }



        @Override
        public void destroyItem(@androidx.annotation.NonNull ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @androidx.annotation.NonNull
        @Override
        public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
            int resId;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(slideLayouts[position], container, false);
            final ImageView image = view.findViewById(R.id.id_image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image leaves only while the fourth page, index 3, is current.
                    if (viewPager.getCurrentItem() == 3)
                        openLaunchScreen();
                }
            });
            FrameLayout frameLayout = view.findViewById(R.id.id_parent);
            // Default background; position 2 overrides it with the second slider color.
            frameLayout.setBackgroundColor(getResources().getColor(R.color.colorSliders));
            // Every page inflates the same layout, so only the drawable chosen here and the
            // background tell the pages apart; position 0 or any other index falls through to the
            // first drawable.
            if (position == 1) {

                resId = R.drawable.slides_two;
            } else if (position == 2) {
                resId = R.drawable.slides_three;
                frameLayout.setBackgroundColor(getResources().getColor(R.color.colorSlidersTwo));
            } else if (position == 3) {
                resId = R.drawable.slides_four;
            } else {
                resId = R.drawable.slides_first;
            }
            Glide.with(ActivitySlider.this).load(resId).into(image);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
            return view == object;
        }
    }
}
