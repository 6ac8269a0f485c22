/*
 * Lets the user build a list of text entries for one emergency-profile category (types 3, 5, 6, 7
 * or 8), shows them in a horizontal staggered grid and saves them as a JSON array. onViewCreated
 * reads the category and any existing entries from the arguments under keys "14" and "13", then
 * initViews builds the grid. For types 3, 5 and 6, initViews also asks ServiceUtilityList for
 * suggestions, which come back through onReceiveResult into the dropdown. Comma-separated input is
 * added through onClick and addItem, and removals arrive from the grid adapter's callback, each
 * moving the title between selectedItems and suggestions. Saving is started by the activity's save
 * callback or the next button and reports success back to the hosting activity.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterUtilityGrid;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.custom.CustomArrayAdapter;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentAddMultiple extends Fragment implements View.OnClickListener,
        ResultReceiverFromService.Receiver {

    /**
     * Length limits for sizing the grid; onCreate copies them into the instance thresholds: above
     * 20 is a wide entry, 11 to 19 is mid-sized, and above 30 takes a whole column.
     */
    private static final int UPPER_THRESHOLD = 20;
    private static final int LOWER_THRESHOLD = UPPER_THRESHOLD / 2;
    private static final int WORD_LENGTH = 30;
    private MultiAutoCompleteTextView typeInput;
    private View rootView;
    private RecyclerAdapterUtilityGrid gridAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Rows of the horizontal staggered grid; it only grows while entries are measured, and is
     * clamped to at least 1, or 2 once more than two entries exist.
     */
    private int spanCount = 1;
    /**
     * Number of entries already measured by recalculateSpan, so later calls measure only the
     * entries appended since.
     */
    private int previousSize;
    private int longWordLength = 0;
    private int upperThreshold = 0;
    private int lowerThreshold = 0;
    /**
     * Running fill of the current grid row in width units; recalculateSpan compares it to decide
     * whether an entry starts a new row.
     */
    private int widthUnits = 0;
    /**
     * True when the arguments carried an existing list; it chooses between the edit and add
     * analytics events.
     */
    private boolean isEditing;
    private UtilityClass utility;
    private VolleyJsonObjectRequest jsonRequest;
    private AnalyticsFirebase analytics;
    private int categoryType;
    private InterfaceParentHelpers.InterfaceEmergency emergencyListener;
    private Intent syncIntent;
    private ArrayList<String> selectedItems;
    /**
     * Static, set through bindListener; addItem and removeItem call it without a null check, so it
     * must be bound before the user can change the list.
     */
    private static InterfaceParentHelpers.InterfaceSomethingChanged changeListener;
    private VolleyNetworkRequest networkRequest;
    private ArrayList<String> suggestions;
    private HelperAppIndexing appIndexing;

    /**
     * Notifies the change listener even for a duplicate, but appends and measures the value only
     * when it is not already selected. The suggestion is dropped and the dropdown rebuilt in
     * either case.
     */
    private void addItem(String itemValue) {
        changeListener.somethingChanged();
        if (selectedItems.indexOf(itemValue) == -1) {
            selectedItems.add(itemValue);
            // Passing the stored count makes recalculateSpan measure only the entry just appended.
            recalculateSpan(previousSize);
            if (spanCount < 1) spanCount = 1;
            if (selectedItems.size() > 2 && spanCount == 1) spanCount = 2;
            layoutManager.setSpanCount(spanCount);
            gridAdapter.insertAdapterItem();
            // Category 4 has no add event here, although removeItem handles it.
            if (categoryType == 3) {
                analytics.callEmergencyChronicMedical(itemValue);
                appIndexing.emergencyIndexing(getContext(), "Chronic Medical", itemValue);
            } else if (categoryType == 5) {
                analytics.callEmergencyBloodClottingDisorder(itemValue);
                appIndexing.emergencyIndexing(getContext(), "Blood Related Medicines", itemValue);
            } else if (categoryType == 6) {
                analytics.callEmergencyGenetics(itemValue);
                appIndexing.emergencyIndexing(getContext(), "Genetics", itemValue);
            } else if (categoryType == 7) {
                analytics.callEmergencyAllergies(itemValue);
                appIndexing.emergencyIndexing(getContext(), "Allergies", itemValue);
            } else if (categoryType == 8) {
                analytics.callEmergencySugeries(itemValue);
                appIndexing.emergencyIndexing(getContext(), "Surgeries", itemValue);
            }
        }
        suggestions.remove(itemValue);
        refreshDropdown();
    }

    /**
     * Strict comparison, so a length of exactly 20 is not counted as wide.
     */
    private boolean exceedsUpper(int upper) {
        return upperThreshold < upper;
    }

    /**
     * Both bounds are exclusive: with limits 10 and 20, lengths 11 to 19 pass.
     */
    private boolean fitsMidRange(int midRange) {
        return (lowerThreshold < midRange && upperThreshold > midRange);
    }

    /**
     * Appends to the existing suggestions rather than replacing them, skipping titles that are
     * already selected.
     */
    private void populateSuggestions(ArrayList<ModelMyDropDown> array) {
        for (ModelMyDropDown model : array) {
            String title = model.getTitle();
            // now check if title already exists in added list
            if (selectedItems.indexOf(title) == -1) {
                suggestions.add(title);
            }
        }
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(),
                R.layout.custom_dropdown_textview, suggestions);
        typeInput.setAdapter(adapter);
        // A threshold of 1 opens the dropdown after the first typed character, and the comma
        // tokenizer lets several entries be completed in one field.
        typeInput.setThreshold(1);
        typeInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    private void setupListeners() {
        // set on click listeners
        rootView.findViewById(R.id.id_float_add).setOnClickListener(this);

        // bind activity listener
        ActivityProfileEmergencyEdit.bindListener(new ActivityProfileEmergencyEdit
                .InterfaceSaveView() {
            @Override
            public void callToSave() {
                saveItems();
            }
        });

        // on key board hidden toggle
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // r receives the part of the window still visible, so heightDiff is the
                        // height covered, usually by the soft keyboard.
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                        float dp = 400;
                        // The 400 is compared as raw pixels; no density scaling is applied.
                        int threshold = (int) (dp);
                        if (heightDiff > threshold) {
                            // if more than 400 pixels, its probably a keyboard...
                            rootView.findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }

    private void initViews() {
        TextView textTitle, textTitleTwo;
        RecyclerView recyclerView;

        // find views
        textTitle = rootView.findViewById(R.id.id_text_title);
        textTitleTwo = rootView.findViewById(R.id.id_text_title_two);
        typeInput = rootView.findViewById(R.id.id_edit_type);
        recyclerView = rootView.findViewById(R.id.id_recycler_view);


        // set adapter to recycler view
        gridAdapter = new RecyclerAdapterUtilityGrid(getContext(), selectedItems,
                new InterfaceParentHelpers.InterfaceUtilityGrid() {
                    @Override
                    public void remove(String title) {
                        removeItem(title);
                    }
                });

        // Measures every initial entry from index 0. An empty list is skipped, leaving spanCount
        // at 1.
        if (!selectedItems.isEmpty()) recalculateSpan(0);
        if (spanCount < 1) spanCount = 1;
        // Example: "Asthma", "Diabetes" and "Hypertension" yield spanCount 2 in recalculateSpan,
        // so this clamp leaves it at 2. A list of three measured to 1 rows would be raised to 2.
        if (selectedItems.size() > 2 && spanCount == 1) spanCount = 2;
        layoutManager = new StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gridAdapter);

        // get hint and title by type of category
        if (categoryType == 3) {
            textTitle.setText(R.string.string_title_chronic_medica_title);
            textTitleTwo.setText(R.string.string_title_chronic_medical_title_two);
            typeInput.setHint(R.string.string_edit_hint_chronic_medical_conditions);

            fetchUtilityList();
        } else if (categoryType == 5) {
            textTitle.setText(R.string.string_title_medicines_title);
            textTitleTwo.setText(R.string.string_title_medicines_title_two);
            typeInput.setHint(R.string.string_edit_hint_medicines_conditions);

            fetchUtilityList();
        } else if (categoryType == 6) {
            textTitle.setText(R.string.string_title_genetic_title);
            textTitleTwo.setText(R.string.string_title_genetic_title_two);
            typeInput.setHint(R.string.string_edit_hint_genetic_conditions);

            fetchUtilityList();
        } else if (categoryType == 7) {
            textTitle.setText(R.string.string_title_allergies_title);
            textTitleTwo.setText(R.string.string_title_allergies_title_two);

            typeInput.setHint(R.string.string_edit_hint_allergies_title_two);
        } else if (categoryType == 8) {
            textTitle.setText(R.string.string_title_surgeries_title);
            textTitleTwo.setText(R.string.string_title_surgeries_title_two);
            typeInput.setHint(R.string.string_edit_hint_surgeries_title_two);
        }
    }

    /**
     * Stores the listener in a static field shared by every instance of this fragment.
     */
    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged inter) {
        changeListener = inter;
    }

    /**
     * Sends a removal event only when editing an existing list. It also deletes the app-indexing
     * row for the title and offers the title as a suggestion again. It does not touch
     * selectedItems, previousSize or spanCount.
     */
    private void removeItem(String title) {
        changeListener.somethingChanged();
        // call analytics
        if (isEditing) {
            if (categoryType == 3) {
                analytics.callEmergencyChronicMedicalRemoved(title);
            } else if (categoryType == 4) {
                analytics.callEmergencyChronicMedicationRemoved(title);
            } else if (categoryType == 5) {
                analytics.callEmergencyBloodClottingRemoved(title);
            } else if (categoryType == 6) {
                analytics.callEmergencyGeneticsRemoved(title);
            } else if (categoryType == 7) {
                analytics.callEmergencyAllergiesRemoved(title);
            } else if (categoryType == 8) {
                analytics.callEmergencySugeriesRemoved(title);
            }
        }
        // consume global writeable app db object
        MyApplication.getWritableDbAppIndexing().deleteRowWhereKeyword(title);

        // add to suggestion
        suggestions.add(title);
        refreshDropdown();
    }

    /**
     * A new adapter is built because suggestions changed; the previous adapter is discarded.
     */
    private void refreshDropdown() {
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(),
                R.layout.custom_dropdown_textview, suggestions);
        typeInput.setAdapter(adapter);
    }

    private void fetchUtilityList() {
        // Without a connection nothing is sent, and the dropdown keeps its current suggestions.
        if (CheckConnection.checkConnection(getActivity())) {
            // start intent
            ResultReceiverFromService resultReceiver = new ResultReceiverFromService(new Handler(),
                    this, 2);
            // Kept in a field so onDestroy can stop the service if the fragment goes away first.
            syncIntent = new Intent(Intent.ACTION_SYNC, null, getContext(),
                    ServiceUtilityList.class)
                    .putExtra("14", categoryType)
                    .putExtra("RECEIVER", resultReceiver);
            getContext().startService(syncIntent);
        }
    }

    /**
     * The parameter shadows the field: the field is set to the new size first, and the loop walks
     * from the old count to it. Example from zero with "Asthma", "Diabetes", "Hypertension": 6
     * chars with widthUnits 0 gives spanCount 2 and widthUnits 1. 8 chars gives widthUnits 2. 12
     * chars is mid-range with widthUnits 2, so widthUnits resets to 0.
     */
    private void recalculateSpan(int previousSize) {
        this.previousSize = selectedItems.size();
        for (int i = previousSize; i < this.previousSize; i++) {
            String item = selectedItems.get(i);
            int length = item.length();
            // Longer than 30 characters: always a new row, marked full with 4 units.
            if (longWordLength < length) {
                widthUnits = 4;
                spanCount++;
            } else if (exceedsUpper(length)) {
                if (widthUnits == 0 || widthUnits >= 3) {
                    spanCount++;
                    widthUnits = 0;
                }
                widthUnits = widthUnits + 3;
            } else if (fitsMidRange(length)) {
                if (widthUnits == 0 || widthUnits > 3) {
                    spanCount++;
                    widthUnits = widthUnits + 2;
                } else if (widthUnits >= 2) {
                    widthUnits = 0;
                } else {
                    widthUnits = widthUnits + 2;
                }
            } else {
                if (widthUnits == 0 || widthUnits > 3) {
                    spanCount++;
                    widthUnits++;
                } else if (widthUnits >= 3) {
                    widthUnits = 0;
                } else {
                    widthUnits++;
                }
            }
        }
    }

    /**
     * The dialog opens before the category check, so it also opens for a type with no URL, leaving
     * url null.
     */
    private void saveItems() {

        utility.showProgressDialog();
        String url = null;

        if (categoryType == 3) {
            url = "https://api.app.example/user/api/putemergencyprofilemedicalinfo1/1";

            if (isEditing) {
                analytics.callEmergencyAttributesEdit("Chronic Medical");
            } else {
                analytics.callEmergencyAttributesAdd("Chronic Medical");
            }

        } else if (categoryType == 5) {
            url = "https://api.app.example/user/api/putemergencyprofilemedicalinfo1/3";

            if (isEditing) {
                analytics.callEmergencyAttributesEdit("Blood Related Medicines");
            } else {
                analytics.callEmergencyAttributesAdd("Blood Related Medicines");
            }

        } else if (categoryType == 6) {
            url = "https://api.app.example/user/api/putemergencyprofilemedicalinfo1/4";

            if (isEditing) {
                analytics.callEmergencyAttributesEdit("Genetics");
            } else {
                analytics.callEmergencyAttributesAdd("Genetics");
            }

        } else if (categoryType == 7) {
            url = "https://api.app.example/user/api/putemergencyprofilemedicalinfo1/6";

            if (isEditing) {
                analytics.callEmergencyAttributesEdit("Allergies");
            } else {
                analytics.callEmergencyAttributesAdd("Allergies");
            }

        } else if (categoryType == 8) {
            url = "https://api.app.example/user/api/putemergencyprofilemedicalinfo1/5";

            if (isEditing) {
                analytics.callEmergencyAttributesEdit("Surgeries");
            } else {
                analytics.callEmergencyAttributesAdd("Surgeries");
            }
        }

        // Example: entries "Asthma" and "Diabetes" are sent as the body ["Asthma","Diabetes"].
        JSONArray postData = new JSONArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            postData.put(selectedItems.get(i));
        }

        networkRequest = new VolleyNetworkRequest(2, url, postData.toString(),
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        // The dialog closes whatever the code is, but the activity receives the
                        // list only when VolleyNeeds accepts the response code.
                        if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                            // emergencyListener is null if onAttach's cast failed, so success
                            // needs an ActivityProfileEmergencyEdit host.
                            emergencyListener.sendResponse(categoryType, selectedItems, null, null);
                        }
                        utility.closeProgressDialog();
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
                utility.closeProgressDialog();
                // The retry callback reruns the whole saveItems, including its analytics events
                // and a new progress dialog.
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMsg, jsonRequest,
                        new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                saveItems();
                            }
                        });
            }
        });
        // Hands the request to the shared VolleyNeeds instance; the field keeps it so onDestroy
        // can cancel it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
    }

    // instances
    public static FragmentAddMultiple getInstance(int type, ArrayList<String> array) {
        FragmentAddMultiple fragment = new FragmentAddMultiple();
        Bundle args = new Bundle();
        args.putInt("14", type);
        args.putStringArrayList("13", array);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host of another type throws ClassCastException, which is swallowed, leaving
        // emergencyListener null.
        try {
            emergencyListener = (ActivityProfileEmergencyEdit) context;
        } catch (Exception e) {
            /* IGNORED */
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_button_inbox) {
            fetchUtilityList();
        } else if (utility.checkEditTextEmpty(typeInput)) {
            // nothing to add
        } else {
            // Example: "Asthma, Pollen's ,," splits into "Asthma" and " Pollen's ", since split
            // drops trailing empty strings. Trimming and removing apostrophes gives "Asthma" and
            // "Pollens", added in that order.
            String[] array = typeInput.getText().toString().split(",");
            for (String string : array) {
                string = string.trim().replaceAll("'", "").replaceAll(",", "");
                if (string.length() == 1 && string.equals(" ")) {
                    string = "";
                }
                if (!TextUtils.isEmpty(string)) {
                    addItem(string);
                }
            }
            typeInput.requestFocus();
            // Clearing the field after the loop lets the user type the next batch at once.
            typeInput.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentAddMultiple.class
                .getSimpleName());

        // initialise analytics
        analytics = AnalyticsFirebase.getInstance(getContext());

        // initialise constants
        upperThreshold = UPPER_THRESHOLD;
        // Copied from the constants so exceedsUpper, fitsMidRange and recalculateSpan read
        // instance values.
        lowerThreshold = LOWER_THRESHOLD;
        longWordLength = WORD_LENGTH;

        //initialise the helper class to save in indexes
        appIndexing=new HelperAppIndexing();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_profile_emergeny_edit_frag_multiple,
                container, false);
    }

    @Override
    public void onDestroy() {
        // Set only when fetchUtilityList found a connection and started the service.
        if (syncIntent != null) {
            getContext().stopService(syncIntent);
        }
        VolleyCancel.closeDefaultObject(jsonRequest);
        VolleyCancel.closeDefaultObject(networkRequest);

        super.onDestroy();
    }

    @Override
    public void onReceiveResult(int resultCode, int resultType, Bundle bundle) {
        // Only result code 2 with type 1 fills suggestions; a missing list under key "13" is
        // ignored.
        if (resultCode == 2) {
            if (resultType == 1) {
                ArrayList<ModelMyDropDown> array =
                        bundle.getParcelableArrayList("13");
                if (array != null) {
                    populateSuggestions(array);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // link root view
        rootView = view;
        // getArguments must be set, as getInstance does; otherwise this line throws.
        categoryType = getArguments().getInt("14");
        utility = new UtilityClass(view, getActivity());

        // selectedItems and suggestions must exist before initViews, which hands the list to the
        // adapter and measures it.
        selectedItems = getArguments().getStringArrayList("13");
        suggestions = new ArrayList<>();
        if (selectedItems == null) {
            isEditing = false;
            selectedItems = new ArrayList<>();
        } else isEditing = true;

        // separate method for heavy initialisation of views
        initViews();
        setupListeners();

        // show next button
        LinearLayout linearNext = getActivity().findViewById(R.id.id_linear_next);
        linearNext.setVisibility(View.VISIBLE);
        linearNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItems();
            }
        });

        // disable nested scrolling in main scroll view for smooth animation
        NestedScrollView scrollView = view.findViewById(R.id.id_scroll_view);
        // Nested scrolling is turned off on this scroll view for smooth animation.
        scrollView.setNestedScrollingEnabled(false);
    }
}
