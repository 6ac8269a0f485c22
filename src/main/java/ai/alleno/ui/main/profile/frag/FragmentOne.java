/*
 * Edits the diabetic, hypertensive and tuberculosis answers of an emergency profile and saves them
 * with its blood-group id. The profile parcel is read from the arguments in onCreate.
 * onViewCreated turns on edit mode when a profile is present, checks the radio buttons that match
 * the stored codes and wires listeners that write new codes back into that same profile object.
 * setupRadioGroups reads profile without a null check, so the fragment needs a profile argument.
 * saveProfile logs analytics, updates local app-indexing rows and sends the codes as URL path
 * segments. On success the mutated profile goes to the host through InterfaceFragmentOneResponse.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentOne extends Fragment
        implements View.OnClickListener {
    /**
     * Kept from onViewCreated so the setup helpers can look up views after that call.
     */
    private View rootView;
    private UtilityClass utility;
    /**
     * The one model shared by the radio listeners, which write to it, saveProfile, which reads it,
     * and sendProfileResponse, which returns it.
     */
    private ModelEmergencyProfile profile;
    private InterfaceFragmentOneResponse responseListener;
    /**
     * Decides whether saveProfile logs the attributes as edits or as adds.
     */
    private boolean editMode;
    private static InterfaceParentHelpers.InterfaceSomethingChanged changeListener;

    private HelperAppIndexing appIndexing;
    private VolleyNetworkRequest request;
    private VolleyJsonObjectRequest jsonRequest;

    public FragmentOne() {
    }

    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged listener) {
        changeListener = listener;
    }

    /**
     * Returns the same profile instance the radio listeners changed, so the host gets the values
     * just saved.
     */
    private void sendProfileResponse() {
        responseListener.getResponseOf(profile);
    }

    private void setupListeners() {
        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);
        // Unlike the submit button in onClick, this save path calls saveProfile without a
        // connectivity check.
        ActivityProfileEmergencyEdit.bindListener(
                new ActivityProfileEmergencyEdit.InterfaceSaveView() {
                    @Override
                    public void callToSave() {
                        saveProfile();
                    }
                }
        );
    }

    // Values: 2 = yes, 3 = no, 4 = don't know
    private void setupRadioGroups() {
        // A stored code outside 2 to 4, such as 0, leaves every button in that group unchecked.
        // The buttons are checked before any listener is attached, so restoring the stored answers
        // neither changes the profile nor calls changeListener.
        if (profile.getHypertensive() == 2) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_hp_yes)).setChecked(true);
        } else if (profile.getHypertensive() == 3) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_hp_no)).setChecked(true);
        } else if (profile.getHypertensive() == 4) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_hp_dont)).setChecked(true);
        }
        if (profile.getDiabetic() == 2) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_diabetic_yes)).setChecked(true);
        } else if (profile.getDiabetic() == 3) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_diabetic_no)).setChecked(true);
        } else if (profile.getDiabetic() == 4) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_diabetic_dont)).setChecked(true);
        }
        if (profile.getTuberclosis() == 2) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_tuberculosis_yes))
                    .setChecked(true);
        } else if (profile.getTuberclosis() == 3) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_tuberculosis_no))
                    .setChecked(true);
        } else if (profile.getTuberclosis() == 4) {
            ((RadioButton) rootView.findViewById(R.id.id_radio_button_tuberculosis_dont))
                    .setChecked(true);
        }
        ((RadioGroup) rootView.findViewById(R.id.id_radio_group_diabetic))
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Any id other than yes or no maps to 4, including -1, which
                                // RadioGroup passes when the check is cleared.
                                if (checkedId == R.id.id_radio_button_diabetic_yes) {
                                    profile.setDiabetic(2);
                                } else if (checkedId == R.id.id_radio_button_diabetic_no) {
                                    profile.setDiabetic(3);
                                } else {
                                    profile.setDiabetic(4);
                                }
                                // Calls the static listener without a null check, so bindListener
                                // must run before the user changes an answer.
                                changeListener.somethingChanged();
                            }
                        }
                );
        ((RadioGroup) rootView.findViewById(R.id.id_radio_group_hp))
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.id_radio_button_hp_yes) {
                                    profile.setHypertensive(2);
                                } else if (checkedId == R.id.id_radio_button_hp_no) {
                                    profile.setHypertensive(3);
                                } else {
                                    profile.setHypertensive(4);
                                }
                                changeListener.somethingChanged();
                            }
                        }
                );
        ((RadioGroup) rootView.findViewById(R.id.id_radio_group_tuberculosis))
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.id_radio_button_tuberculosis_yes) {
                                    profile.setTuberclosis(2);
                                } else if (checkedId == R.id.id_radio_button_tuberculosis_no) {
                                    profile.setTuberclosis(3);
                                } else {
                                    profile.setTuberclosis(4);
                                }
                                changeListener.somethingChanged();
                            }
                        }
                );
    }

    /**
     * Passes the profile through the arguments under the key that onCreate reads back.
     */
    public static FragmentOne getInstance(ModelEmergencyProfile emergencyProfile) {
        FragmentOne fragmentOne = new FragmentOne();
        Bundle bundle = new Bundle();
        bundle.putParcelable("13", emergencyProfile);
        fragmentOne.setArguments(bundle);
        return fragmentOne;
    }

    private void saveProfile() {
        utility.showProgressDialog();
        // Failures in analytics or app indexing are swallowed, so the network save still happens.
        try {
            AnalyticsFirebase analyticsFirebase = AnalyticsFirebase.getInstance(getContext());
            if (editMode) {
                // editMode picks between the edit and add analytics events for the same four
                // attribute names.
                analyticsFirebase.callEmergencyAttributesEdit("Blood Group");
                analyticsFirebase.callEmergencyAttributesEdit("Tuberculosis");
                analyticsFirebase.callEmergencyAttributesEdit("Diabetics");
                analyticsFirebase.callEmergencyAttributesEdit("Hypertensive");
            } else {
                analyticsFirebase.callEmergencyAttributesAdd("Blood Group");
                analyticsFirebase.callEmergencyAttributesAdd("Tuberculosis");
                analyticsFirebase.callEmergencyAttributesAdd("Diabetics");
                analyticsFirebase.callEmergencyAttributesAdd("Hypertensive");
            }
            analyticsFirebase.callEmergencyCommonDetails(
                    profile.getDiabetic(),
                    profile.getHypertensive(),
                    profile.getTuberclosis()
            );
            // Only yes (2) and no (3) are written as app-indexing entries. Any other code deletes
            // the row with that title, so an answer changed to "don't know" leaves no old entry
            // behind.
            if (profile.getDiabetic() == 2) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Diabetics",
                        "Yes"
                );
            } else
            if (profile.getDiabetic() == 3) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Diabetics",
                        "No"
                );
            } else {
                MyApplication.getWritableDbAppIndexing().deleteRowWhereTitle(
                        "Diabetics"
                );
            }
            if (profile.getHypertensive() == 2) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Hypertensive",
                        "Yes"
                );
            } else
            if (profile.getHypertensive() == 3) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Hypertensive",
                        "No"
                );
            } else {
                MyApplication.getWritableDbAppIndexing().deleteRowWhereTitle(
                        "Hypertensive"
                );
            }
            if (profile.getTuberclosis() == 2) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Tuberculosis",
                        "Yes"
                );
            } else
            if (profile.getTuberclosis() == 3) {
                appIndexing.emergencyIndexing(
                        getContext(),
                        "Tuberculosis",
                        "No"
                );
            } else {
                MyApplication.getWritableDbAppIndexing().deleteRowWhereTitle(
                        "Tuberculosis"
                );
            }
        } catch (Exception e) {
        }

        // Everything is sent in the path. For example, blood-group id 5, diabetic 2, hypertensive
        // 3 and tuberculosis 4 give the suffix "5/2/3/4".
        request = new VolleyNetworkRequest(
                2,
                "https://api.health.example/user/api/putemergencyprofilebasic/"
                        .concat(String.valueOf(
                                profile.getModelMyBloodGroup() != null ?
                                        profile.getModelMyBloodGroup().getId()
                                        : 0
                                )
                        )
                        .concat("/")
                        .concat(String.valueOf(profile.getDiabetic()))
                        .concat("/")
                        .concat(String.valueOf(profile.getHypertensive()))
                        .concat("/")
                        .concat(String.valueOf(profile.getTuberclosis())),
                null,
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer object) {
                        utility.closeProgressDialog();
                        // The dialog is closed before the response code is checked, and the
                        // profile is passed on only when VolleyNeeds accepts the code.
                        if (VolleyNeeds.getInstance().checkResponseCode(object)) {
                            sendProfileResponse();
                        }
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int code, String msg) {
                        utility.closeProgressDialog();
                        // The restart callback runs saveProfile again, which repeats the
                        // analytics, indexing and request steps.
                        UtilityVolley.setVolleyErrorSnack(
                                getActivity(),
                                code,
                                msg,
                                jsonRequest,
                                new InterfaceParentApi.InterfaceGetRestartCall() {
                                    @Override
                                    public void restartCall() {
                                        saveProfile();
                                    }
                                }
                        );
                    }
                }
        );
        // VolleyNeeds sends the request, while saveProfile only builds it and stores it in request
        // for cancellation.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement InterfaceFragmentOneResponse, the cast failure is
            // swallowed and responseListener stays null.
            responseListener = (InterfaceFragmentOneResponse) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // The submit button is the only view handled, and it saves only when a connection is
        // available.
        switch (view.getId()) {
            case R.id.id_button_submit:
                if (CheckConnection.checkConnection(getActivity())) {
                    saveProfile();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, profile stays null.
        if (getArguments() != null) {
            profile = getArguments().getParcelable("13");
        }
        // Created here so it exists before either save path can call saveProfile.
        appIndexing = new HelperAppIndexing();
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentOne.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return
                inflater.inflate(R.layout.main_activity_profile_emergeny_edit_frag_common,
                        container,
                        false);
    }

    @Override
    public void onDestroy() {
        // Both request fields are cancelled before the fragment is torn down.
        VolleyCancel.closeDefaultObject(request);
        VolleyCancel.closeDefaultObject(jsonRequest);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        utility = new UtilityClass(view, getActivity());
        // Edit mode depends only on whether a profile came in through the arguments.
        if (profile != null) {
            editMode = true;
        }
        // Radio groups are set up before the listeners, so the stored answers show before the
        // submit button or the activity callback can save.
        setupRadioGroups();
        setupListeners();
    }

    /**
     * Implemented by the host activity to receive the profile after a successful save.
     */
    public interface InterfaceFragmentOneResponse {
        void getResponseOf(ModelEmergencyProfile emergencyProfile);
    }
}
