/*
 * Hosts the daily vitals screen: two tabs in a ViewPager, a floating menu whose buttons open
 * ActivityCreateVitals for one vital type, and, outside shared mode, a share button. onCreate
 * reads the boolean extra "14" as the shared flag. When that flag is set and extra "13" is
 * missing, the activity finishes without a layout; otherwise it builds the action bar before the
 * pager. A vital returned under request code 127 is pushed to two static listeners, which must be
 * registered through bindListener and bindListenerForGraph before a result arrives.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.R;
import ai.alleno.models.ModelVitalCreate;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.main.share.ActivitySelectVitals;
import ai.alleno.ui.main.vitals.frag.FragDailyVitals;
import ai.alleno.ui.main.vitals.frag.FragListVIew;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

public class ActivityVitals extends AppCompatActivity {

    /**
     * Static, so any code can bind them without an activity instance. onActivityResult calls both
     * for every created vital, and a bound listener stays set until it is replaced.
     */
    private static InterfaceCreateNew createListener;
    private static InterfaceCreateNew graphListener;
    private FloatingActionMenu floatingMenu;
    private boolean isShared;

    /**
     * Closes the menu with animation, then starts the create screen with extra "14" set to 1 and
     * the vital type in "17". Request code 127 is what onActivityResult matches to route the
     * result back.
     */
    private void startCreateVitals(int vitalType) {
        this.floatingMenu.close(true);
        Intent intent = new Intent(this, ActivityCreateVitals.class)
                .putExtra("14", 1)
                .putExtra("17", vitalType);
        startActivityForResult(intent, 127);
    }

    public static void bindListener(InterfaceCreateNew createListener) {
        ActivityVitals.createListener = createListener;
    }

    public static void bindListenerForGraph(InterfaceCreateNew graphListener) {
        ActivityVitals.graphListener = graphListener;
    }

    /**
     * Needs floatingMenu already assigned by setupActionBar. In shared mode the menu, its add
     * label and the share button keep their layout visibility untouched. Only the owner's view
     * shows them and wires sharing to ActivitySelectVitals with extra "14" set to 3.
     */
    private void setupViewPager() {
        if (!this.isShared) {
            this.floatingMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_word_add).setVisibility(View.VISIBLE);
            findViewById(R.id.id_button_share).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(ActivityVitals.this, ActivitySelectVitals.class)
                                    .putExtra("14", 3));
                        }
                    }
            );
            findViewById(R.id.id_button_share).setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = findViewById(R.id.id_view_pager);
        TabLayout tabLayout = findViewById(R.id.id_tab_layout);
        // The tab listener keeps the indicator in step while swiping. setupWithViewPager links the
        // tabs to the pager, and tab titles come from the adapter's getPageTitle.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        VitalsPagerAdapter vitalsPagerAdapter = new VitalsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(vitalsPagerAdapter);
    }

    /**
     * Also looks up floatingMenu, so it has to run before setupViewPager. The shared flag only
     * picks which title string the helper puts on the bar.
     */
    private void setupActionBar() {
        this.floatingMenu = findViewById(R.id.id_float_parent);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        if (this.isShared) {
            HelperActionBar
                    .getActionBar(
                            getSupportActionBar(), R.string.string_activity_name_daily_vitals_shared, ActivityVitals.this);
        } else {
            HelperActionBar
                    .getActionBar(getSupportActionBar(),
                            R.string.string_activity_name_daily_vitals, ActivityVitals.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 127 carrying a non-null parcel under "13" reaches the
        // listeners, so a cancelled create changes nothing. The same object goes to the create
        // listener first, then to the graph listener.
        if (requestCode == 127) {
            if (resultCode == RESULT_OK) {
                ModelVitalCreate modelVitalCreate = data.getParcelableExtra("13");
                if (modelVitalCreate != null) {
                    createListener.dataCreated(modelVitalCreate);
                    graphListener.dataCreated(modelVitalCreate);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The click handlers pass fixed types: temperature 0, pressure 1, pulse 2, respiratory rate 3,
     * sugar 4 and kidney 5, the same order as Attribute.parentSpinner.
     */
    public void onClickKidney(View view) {
        startCreateVitals(5);
    }

    public void onClickPressure(View view) {
        startCreateVitals(1);
    }

    public void onClickPulse(View view) {
        startCreateVitals(2);
    }

    public void onClickRate(View view) {
        startCreateVitals(3);
    }

    public void onClickSugar(View view) {
        startCreateVitals(4);
    }

    public void onClickTemp(View view) {
        startCreateVitals(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityVitals.class.getSimpleName());
        // In shared mode, extra "13" must hold a parcelable, or the activity finishes before any
        // layout is set. Both paths that show the screen run the same setup and clear the vitals
        // message held in FcmSharedPreference.
        this.isShared = getIntent().getBooleanExtra("14", false);
        if (this.isShared) {
            if (getIntent().getParcelableExtra("13") == null) {
                finish();
            } else {
                setContentView(R.layout.main_activity_vitals);
                setupActionBar();
                setupViewPager();
                FcmSharedPreference.getInstance(this).setActivityVitalsMessage(null);
            }
        } else {
            setContentView(R.layout.main_activity_vitals);
            setupActionBar();
            setupViewPager();
            FcmSharedPreference.getInstance(this).setActivityVitalsMessage(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the call still falls through to super.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
     * isShared is read when each fragment is created. Position 0 is the daily vitals fragment and
     * any other position is the list fragment. getCount limits positions to 0 and 1.
     */
    private class VitalsPagerAdapter extends FragmentPagerAdapter {

        VitalsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FragDailyVitals.getInstance(isShared);
            } else {
                return FragListVIew.getInstance(isShared);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.string_tab_vitals_one);
            } else {
                return getString(R.string.string_tab_vitals_two);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Callback for a newly created vital, fired from onActivityResult for both bound listeners.
     */
    public interface InterfaceCreateNew {
        void dataCreated(ModelVitalCreate modelVitalCreate);
    }
}
