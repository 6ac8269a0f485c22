/*
 * Shows the user's subscription summary above a two-tab pager of packages and purchase history.
 * Each time the screen resumes, and whenever a started activity returns RESULT_OK, setThings shows
 * the progress view and, when online, fetchHistory loads the history. The response is parsed by
 * parseSubscriptionData into the shared subscriptionParent model, and then setupPager builds the
 * tabs and populateSummary fills the arc, counts and days left. The pager adapter reads
 * subscriptionParent when it builds the history page, so parsing has to come before setupPager.
 * cleanUp cancels both requests and stops the arc animation on back press or destroy.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.subscription.ModelSubHistory;
import ai.alleno.models.ui.subscription.ModelSubscriptionParent;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.ArcProgress;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivitySubscription extends AppCompatActivity {
    // setup varibales ----------------------------------------------------------------------------------------
    private Handler progressHandler;
    private UtilityClass utility;
    /**
     * Both requests are cancelled in cleanUp; extraRequest is the one handed to the error
     * snackbar.
     */
    private VolleyJsonObjectRequest historyRequest, extraRequest;
    /**
     * Set to true once any history entry passes validation, and read by the page listener to show
     * the forward arrow on the first tab.
     */
    private boolean hasHistory;
    /**
     * Replaced by parseSubscriptionData only when the required top-level keys are present. Read by
     * populateSummary and the pager adapter, and parcelled under "S" when state is saved.
     */
    private ModelSubscriptionParent subscriptionParent;
    private Runnable progressRunnable;
    /**
     * Current arc value during the fill animation. It grows in steps of 3 until it reaches the
     * assessment count.
     */
    private int animatedProgress = 0;
    // setup varibales ----------------------------------------------------------------------------------------

    private boolean dataCheck(JSONObject data, String key) {
        // The JSON getters throw JSONException on a missing key, so every read is guarded by this.
        // It is true only for a non-null object whose key exists with a non-null value.
        return data != null && data.has(key) && !data.isNull(key);

    }

    /**
     * Removing the pending animation callback stops the runnable from reposting itself and
     * touching the arc after the screen closes.
     */
    private void cleanUp() {
        VolleyCancel.closeDefaultObject(historyRequest);
        VolleyCancel.closeDefaultObject(extraRequest);
        subscriptionParent = null;
        if (progressHandler != null) {
            if (progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
            }
        }
    }

    /**
     * Expects subscriptionParent to be non-null. The arc maximum is the total assessment count
     * summed over the history entries, and the animated progress is the remaining assessment
     * count.
     */
    private void populateSummary() {
        findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
        progressHandler = new Handler();
        final ArcProgress arcProgress = findViewById(R.id.id_progress_arc);
        final TextView assessment = findViewById(R.id.id_text_assessment);
        final TextView space = findViewById(R.id.id_text_space);
        TextView validity = findViewById(R.id.id_text_validity);

        final int assessments = subscriptionParent.getAssessment();
        arcProgress.setMax((int) subscriptionParent.getTotalAssessment());
        // Whole days from now until the stored expiry timestamp. A negative value means the expiry
        // has already passed.
        int daysRemaining = HelperTime.getInstance().getDaysDifference(HelperTime.getTimeStamp(), subscriptionParent.getExpiryTime());
        if (daysRemaining < 0) {
            validity.setText("Expired");
            assessment.setText("---");
            space.setText("---");
            arcProgress.setProgress(0);
            arcProgress.setMax(10);
        } else {
            if (daysRemaining == 0) {
                validity.setText("Expire Today");
            } else {
                validity.setText(daysRemaining + " Days Left");
            }
            // Every 10 ms this adds 3 and reposts itself while the value is still below the
            // target. With 10 assessments the arc receives 3, 6, 9 and then 12: the check runs
            // before the add, so the last step can pass the target.
            progressRunnable = new Runnable() {
                @Override
                public void run() {

                    if (animatedProgress < assessments) {
                        animatedProgress += 3;
                        arcProgress.setProgress(animatedProgress);
                        progressHandler.postDelayed(this, 10);
                    }
                }
            };
            progressHandler.postDelayed(progressRunnable, 10);
            // A zero count shows the "---" placeholder instead of "0 Ass.".
            if (subscriptionParent.getAssessment() == 0) {
                assessment.setText("---");
            } else {
                assessment.setText(subscriptionParent.getAssessment() + " Ass.");
            }
            if (subscriptionParent.getSpace() == 0) {
                space.setText("---");
            } else {
                // Space arrives as a number and is turned into display text by the utility; zero
                // falls through to the placeholder above.
                space.setText(utility.getFileSizeInGbByKb(subscriptionParent.getSpace()));
            }
        }
    }

    /**
     * Only runs when assessment, space and hasSubscription are present. expiryTimeStamp and total
     * are read without a guard, so a missing one throws and is logged below; the new model then
     * keeps only the fields set so far and gets no history list.
     */
    private void parseSubscriptionData(JSONObject data) {
        try {
            if (data != null && dataCheck(data, "assessment") && dataCheck(data, "space") && dataCheck(data, "hasSubscription")) {
                subscriptionParent = new ModelSubscriptionParent();
                subscriptionParent.setAssessment(data.getInt("assessment"));
                subscriptionParent.setSpace(data.getInt("space"));
                subscriptionParent.setSubscription(data.getBoolean("hasSubscription"));
                subscriptionParent.setExpiryTime(data.getString("expiryTimeStamp"));
                subscriptionParent.setTotal(data.getInt("total"));
                ArrayList<ModelSubHistory> subHistoryArrayList = new ArrayList<>();
                long totalAssessment = 0;
                // A history entry is kept only when all six checked keys are present. Other
                // entries are skipped without notice, and a missing list leaves the history empty.
                if (dataCheck(data, "subscriptionList")) {

                    JSONArray subArray = data.getJSONArray("subscriptionList");
                    for (int i = 0; i < subArray.length(); i++) {
                        JSONObject subData = subArray.getJSONObject(i);
                        if (dataCheck(subData, "price") &&
                                dataCheck(subData, "space") &&
                                dataCheck(subData, "assessment") &&
                                dataCheck(subData, "timeStamp") &&
                                dataCheck(subData, "subscriptionType") &&
                                dataCheck(subData, "type")) {
                            ModelSubHistory subHistory = new ModelSubHistory();
                            subHistory.setDateTime(subData.getString("timeStamp"));
                            subHistory.setType(subData.getInt("type"));
                            subHistory.setTypeSub(subData.getString("subscriptionType"));
                            subHistory.setAssessment(subData.getInt("assessment"));
                            subHistory.setPrice(subData.getLong("price"));
                            subHistory.setSpace(subData.getLong("space"));
                            subHistory.setDays(subData.getInt("days"));
                            // Sums the assessments of the accepted entries. For example, entries
                            // of 10 and 20 give 30, which populateSummary uses as the arc maximum.
                            totalAssessment += subHistory.getAssessment();

                            subHistoryArrayList.add(subHistory);
                            hasHistory = true;
                        }
                    }
                }
                subscriptionParent.setTotalAssessment(totalAssessment);
                subscriptionParent.setHistoryArrayList(subHistoryArrayList);
            }
        } catch (JSONException e) {
            L.log(e.getMessage());
        }
    }

    /**
     * A started activity that finished with RESULT_OK makes this screen reload its data and pass
     * RESULT_OK on to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setThings(null);
            setResult(RESULT_OK);
        }
    }

    /**
     * Back always reports RESULT_OK to the caller and cancels any work still pending.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        cleanUp();
        super.onBackPressed();
    }

    /**
     * Data is not loaded here; onResume calls setThings, so the first load also happens there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySubscription.class.getSimpleName());
        setContentView(R.layout.main_activity_subscription);
        subscriptionParent = new ModelSubscriptionParent();
        utility = new UtilityClass(this);
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to the foreground, so the summary and history are fetched again each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setThings(null);
    }

    /**
     * setThings reads this same key back when it is handed a non-null bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("S", subscriptionParent);
    }

    /**
     * Runs after each successful load. It hides the progress view and installs a new adapter, so
     * the history page is rebuilt from the latest model.
     */
    private void setupPager() {
        // hide progress View
        findViewById(R.id.id_linear_progress).setVisibility(View.GONE);
        // find views
        ViewPager viewPager = findViewById(R.id.id_view_pager);
        TabLayout tabLayout = findViewById(R.id.id_tab_layout);
        // add page change listener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setup with Pager
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new SubscriptionPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The forward hint shows only on the packages page, and only when at least one
                // history entry exists.
                if (i == 0 && hasHistory) {
                    findViewById(R.id.id_image_arrow_forword).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.id_image_arrow_forword).setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_arrow_forword).setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The opening tab comes from the intent extra "14"; it defaults to 0, the packages page.
        viewPager.setCurrentItem(getIntent().getIntExtra("14", 0));

    }

    /**
     * With a saved bundle the model is restored and shown without a network call. Otherwise the
     * history is fetched when a connection exists, and a connection error is shown when it
     * doesn't.
     */
    public void setThings(Bundle savedInstanceState) {
        // setup progress View
        findViewById(R.id.id_linear_progress).setVisibility(View.VISIBLE);
        // get api history
        if (savedInstanceState != null) {

            subscriptionParent = savedInstanceState.getParcelable("S");
            setupPager();
            populateSummary();

        } else if (CheckConnection.checkConnection(this)) {
            fetchHistory();
        } else {
            utility.openConnectionError();
        }

    }

    /**
     * The toolbar date comes from the expiry date stored in shared preferences, not from the
     * fetched model.
     */
    private void setupActionBar() {
        setSupportActionBar(((Toolbar) findViewById(R.id.id_app_bar)));
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_subscription, this);
        TextView dateText = findViewById(R.id.id_text_date);
        String dateString = HelperTime.getInstance().getDateInFormat(ClassSharedPreference.getInstance().getSubscriptionExpiryDate());
        dateText.setText(dateString);
    }

    /**
     * On success the progress and any connection error are closed, and then parsing, pager setup
     * and summary run in that order. On failure a snackbar offers a retry that calls this method
     * again.
     */
    private void fetchHistory() {
        // region open progressBar
        utility.startProgressBar();
        // endregion

        // region get api
        String URL = "https://api.service.example/user/api/getusersubscriptionhistory/0/1000";
        historyRequest = new VolleyJsonObjectRequest(URL, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utility.closeProgressBar();
                utility.closeWithConnection();
                parseSubscriptionData(response);
                setupPager();
                populateSummary();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int statusCode, String errorMessage) {
                UtilityVolley.setVolleyErrorSnack(ActivitySubscription.this, statusCode, errorMessage, extraRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        fetchHistory();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(historyRequest);
        // endregion
    }

    /**
     * Page 0 is a new packages fragment. Page 1 gets the history list and total from
     * subscriptionParent as they are when the page is created.
     */
    private class SubscriptionPagerAdapter extends FragmentStatePagerAdapter {

        SubscriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // here 0 is for packages and 1 is for history
            return (i == 0) ? FragmentSubscription.getInstance(i) : FragmentSubscriptionHistory.getInstance(subscriptionParent.getHistoryArrayList(), subscriptionParent.getTotal());
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return (i == 0) ? getString(R.string.string_tab_sub_packs) : getString(R.string.string_tab_sub_history);
        }

        @Override
        public int getCount() {
            // Fixed at two to match the two cases in getItem and getPageTitle.
            return 2;
        }
    }

}
