/*
 * Lets the user write or edit the free-text note of an emergency profile and upload it. The
 * existing note arrives in the fragment arguments, and onViewCreated fills the text box with it
 * and switches on edit mode. Each edit is reported through the static listener set by
 * bindListener, which must be bound before the first text change. Saving starts from the submit
 * button or from the save callback registered with the host activity, and both check connectivity
 * first. A successful upload hands the text to the host activity, and any pending request is
 * cancelled in onDestroy.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentNote extends Fragment implements View.OnClickListener {
    private UtilityClass utility;
    private EditText noteInput;
    /**
     * skipNextChange starts true and is cleared only by the first text change in edit mode, so the
     * text filled in from the arguments is not reported as a user edit.
     */
    private boolean editMode, skipNextChange = true;
    private InterfaceParentHelpers.InterfaceEmergency emergencyListener;
    private static InterfaceParentHelpers.InterfaceSomethingChanged changeListener;
    private VolleyNetworkRequest request;
    private VolleyJsonObjectRequest jsonRequest;

    public FragmentNote() {
    }

    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged listener) {
        changeListener = listener;
    }

    private void saveNote() {
        utility.showProgressDialog();
        JSONObject object = new JSONObject();
        // Exceptions from building the JSON body or logging analytics are swallowed, so the
        // request is still sent.
        try {
            object.put("note", noteInput.getText());
            if (editMode) {
                AnalyticsFirebase.getInstance(getContext()).callEmergencyAttributesEdit("Notes");
            } else {
                AnalyticsFirebase.getInstance(getContext()).callEmergencyAttributesAdd("Notes");
            }
        } catch (Exception e) {
        }
        // The request is kept in a field so onDestroy can cancel it, and its body is the JSON
        // object holding the "note" key.
        request = new VolleyNetworkRequest(
                2,
                "https://api.health.example/user/api/putemergencyprofilemedicalinfonotes",
                object.toString(),
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer object) {
                        // The host is told only when VolleyNeeds accepts the response code, but
                        // the progress dialog closes either way.
                        if (VolleyNeeds.getInstance().checkResponseCode(object)) {
                            // The text is read when the response arrives, not when the request was
                            // sent, and it goes to the host with code 9.
                            emergencyListener.sendResponse(9, null, null, noteInput.getText().toString());
                        }
                        utility.closeProgressDialog();
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int code, String msg) {
                        utility.closeProgressDialog();
                        // The error snack gets a restart callback that runs saveNote again, which
                        // rebuilds and resends the whole request.
                        UtilityVolley.setVolleyErrorSnack(
                                getActivity(),
                                code,
                                msg,
                                jsonRequest,
                                new InterfaceParentApi.InterfaceGetRestartCall() {
                                    @Override
                                    public void restartCall() {
                                        saveNote();
                                    }
                                }
                        );
                    }
                }
        );
        // VolleyNeeds sends the request, since saveNote itself only builds it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    /**
     * A null note leaves edit mode off in onViewCreated, so the save is logged to analytics as an
     * add rather than an edit.
     */
    public static FragmentNote getInstance(String note) {
        FragmentNote fragmentNote = new FragmentNote();
        Bundle bundle = new Bundle();
        bundle.putString("13", note);
        fragmentNote.setArguments(bundle);
        return fragmentNote;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not ActivityProfileEmergencyEdit, the ClassCastException is swallowed
            // and emergencyListener stays null.
            emergencyListener = (ActivityProfileEmergencyEdit) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        if (CheckConnection.checkConnection(getActivity())) {
            saveNote();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentNote.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return
                inflater.inflate(R.layout.main_activity_profile_emergeny_edit_frag_notes,
                        container,
                        false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyCancel.closeDefaultObject(request);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        utility = new UtilityClass(view, getActivity());
        noteInput = view.findViewById(R.id.id_edit_note);
        // The key must match the one getInstance writes.
        String note = getArguments().getString("13");
        // The watcher is attached before setText so that filling in the note triggers
        // onTextChanged and uses up skipNextChange.
        noteInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // In edit mode the first change comes from filling in the existing note
                        if (editMode) {
                            if (!skipNextChange) {
                                changeListener.somethingChanged();
                            } else {
                                skipNextChange = false;
                            }
                        } else {
                            changeListener.somethingChanged();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
        // Edit mode is set before setText, because the watcher checks editMode during that call.
        if (note != null) {
            editMode = true;
            noteInput.setText(note);
        }
        view.findViewById(R.id.id_button_submit).setOnClickListener(this);
        // Registers this fragment's save action with the host activity's save callback.
        ActivityProfileEmergencyEdit.bindListener(new ActivityProfileEmergencyEdit.InterfaceSaveView() {
            @Override
            public void callToSave() {
                if (CheckConnection.checkConnection(getActivity())) {
                    saveNote();
                }
            }
        });
    }

}
