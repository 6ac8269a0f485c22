/*
 * Shows two tabs of FragmentSharedVitals and tracks which tab, if either, has its search view
 * open. Callbacks handed to FragmentSharedVitals set searchViewIndex to 0 or 1 on open and to -1
 * on close. The activity closes the open search through the static listenerOne or listenerTwo when
 * the page changes or back is pressed. onCreate sets the layout, then the action bar and
 * callbacks, then the pager, and finally clears the stored share-vitals message.
 */
package ai.alleno.ui.main.vitals.sharevitals;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ActivitySharedVitalsParent extends AppCompatActivity {

    /**
     * Bound through the two static methods below. onPageSelected and onBackPressed call these
     * without a check, so the matching listener must be set whenever searchViewIndex is 0 or 1.
     */
    private static InterfaceParentHelpers.InterfaceSearchView listenerOne;
    private static InterfaceParentHelpers.InterfaceSearchView listenerTwo;
    /**
     * -1 means no search is open, 0 the first tab's search and 1 the second tab's. Only the
     * callbacks given to FragmentSharedVitals change it.
     */
    private int searchViewIndex = -1;

    public static void bindListenerForOne(InterfaceParentHelpers.InterfaceSearchView listenerOne) {
        ActivitySharedVitalsParent.listenerOne = listenerOne;
    }

    public static void bindListenerForTwo(InterfaceParentHelpers.InterfaceSearchView listenerTwo) {
        ActivitySharedVitalsParent.listenerTwo = listenerTwo;
    }

    /**
     * The first page listener keeps the tab indicator in step. The second one ties page changes to
     * closing an open search.
     */
    private void setupViewPager() {
        ViewPager viewPager = findViewById(R.id.id_view_pager);
        TabLayout tabLayout = findViewById(R.id.id_tab_layout);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        SharedVitalsPagerAdapter sharedVitalsPagerAdapter =
                new SharedVitalsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sharedVitalsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When a search is open and the page changes, the search is closed through the
                // listener of the tab that is searching (searchViewIndex).
                if (searchViewIndex != -1) {
                    // Any value other than -1 and 0 is treated as the second tab.
                    if (searchViewIndex == 0) {
                        listenerOne.onCloseSearchView();
                    } else {
                        listenerTwo.onCloseSearchView();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The two callbacks differ only in the index they store on open, 0 or 1; both reset it to -1
     * on close. They are bound here, before setupViewPager creates the fragments.
     */
    private void setupActionBarAndListeners() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_share_vitals, ActivitySharedVitalsParent.this);
        FragmentSharedVitals.bindListenerForOne(new InterfaceParentHelpers.InterfaceSearchView() {
            @Override
            public void onCloseSearchView() {
                searchViewIndex = -1;
            }

            @Override
            public void onOpenSearchView() {
                searchViewIndex = 0;
            }
        });
        FragmentSharedVitals.bindListenerForTwo(new InterfaceParentHelpers.InterfaceSearchView() {
            @Override
            public void onCloseSearchView() {
                searchViewIndex = -1;
            }

            @Override
            public void onOpenSearchView() {
                searchViewIndex = 1;
            }
        });
    }

    /**
     * Back with a search open only asks that tab's listener to close it and keeps the screen. The
     * default back runs only when searchViewIndex is -1.
     */
    @Override
    public void onBackPressed() {
        if (searchViewIndex == 0) {
            listenerOne.onCloseSearchView();
        } else if (searchViewIndex == 1) {
            listenerTwo.onCloseSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySharedVitalsParent.class.getSimpleName());
        setContentView(R.layout.utility_tab_layout_fixed);
        setupActionBarAndListeners();
        setupViewPager();
        // Clears the share-vitals message held in FcmSharedPreference once the screen is built.
        FcmSharedPreference.getInstance(this).setActivityShareVitalsMessage(null);
    }

    /**
     * Both tabs come from FragmentSharedVitals.getInstance and differ only by the position passed
     * in. Position 0 is titled shared-with-me and any other position shared-with-other. getCount
     * limits positions to 0 and 1.
     */
    private class SharedVitalsPagerAdapter extends FragmentPagerAdapter {

        SharedVitalsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentSharedVitals.getInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.string_tab_shared_with_me);
            } else {
                return getString(R.string.string_tab_shared_with_other);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
