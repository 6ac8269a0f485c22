/*
 * Shows one month of vital entries as a horizontal row of days that have data, plus a list of the
 * selected day's entries filtered by one attribute chosen from a spinner. setThings checks the
 * connection and calls fetchDates, whose response goes through parseDates and then showDates,
 * which selects the last day. Selecting that day calls setThingsForData, then startVolleyToGet,
 * then parseVitals and showVitals. The parsed entries and spinner items are cached on the selected
 * ModelVitalDates, so a revisited day is shown without a request. In shared mode, the share record
 * comes from the host activity's intent, and the request URLs and response shape differ. Edits and
 * deletions made in ActivityCreateVitals come back through onActivityResult and patch the lists in
 * place, or reload the month.
 */
package ai.alleno.ui.main.vitals.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ModelVitalCreate;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.models.ui.vitals.ModelVitalDates;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.Attribute;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.CustomMonthPicker;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * The inner adapters read and write this fragment's fields directly: dates, vitals, selectedIndex
 * and selectedAttribute are shared state between the fragment and both adapters.
 */
public class FragListVIew extends Fragment {

    /**
     * Read from the arguments in onCreate. It switches the request URLs, makes parseVitals expect
     * a wrapping object, keeps every entry read-only and changes the empty-state messages.
     */
    boolean isShared;
    /**
     * Days of currentMonth that have entries, in response order. Each day caches its parsed
     * entries and spinner items once loaded. It is set to null in onDestroyView and recreated in
     * onViewCreated.
     */
    private ArrayList<ModelVitalDates> dates;

    /**
     * Every entry of the selected day across all attributes. RecyclerAdapter.items holds only the
     * subset matching selectedAttribute.
     */
    private ArrayList<ModelVitalCreate> vitals;
    private RecyclerAdapterDates dateAdapter;
    private RecyclerAdapter vitalAdapter;

    /**
     * Month and year used in every request. A year of 0 means not set yet, so parseDates takes the
     * server's month and year, and in shared mode fetchDates takes the share's start stamp.
     */
    private ModelDate currentMonth;

    /**
     * Kept so that a refresh, a new fetch or onDestroyView can cancel a request still in flight.
     */
    private VolleyStringRequest datesRequest, vitalRequest;
    VolleyJsonObjectRequest jsonRequest;
    private View rootView;
    private RecyclerView dateRecycler;
    UtilityClass utility;
    private Button actionButton;
    // 0: pick another month, 1: reload with the current date label, 3: retry after a network error
    private int state;
    private CustomTextView messageText;
    private CustomTextView dateLabel;
    /**
     * -1 means no attribute is chosen, so the first attribute that addDropDown sees during a parse
     * becomes the selection. The value also serves as the vital list's view type.
     */
    private int selectedAttribute = -1;
    /**
     * One item per distinct attribute constant in the day's entries, in order of first appearance.
     * The spinner titles are built from it in the same order.
     */
    private ArrayList<ModelMyDropDown> dropDowns = new ArrayList<>();

    /**
     * Index into dates of the highlighted day. parseDates resets it to 0 and showDates moves it to
     * the last day. The edit screen receives it as the date position.
     */
    private int selectedIndex = 0;

    /**
     * Taken once when the fragment is created. parseVitals compares each entry's timestamp with it
     * to decide whether the entry can be edited.
     */
    private String todayStamp = HelperTime.getTimeStamp();
    private ModelSharedParent sharedParent;

    /**
     * Static, so one listener set through bindListener serves every instance. It is notified after
     * an entry is deleted, edited or moved to another day.
     */
    private static InterfaceParentHelpers.InterfaceSomethingChanged changeListener;

    /**
     * Passes the selected day (0 when there are no days) with the current month and year. On a
     * pick, only the month and year change: the label is updated and the month reloads through
     * setThings. The day of currentMonth stays as it was.
     */
    private void showMonthPicker() {

        int date = 0;
        if (!dates.isEmpty())
            date = dates.get(selectedIndex).getDate();

        new CustomMonthPicker().startPicker(getContext(), date, currentMonth.getMonth(), currentMonth.getYear(), new CustomMonthPicker.InterfacePicker() {
            @Override
            public void getMonthYear(int month, int year) {
                currentMonth.setYear(year);
                currentMonth.setMonth(month);
                dateLabel.setText(HelperTime.getInstance().getDateFromatWithoutDate(currentMonth.getMonth(), currentMonth.getYear()));
                setThings(null);
            }
        });
    }


