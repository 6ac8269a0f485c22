/*
 * Hosts two swipeable tabs of shared records: tab 0 shows records shared with me and tab 1 shows
 * records shared with others, each served by FragmentSharedRecord.getInstance(position). Search
 * state flows through two pairs of listeners. The fragments report opening or closing a search
 * through the listeners bound in setupToolbar, which store the tab in searchOpenedTab. The
 * activity closes a search through the static searchViewOne and searchViewTwo. onCreate runs
 * setupToolbar before setupViewPager, so those listeners are bound before the adapter creates any
 * page.
 */
package ai.alleno.ui.main.records.shared;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class ActivitySharedParent extends AppCompatActivity {

    /**
     * Holds -1 when no search is open, otherwise the tab (0 or 1) whose search is open; only the
     * listeners bound in setupToolbar change it.
     */
    private int searchOpenedTab = -1;
    /**
     * Static, so it keeps whichever listener was bound last, across activity instances;
     * onBackPressed and onPageSelected call it without a null check, so it must be bound before
     * searchOpenedTab can become 0.
     */
    private static InterfaceParentHelpers.InterfaceSearchView searchViewOne;
    private static InterfaceParentHelpers.InterfaceSearchView searchViewTwo;

    public static void bindListenerForOne ( InterfaceParentHelpers.InterfaceSearchView searchView ) {
        searchViewOne = searchView;
    }

    public static void bindListenerForTwo ( InterfaceParentHelpers.InterfaceSearchView searchView ) {
        searchViewTwo = searchView;
    }

    /**
     * ViewPagerAdapter which is responsible to handle the fragments and contents.
     *
     * */

    private class SharedPagerAdapter extends FragmentPagerAdapter {

        /**
         * The position-based FragmentPagerAdapter constructor; pages are created lazily through
         * getItem.
         */
        SharedPagerAdapter( FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem ( int position ) {
            return FragmentSharedRecord.getInstance( position );
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the shared with others title, which with a count of 2
            // means only position 1.
            return ( position == 0 )? getString(R.string.string_tab_shared_with_me) : getString(R.string.string_tab_shared_with_other);
        }

        @Override
        public int getCount () {
            // Fixed at two tabs, matching the 0 and 1 values that searchOpenedTab and getPageTitle
            // distinguish.
            return 2;
        }
    }


    private void setupViewPager () {
        ViewPager viewPager = findViewById(R.id.id_view_pager);
        TabLayout tabLayout = findViewById(R.id.id_tab_layout);
        // Forwards page swipes to the tab strip so the selected tab indicator follows the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        SharedPagerAdapter fragmentPagerAdapter = new SharedPagerAdapter( getSupportFragmentManager() );

        viewPager.setAdapter( fragmentPagerAdapter );
        // The starting tab comes from intent extra "14" and defaults to 0 (shared with me); a
        // value outside 0 to 1 is clamped by ViewPager.
        viewPager.setCurrentItem( getIntent().getIntExtra( "14", 0 ) );
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageSelected( int position ) {
                // Changing tabs closes an open search through the listener of the tab that is
                // searching (searchOpenedTab).
                if ( searchOpenedTab != -1 ) {
                    if ( searchOpenedTab == 0 ) {
                        searchViewOne.onCloseSearchView();
                    }
                    else {
                        searchViewTwo.onCloseSearchView();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        } );
    }

    private void setupToolbar () {
        Toolbar toolbar = findViewById( R.id.id_app_bar );
        setSupportActionBar( toolbar );
        HelperActionBar.getActionBar( getSupportActionBar(), R.string.string_activity_name_share_records, this );
        // Opening a search in tab 0 records 0 here, and closing any search resets to -1, so back
        // presses and tab changes know which search to close.
        FragmentSharedRecord.bindListenerForOne( new InterfaceParentHelpers.InterfaceSearchView() {
            @Override
            public void onCloseSearchView () {
                searchOpenedTab = -1;
            }

            @Override
            public void onOpenSearchView () {
                searchOpenedTab = 0;
            }
        } );
        FragmentSharedRecord.bindListenerForTwo( new InterfaceParentHelpers.InterfaceSearchView() {
            @Override
            public void onCloseSearchView () {
                searchOpenedTab = -1;
            }

            @Override
            public void onOpenSearchView () {
                searchOpenedTab = 1;
            }
        } );
    }


    @Override
    public void onBackPressed () {
        // Back first closes an open search in the tab that owns it, and only leaves the screen
        // when no search is open (searchOpenedTab is -1).
        if ( searchOpenedTab == 0 ) {
            searchViewOne.onCloseSearchView();
        }
        else if ( searchOpenedTab == 1 ) {
            searchViewTwo.onCloseSearchView();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Logs the screen by class simple name to Firebase Analytics before the layout is built.
        AnalyticsFirebase.getInstance( this ).callLogActivity( ActivitySharedParent.class.getSimpleName() );
        setContentView( R.layout.utility_tab_layout_fixed );
        setupToolbar();
        setupViewPager();

        // Clears the stored share-record message by setting it to null each time this screen is
        // created.
        FcmSharedPreference.getInstance( this ).setActivityShareRecordMessage( null );
        /* Opens the shared record directly when the intent asks for it. */
        if ( getIntent().getBooleanExtra( "35", false ) && getIntent().getLongExtra( "1", -1L ) != -1L ) {
            // -1 doubles as the "no id" marker, so an id of -1 is never opened. The id is of
            // someone who shared records with me, so the records are opened as shared with me.
            startActivity( new Intent( ActivitySharedParent.this, ActivitySharedExplore.class ).putExtra( "1", getIntent().getLongExtra( "1", -1L ) ).putExtra( "14", true ) );
        }
    }
}
