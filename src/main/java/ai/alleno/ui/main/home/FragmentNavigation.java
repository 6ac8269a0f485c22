/*
 * Builds and runs a navigation drawer panel with a profile header and three groups of entries,
 * drawn by an outer RecyclerView whose rows each hold an inner list. onViewCreated binds the
 * header, builds the group models into navList and attaches RecyclerAdapterParent, which hands
 * each group's ModelNav list to a ChildAdapter. Tapping an entry starts the matching activity and
 * moves the single selection held in selectedParent and selectedChild. Entry badges come from
 * FcmSharedPreference and ClassSharedPreference and are refreshed in onResume and updateModelHome,
 * both of which address entries by fixed group and position indices. The host calls setUpDrawer to
 * attach the drawer toggle, which also reloads the header each time the drawer opens.
 */
package ai.alleno.ui.main.home;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.ModelHome;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelNav;
import ai.alleno.models.utility.ModelNavParent;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityChangePassword;
import ai.alleno.ui.common.ActivityContactUs;
import ai.alleno.ui.common.ActivityReferral;
import ai.alleno.ui.common.ActivityWebView;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.profile.ActivityProfilePublicEdit;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperIntent;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import tk.zalmelix.elements.circularimageview.CircularImageView;

public class FragmentNavigation extends Fragment {

    /**
     * Assigned only in setUpDrawer, and onConfigurationChanged forwards to it, so the host must
     * call setUpDrawer before such a change reaches this fragment.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private CircularImageView profileImage;
    private CustomTextView profileName, profileDetail;
    private RecyclerAdapterParent parentAdapter;
    /**
     * Null until onViewCreated, then holds the groups in the order buildNavModels adds them: 0
     * "User Panel", 1 "Utilities", 2 "Other". Click handling, onResume and updateModelHome rely on
     * these indices and on each entry's position within its group.
     */
    private ArrayList<ModelNavParent> navList;

    /**
     * Set by the profile-edit callback registered in bindViews and consumed once in onResume,
     * which reloads the header and then clears it.
     */
    private boolean profileUpdated;

    private FcmSharedPreference fcmPreference;
    /**
     * Cached in onViewCreated, and ChildAdapter reads it for color lookups; rows bind only after
     * that point because the adapter is attached in the same method.
     */
    private Context context;
    /**
     * Group and position of the highlighted entry, or -1 for none; both are written together, so
     * either being -1 means nothing is selected.
     */
    private int selectedParent = -1, selectedChild = -1;

    public FragmentNavigation() {
    }

    /**
     * Draws one group's entries; each outer ViewHolder owns one instance, and setData points it at
     * whichever group that holder currently shows.
     */
    private class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {

        private ArrayList<ModelNav> items;
        /**
         * Index of the group in navList, used by the click handler both to choose the destination
         * and to find the model to mark selected.
         */
        private int parentIndex;
        private int selectedColor, normalTextColor;

        /**
         * Reads the fragment's resources, so it must be built while the fragment is attached; the
         * outer ViewHolder constructs it during layout.
         */
        public ChildAdapter() {
            selectedColor = getResources().getColor(R.color.colorPrimaryDark);
            normalTextColor = getResources().getColor(R.color.colorNavText);
        }

        private void setData(ArrayList<ModelNav> items, int parent) {
            this.items = items;
            this.parentIndex = parent;
        }

        void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
            ModelNav modelNav = items.get(position);
            holder.nameView.setText(modelNav.getName());
            holder.iconView.setImageResource(modelNav.getIcon());
            // Selected entries show text and icon in the primary dark color; other entries get the
            // normal text color and an icon tinted with the entry's own color resource.
            if (modelNav.isSelected()) {
                holder.itemView.setSelected(true);
                holder.nameView.setTextColor(selectedColor);
                holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            } else {
                holder.itemView.setSelected(false);
                holder.nameView.setTextColor(normalTextColor);
                holder.iconView.setColorFilter(ContextCompat.getColor(context, modelNav.getColor()));
            }
            // A null flag hides the badge view; any other flag text is shown in it.
            if (modelNav.getFlag() != null) {
                holder.flagView.setText(modelNav.getFlag());
                holder.flagView.setVisibility(View.VISIBLE);
            } else holder.flagView.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_home_nav_recycler_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            // items stays null until setData runs, so a new adapter reports no rows.
            return items == null ? 0 : items.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CustomTextView flagView;
            private CustomTextView nameView;
            private AppCompatImageView iconView;

