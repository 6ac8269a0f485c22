/*
 * Lets the user pick which vitals to share and over what date range, then hands the choices to the
 * duration screen. On creation it requests the user's shareable attributes; the response fills the
 * checkbox list and sets the earliest and latest allowed dates in the shared ModelShareRecords.
 * Calendar screens started for a result return the chosen dates, which onActivityResult writes
 * into fromDate and toDate. The maintainBalance flag is shared by the radio listeners,
 * putDateLimits and onActivityResult so that picking the ranged option opens the calendar only
 * once. Each checkbox adds or removes its vital id in the record's list, and the submit button
 * shows only while that list is non-empty.
 */
package ai.alleno.ui.main.share;

import ai.alleno.R;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.vitals.Attribute;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.calendar.ActivityCalenderDual;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

// this activity will share the vitals;
public class ActivitySelectVitals extends AppCompatActivity {
    /**
     * Set true whenever a calendar has just been opened or a date just returned, so the next radio
     * callback does not open the dual calendar again; the click listener and a cancelled picker
     * reset it to false.
     */
    public boolean maintainBalance = false;
    /**
     * Accumulates everything sent on: selected vital ids, the permanent flag, the allowed min and
     * max dates and the final from and to values.
     */
    private ModelShareRecords shareRecords;
    private VolleyJsonObjectRequest pendingRequest;
    /**
     * Kept so clearSelection can cancel the attributes call when the screen is left or destroyed.
     */
    private VolleyJsonObjectRequest attributesRequest;
    private UtilityClass utility;
    /**
     * Months are held one-based here; a year of zero means no date has been set yet, which several
     * checks below rely on.
     */
    private ModelDate fromDate;
    private ModelDate toDate;
    private CustomTextView fromText;
    private CustomTextView toText;
    private String standardFromDate;
    private int pickerMode;
    /**
     * True only when the key exists and holds a non-null value, so a present but JSON-null field
     * counts as missing.
     */
    private boolean dataCheck(JSONObject object, String string) {
        return object != null && object.has(string) && !object.isNull(string);
    }
    private void openDurationScreen() {
        startActivity(new Intent(ActivitySelectVitals.this, ActivitySelectDuration.class).putExtra("13", shareRecords).putExtra("14", 3));
    }

