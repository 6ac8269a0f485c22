/*
 * Lets the user build a list of chronic medications for the emergency profile and save it. Typing
 * two or more characters sends the text to a hint endpoint; the parsed hints fill hintItems, which
 * a reversed list shows. Tapping a hint, or pressing the add button, appends an entry to
 * selectedItems, which the grid adapter displays. Saving can start from the activity's next bar or
 * from the callback bound through ActivityProfileEmergencyEdit. It serializes selectedItems as
 * text/value objects and, on success, hands the list to the host through emergencyListener. The
 * static somethingChangedListener must be bound through bindListener before any add or remove,
 * because both call it without a null check.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterUtilityGrid;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentMedications extends Fragment implements View.OnClickListener {


    /**
     * Static, so every instance shares one listener and the last bindListener call wins.
     */
    private static InterfaceParentHelpers.InterfaceSomethingChanged somethingChangedListener;
    /**
     * selectedItems is the list being edited; it is handed to the grid adapter and to the save
     * request. hintItems holds the latest parsed suggestions and is read directly by
     * RecyclerAdapterHint.
     */
    private ArrayList<ModelMyDropDown> selectedItems, hintItems;
    private RecyclerView medicationRecycler, hintRecycler;
    /**
     * Holds only the most recent hint request, which is the one a short query cancels and
     * onDestroy closes.
     */
    private VolleyJsonArrayRequest hintRequest;
    private AnalyticsFirebase analytics;
    private UtilityClass utility;
    private View rootView;
    private EditText editType;
    private RecyclerAdapterUtilityGrid gridAdapter;

    private InterfaceParentHelpers.InterfaceEmergency emergencyListener;
    private VolleyNetworkRequest saveRequest;
    VolleyJsonObjectRequest objectRequest;
    /**
     * True whenever the arguments carried a list, even an empty one. It picks edit rather than add
     * analytics and gates the removal event.
     */
    private boolean hasExistingMedications;
    private HelperAppIndexing appIndexing;
    private RecyclerAdapterHint hintAdapter;
    /**
     * Index into hintItems of a tapped hint; -1 means the add button uses the typed text as a new
     * entry.
     */
    private int selectedHintIndex = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not ActivityProfileEmergencyEdit, the cast throws, the exception is
            // swallowed and emergencyListener stays null.
            emergencyListener = (ActivityProfileEmergencyEdit) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appIndexing = new HelperAppIndexing();
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(
                FragmentMedications.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_profile_emergeny_edit_frag_medications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        utility = new UtilityClass(view, getActivity());

        // Reads the list that getInstance stored under key "13"; a null list starts an empty one.
        selectedItems = getArguments().getParcelableArrayList("13");
        if (selectedItems == null) {
            hasExistingMedications = false;
            selectedItems = new ArrayList<>();
        } else {
            hasExistingMedications = true;
        }
        hintItems = new ArrayList<>();
        // The card holding the selected list starts hidden while nothing is selected.
        if (selectedItems.isEmpty()) {
            view.findViewById(R.id.id_card).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.id_card).setVisibility(View.VISIBLE);
        }
        analytics = AnalyticsFirebase.getInstance(getContext());
        setupEditText();
        setupMedicationList();
        setupListeners();

        // This view is looked up in the host activity, not in rootView. The fragment makes it
        // visible and routes its clicks to saveMedications.
        final LinearLayout view1 = getActivity().findViewById(R.id.id_linear_next);
        view1.setVisibility(View.VISIBLE);

        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedications();
            }
        });

        // The hint list is set up last, since hintAdapter is only needed by updateVisibility once
        // a hint response arrives.
        setupHintList();
    }

    @Override
    public void onClick(View v) {
        // Only id_float_add is wired to this handler, so no id check is made, and nothing happens
        // while the field counts as empty. With no hint chosen, the typed text becomes a title
        // with a null value. Clearing the field afterwards also hides the hint frame and cancels
        // any hint request through the text watcher.
        if (!utility.checkEditTextEmpty(editType)) {
            if (selectedHintIndex == -1)
                addMedication(new ModelMyDropDown(editType.getText().toString(), null));
            else {
                addMedication(hintItems.get(selectedHintIndex));
                selectedHintIndex = -1;
            }
            editType.setText("");
            editType.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        // cancel the pending requests
        VolleyCancel.closeDefaultObject(hintRequest);
        VolleyCancel.closeDefaultObject(objectRequest);
        VolleyCancel.closeDefaultObject(saveRequest);
        super.onDestroy();
    }

    /**
     * Do the buttons clicks, on click listeners here,
     * no other place else.
     */
    private void setupListeners() {
        rootView.findViewById(R.id.id_float_add).setOnClickListener(this);

        // Registers this fragment's save with the edit activity, so the activity's save action
        // runs saveMedications.
        ActivityProfileEmergencyEdit.bindListener(new ActivityProfileEmergencyEdit.InterfaceSaveView() {
            @Override
            public void callToSave() {
                saveMedications();
            }
        });
        //setup the listener to check the keyboard is visible or not
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // Root height minus visible frame height approximates the keyboard height.
                        // With a 1920 px root and a visible frame from 0 to 1100, heightDiff is
                        // 820, above 400, so id_linear_parent is hidden; with the keyboard closed
                        // the difference is near zero and it shows again.
                        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 400) { // if more than 400 pixels, its probably a keyboard...
                            rootView.findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Runs after each parsed hint response; an empty result hides the hint frame instead of
     * showing an empty list.
     */
    private void updateVisibility() {
        if (!hintItems.isEmpty()) {
            rootView.findViewById(R.id.id_frame).setVisibility(View.VISIBLE);
            hintAdapter.notifyDataSetChanged();
            // With the reversed layout, position 0 sits at the bottom edge, so this brings the
            // first hint into view.
            hintRecycler.scrollToPosition(0);
        } else {
            rootView.findViewById(R.id.id_frame).setVisibility(View.GONE);
        }
    }

    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged listener) {
        somethingChangedListener = listener;
    }

    private void setupMedicationList() {
        medicationRecycler = rootView.findViewById(R.id.id_recycler_view);
        gridAdapter = new RecyclerAdapterUtilityGrid(getContext(), selectedItems,
                new InterfaceParentHelpers.InterfaceUtilityGrid() {
                    @Override
                    public void remove(String value) {
                        removeMedication(value);
                    }
                }, true);
        medicationRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        medicationRecycler.setAdapter(gridAdapter);

    }

    private void setupHintList() {
        hintRecycler = rootView.findViewById(R.id.id_recycler_view_hint);
        LinearLayoutManager hintManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stack-from-end draws item 0 at the bottom and fills upward.
        hintManager.setReverseLayout(true);
        hintManager.setStackFromEnd(true);
        hintRecycler.setLayoutManager(hintManager);
        hintAdapter = new RecyclerAdapterHint();
        hintRecycler.setAdapter(hintAdapter);
    }

    private void setupEditText() {
        editType = rootView.findViewById(R.id.id_edit_type);
        editType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the hints until a new response arrives. Two or more characters
                // start a lookup: "as" fetches, while "a" or an empty field only cancels the
                // pending request.
                rootView.findViewById(R.id.id_frame).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    fetchHints(s.toString());
                } else {
                    if (hintRequest != null)
                        hintRequest.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Package-private so RetryHintRestartCall can repeat it. Sends {"data": enteredData}, and each
     * call replaces hintRequest. Errors go to a HintErrorListener that remembers enteredData for a
     * retry.
     */
    final void fetchHints(String enteredData) {
        JSONObject object = new JSONObject();
        try {
            object.put("data", enteredData);
        } catch (JSONException e) {
        }
        hintRequest = new VolleyJsonArrayRequest(1,
                "https://api.health-profile.example/user/api/getchronicmedicationdropdowndata", object.toString(),
                new VolleyResponse.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseHints(response);
                    }
                }, new HintErrorListener(this, enteredData));
        VolleyNeeds.getInstance().setVolleyExtraCalls(hintRequest);
    }

    private void parseHints(JSONArray response) {
        if (response != null) {
            try {
                // Each response replaces the previous hints. Entries lacking a non-null title or
                // description are skipped, so [{"title":"A","description":"B"},{"title":"C"}]
                // yields one hint. A JSONException stops the loop and skips updateVisibility,
                // leaving the list as filled so far.
                hintItems.clear();
                for (int a = 0; a < response.length(); a++) {
                    JSONObject object = response.getJSONObject(a);
                    if (hasValue(object, "title") && hasValue(object, "description"))
                        hintItems.add(new ModelMyDropDown(object.getString("title"),
                                object.getString("description")));
                }
                updateVisibility();
            } catch (JSONException e) {
            }
        }
    }

    private void removeMedication(String title) {
        // Runs from the grid adapter's remove callback with the entry's title. The card hides only
        // if selectedItems is already empty when this runs. The removal analytics event fires only
        // for a profile that came with medications, while the title's app-indexing row is deleted
        // either way.
        somethingChangedListener.somethingChanged();
        if (selectedItems.isEmpty()) {
            rootView.findViewById(R.id.id_card).setVisibility(View.GONE);
        }
        if (hasExistingMedications) analytics.callEmergencyChronicMedicationRemoved(title);
        MyApplication.getWritableDbAppIndexing().deleteRowWhereKeyword(title);
    }

    /**
     * Stores daysPerWeek under "14" and the medication list under "13"; onViewCreated reads the
     * list back.
     */
    public static FragmentMedications getInstance(int daysPerWeek, ArrayList<ModelMyDropDown> disease) {
        FragmentMedications frag1 = new FragmentMedications();
        Bundle args = new Bundle();
        args.putInt("14", daysPerWeek);
        args.putParcelableArrayList("13", disease);
        frag1.setArguments(args);
        return frag1;
    }

    private void saveMedications() {
        utility.showProgressDialog();
        if (hasExistingMedications) {
            analytics.callEmergencyAttributesEdit("Chronic Medications");
        } else {
            analytics.callEmergencyAttributesAdd("Chronic Medications");
        }
        // Each item becomes {"text": title, "value": value}. org.json's put removes a key whose
        // value is null, so a typed entry without a value is sent as {"text": "..."} only.
        JSONArray array = new JSONArray();
        try {
            for (int a = 0; a < selectedItems.size(); a++) {
                JSONObject object = new JSONObject();
                ModelMyDropDown dropDown = selectedItems.get(a);
                object.put("text", dropDown.getTitle());
                object.put("value", dropDown.getValue());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveRequest = new VolleyNetworkRequest(2,
                "https://api.health-profile.example/user/api/putemergencyprofilemedicalinfocm", array.toString(),
                (VolleyResponse.Listener<Integer>) response -> {
                    // When checkResponseCode accepts the code, the whole selectedItems list goes
                    // back to the host with 4 as the first argument; the dialog closes either way.
                    if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                        emergencyListener.sendResponse(4,
                                null, selectedItems, null);
                    }
                    utility.closeProgressDialog();
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                utility.closeProgressDialog();
                // The retry reruns saveMedications, which rebuilds the payload from selectedItems
                // as it stands at that moment.
                UtilityVolley.setVolleyErrorSnack(getActivity(),
                        errorCode,
                        errorMessage, objectRequest,
                        new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                saveMedications();
                            }
                        });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(saveRequest);
    }

    /**
     * Shared by the add button and hint taps. It shows the card before appending, so a first entry
     * becomes visible, then tells the grid adapter about the insertion and indexes the title under
     * "Chronic Medications".
     */
    private void addMedication(ModelMyDropDown medication) {
        somethingChangedListener.somethingChanged();
        rootView.findViewById(R.id.id_card).setVisibility(View.VISIBLE);
        selectedItems.add(medication);
        gridAdapter.insertAdapterItem();
        analytics.callEmergencyChronicMedication(medication.getTitle());
        appIndexing.emergencyIndexing(getContext(),
                "Chronic Medications", medication.getTitle());
        medicationRecycler.scrollToPosition(0);
    }

    private boolean hasValue(JSONObject object, String value) {
        // True only when the key exists and is not JSON null, so a present but null title still
        // excludes the hint.
        return object != null && object.has(value) && !object.isNull(value);
    }

    /**
     * An inner, non-static class, so it reads the fragment's hintItems directly; its rows and
     * count follow that list, refreshed through updateVisibility.
     */
    class RecyclerAdapterHint extends RecyclerView.Adapter<RecyclerAdapterHint.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ModelMyDropDown data = hintItems.get(position);
            holder.titleView.setText(data.getTitle());
            holder.valueView.setText(data.getValue());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.custom_dropdown_textview_multi_data, parent, false));
        }

        @Override
        public int getItemCount() {
            return hintItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CustomTextView titleView, valueView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.id_text);
                valueView = itemView.findViewById(R.id.id_text_sub);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Stores the tapped position, adds that hint, then resets to -1 at once. Clearing
                // the text afterwards hides the hint frame and cancels any hint request through
                // the text watcher.
                selectedHintIndex = getAdapterPosition();
                addMedication(hintItems.get(selectedHintIndex));
                selectedHintIndex = -1;
                editType.setText("");
            }
        }
    }
}