            ChildViewHolder(View itemView) {
                super(itemView);
                this.flagView = itemView.findViewById(R.id.id_text_flag);
                this.nameView = itemView.findViewById(R.id.id_text_name);
                this.iconView = itemView.findViewById(R.id.id_image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter position is also the index into the group's items, matching the
                // order buildNavModels used.
                int position = getAdapterPosition();
                // Without a connection the tap does nothing: no activity starts and the selection
                // stays where it was.
                if (CheckConnection.checkConnection(FragmentNavigation.this.getActivity())) {
                    Intent intent = null;
                    // Positions 0 to 5 of the first group follow buildNavModels. Profile, records
                    // and user search set their stored FCM message to null before opening.
                    // Position 4 opens the vitals creation screen when common data has no vitals
                    // yet, otherwise the vitals list.
                    if (parentIndex == 0) {
                        if (position == 0) {
                            fcmPreference.setActivityAccountMessage(null);
                            intent = new Intent(getContext(), ActivityProfilePublic.class);
                        } else if (position == 1)
                            intent = new Intent(getContext(), ActivityProfileEmergency.class);
                        else if (position == 2) {
                            fcmPreference.setActivityRecordMessage(null);
                            intent = new Intent(getContext(), ActivityRecordParent.class);
                        } else if (position == 3)
                            intent = new Intent(getContext(), ActivitySharedParent.class);
                        else if (position == 4)
                            if (!ClassSharedPreference.getInstance().commonDataHasVitals())
                                intent = new Intent(getContext(), ActivityCreateVitals.class);
                            else intent = new Intent(getContext(), ActivityVitals.class);
                        else if (position == 5)
                            intent = new Intent(getContext(), ActivitySharedVitalsParent.class);
                    } else if (parentIndex == 1) {
                        // Utilities group: positions 0 to 2 open user search, hospital search and
                        // the referral screen.
                        if (position == 0) {
                            fcmPreference.setActivityUserMessage(null);
                            intent = new Intent(getContext(), ActivitySearchUsers.class);
                        } else if (position == 1)
                            intent = new Intent(getContext(), ActivitySearchHospital.class);
                        else if (position == 2)
                            intent = new Intent(getContext(), ActivityReferral.class);
                    } else {
                        // Any group index other than 0 and 1 lands here, which covers the
                        // seven-entry third group. Position 4 starts nothing itself and leaves
                        // intent null, handing off to HelperIntent.rateUs. The three web view
                        // entries differ only in the value put under the "14" extra.
                        switch (position) {
                            case 0:
                                intent = new Intent(getContext(), ActivitySettingParent.class);
                                break;
                            case 1:
                                intent = new Intent(getContext(), ActivityContactUs.class).putExtra("10", getString(R.string.string_activity_name_feedback));
                                break;
                            case 2:
                                intent = new Intent(getContext(), ActivityChangePassword.class);
                                break;
                            case 3:
                                intent = new Intent(getContext(), ActivityWebView.class).putExtra("14", 2);
                                break;
                            case 4:
                                fcmPreference.setActivityRateMessage(null);
                                HelperIntent.rateUs(getActivity());
                                break;
                            case 5:
                                intent = new Intent(getContext(), ActivityWebView.class).putExtra("14", 0);
                                break;
                            case 6:
                                intent = new Intent(getContext(), ActivityWebView.class).putExtra("14", 1);
                                break;
                        }
                    }
                    // intent is null for the rate entry and for any position not handled above;
                    // then nothing starts here, but the selection below still moves.
                    if (intent != null) startActivity(intent);
                    // Clears the previous highlight and its badge before marking the tapped entry.
                    // Tapping the same entry twice clears it and sets it again, so it ends
                    // selected with no badge.
                    if (selectedParent != -1 && selectedChild != -1) {
                        ModelNav modelNav = navList.get(selectedParent).getArrayListChild().get(selectedChild);
                        modelNav.setSelected(false);
                        modelNav.setFlag(null);
                    }
                    ModelNav modelNav = navList.get(parentIndex).getArrayListChild().get(position);
                    modelNav.setSelected(true);
                    modelNav.setFlag(null);
                    // outerFragment() returns the same fragment as the implicit outer reference,
                    // so selectedParent and selectedChild are both fields of this fragment.
                    outerFragment().selectedParent = parentIndex;
                    selectedChild = position;
                    // Notifying the outer adapter rebinds every group, and each bind calls refresh
                    // on its ChildAdapter, which redraws the changed highlight.
                    parentAdapter.notifyDataSetChanged();
                }
            }
        }