    /**
     * Runs from both onBackPressed and onDestroy, so the request cancels may be called twice on
     * the same objects.
     */
    private void clearSelection() {

        toDate = null;
        fromDate = null;
        VolleyCancel.closeDefaultObject(attributesRequest);
        VolleyCancel.closeDefaultObject(pendingRequest);
    }
    @Override
    protected void onDestroy() {
        clearSelection();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle oState) {
        super.onSaveInstanceState(oState);
        // Stores the built vital list under a key formed from "S" plus the class's simple name.
        oState.putParcelableArrayList("S" + ActivitySelectVitals.class.getSimpleName(), vitalOptions);
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = utility.setRecyclerView();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new RecyclerAdapter());
    }

    /**
     * Must run after shareRecords is created in onCreate, since it sets the permanent flag, and it
     * creates the date objects that parseAttributesResponse later fills.
     */
    private void initViews() {
        fromText = findViewById(R.id.id_text_from);
        toText = findViewById(R.id.id_text_to);
        fromDate = new ModelDate();
        toDate = new ModelDate();
        standardFromDate = HelperTime.getInstance().getDate() + "-00:00:00";
        // Matches the first radio button, the permanent share, as the starting state.
        shareRecords.setPermanent(true);

        RadioGroup radioGroup = findViewById(R.id.id_radio_group);
        final RadioButton radioButton2 = findViewById(R.id.id_radio_button_two);
        // CompoundButton toggles its checked state before it calls the click listener, so the
        // group listener below has already run for a fresh selection and set maintainBalance. This
        // click path therefore opens the calendar only when the ranged button was already checked
        // and is tapped again.
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButton2.isChecked() ) {
                    if ( !maintainBalance) {
                        openDualCalendar();
                    }

                }
                // Cleared after every click so a later tap on the already-checked button reopens
                // the calendar.
                maintainBalance = false;

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.id_radio_button_one: {
                        // Choosing the permanent option drops the guard so the next switch to the
                        // ranged option opens the calendar.
                        maintainBalance = false;
                        shareRecords.setPermanent(true);
                    }

                    break;
                    case R.id.id_radio_button_two: {
                       // When a picker result has just checked this button programmatically,
                       // maintainBalance is already true and the calendar is not reopened.
                       if ( !maintainBalance) {
                           openDualCalendar();
                       }

                        maintainBalance = true;
                        shareRecords.setPermanent(false);

                    }
                    break;
                }

            }

        });
    }


    /**
     * Builds the selectable vitals and the allowed date window from one response. If the required
     * fields are missing the date step is skipped, but getJSONArray then throws for a missing
     * attributes key and the catch leaves the list unbuilt.
     */
    private void parseAttributesResponse(JSONObject jSingleItemResponse) {
        if (jSingleItemResponse != null) {
            try {
                // Both dates must be exactly ten characters for the fixed substring offsets below
                // to be valid.
                if (dataCheck(jSingleItemResponse, "attributes") && dataCheck(jSingleItemResponse, "firstDate") && dataCheck(jSingleItemResponse, "lastDate") &&
                        jSingleItemResponse.getString("firstDate").length() == 10 && jSingleItemResponse.getString("lastDate").length() == 10) {
                    String minDate = jSingleItemResponse.getString("firstDate");
                    String maxDate = jSingleItemResponse.getString("lastDate");
                    // Characters 0–1 are read as the day, 3–4 as the month and 6–9 as the year;
                    // characters 2 and 5 are separators and are ignored. A non-numeric part would
                    // throw NumberFormatException, which this catch does not handle.
                    int maxYear = Integer.parseInt(maxDate.substring(6, 10));
                    int maxMonth = Integer.parseInt(maxDate.substring(3, 5));
                    int maxDay = Integer.parseInt(maxDate.substring(0, 2));
                    int minYear = Integer.parseInt(minDate.substring(6, 10));
                    int minMonth = Integer.parseInt(minDate.substring(3, 5));
                    int minDay = Integer.parseInt(minDate.substring(0, 2));

                    shareRecords.setMaxYear(maxYear);
                    shareRecords.setMaxMonth(maxMonth);
                    shareRecords.setMaxDate(maxDay);
                    shareRecords.setMinYear(minYear);
                    shareRecords.setMinMonth(minMonth);
                    shareRecords.setMinDate(minDay);

                    // The default range spans the whole window, from the earliest to the latest
                    // record.
                    fromDate.setYear(shareRecords.getMinYear());
                    fromDate.setMonth(shareRecords.getMinMonth());
                    fromDate.setDate(shareRecords.getMinDate());
                    toDate.setYear(shareRecords.getMaxYear());
                    toDate.setDate(shareRecords.getMaxDate());
                    toDate.setMonth(shareRecords.getMaxMonth());
                    // Passing true lets updateDateText hide the range controls when the window is
                    // zero or one day wide.
                    updateDateText(true);

                }
                // The linear progress bar is hidden once a response arrives, whether or not the
                // dates were usable.
                findViewById(R.id.id_linear_progress).setVisibility(View.GONE);

                // Each entry is an integer tag turned into a titled dropdown model through
                // Attribute's name lookup.
                JSONArray attArray = jSingleItemResponse.getJSONArray("attributes");
                for (int a = 0; a < attArray.length(); a++) {
                    int att = attArray.getInt(a);
                    ModelMyDropDown modelMyDropDown = new ModelMyDropDown();
                    modelMyDropDown.setId(att);
                    modelMyDropDown.setTitle(Attribute.getInstance().getVitalsNameByTag(att, false));
                    vitalOptions.add(modelMyDropDown);
                }
                // With no shareable vitals the screen closes itself instead of showing an empty
                // list.
                if (vitalOptions.isEmpty()) {
                    finish();
                } else {
                    setUpRecyclerView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_vitals, ActivitySelectVitals.this);
    }

    /**
     * The dual calendar gets the current range as a starting point only when both ends have been
     * set.
     */
    private void openDualCalendar() {
        Intent intent = new Intent(this, ActivityCalenderDual.class);
        intent.putExtra("t", getString(R.string.string_activity_name_select));
        if (fromDate.getYear() != 0 && toDate.getYear() != 0) {
            intent.putExtra("yf", fromDate.getYear());
            // The calendar takes zero-based months, so one is subtracted; for example a stored
            // month 3 is sent as 2.
            intent.putExtra("mf", fromDate.getMonth() - 1);
            intent.putExtra("df", fromDate.getDate());
            intent.putExtra("yt", toDate.getYear());
            intent.putExtra("mt", toDate.getMonth() - 1);
            intent.putExtra("dt", toDate.getDate());
        }
        putDateLimits(intent, 0);
        startActivityForResult(intent, InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER);
    }
    /**
     * Also marks the share as non-permanent and raises maintainBalance, since every caller is
     * about to pick a ranged date.
     */
    private void putDateLimits(Intent intent, int extra) {
        maintainBalance = true;
        shareRecords.setPermanent(false);
        if (shareRecords.getMaxYear() != 0) {
            intent.putExtra("maxD", shareRecords.getMaxDate());
            // The to-picker passes extra 1, so its earliest selectable day is one past the window
            // start; for example a minimum day of 4 is sent as 5.
            intent.putExtra("minD", shareRecords.getMinDate() + extra);
            intent.putExtra("maxM", shareRecords.getMaxMonth() - 1);
            intent.putExtra("minM", shareRecords.getMinMonth() - 1);
            intent.putExtra("maxY", shareRecords.getMaxYear());
            intent.putExtra("minY", shareRecords.getMinYear());
        } else {
            intent.putExtra("maDaTo", true);
            intent.putExtra("minY", HelperTime.getInstance().getCurrentYear() + 10);
        }
    }

    /**
     * Starts the progress bar; both the success and error callbacks close it.
     */
    private void fetchAttributes() {
        utility.startProgressBar();
        attributesRequest = new VolleyJsonObjectRequest("https://api.health-records.example/user/api/getshareattributeofuser", new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseAttributesResponse(response);
                utility.closeProgressBar();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                utility.closeProgressBar();
                UtilityVolley.setVolleyErrorSnack(ActivitySelectVitals.this, errorCode, errorMessage);
            }
        });
        // Queues the request; its callbacks later fill the list or show an error snackbar.
        VolleyNeeds.getInstance().setVolleyExtraCalls(attributesRequest);
    }

    public void onClickFrom(View view) {
        // onActivityResult reads pickerMode to know which date the shared single-picker request code
        // returned: 0 is from, 1 is to.
        pickerMode = 0;
        Intent intent = new Intent(ActivitySelectVitals.this, ActivityCalenderSingle.class);
        intent.putExtra("t", getString(R.string.string_activity_name_select_from_date));
        // Preselects the current from date only if one has been set.
        if (fromDate.getYear() != 0) {
            intent.putExtra("y", fromDate.getYear());
            intent.putExtra("m", fromDate.getMonth() - 1);
            intent.putExtra("d", fromDate.getDate());
        }
        // The from-picker uses no offset, so any day from the window start can be chosen.
        putDateLimits(intent, 0);
        startActivityForResult(intent, InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER);
    }

    public void onClickTo(View view) {
            pickerMode = 1;
            Intent intent = new Intent(ActivitySelectVitals.this, ActivityCalenderSingle.class);
            intent.putExtra("t", getString(R.string.string_activity_name_select_to_date));
            if (toDate.getYear() != 0) {
                intent.putExtra("y", toDate.getYear());
                intent.putExtra("m", toDate.getMonth() - 1);
                intent.putExtra("d", toDate.getDate());
            }
            // The offset of 1 stops the to date from being the first day of the window.
            putDateLimits(intent, 1);
            startActivityForResult(intent, InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER);

    }

    public void onClickNext(View view) {
        // A zero year means no range was loaded or chosen, so from and to both fall back to the
        // record's minimum date.
        if (fromDate.getYear() == 0) {
            shareRecords.setFrom(HelperTime.getInstance().getDateToPost(shareRecords.getMinDate(), shareRecords.getMinMonth(), shareRecords.getMinYear()));
            shareRecords.setTo(HelperTime.getInstance().getDateToPost(shareRecords.getMinDate(), shareRecords.getMinMonth(), shareRecords.getMinYear()));
        } else {
            // An inverted range, signalled by a days difference of -1, is rejected only while the
            // ranged option is checked; the permanent option skips the check.
            if (((RadioButton) findViewById(R.id.id_radio_button_two)).isChecked() && toDate.getYear() != 0
                    && HelperTime.getInstance().getDaysDifference(HelperTime.getInstance().getDateInStandard(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate()),
                    HelperTime.getInstance().getDateInStandard(toDate.getYear(), toDate.getMonth(), toDate.getDate())) == -1) {
                MySnackBar.showSnackBarForMessage(this, "Wrong date selection");
                return;
            }
            // Dates are converted with getDateToPost from day, one-based month and year before
            // being stored.
            shareRecords.setFrom(HelperTime.getInstance().getDateToPost(fromDate.getDate(), fromDate.getMonth(), fromDate.getYear()));
            shareRecords.setTo(HelperTime.getInstance().getDateToPost(toDate.getDate(), toDate.getMonth(), toDate.getYear()));
        }
        openDurationScreen();

    }

    /**
     * Refreshes both date labels from fromDate and toDate and updates standardFromDate to the from
     * date.
     */
    private void updateDateText(boolean maintainBalanceUpdate) {
        standardFromDate = HelperTime.getInstance().getDateInStandard(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
        String currentDate = HelperTime.getInstance().getDateInStandard(toDate.getYear(), toDate.getMonth(), toDate.getDate());
        // A result of -1 is treated as an inverted range; the labels then keep their previous
        // text.
        int daysDifference = HelperTime.getInstance().getDaysDifference(standardFromDate, currentDate);
        if (daysDifference == -1) {
            MySnackBar.showSnackBarForMessage(this, "Wrong date selection");
        } else {
            toText.setText(HelperTime.getInstance().getDateInFormat(currentDate));
            fromText.setText(HelperTime.getInstance().getDateInFormat(standardFromDate));
            // A range of at most one day leaves nothing to choose, so the range controls are hidden
            if (maintainBalanceUpdate && (daysDifference == 0 || daysDifference == 1)) {
                findViewById(R.id.id_text_parent_from).setVisibility(View.GONE);
                findViewById(R.id.id_radio_button_two).setVisibility(View.GONE);
                findViewById(R.id.id_linear_parent_from_to).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The calendar screens return zero-based months
            switch (requestCode) {
                case InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER: {
                    // pickerMode, set by the click handler, decides which end of the range the
                    // single picker's result replaces.
                    if (pickerMode == 1) {
                        toDate = data.getParcelableExtra("data");
                        if (toDate != null) {
                            // Restores the one-based month used throughout this screen; for
                            // example 0 becomes 1.
                            toDate.setMonth(toDate.getMonth() + 1);
                            updateDateText(false);
                            // Raised before setChecked so the group listener does not open the
                            // dual calendar over the result.
                            maintainBalance = true;
                            ((RadioButton) findViewById(R.id.id_radio_button_two)).setChecked(true);
                        }
                    } else {
                        fromDate = data.getParcelableExtra("data");
                        if (fromDate != null) {
                            fromDate.setMonth(fromDate.getMonth() + 1);
                            updateDateText(false);
                            maintainBalance = true;
                            ((RadioButton) findViewById(R.id.id_radio_button_two)).setChecked(true);
                        }
                    }
                }
                break;
                case InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER: {
                    // The dual picker returns both ends under separate keys; the labels update
                    // only when both are present.
                    fromDate = data.getParcelableExtra("do");
                    toDate = data.getParcelableExtra("dt");
                    if (fromDate != null && toDate != null) {
                        toDate.setMonth(toDate.getMonth() + 1);
                        fromDate.setMonth(fromDate.getMonth() + 1);
                        updateDateText(false);

                    }

                }
                break;
            }
        } else {
            // A cancelled picker leaves the share as the radio buttons show it.
            maintainBalance = false;
            shareRecords.setPermanent(!((RadioButton) findViewById(R.id.id_radio_button_two)).isChecked());
        }
    }

    @Override
    public void onBackPressed() {
        clearSelection();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySelectVitals.class.getSimpleName());
        // Starts with an empty id list so the checkbox handlers can add and remove without null
        // checks.
        shareRecords = new ModelShareRecords();
        shareRecords.setArrayList(new ArrayList<Long>());
        vitalOptions = new ArrayList<>();
        utility = new UtilityClass(this);
        setContentView(R.layout.main_activity_select_vitals);
        setupToolbar();
        // parseAttributesResponse writes into the date objects that initViews creates, so those
        // must exist by the time the response arrives.
        fetchAttributes();
        initViews();
        findViewById(R.id.id_linear_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home row delegates to UtilityClass's home action through a fresh instance.
                new UtilityClass(ActivitySelectVitals.this).onClickHome();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    //Adapter

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_select_vitals_recycler, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Binds from vitalOptions by position, reading the checked state from the record's id
            // list rather than from the view.
            ModelMyDropDown vitals = vitalOptions.get(position);
            holder.checkBox.setText(vitals.getTitle());
            // The listener is detached first so setting the recycled checkbox's state does not add
            // or remove ids in the record.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(shareRecords.getArrayList().contains(Long.valueOf(vitals.getId())));
            holder.checkBox.setOnCheckedChangeListener(holder);
        }

        @Override
        public int getItemCount() {
            // The list size is fixed once the response is parsed, so the count does not change
            // while shown.
            return vitalOptions.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            private CheckBox checkBox;

            public ViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.id_checkbox);
                // Attached once here and re-attached after each bind, so only user taps change the
                // selection.
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Long.valueOf makes remove below use remove(Object) by value instead of
                    // remove(int) by index.
                    shareRecords.getArrayList().add(Long.valueOf(vitalOptions.get(getAdapterPosition()).getId()));
                } else {
                    shareRecords.getArrayList().remove(Long.valueOf(vitalOptions.get(getAdapterPosition()).getId()));
                }
                // The submit button is visible exactly while at least one vital id is selected.
                if (shareRecords.getArrayList().isEmpty()) {
                    findViewById(R.id.id_button_submit).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.id_button_submit).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ArrayList<ModelMyDropDown> vitalOptions;
}