    /**
     * True only when the key exists and is not JSON null. This lets optional fields such as
     * "condition" be skipped rather than read as the text "null".
     */
    private boolean hasValue(JSONObject vital, String key) {
        return vital != null && vital.has(key) && !vital.isNull(key);
    }

    /**
     * Uses the RecyclerView that UtilityClass supplies. Nested scrolling is disabled so the list
     * scrolls with its parent.
     */
    private void setupVitalRecycler() {

        RecyclerView recyclerView = utility.setRecyclerView();

        vitalAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(vitalAdapter);
        recyclerView.setNestedScrollingEnabled(false);


    }

    /**
     * Builds the horizontal strip of day numbers. Its adapter reads the dates field directly, so
     * every change to that list must be followed by a notify call.
     */
    private void setupDateRecycler() {

        dateRecycler = rootView.findViewById(R.id.id_recycler_view_date);

        dateRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        dateAdapter = new RecyclerAdapterDates();
        dateRecycler.setAdapter(dateAdapter);

        dateRecycler.setNestedScrollingEnabled(false);


    }

    /**
     * Must run after onCreate has created currentMonth, because it writes today's day of the month
     * into it. It wires the action button, the date header, the create-new callback and
     * swipe-to-refresh.
     */
    private void setupViews() {

        messageText = rootView.findViewById(R.id.id_text_message);
        actionButton = rootView.findViewById(R.id.id_button_inbox);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (state == 1) {
                    String date = HelperTime.getInstance().getDateInFormat(currentMonth.getDate(), currentMonth.getMonth(), currentMonth.getYear());
                    // Shows the formatted date without its first four characters.
                    dateLabel.setText(date.substring(4));
                    fetchDates();
                } else if (state == 0) {
                    showMonthPicker();
                } else if (state == 3) {
                    fetchDates();
                }


            }
        });

        dateLabel = rootView.findViewById(R.id.id_text_date);

        Calendar calendar = Calendar.getInstance();
        // Seeds the day with today's day of the month before any fetch. In shared mode, fetchDates
        // overwrites it with the share's start day while the year is still 0.
        currentMonth.setDate(calendar.get(Calendar.DATE));

        rootView.findViewById(R.id.id_linear_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthPicker();
            }
        });


        // A vital created elsewhere resets to a new ModelDate and selects its attribute, then reloads.
        ActivityVitals.bindListener(new ActivityVitals.InterfaceCreateNew() {
            @Override
            public void dataCreated(ModelVitalCreate create) {

                currentMonth = new ModelDate();
                selectedAttribute = create.getAttributeConstant();

                setThings(null);

            }
        });

        // Cancelling both pending requests first keeps a slow earlier response from overwriting
        // the refreshed month.
        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VolleyCancel.closeDefaultObject(datesRequest);
                VolleyCancel.closeDefaultObject(vitalRequest);
                setThings(null);
            }
        });

    }

    /**
     * Builds fresh vitals and dropDowns lists from one day's response. In shared mode the records
     * are the "data" array of an object; otherwise the response itself is the array. A record is
     * used only if it has id, dailyVitalTimeStamp and attribute, and an attribute item only if it
     * has id, vitalId, tag and value. The result is then stored on the selected day.
     */
    private void parseVitals(String from) {

        if (from == null)
            return;

        try {
            // New lists replace the old ones instead of clearing them, so lists already cached on
            // other days stay intact.
            vitals = new ArrayList<>();
            dropDowns = new ArrayList<>();

            JSONArray array = null;
            if (isShared) {
                JSONObject object = new JSONObject(from);
                array = object.getJSONArray("data");
            } else {
                array = new JSONArray(from);
            }

            for (int index = 0; index < array.length(); index++) {

                JSONObject object = array.getJSONObject(index);

                if (hasValue(object, "id") && hasValue(object, "dailyVitalTimeStamp") && hasValue(object, "attribute")) {

                    JSONArray attribute = object.getJSONArray("attribute");

                    // Reset for each record, so a continuation tag (10, 3 or 11) at the start of a
                    // record finds null and adds nothing.
                    ModelVitalCreate create = null;

                    for (int attributeIndex = 0; attributeIndex < attribute.length(); attributeIndex++) {
                        JSONObject object1 = attribute.getJSONObject(attributeIndex);
                        if (hasValue(object1, "id") && hasValue(object1, "vitalId") && hasValue(object1, "tag") && hasValue(object1, "value")) {
                            int tag = object1.getInt("tag");

                            // tags 10, 3 and 11 add values to the entry created by the preceding tag
                            if (tag == 10) {

                                if (create != null) {
                                    create.setValueTwo(object1.getString("value"));
                                    if (hasValue(object1, "condition"))
                                        create.setCondition(object1.getString("condition"));
                                }

                            } else if (tag == 3) {
                                if (create != null) {
                                    create.setValueTwo(object1.getString("value"));
                                }

                            } else if (tag == 11) {
                                if (create != null) {
                                    create.setBalance(object1.getString("value"));
                                }
                            } else {

                                // Tags 6, 7 and 8 all map to attribute 4 and differ only in their
                                // title. Tag 1 maps to 0, tag 2 to 1, tag 4 to 2, tag 5 to 3, and
                                // any other tag to 5 with the title "Kidney". For example, tag 2
                                // with value "120" followed by tag 10 with "80" gives one
                                // attribute-1 entry with valueOne 120 and valueTwo 80.
                                create = new ModelVitalCreate();
                                switch (tag) {
                                    case 6:
                                        create.setTag(Attribute.getInstance().sugar[0]);
                                        create.setUnit(Attribute.getInstance().units[5]);
                                        create.setAttributeConstant(4);

                                        addDropDown(4, Attribute.getInstance().sugar[0]);
                                        break;

                                    case 7:
                                        create.setUnit(Attribute.getInstance().units[5]);
                                        create.setTag(Attribute.getInstance().sugar[1]);
                                        create.setAttributeConstant(4);

                                        addDropDown(4, Attribute.getInstance().sugar[1]);
                                        break;

                                    case 8:
                                        create.setTag(Attribute.getInstance().sugar[2]);
                                        create.setAttributeConstant(4);
                                        create.setUnit(Attribute.getInstance().units[5]);

                                        addDropDown(4, Attribute.getInstance().sugar[2]);
                                        break;

                                    case 1:
                                        create.setAttributeConstant(0);
                                        create.setUnit(Attribute.getInstance().units[2]);
                                        create.setTag(Attribute.getInstance().general[2]);

                                        addDropDown(0, Attribute.getInstance().general[2]);
                                        break;

                                    case 2:
                                        create.setAttributeConstant(1);
                                        create.setUnit(Attribute.getInstance().units[0]);
                                        create.setTag(Attribute.getInstance().general[0]);

                                        addDropDown(1, Attribute.getInstance().general[0]);
                                        break;

                                    case 4:
                                        create.setAttributeConstant(2);
                                        create.setUnit(Attribute.getInstance().units[1]);
                                        create.setTag(Attribute.getInstance().general[1]);

                                        addDropDown(2, Attribute.getInstance().general[1]);
                                        break;

                                    case 5:
                                        create.setAttributeConstant(3);
                                        create.setUnit(Attribute.getInstance().units[3]);
                                        create.setTag(Attribute.getInstance().general[3]);

                                        addDropDown(3, Attribute.getInstance().general[3]);
                                        break;

                                    default:
                                        create.setAttributeConstant(5);
                                        create.setUnit(Attribute.getInstance().units[4]);
                                        create.setTag("Kidney");
                                        addDropDown(5, "Kidney");
                                        break;
                                }


                                create.setValueOne(object1.getString("value"));
                                if (hasValue(object1, "condition"))
                                    create.setCondition(object1.getString("condition"));

                            }

                            // Every entry takes the id and timestamp of its parent record, not of
                            // the attribute item.
                            if (create != null) {
                                create.setId(object.getLong("id"));
                                create.setTimeStamp(object.getString("dailyVitalTimeStamp"));

                                // Only the user's own entries qualify. The day difference from
                                // todayStamp must be under 3, so an entry 2 days old can be edited
                                // and one 3 days old cannot.
                                if (!isShared)
                                    if (HelperTime.getInstance().getDaysDifference(create.getTimeStamp(), todayStamp) < 3)
                                        create.setEditable(true);
                            }

                            // The entry is appended at every tag except 9, 10 and 2. Continuation
                            // tags 3 and 11 therefore append the entry they just filled, while an
                            // entry started by tag 9 or 2 is appended only when a later tag 3 or
                            // 11 reaches this line.
                            if (tag != 9 && tag != 10 && tag != 2)
                                vitals.add(create);


                        }

                    }


                }
            }

            if (dates == null)
                dates = new ArrayList<>();


            // The result is cached on the selected day, so the day's click handler can reuse it
            // without another request.
            dates.get(selectedIndex).setCreateArrayList(vitals);
            dates.get(selectedIndex).setSpinnerArrayList(dropDowns);

        } catch (Exception e) {
            // a malformed response keeps what was parsed so far
        }

    }

    /**
     * Clears dates and resets selectedIndex, then adds each integer of "data" as an unselected
     * day. When no year is set yet, it takes month and year from the response. It refreshes the
     * header label in every successful case.
     */
    private void parseDates(String from) {

        if (from == null)
            return;


        try {

            dates.clear();
            selectedIndex = 0;

            JSONObject object = new JSONObject(from);

            if (hasValue(object, "data")) {

                JSONArray data = object.getJSONArray("data");
                for (int index = 0; index < data.length(); index++) {
                    int date = data.getInt(index);

                    dates.add(new ModelVitalDates(date, false));
                }
            }


            // Only while the year is unset, for example on the first load or after a reset to a
            // new ModelDate. A month the user picked is never overridden by the server's values.
            if (currentMonth.getYear() == 0) {

                if (hasValue(object, "month"))
                    currentMonth.setMonth(object.getInt("month"));
                if (hasValue(object, "year"))
                    currentMonth.setYear(object.getInt("year"));
            }
            dateLabel.setText(HelperTime.getInstance().getDateFromatWithoutDate(currentMonth.getMonth(), currentMonth.getYear()));


        } catch (JSONException e) {
            // a malformed response keeps the cleared list
        }


    }

    /**
     * The flag is stored under the key "14", and onCreate reads it back from the same key.
     */
    public static FragListVIew getInstance(boolean isShared) {
        FragListVIew frag = new FragListVIew();

        Bundle bundle = new Bundle();
        bundle.putBoolean("14", isShared);
        frag.setArguments(bundle);

        return frag;

    }

    /**
     * With entries, it shows the data pane, filters the list and rebuilds the spinner. With none,
     * it shows the empty pane with a message for the shared or own case and hides the action
     * button.
     */
    private void showVitals() {

        if (!vitals.isEmpty()) {

            rootView.findViewById(R.id.id_linear_data).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);

            utility.closeWithConnection();

            vitalAdapter.filterByAttribute();

            setupSpinner();
        } else {
            rootView.findViewById(R.id.id_linear_data).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);

            if (isShared) {
                messageText.setText(sharedParent.getName() + " " + getString(R.string.string_inbox_vital_graph_start_other));
            } else
                messageText.setText(R.string.string_inbox_empty_vitals_list);


            actionButton.setVisibility(View.GONE);
        }


    }

    /**
     * With days present, it selects the last one: for days [3, 9, 17], selectedIndex becomes 2 and
     * day 17's entries are requested. With none, it shows a message naming the month and year,
     * clears all three lists and sets state 0, so the action button opens the month picker.
     */
    private void showDates() {

        rootView.findViewById(R.id.id_linear_parent_date).setVisibility(View.VISIBLE);

        int size = dates.size();

        if (!dates.isEmpty()) {
            selectedIndex = size - 1;

            dateAdapter.notifyDataSetChanged();
            dateRecycler.scrollToPosition(selectedIndex);

            dates.get(selectedIndex).setSelected(true);

            setThingsForData(dates.get(selectedIndex).getDate());


        } else {

            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);

            if (isShared) {
                messageText.setText(sharedParent.getName() + " " + getString(R.string.string_inbox_vital_graph_start_other));
                rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
                String message = "Oops! User don't have any vitals history of " + HelperTime.getInstance().getMonthInWord(currentMonth.getMonth()) + ", " + currentMonth.getYear() + "\nPlease change the date.";
                messageText.setText(message);

            } else {

                String message = "Oops! you don't have any vitals history of " + HelperTime.getInstance().getMonthInWord(currentMonth.getMonth()) + ", " + currentMonth.getYear() + "\n Please change the date.";
                messageText.setText(message);
            }


            if (dates != null)
                dates.clear();

            if (vitals != null)
                vitals.clear();


            if (dropDowns != null)
                dropDowns.clear();


            dateAdapter.notifyDataSetChanged();
            state = 0;
            actionButton.setText(R.string.string_button_name_change_date);
        }


    }

    /**
     * Rebuilds the spinner each time a day is shown. Choosing an item sets selectedAttribute to
     * that item's id and filters the list again.
     */
    private void setupSpinner() {

        String[] titles = new String[dropDowns.size()];

        for (int index = 0; index < dropDowns.size(); index++)
            titles[index] = dropDowns.get(index).getTitle();


        Spinner spinner = rootView.findViewById(R.id.id_spinner_attribute);

        ArrayAdapter<String> adapter = utility.setAdapterForSpinnerSmall(spinner, titles);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAttribute = dropDowns.get(position).getId();
                vitalAdapter.filterByAttribute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the spinner to the title of the selected attribute, or to the first one when the
        // day lacks it, which fires onItemSelected and filters again.
        String selected = null;
        for (ModelMyDropDown dropDown : dropDowns)
            if (dropDown.getId() == selectedAttribute)
                selected = dropDown.getTitle();

        // getPosition returns -1 for a title that is missing or null, and Math.max turns that into
        // the first item.
        spinner.setSelection(Math.max(adapter.getPosition(selected), 0));

    }

    /**
     * Scratch flag used only inside addDropDown and reset at the start of each call.
     */
    private boolean dropDownMatched = false;

    /**
     * Adds an attribute id only once, keeping the title of its first occurrence. For example, tags
     * 6 then 7 both give id 4, so the spinner shows the first sugar title only. The first item
     * added to an empty list also becomes the selection when none is chosen.
     */
    private void addDropDown(int id, String title) {
        dropDownMatched = false;

        if (dropDowns.isEmpty()) {
            if (selectedAttribute == -1)
                selectedAttribute = id;

            dropDowns.add(new ModelMyDropDown(id, title));
        } else {

            for (ModelMyDropDown dropDown : dropDowns) {
                if (dropDown.getId() == id) {
                    dropDownMatched = true;
                    break;
                }
            }

            if (!dropDownMatched) {
                dropDowns.add(new ModelMyDropDown(id, title));
                dropDownMatched = false;
            }
        }

    }

    /**
     * Hides both panes, clears the days and builds the request URL from the month and year. On
     * success it parses and shows the days. On error it shows a snack whose retry calls fetchDates
     * again.
     */
    private void fetchDates() {

        rootView.findViewById(R.id.id_linear_parent_date).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_linear_data).setVisibility(View.GONE);


        utility.closeWithConnection();
        utility.startProgressBar();

        String url;
        dates.clear();
        dateAdapter.notifyDataSetChanged();

        if (isShared) {

            // In shared mode a fetch with no year set yet (0) starts at the share's start stamp:
            // year from characters 0-4, month 5-7 and day 8-10.
            String stamp = sharedParent.getFromTime();

            // Characters 0-4, 5-7 and 8-10 of the stamp must be numeric, or parseInt throws.
            if (stamp != null && currentMonth.getYear() == 0) {
                currentMonth.setYear(Integer.parseInt(stamp.substring(0, 4)));
                currentMonth.setMonth(Integer.parseInt(stamp.substring(5, 7)));
                currentMonth.setDate(Integer.parseInt(stamp.substring(8, 10)));
            }

            url = "https://api.vitals.example/user/api/getsharevitalentrydays/" + sharedParent.getId() + "/" + currentMonth.getMonth() + "/" + currentMonth.getYear();

        } else
            url = "https://api.vitals.example/user/api/getvitalentrydays/" + currentMonth.getMonth() + "/" + currentMonth.getYear();


        // Cancelling the previous request means only the latest month's response fills dates.
        VolleyCancel.closeDefaultObject(datesRequest);

        datesRequest = new VolleyStringRequest(0, url, null, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {

                utility.closeProgressBar();
                parseDates(response);
                showDates();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int error, String errorMessage) {

                utility.closeProgressBar();
                UtilityVolley.setVolleyErrorSnack(getActivity(), error, errorMessage, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        fetchDates();
                    }
                });


            }
        });


        VolleyNeeds.getInstance().setVolleyExtraCalls(datesRequest);

    }

    /**
     * Package-visible so that RestartCallListener can call it on retry. The day is part of the URL
     * and is also handed to VolleyErrorListener, so a retry fetches the same day.
     */
    final void startVolleyToGet(int day) {

        rootView.findViewById(R.id.id_linear_data).setVisibility(View.GONE);

        utility.closeWithConnection();
        utility.startProgressBar();

        String url;
        if (isShared)
            url = "https://api.vitals.example/user/api/getsharevitalentrydata/" + sharedParent.getId() + "/" + day + "/" + currentMonth.getMonth() + "/" + currentMonth.getYear();
        else
            url = "https://api.vitals.example/user/api/getvitalentrydata/" + day + "/" + currentMonth.getMonth() + "/" + currentMonth.getYear();

        vitalRequest = new VolleyStringRequest(0, url, null, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {

                utility.closeProgressBar();

                parseVitals(response);

                showVitals();

            }
        }, new VolleyErrorListener(this, day));


        VolleyNeeds.getInstance().setVolleyExtraCalls(vitalRequest);


    }

    /**
     * Request 102 comes from the edit screen started by the vital list. An extra "14" of 3 means
     * the entry was deleted, and any other value except -1 means it was saved. Request 1100
     * carries a picked ModelDate in "data".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 102:

                    // -1 means the extra is missing, and the result is ignored.
                    int tag = data.getIntExtra("14", -1);

                    if (tag != -1) {

                        ModelVitalCreate create = data.getParcelableExtra("13");
                        int datePosition = data.getIntExtra("31", -1);
                        int childPosition = data.getIntExtra("30", -1);

                        if (tag == 3) {


                            // Both positions must have been sent back. The child position indexes
                            // the filtered list, not vitals.
                            if (datePosition != -1 && childPosition != -1) {
                                vitalAdapter.removeAt(childPosition);

                                if (changeListener != null)
                                    changeListener.somethingChanged();

                            }


                        } else {

                            // Characters 8-9 of the edited timestamp, the same slice that
                            // fetchDates reads as the day.
                            int day = Integer.parseInt(create.getTimeStamp().substring(8, 10));


                            // If the entry moved to another day, the whole month is reloaded from
                            // a new ModelDate with the edited attribute selected.
                            if (day != dates.get(datePosition).getDate()) {


                                currentMonth = new ModelDate();
                                selectedAttribute = create.getAttributeConstant();

                                setThings(null);

                                if (changeListener != null)
                                    changeListener.somethingChanged();

                            } else {
                                if (datePosition != -1 && childPosition != -1) {

                                    // the child position is in the filtered list, so find the entry in the full list
                                    int index = vitals.indexOf(vitalAdapter.items.get(childPosition));
                                    if (index != -1) {
                                        vitals.remove(index);
                                        vitals.add(index, create);
                                    }

                                    // vitals was patched above, and this keeps the visible
                                    // filtered row in step with it.
                                    vitalAdapter.replaceAt(childPosition, create);

                                    if (changeListener != null)
                                        changeListener.somethingChanged();

                                }


                            }
                        }
                    }

                    break;


                case 1100:


                    ModelDate date = data.getParcelableExtra("data");
                    currentMonth = date;
                    // A null ModelDate leaves currentMonth null and starts no fetch.
                    if (date != null) {
                        // the picked month is counted from 0
                        currentMonth.setMonth(currentMonth.getMonth() + 1);
                        dateLabel.setText(HelperTime.getInstance().getDateFromatWithoutDate(currentMonth.getMonth(), currentMonth.getYear()));

                        fetchDates();
                    }


                    break;


            }


        }
    }


    /**
     * Draws the day strip straight from dates. Each ModelVitalDates holds its own selected flag,
     * which drives both the selected state and the text colour.
     */
    private class RecyclerAdapterDates extends RecyclerView.Adapter<RecyclerAdapterDates.ViewHolder> {


        /**
         * Resolved once in the constructor from the fragment's resources.
         */
        int selectedColor, normalColor;


        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapterDates.ViewHolder holder, int position) {

            ModelVitalDates date = dates.get(position);

            holder.dateText.setText("" + date.getDate());
            holder.dateText.setSelected(date.isSelected());
            holder.dateText.setTextColor(date.isSelected() ? selectedColor : normalColor);

        }


        RecyclerAdapterDates() {
            selectedColor = getResources().getColor(R.color.colorWhite);
            normalColor = getResources().getColor(R.color.colorTextBlackTwo);
        }

        @NonNull
        @Override
        public RecyclerAdapterDates.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_vitals_explore_list_dates, parent, false));
        }


        @Override
        public int getItemCount() {
            return dates.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            private CustomTextView dateText;

            public ViewHolder(View itemView) {
                super(itemView);

                dateText = itemView.findViewById(R.id.id_text_date);
                dateText.setOnClickListener(this);

            }


            /**
             * Clicking the day that is already selected does nothing. Otherwise it clears the old
             * highlight, marks this day and moves selectedIndex. It reuses the day's cached lists,
             * or fetches when none are cached; a day cached with no entries is fetched again on
             * every click.
             */
            @Override
            public void onClick(View v) {

                int currentIndex = getAdapterPosition();
                ModelVitalDates date = dates.get(currentIndex);


                if (!date.isSelected()) {
                    dates.get(selectedIndex).setSelected(false);

                    notifyItemChanged(selectedIndex);

                    date.setSelected(true);

                    dateText.setSelected(true);
                    dateText.setTextColor(selectedColor);


                    selectedIndex = currentIndex;

                    if (date.getCreateArrayList() == null || date.getCreateArrayList().isEmpty()) {
                        setThingsForData(date.getDate());

                    } else {

                        vitals = date.getCreateArrayList();
                        dropDowns = date.getSpinnerArrayList();

                        showVitals();
                    }

                }
            }
        }

    }

    /**
     * Holds the entries of vitals whose attribute matches selectedAttribute. Every row has the
     * same view type, so the attribute decides the layout: 1 uses the bp layout, 5 the kidney
     * layout and the rest the common one.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ModelVitalCreate> items;

        public RecyclerAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The holder looks up its second and third text views only for attributes 1 and 5.
            // That matches the branches in onBindViewHolder that set those views.
            return selectedAttribute;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ModelVitalCreate create = items.get(position);

            ViewHolder vitalHolder = ((ViewHolder) holder);


            // Kidney rows show three values with one unit, blood-pressure rows show two, and every
            // other attribute shows one.
            if (selectedAttribute == 5) {
                vitalHolder.textTwo.setText(create.getValueTwo() + " " + create.getUnit());
                vitalHolder.textThree.setText(create.getBalance() + " " + create.getUnit());
                vitalHolder.textOne.setText(create.getValueOne() + " " + create.getUnit());
            } else if (selectedAttribute == 1) {
                vitalHolder.textTwo.setText(create.getValueTwo() + " " + create.getUnit());
                vitalHolder.textOne.setText(create.getValueOne() + " " + create.getUnit());
            } else {
                vitalHolder.textOne.setText(create.getValueOne() + " " + create.getUnit());
            }

            // A null or empty condition is shown as "Unknown".
            if (create.getCondition() == null || create.getCondition().equals(""))
                vitalHolder.textCondition.setText("Unknown");
            else
                vitalHolder.textCondition.setText(create.getCondition());

            // The part of the timestamp after its first 11 characters is passed to getWithAmPm for
            // display.
            vitalHolder.textTime.setText(HelperTime.getInstance().getWithAmPm(create.getTimeStamp().substring(11)));


            if (create.isEditable())
                vitalHolder.itemView.findViewById(R.id.id_image_edit).setVisibility(View.VISIBLE);
            else
                vitalHolder.itemView.findViewById(R.id.id_image_edit).setVisibility(View.GONE);
            // The edit label always takes the same visibility as the edit icon.
            vitalHolder.itemView.findViewById(R.id.id_text_word_edit).setVisibility(vitalHolder.itemView.findViewById(R.id.id_image_edit).getVisibility());


        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == 1)
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_vitals_recycler_child_view_bp, parent, false));
            else if (viewType == 5)
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_vitals_recycler_child_view_kidney, parent, false));


            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_vitals_recycler_child_view_common, parent, false));
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CustomTextView textOne;
            private CustomTextView textTwo;
            private CustomTextView textThree;
            private CustomTextView textCondition;
            private CustomTextView textTime;


            /**
             * Reads selectedAttribute when it is created, which is the viewType that
             * onCreateViewHolder inflated for.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                textOne = itemView.findViewById(R.id.id_text_one);
                textTime = itemView.findViewById(R.id.id_text_time);
                textCondition = itemView.findViewById(R.id.id_text_condition);

                if (selectedAttribute == 1) {

                    textTwo = itemView.findViewById(R.id.id_text_two);
                } else if (selectedAttribute == 5) {
                    textTwo = itemView.findViewById(R.id.id_text_two);
                    textThree = itemView.findViewById(R.id.id_text_three);

                }

                // Shared entries are never editable, so the edit icon is hidden from the start.
                if (isShared)
                    itemView.findViewById(R.id.id_image_edit).setVisibility(View.GONE);


                itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);

            }


            /**
             * Only editable entries open ActivityCreateVitals. It sends the row position ("30"),
             * the day index ("31"), 0 under "14", the entry ("13") and the attribute ("17"), and
             * the result returns as request 102.
             */
            @Override
            public void onClick(View v) {

                int currentIndex = getAdapterPosition();

                ModelVitalCreate create = items.get(currentIndex);

                if (create.isEditable()) {

                    Intent intent = new Intent(getActivity(), ActivityCreateVitals.class);


                    intent.putExtra("30", currentIndex);
                    intent.putExtra("14", 0);
                    intent.putExtra("31", selectedIndex);

                    intent.putExtra("13", items.get(currentIndex));
                    intent.putExtra("17", selectedAttribute);


                    startActivityForResult(intent, 102);

                }


            }


        }

        /**
         * Rebuilds items from the full vitals list using the current selectedAttribute, then
         * redraws every row.
         */
        void filterByAttribute() {

            items.clear();

            for (ModelVitalCreate create : vitals) {
                if (create.getAttributeConstant() == selectedAttribute)
                    items.add(create);
            }

            notifyDataSetChanged();


        }

        /**
         * removeAt relies on the entry object being present in vitals, and notifies only the one
         * removed row.
         */
        void removeAt(int position) {
            // the position is in the filtered list, so remove the same entry from the full list
            ModelVitalCreate removed = items.remove(position);
            vitals.remove(removed);

            vitalAdapter.notifyItemRemoved(position);
        }

        /**
         * Changes only the filtered list; the caller updates vitals itself.
         */
        void replaceAt(int position, ModelVitalCreate create) {
            items.remove(position);
            items.add(position, create);
            notifyItemChanged(position);
        }


    }

    /**
     * Reads the shared flag from the arguments, and the share record from the host activity's
     * intent extra "13". It creates vitals and currentMonth here because setupViews writes into
     * currentMonth.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragListVIew.class.getSimpleName());


        Bundle bundle = getArguments();
        isShared = bundle.getBoolean("14");

        sharedParent = getActivity().getIntent().getParcelableExtra("13");

        vitals = new ArrayList<>();
        currentMonth = new ModelDate();


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_vitals_list, container, false);
    }

    /**
     * Cancels both requests and releases the lists. dates is rebuilt in onViewCreated, but vitals
     * stays null until the next parse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        VolleyCancel.closeDefaultObject(datesRequest);
        VolleyCancel.closeDefaultObject(vitalRequest);

        if (vitals != null) {
            vitals.clear();
            vitals = null;
        }

        if (dates != null) {
            dates.clear();
            dates = null;
        }


    }

    /**
     * Saves the lists, the flag, the month and the share record. setThings does not read the
     * bundle, so a recreated view always fetches again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("1" + FragListVIew.class.getSimpleName(), dates);
        outState.putParcelableArrayList("S" + FragListVIew.class.getSimpleName(), vitals);

        outState.putParcelableArrayList("2" + FragListVIew.class.getSimpleName(), dropDowns);

        outState.putBoolean("3" + FragListVIew.class.getSimpleName(), isShared);

        outState.putParcelable("2", currentMonth);
        outState.putParcelable("3", sharedParent);

    }

    /**
     * utility, rootView and dates must be set before setupViews and the recyclers run. setThings
     * comes last because fetchDates touches the date adapter and the panes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        utility = new UtilityClass(view, getActivity());
        rootView = view;
        dates = new ArrayList<>();


        setupViews();
        setupVitalRecycler();


        setupDateRecycler();

        setThings(savedInstanceState);


        view.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
    }


    /**
     * When online, it reloads the month. When offline, it shows the network message and sets state
     * 3, so the action button later retries fetchDates.
     */
    public void setThings(Bundle savedInstanceState) {

        if (CheckConnection.checkConnection(getActivity())) {

            fetchDates();

        } else {

            messageText.setText(R.string.string_inbox_network);
            state = 3;
            actionButton.setText(R.string.string_button_name_try_again);
            utility.openConnectionError();

        }

    }


    /**
     * Same check as setThings but for one day. Its offline retry through the action button reloads
     * the whole month, not just this day.
     */
    public void setThingsForData(int date) {


        if (CheckConnection.checkConnection(getActivity())) {

            startVolleyToGet(date);
        } else {

            messageText.setText(R.string.string_inbox_network);
            state = 3;
            actionButton.setText(R.string.string_button_name_try_again);
            utility.openConnectionError();

        }

    }

    /**
     * Replaces any listener bound before, for all instances.
     */
    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged somethingChanged) {
        changeListener = somethingChanged;
    }


}