        final FragmentNavigation outerFragment() {
            return FragmentNavigation.this;
        }
    }

    private class RecyclerAdapterParent extends RecyclerView.Adapter<RecyclerAdapterParent.ViewHolder> {


        /**
         * Each holder builds its own inner RecyclerView and ChildAdapter once; binding only swaps
         * the data they show.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private CustomTextView titleView;
            private ChildAdapter childAdapter;


            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.id_text);
                RecyclerView rv = itemView.findViewById(R.id.id_recycler_view);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                childAdapter = new ChildAdapter();
                rv.setAdapter(childAdapter);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ModelNavParent forAdapter = navList.get(position);
            // Every bind hands the group's entries and position to the child adapter, since a
            // recycled holder may have shown another group, and redraws the list so entries
            // changed in place show up. The first bind of a group also marks the group.
            if (forAdapter.isForUpdate()) {
                holder.childAdapter.setData(forAdapter.getArrayListChild(), position);
                holder.childAdapter.refresh();
            } else {
                forAdapter.setForUpdate(true);
                holder.childAdapter.setData(forAdapter.getArrayListChild(), position);
                holder.childAdapter.refresh();
            }
            holder.titleView.setText(forAdapter.getTitle());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_home_nav_recycler_layout_parent, parent, false));
        }

        @Override
        public int getItemCount() {
            // navList is null until onViewCreated, so the count is 0 before then.
            return navList != null ? navList.size() : 0;
        }
    }


    /**
     * Fills the header from stored login credentials; a missing name or uhid leaves the current
     * text as it was.
     */
    private void updateProfileHeader() {
        HashMap<String, String> data = ClassSharedPreference.getInstance().loginCredentials();
        if (data.get("name") != null)
            profileName.setText(data.get("name"));
        // The uhid is shown as four groups of four characters, so it needs at least 16 characters;
        // for example "1234567890123456" appears as "1234 - 5678 - 9012 - 3456" after the uhid
        // label, and characters past the sixteenth are dropped.
        if (data.get("uhid") != null)
            profileDetail.setText(getString(R.string.string_text_uhid) + " : " + data.get("uhid").substring(0, 4) + " - " + data.get("uhid").substring(4, 8) + " - " + data.get("uhid").substring(8, 12) + " - " + data.get("uhid").substring(12, 16));
        // With no picture the default drawable is set; otherwise DownloadImage loads the stored
        // picture reference into the view.
        if (data.get("profilePic") == null)
            profileImage.setImageResource(R.drawable.image_vd_user_default);
        else
            DownloadImage.downloadProfilePic(getContext(), data.get("profilePic"), profileImage);
    }

