/*
 * Lets the user pick a blood group from a list fetched by a background service and save it into
 * the emergency profile. When the view is created, it reads any earlier selection from the
 * arguments and starts ServiceUtilityList with a result receiver. onReceiveResult then fills a
 * three-column grid, or shows a connection error with a retry button. Tapping an unselected cell
 * moves the selected flag to that item, stores it in selectedBlood and shows the submit button.
 * Submit sends a PUT built from the chosen id and three profile values, or, if nothing changed,
 * only tells the listener to move on.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.ArrayList;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentBlood extends Fragment implements ResultReceiverFromService.Receiver
{
    /**
     * This is static, so it is shared by every instance and replaced by each getInstance call. The
     * fragment reports the saved group and forward navigation through it, so getInstance must run
     * before any submit click or save response.
     */
    private static InterfaceParentHelpers.InterfaceSwitchBloodGroup bloodGroupListener;

    private VolleyJsonObjectRequest retryRequest;
    /**
     * Kept so that starting a new save cancels the one still in flight before the field is
     * replaced.
     */
    private VolleyNetworkRequest saveRequest;

    private UtilityClass screenUtils;
    private ModelEmergencyProfile profile;
    /**
     * isEditMode is set when the arguments carried an earlier selection, and it decides which
     * analytics event a save logs. hasSelectionChanged turns true on the first tap of an
     * unselected cell, and it decides whether submit saves or just moves on.
     */
    private boolean isEditMode, hasSelectionChanged;
    /**
     * After onViewCreated this is never null. It is set to an empty ModelMyDropDown when no
     * selection was passed, and it becomes the tapped item on each change.
     */
    private ModelMyDropDown selectedBlood;

    private View rootView;
    /**
     * Kept so that onDestroy stops the same service intent that loadBloodGroups started.
     */
    private Intent syncIntent;


    private void showContent()
    {
        // Clears the connection-error view before showing the scroll content. showError does the
        // reverse.
        screenUtils.closeWithConnection();
        rootView.findViewById(R.id.id_scroll_view).setVisibility(View.VISIBLE);
    }

    private void showError()
    {
        screenUtils.closeProgressBar();
        screenUtils.openConnectionError();
        rootView.findViewById(R.id.id_scroll_view).setVisibility(View.GONE);
    }

    private void showBloodGroups(ArrayList<ModelMyDropDown> bloodList)
    {
        // Marks the list item whose id matches the earlier selection and stops at the first match.
        // If no id matches, no cell starts out selected.
        if (selectedBlood != null)
            for (ModelMyDropDown drop : bloodList) {
                if (drop.getId() == selectedBlood.getId()) {
                    drop.setSelected(true);
                    break;
                }
            }

        RecyclerView recyclerView = rootView.findViewById(R.id.id_recycler_view);
        // Three columns, which is why onBindViewHolder hides the divider on every third cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        BloodGroupAdapter adapter = new BloodGroupAdapter(bloodList);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    private void bindClickListeners()
    {
        // The retry button after a connection error runs the whole fetch again.
        rootView.findViewById(R.id.id_button_inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                loadBloodGroups();
            }
        });
        rootView.findViewById(R.id.id_float_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // An edit that leaves the value unchanged skips the network call and only asks the
                // listener to go forward.
                if (hasSelectionChanged) {
                    saveBloodGroup2();
                } else bloodGroupListener.notifyGoForqord();
            }
        });
    }

    /**
     * The two models travel in the arguments Bundle, but the listener is kept in the static field
     * rather than in the Bundle.
     */
    public static FragmentBlood getInstance(ModelMyDropDown selectedBlood, ModelEmergencyProfile profile, InterfaceParentHelpers.InterfaceSwitchBloodGroup OnNotify)
    {
        FragmentBlood fragment = new FragmentBlood();
        Bundle args = new Bundle();
        args.putParcelable("13", selectedBlood);
        args.putParcelable("15", profile);
        bloodGroupListener = OnNotify;
        fragment.setArguments(args);
        return fragment;
    }


    private void loadBloodGroups()
    {
        // When offline, it goes straight to the error view without starting the service.
        if (CheckConnection.checkConnection(getActivity())) {
            screenUtils.closeWithConnection();
            screenUtils.startProgressBar();

            // The no-argument Handler binds to the current thread's looper, so the service's
            // results are posted back to the thread that called this method.
            ResultReceiverFromService mReceiver = new ResultReceiverFromService(new Handler(), FragmentBlood.this);
            syncIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), ServiceUtilityList.class)
                    .putExtra("14", 0)
                    .putExtra("RECEIVER", mReceiver);
            getActivity().startService(syncIntent);
        } else showError();
    }


    private void saveBloodGroup2()
    {
        // Any analytics failure is swallowed so that it cannot stop the save.
        try {
            if (isEditMode)
                AnalyticsFirebase.getInstance(getContext()).callEmergencyAttributesEdit("Blood Group");
            else
                AnalyticsFirebase.getInstance(getContext()).callEmergencyAttributesAdd("Blood Group");
        }catch (Exception ignored){}

        screenUtils.showProgressDialog();
        if (saveRequest != null) saveRequest.cancel();
        // The path joins the selected id with the profile's diabetic, hypertensive and
        // tuberculosis values, in that order and separated by slashes. For id 4, the path
        // continues with 4, then the three values.
        saveRequest = new VolleyNetworkRequest(Request.Method.PUT, "https://api.app.example/user/api/putemergencyprofilebasic/"
                + selectedBlood.getId()
                + "/" + profile.getDiabetic() + "/" + profile.getHypertensive() + "/" + profile.getTuberclosis(),
                null, new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer subCode)
            {
                // On success it shows a message, stores the title in shared preferences, and logs
                // and indexes it. Only then does it close the dialog, hand the selection to the
                // listener and ask the listener to move on.
                L.toast(getActivity(), R.string.string_success_saved, Toast.LENGTH_LONG);
                ClassSharedPreference.getInstance().saveBloodGroup(selectedBlood.getTitle());
                AnalyticsFirebase.getInstance(getActivity()).callEmergencyBloodGroup(selectedBlood.getTitle());

                new HelperAppIndexing().emergencyIndexing(getContext(), "BloodGroup", selectedBlood.getTitle());

                screenUtils.closeProgressDialog();
                bloodGroupListener.notifyBloodGroupId(selectedBlood);
                bloodGroupListener.notifyGoForqord();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int statusCode, String errorMessage)
            {
                screenUtils.closeProgressDialog();
                // The restart callback runs the whole save again, including the analytics event
                // and the cancel of the previous request.
                UtilityVolley.setVolleyErrorSnack(getActivity(), statusCode, errorMessage, retryRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall()
                    {
                        saveBloodGroup2();
                    }
                });
            }
        });
        // Nothing is sent until the request is passed to VolleyNeeds here.
        VolleyNeeds.getInstance().setVolleyExtraCalls(saveRequest);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentBlood.class.getSimpleName());
        // The profile is read in onCreate so that it exists before any save. The selection is read
        // later, in onViewCreated.
        profile = getArguments().getParcelable("15");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_activity_profile_emergeny_edit_blood, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        screenUtils = new UtilityClass(view, getActivity());

        selectedBlood = getArguments().getParcelable("13");
        // With no earlier selection, the submit button stays in its layout default until the user
        // taps a cell.
        if (selectedBlood == null) selectedBlood = new ModelMyDropDown();
        else {
            isEditMode = true;
            view.findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.id_text_float_submit).setVisibility(View.VISIBLE);
        }

        bindClickListeners();
        loadBloodGroups();
    }

    @Override
    public void onReceiveResult(int requestID, int resultCode, Bundle resultData)
    {
        // The progress bar is closed for every result code before the outcome is checked.
        screenUtils.closeProgressBar();
        // Only result code 1 with a non-null list under key "13" shows the grid. Every other case
        // falls through to the error view.
        if (resultCode == 1) {
            ArrayList<ModelMyDropDown> bloodGroup = resultData.getParcelableArrayList("13");
            if (bloodGroup != null) {
                showContent();
                showBloodGroups(bloodGroup);
            } else showError();
        } else showError();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This stops the service only if loadBloodGroups started it at least once.
        if (syncIntent != null)
            getActivity().stopService(syncIntent);
    }


    private class BloodGroupAdapter extends RecyclerView.Adapter<BloodGroupAdapter.BloodGroupViewHolder>
    {
        ArrayList<ModelMyDropDown> items;

        public BloodGroupAdapter(ArrayList<ModelMyDropDown> items)
        {
            this.items = items;
        }

        @Override
        public BloodGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new BloodGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_profile_emergeny_edit_blood_recycler, parent, false));
        }

        @Override
        public void onBindViewHolder(BloodGroupViewHolder holder, int position)
        {
            ModelMyDropDown drop = items.get(position);

            // This hides the divider on the last cell of each row. With three columns, that is
            // positions 2, 5 and 8.
            if ((position + 1) % 3 == 0)
                holder.divider.setVisibility(View.GONE);
            else holder.divider.setVisibility(View.VISIBLE);
            holder.textView.setText(drop.getTitle());
            // The TextView's selected state shows which group is chosen.
            holder.textView.setSelected(drop.isSelected());
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        class BloodGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            View divider;
            TextView textView;

            public BloodGroupViewHolder(View itemView)
            {
                super(itemView);
                textView = itemView.findViewById(R.id.id_text);
                divider = itemView.findViewById(R.id.id_view_horizontal);
                textView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                int index = getAdapterPosition();
                // Tapping the cell that is already selected does nothing, so a selection can be
                // moved but never cleared.
                if (!textView.isSelected()) {

                    hasSelectionChanged = true;

                    // This stays 0 when no item was selected, so item 0 is redrawn with its state
                    // unchanged.
                    int selectedPos = 0;
                    for (int i = 0; i < items.size(); ++i) {
                        ModelMyDropDown drop = items.get(i);
                        if (drop.isSelected()) {
                            drop.setSelected(false);
                            selectedPos = i;
                            break;
                        }
                    }
                    // Only the old cell is redrawn through the adapter. The tapped cell is updated
                    // directly through its TextView further down.
                    notifyItemChanged(selectedPos);

                    ModelMyDropDown drop = items.get(index);
                    // This is the value that saveBloodGroup2 reads for its id and title.
                    selectedBlood = drop;
                    drop.setSelected(true);
                    // Once any change is made, the submit button and its label are shown, even if
                    // they were hidden because no selection was passed.
                    rootView.findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.id_text_float_submit).setVisibility(View.VISIBLE);
                    textView.setSelected(true);
                }
            }
        }
    }
}
