package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterDropDown;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Edits the blood clotting disorder field of an emergency profile. It picks from a list loaded by
 * ServiceUtilityList, saves over the network and hands the updated profile back to the host
 * activity.
 */
public class FragmentDisorders extends Fragment implements
        View.OnClickListener, ResultReceiverFromService.Receiver {


    private RecyclerView disordersRecycler;
    private EditText editType;
    /**
     * Static, so it is shared by every instance and set only through bindListener. It must be
     * bound before a dropdown pick or any text change after the first, because both call it
     * without a null check.
     */
    private static InterfaceParentHelpers.InterfaceSomethingChanged somethingChangedListener;
    /**
     * the view that is generated from the layout. will be used to find other
     * views in this tree hierarchy.
     */
    private View rootView;

    /**
     * The object of our utility class to perform various task associated
     * with views like edit text, error handling etc.
     */
    private UtilityClass utility;

    /**
     * Request that saves the selected disorder.
     */
    private VolleyNetworkRequest networkRequest;
    private Intent serviceIntent;
    private HelperAppIndexing appIndexing;

    //flag to check if we had the profile from edit activity,
    // so to decide which event to log add or edit
    private boolean hasExistingDisorders;

    //profile this fragment will work
    private ModelEmergencyProfile profile;

    //listener to get and send response to edit activity.
    private InterfaceFragmentOneResponse responseListener;

    //jsonForVolley
    private VolleyJsonObjectRequest jsonRequest;
    /**
     * Starts true so the first onTextChanged call is swallowed and not reported as a change. Every
     * later change is reported.
     */
    private boolean ignoreNextTextChange = true;


    /**
     * The profile is stored under key "13", the same key onViewCreated reads back.
     */
    public static FragmentDisorders getInstance(ModelEmergencyProfile profile) {
        FragmentDisorders frag1 = new FragmentDisorders();
        Bundle args = new Bundle();
        args.putParcelable("13", profile);
        frag1.setArguments(args);
        return frag1;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement InterfaceFragmentOneResponse, the exception is swallowed
        // and responseListener stays null. sendProfileToListener relies on it being set.
        try {
            responseListener = (InterfaceFragmentOneResponse) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        //check the id of our view that is clicked.
        switch (v.getId()) {

            // Copies the typed text into the profile first, so free text is saved as well as
            // dropdown picks. Without a connection nothing happens.
            case R.id.id_button_submit: {
                if (CheckConnection.checkConnection(getActivity())) {
                    profile.setDisorders(editType.getText().toString());
                    saveDisorders();
                }
                break;
            }

            case R.id.id_button_inbox:{
                loadDisorderList();
                break;
            }

            // The only other click registered in setupListeners is id_image_clear, so this clears
            // the field. That text change is reported through the watcher.
            default: {
                editType.setText("");
                break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appIndexing = new HelperAppIndexing();
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(
                FragmentDisorders.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_profile_emergeny_edit_frag_disorders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        utility = new UtilityClass(view, getActivity());
        // The profile may be absent. A non-null disorder marks this as an edit rather than an add
        // for analytics.
        ModelEmergencyProfile parcelable = getArguments().getParcelable("13");
        profile = parcelable;
        if (parcelable != null && parcelable.getDisorders() != null) {
            hasExistingDisorders = true;
        }
        setupViews();
        setupListeners();
        loadDisorderList();
        // The card stays hidden until the list arrives and showContent reveals it.
        view.findViewById(R.id.id_card).setVisibility(View.GONE);
    }

    /**
     * Stops the list service and cancels both requests so no callback reaches this fragment after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        // close the service if it is running
        if (serviceIntent != null)
            getActivity().stopService(serviceIntent);
        VolleyCancel.closeDefaultObject(networkRequest);
        VolleyCancel.closeDefaultObject(jsonRequest);
        super.onDestroy();
    }

    //result from the list service, which has request code 2 for this fragment.
    @Override
    public void onReceiveResult(int requestCode, int resultCode, Bundle resultData) {
        utility.closeProgressBar();
        // Request code 2 matches the one given to ResultReceiverFromService in loadDisorderList.
        // Result code 1 means success, and the list is under key "13".
        if (requestCode == 2) {
            //check the result code, if result success
            if (resultCode == 1) {
                ArrayList<ModelMyDropDown> items =
                        resultData.getParcelableArrayList("13");
                if (items != null) {
                    showContent();
                    showDropDown(items);
                } else {
                    //no data received, show the error layout.
                    showError();
                }
            } else {
                showError();
            }
        }
    }

    /**
     * Hides submit and the card, so nothing can be saved until a list has loaded.
     */
    private void showError() {
        utility.closeProgressBar();
        utility.openConnectionError();
        rootView.findViewById(R.id.id_button_submit).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_card).setVisibility(View.GONE);
    }

    private void showContent() {
        utility.closeWithConnection();
        rootView.findViewById(R.id.id_button_submit).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_card).setVisibility(View.VISIBLE);
    }

    private void sendProfileToListener() {
        responseListener.getResponseOf(profile);
    }

    /**
     * show the drop down with the items loaded by our service.
     *
     * @param dropDownTitle drop down items to show
     */
    private void showDropDown(ArrayList<ModelMyDropDown> dropDownTitle) {

        //initiate the drop down adapter with our own interface
        // to get the selected drop down item
        RecyclerAdapterDropDown dropDownAdapter = new RecyclerAdapterDropDown(dropDownTitle, new InterfaceParentHelpers.InterfaceDropDown() {

            // Updates both the profile and the field. The setText also passes through the text
            // watcher, so a change can be reported from two places.
            @Override
            public void getData(ModelMyDropDown type) {
                //set the data to our profile and also to the edit text view.
                profile.setDisorders(type.getTitle());
                editType.setText(type.getTitle());
                somethingChangedListener.somethingChanged();
            }
        });

        // An empty string is treated like no disorder, so nothing is preselected or prefilled.
        if (profile.getDisorders() != null && !profile.getDisorders().equals("")) {
            dropDownAdapter.setSelectedItem(profile.getDisorders());
            editType.setText(profile.getDisorders());
        }

        utility.showDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
        disordersRecycler.setAdapter(dropDownAdapter);
    }

    /**
     * Do the buttons clicks, on click listeners here,
     * no other place else.
     */
    private void setupListeners() {
        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);
        rootView.findViewById(R.id.id_button_inbox).setOnClickListener(this);
        rootView.findViewById(R.id.id_image_clear).setOnClickListener(this);

        // Lets the host activity's save action run this fragment's save.
        ActivityProfileEmergencyEdit.bindListener(new ActivityProfileEmergencyEdit.InterfaceSaveView() {
            @Override
            public void callToSave() {
                saveDisorders();
            }
        });
    }

    /**
     * All variable initialization and
     * other views initialization should be done here.
     */
    private void setupViews() {

        editType = rootView.findViewById(R.id.id_edit_type);
        rootView.findViewById(R.id.id_image_type).setVisibility(View.GONE);
        editType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreNextTextChange){
                    somethingChangedListener.somethingChanged();
                }else {
                    ignoreNextTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        disordersRecycler = utility.setRecyclerViewById(R.id.id_recycler_view_types);
    }

    /**
     * call the network service
     * to load all our disorders for user.
     */
    private void loadDisorderList() {
        if (CheckConnection.checkConnection(getActivity())) {
            utility.startProgressBar();
            //receiver for service, which will help us to send the list of
            // typeItems from our service.
            ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(), this, 2);
            // The reply comes back through the receiver with request code 2, which onReceiveResult
            // checks.
            serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), ServiceUtilityList.class)
                    .putExtra("14", 2).putExtra("RECEIVER", receiver);
            getActivity().startService(serviceIntent);
        } else {
            showError();
        }
    }

    /**
     * Logs analytics, updates app indexing, then sends the disorder as a one-element JSON array.
     * Retrying after an error runs all of this again, including the analytics.
     */
    private void saveDisorders() {
        utility.showProgressDialog();
        //registering event for the new and
        // selected disorders
        AnalyticsFirebase analytics = AnalyticsFirebase.getInstance(getContext());
        if (profile.getDisorders() != null)
            analytics.callEmergencyBloodClottingDisorder(profile.getDisorders());
        if (hasExistingDisorders) {
            analytics.callEmergencyAttributesEdit("Blood Clotting Disorders");
        } else {
            analytics.callEmergencyAttributesAdd("Blood Clotting Disorders");
        }

        JSONArray array = new JSONArray();
        // With no disorder the body is [""]. A disorder "X" gives ["X"]. Text taken from the field
        // is never null, so an empty field still takes the else branch and sends [""].
        if (profile.getDisorders() == null) {
            array.put("");
            //delete the stored keyword from our database for Blood Clotting Disorders.
            MyApplication.getWritableDbAppIndexing().deleteRowWhereKeyword(profile.getDisorders());
        } else {
            appIndexing.emergencyIndexing(getContext(),
                    "Blood Clotting Disorders", profile.getDisorders());
            array.put(profile.getDisorders());
        }

        networkRequest = new VolleyNetworkRequest(2, "https://api.health-profile.example/user/api/putemergencyprofilemedicalinfo1/2",
                array.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer data) {
                utility.closeProgressDialog();
                // check the response of our volley network call.
                boolean isRight = VolleyNeeds.getInstance().checkResponseCode(data);

                // Only a response code accepted by checkResponseCode passes the profile to the
                // activity. The progress dialog is closed either way.
                if (isRight) {
                    sendProfileToListener();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        saveDisorders();
                    }
                });
            }
        });
        //set to our volley object of extra calls.
        VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
    }

    //interface to respond to our activity.
    public interface InterfaceFragmentOneResponse {
        // get response from fragment
        public void getResponseOf(ModelEmergencyProfile profile);
    }

    /**
     * Static, so it is the single listener for every instance of this fragment.
     */
    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged listener) {
        somethingChangedListener = listener;
    }
}