    private void bindViews(View view) {
        profileImage = view.findViewById(R.id.id_nav_profile_image);
        profileName = view.findViewById(R.id.id_nav_profile_name);
        profileDetail = view.findViewById(R.id.id_nav_profile_detail);

        // A header tap mirrors an entry tap on group 0 position 0 and moves the selection there,
        // but it skips the connection check and clears no FCM message.
        view.findViewById(R.id.id_nav_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityProfilePublic.class));
                if (FragmentNavigation.this.selectedParent != -1 && FragmentNavigation.this.selectedChild != -1) {
                    ModelNav modelNav = FragmentNavigation.this.navList.get(FragmentNavigation.this.selectedParent).getArrayListChild().get(FragmentNavigation.this.selectedChild);
                    modelNav.setSelected(false);
                    modelNav.setFlag(null);
                }
                ModelNav modelNav = FragmentNavigation.this.navList.get(0).getArrayListChild().get(0);
                modelNav.setSelected(true);
                modelNav.setFlag(null);
                FragmentNavigation.this.selectedParent = 0;
                FragmentNavigation.this.selectedChild = 0;
                parentAdapter.notifyDataSetChanged();
            }
        });

        // Registers a callback with the profile edit screen; it only sets profileUpdated, which
        // leaves the header reload to the next onResume.
        ActivityProfilePublicEdit.bindListenerNavigation(new InterfaceParentHelpers.InterfaceProfile() {
            @Override
            public void getProfileResponse(ModelProfile modelProfile, boolean wasCalled) {
                profileUpdated = true;
            }
        });
    }

    /**
     * Builds the three groups in the order whose indices the rest of the class depends on. Each
     * entry's flag is its stored FCM message where one is read, and null flags show no badge.
     */
    private void buildNavModels(View v) {
        ArrayList<ModelNav> modelNavs = new ArrayList<>();
        // The first entry's flag is chosen by priority: a stored account message, else "Address
        // Pending" when common data has no address, else "Set Profile Pic" when the stored picture
        // is null or empty, else no flag.
        if (fcmPreference.getActivityAccountMessage() != null)
            modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_my_profile, getString(R.string.string_activity_name_my_profile), fcmPreference.getActivityAccountMessage(), R.color.colorNav));
        else if (!ClassSharedPreference.getInstance().commonDataHasAddress())
            modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_my_profile, getString(R.string.string_activity_name_my_profile), "Address Pending", R.color.colorNav));
        else if ((ClassSharedPreference.getInstance().getProfilePicture() == null || ClassSharedPreference.getInstance().getProfilePicture().equals("")))
            modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_my_profile, getString(R.string.string_activity_name_my_profile), "Set Profile Pic", R.color.colorNav));
        else
            modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_my_profile, getString(R.string.string_activity_name_my_profile), null, R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_emergency, getString(R.string.string_activity_name_profile_emergency), fcmPreference.getActivityEmergencyMessage(), R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.image_records, getString(R.string.string_activity_name_daily_health_reports), fcmPreference.getActivityRecordMessage(), R.color.colorNav, 1));
        modelNavs.add(new ModelNav(R.drawable.image_share_record, getString(R.string.string_activity_name_share_records), fcmPreference.getActivityShareRecordMessage(), R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_vitals, getString(R.string.string_activity_name_daily_vitals), fcmPreference.getActivityVitalsMessage(), R.color.colorNav, 1));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_shared_vitals, getString(R.string.string_activity_name_share_vitals), fcmPreference.getActivityShareVitalsMessage(), R.color.colorNav));
        navList.add(new ModelNavParent("User Panel", modelNavs));

        modelNavs = new ArrayList<>();
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_search_user, getString(R.string.string_activity_name_search_user), fcmPreference.getActivityUserMessage(), R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_hospital, getString(R.string.string_activity_name_search_hospital), fcmPreference.getActivityHospitalMessage(), R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_share_app, getString(R.string.string_activity_name_share), fcmPreference.getActivityReferralMessage(), R.color.colorNav));
        navList.add(new ModelNavParent("Utilities", modelNavs));

        modelNavs = new ArrayList<>();
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_setting, getString(R.string.string_activity_name_setting), null, R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_feedback, getString(R.string.string_activity_name_feedback), null, R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_change_password, getString(R.string.string_activity_name_change_password), null, R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.zini, getString(R.string.string_activity_name_about), null, R.color.colorNav, 2));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_rate, getString(R.string.string_profile_rate_us), fcmPreference.getActivityRateMessage(), R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_privacy, getString(R.string.string_activity_name_privacy_policy), null, R.color.colorNav));
        modelNavs.add(new ModelNav(R.drawable.icon_vd_nav_terms, getString(R.string.string_activity_name_terms), null, R.color.colorNav));
        navList.add(new ModelNavParent("Other", modelNavs));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the change to the toggle keeps the drawer indicator in step after rotation and
        // similar changes.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs this screen's simple class name to analytics when the fragment is created.
        AnalyticsFirebase.getInstance(FragmentNavigation.this.getContext()).callLogActivity(FragmentNavigation.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_home_nav, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 126 is handled. When the first permission is granted the user search
        // screen opens; a denial or an empty result does nothing.
        if (requestCode == 126) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startActivity(new Intent(getContext(), ActivitySearchUsers.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header reloads only if the profile edit callback fired since the last resume, and
        // the flag is cleared either way.
        if (profileUpdated)
            updateProfileHeader();
        profileUpdated = false;
        // Reads four stored FCM messages back into fixed entries (group 0 positions 1, 2 and 4,
        // group 1 position 0) and then redraws. A null message removes the badge, which overwrites
        // any flag updateModelHome set on group 0 positions 1 and 4.
        navList.get(0).getArrayListChild().get(1).setFlag(fcmPreference.getActivityEmergencyMessage());
        navList.get(0).getArrayListChild().get(2).setFlag(fcmPreference.getActivityRecordMessage());
        navList.get(0).getArrayListChild().get(4).setFlag(fcmPreference.getActivityVitalsMessage());
        navList.get(1).getArrayListChild().get(0).setFlag(fcmPreference.getActivityUserMessage());
        parentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores navList as a parcelable list under the class's simple name, which requires
        // ModelNavParent to be Parcelable.
        outState.putParcelableArrayList(FragmentNavigation.class.getSimpleName(), navList);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: fcmPreference and the header views must exist before buildNavModels and
        // updateProfileHeader read them. navList is created fresh on every view creation, so the
        // groups are rebuilt rather than appended to a previous list.
        this.context = getContext();
        fcmPreference = FcmSharedPreference.getInstance(context);
        bindViews(view);
        navList = new ArrayList<>();
        buildNavModels(view);
        RecyclerView rv = view.findViewById(R.id.id_recycler_view);
        // Tells RecyclerView that content changes do not alter its own size.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(parentAdapter = new RecyclerAdapterParent());
        updateProfileHeader();
    }

    /**
     * Returns the toggle so the host can use it too; the toggle invalidates the options menu on
     * both open and close.
     */
    public ActionBarDrawerToggle setUpDrawer(final DrawerLayout drawerLayout, final Toolbar toolbar, final View.OnClickListener clickListener) {
        drawerLayout.addDrawerListener(actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The host's listener is called with a null view, so it must not depend on that
                // argument.
                clickListener.onClick(null);
                // When readFromPreferences returns false, saveToPreferences is called before the
                // header is reloaded from stored credentials.
                if (!ClassSharedPreference.getInstance().readFromPreferences())
                    ClassSharedPreference.getInstance().saveToPreferences();
                updateProfileHeader();
                getActivity().invalidateOptionsMenu();
            }
        });
        // syncState is posted so that it runs after the drawer layout's pending layout pass, and
        // the toolbar indicator then matches whether the drawer is open.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                actionBarDrawerToggle.syncState();
            }
        });
        return actionBarDrawerToggle;
    }

    /**
     * Sets warning badges from the home data and does nothing while navList is empty.
     */
    public void updateModelHome(ModelHome modelHome) {
        if (!navList.isEmpty()) {
            // Each badge is applied only when no stored FCM message exists for that entry, except
            // the profile picture check, which runs regardless. Because it runs second, it
            // replaces "Address Pending" or an account message when the picture is also missing.
            // For example, when isHasEmergency is true and isHasHospitalOpen is false with no
            // stored messages, group 0 position 1 gets "Refresh" and group 1 position 1 gets
            // "Attention".
            if (!ClassSharedPreference.getInstance().commonDataHasAddress() && FcmSharedPreference.getInstance(context).getActivityAccountMessage() == null)
                navList.get(0).getArrayListChild().get(0).setFlag("Address Pending");
            if (ClassSharedPreference.getInstance().getProfilePicture() == null || ClassSharedPreference.getInstance().getProfilePicture().equals(""))
                navList.get(0).getArrayListChild().get(0).setFlag("Set Profile Picture");
            if (modelHome.isHasEmergency() && FcmSharedPreference.getInstance(context).getActivityEmergencyMessage() == null)
                navList.get(0).getArrayListChild().get(1).setFlag("Refresh");
            if (!modelHome.isHasHospitalOpen() && FcmSharedPreference.getInstance(context).getActivityHospitalMessage() == null)
                navList.get(1).getArrayListChild().get(1).setFlag("Attention");
            if (!ClassSharedPreference.getInstance().commonDataHasVitals() && FcmSharedPreference.getInstance(context).getActivityVitalsMessage() == null)
                navList.get(0).getArrayListChild().get(4).setFlag("Add Vitals");
            parentAdapter.notifyDataSetChanged();
        }
    }
}
