/*
 * Lets the user find another user by id (typed, spoken or read from a QR code) and then either
 * open that user's emergency profile (page type 2) or share a record (1) or vitals (3) with them.
 * onCreate reads the page type from the intent and wires the views. setThings then loads a "mostly
 * searched" list from saved state or the server; parseMostlySearched turns it into sharedParents
 * and showMostlySearched binds that list to an adapter. A search goes through validateSearchInput
 * and searchByUhid, and parseSearchResult turns the reply into selectedParent and a user card.
 * Tapping the card runs onClickUserFrame, which opens the profile or confirms and posts a share
 * through commonApis, ending in onShareResult.
 */
package ai.alleno.ui.main.share;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterMostlySearchedUser;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.extra.DialogInfo;
import ai.alleno.ui.main.extra.ShareData;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.ActivityExploreMoreUsers;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.library.LibraryVoiceRecognizer;
import ai.alleno.utils.library.scanner.ActivityQrReader;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Acts as its own app bar offset listener and as the click listener for the cancel, submit and
 * voice icons.
 */
public class ActivitySearchUsers extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Request codes for the two scanners; onCreate also accepts them as the "14" extra, maps them
     * to page type 2, and opens the matching scanner once setup is done.
     */
    public static final int ACTION_QR_READER = 10;
    public static final int ACTION_FACIAL_RECOGNIZER = 12;
    //  VARIABLES
    UtilityClass utility;
    private VolleyCommonApis commonApis;
    // page types: 1 share record, 2 search user, 3 share vitals, 10 open QR reader, 12 open facial recognition
    private int pageType, permissionAction, totalCount;
    /**
     * Set by applySearchText on each non-empty edit; validateSearchInput refuses to search while
     * it is true.
     */
    public boolean haveSpecialChar;
    /**
     * hasSelectedUser becomes true once a search result card is shown, and onBackPressed asks
     * before leaving while it is true. shadowVisible and shareLinkHidden cache visibility so
     * updateScrollViews touches views only on a change. parseSearchResult sets alreadyListed when
     * the found user is already in sharedParents.
     */
    private boolean hasSelectedUser, shadowVisible = false, shareLinkHidden, alreadyListed;
    /**
     * Input after utility.cleanString with all spaces removed; written by applySearchText on every
     * non-empty edit.
     */
    private String searchText;
    //  OBJECTS
    private EditText searchEdit;
    private AppCompatImageView searchImage, clearImage, voiceImage, submitImage;
    private LibraryVoiceRecognizer voiceRecognizer;
    private RecyclerAdapterMostlySearchedUser mostlySearchAdapter;
    /**
     * Read from the "13" extra only when pageType is not 2; it supplies the URL, the expire days
     * and the payload for share calls, so it stays null on the user-search page.
     */
    private ModelShareRecords shareRecords;
    /**
     * The last user found by a search; onClickUserFrame and onShareResult read it directly, so
     * both depend on a successful search having run first.
     */
    private ModelSharedParent selectedParent;
    /**
     * Backing list handed to the adapter; new users are inserted at index 0 so the newest appears
     * first.
     */
    private ArrayList<ModelSharedParent> sharedParents;

    /**
     * Created fresh in onStart; drives the share sheet and is checked by onBackPressed.
     */
    private LibraryShareFiles shareFiles;

    //  REQUESTS
    VolleyJsonObjectRequest jsonRequest;
    /**
     * uhidRequest is replaced on each search, and the previous one is cancelled first.
     */
    private VolleyStringRequest mostSearchRequest, uhidRequest;

    /**
     * Releases the recognizer, cancels the request handles and common API calls, then empties and
     * drops the list. It runs from the back paths and again from onDestroy, so the null check on
     * sharedParents keeps the second run harmless; commonApis is built in onStart and must exist
     * here.
     */
    private void cleanup() {
        if (voiceRecognizer != null) {
            voiceRecognizer.destroy();
        }
        VolleyCancel.closeDefaultObject(jsonRequest);
        commonApis.closeEverything();
        VolleyCancel.closeDefaultObject(mostSearchRequest);
        VolleyCancel.closeDefaultObject(uhidRequest);
        if (sharedParents != null) {
            sharedParents.clear();
            sharedParents = null;
        }
    }

    /**
     * offset is the collapsed fraction of the app bar. For example, a verticalOffset of -180 with
     * a range of 200 gives 0.9, which shows the shadow and, on page type 1, hides the share-link
     * row. Each view is touched only when its cached flag flips.
     */
    private void updateScrollViews(float offset) {
        if (offset >= 0.9f) {
            if (!shadowVisible) {
                shadowVisible = true;
                findViewById(R.id.id_view_shadow).setVisibility(View.VISIBLE);
            }
        } else {
            if (shadowVisible) {
                shadowVisible = false;
                findViewById(R.id.id_view_shadow).setVisibility(View.GONE);
            }
        }
        // Only page type 1 shows the share-link row, and it hides once the bar is at least half
        // collapsed.
        if (this.pageType == 1) {
            if (offset >= 0.5) {
                if (!shareLinkHidden) {
                    shareLinkHidden = true;
                    findViewById(R.id.id_linear_share_link).setVisibility(View.GONE);
                }
            } else {
                if (shareLinkHidden) {
                    shareLinkHidden = false;
                    findViewById(R.id.id_linear_share_link).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the adapter only when the list has entries. With an empty list, the section keeps the
     * visibility it already had.
     */
    private void showMostlySearched() {
        if (!sharedParents.isEmpty()) {
            RecyclerView recyclerView = utility.setRecyclerViewById(R.id.id_recycler_view);
            findViewById(R.id.id_linear_mostly).setVisibility(View.VISIBLE);
            // The adapter reports back through this callback, and the explore count is recomputed
            // from the list's current size each time it does.
            mostlySearchAdapter = new RecyclerAdapterMostlySearchedUser(this, utility, pageType, sharedParents, new InterfaceParentApi.InterfaceGetResponse() {
                @Override
                public void getResponse(int response) {
                    updateExploreVisibility(sharedParents.size());
                }
            }, shareRecords);
            recyclerView.setAdapter(mostlySearchAdapter);
            updateExploreVisibility(sharedParents.size());
        }
    }

    private void setupVoice() {
        voiceRecognizer = new LibraryVoiceRecognizer(ActivitySearchUsers.this);
        // The voice icon and its label appear only when recognition is available; otherwise they
        // keep their layout visibility.
        if (voiceRecognizer.isAvailable()) {
            findViewById(R.id.id_image_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_word_voice).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 127 belongs to the microphone check in onClickSpeech. 126 and 130 are the two checks in
        // onClickQR, and they reopen whichever scanner permissionAction names so the flow resumes
        // after the dialog.
        switch (requestCode) {
            case 126:
                if (permissionAction == 0) {
                    onClickQR(null);
                } else {
                    onClickFacial(null);
                }
                break;
            case 127:
                // Speech restarts only if the first permission was granted; otherwise a dialog
                // explains the missing permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickSpeech();
                } else {
                    PermissionMessageDialog.startPermissionMessageDialog(this);
                }
                break;
            case 130:
                if (permissionAction == 0) {
                    onClickQR(null);
                } else {
                    onClickFacial(null);
                }
                break;
            default:
                break;
        }
    }

    //  SETUP LISTENERS
    private void setupListeners() {
        // USER LAYOUT
        findViewById(R.id.id_linear_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole user row does the same as onClickShareRecord: it opens the
                // profile or starts the share confirmation.
                onClickUserFrame();
            }
        });
        searchImage = findViewById(R.id.id_image_search);
        searchEdit = findViewById(R.id.id_edit_search);
        // Swaps the action icons with the field's content. An empty field shows search and voice;
        // any text shows submit and clear and rechecks the input for special characters.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a previous validation error.
                findViewById(R.id.id_text_error_search).setVisibility(View.GONE);
                if (s == null || s.length() <= 0) {
                    searchImage.setVisibility(View.VISIBLE);
                    voiceImage.setVisibility(View.VISIBLE);
                    submitImage.setVisibility(View.GONE);
                    clearImage.setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_search).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_word_voice).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_word_submit).setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_clear).setVisibility(View.GONE);
                } else {
                    searchImage.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.GONE);
                    submitImage.setVisibility(View.VISIBLE);
                    clearImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_word_search).setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_voice).setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_submit).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_word_clear).setVisibility(View.VISIBLE);
                    // Runs on every non-empty change, so haveSpecialChar and the text colour
                    // always match the latest input.
                    applySearchText();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Logs the search feature only when the field gains focus, not when it loses
                    // it.
                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserFeature("Search");
                }
            }
        });
        clearImage = findViewById(R.id.id_image_clear);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field at once; the watcher then restores the idle icons.
                searchEdit.setText("");
            }
        });
        // These three icons are handled by onClick(View) in this class.
        findViewById(R.id.id_image_cancel).setOnClickListener(this);
        submitImage = findViewById(R.id.id_image_submit);
        submitImage.setOnClickListener(this);
        voiceImage = findViewById(R.id.id_image_voice);
        voiceImage.setOnClickListener(this);

        // On the user-search page the result card leads to viewing a profile, so its labels are
        // replaced.
        if (pageType == 2) {
            ((TextView) findViewById(R.id.id_text_result_title)).setText("Press the button to View");
            ((Button) findViewById(R.id.id_button_submit)).setText("Click to View");
        }
    }

    private void parseSearchResult(String response, String uhid) {
        // A malformed reply throws JSONException, which is swallowed, so the screen simply stays
        // as it was with the card hidden and the progress closed.
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or false status counts as not found and shows a snackbar.
                if (dataCheck(jsonObject, "status") && jsonObject.getBoolean("status")) {
                    // All six fields must be present and non-null. If any is missing, nothing is
                    // shown, but the event below is still logged as Success.
                    if (dataCheck(jsonObject, "id") && dataCheck(jsonObject, "age") && dataCheck(jsonObject, "city") && dataCheck(jsonObject, "state") && dataCheck(jsonObject, "name") && dataCheck(jsonObject, "isDoctor")) {
                        selectedParent = new ModelSharedParent();
                        // The searched id is the fallback; a "uhid" in the reply replaces it.
                        selectedParent.setUhid(uhid);
                        selectedParent.setUserId(jsonObject.getLong("id"));
                        selectedParent.setName(jsonObject.getString("name"));
                        if (dataCheck(jsonObject, "uhid")) {
                            selectedParent.setUhid(jsonObject.getString("uhid"));
                        }
                        selectedParent.setAge(jsonObject.getInt("age"));
                        // An empty city leaves "from" unset. Otherwise, city "Springfield" with
                        // state "NA" gives "Springfield", and with state "IL" gives "Springfield,
                        // IL".
                        if (!jsonObject.getString("city").equals("")) {
                            if (jsonObject.getString("state").equals("NA")) {
                                selectedParent.setFrom(jsonObject.getString("city"));
                            } else {
                                selectedParent.setFrom(jsonObject.getString("city") + ", " + jsonObject.getString("state"));
                            }
                        }
                        selectedParent.setDoctor(jsonObject.getBoolean("isDoctor"));
                        // The uhid is never null here, because the searched value is always set
                        // first.
                        if (selectedParent.getUhid() != null) {
                            ((TextView) findViewById(R.id.id_text_uhid)).setText("GHID : " + selectedParent.getUhid());
                        } else {
                            findViewById(R.id.id_text_uhid).setVisibility(View.GONE);
                        }
                        findViewById(R.id.id_linear_remove).setVisibility(View.GONE);
                        // The specialist line appears only for doctors whose reply carries
                        // doctorType; everyone else is logged as user type 1 and the line is
                        // hidden.
                        if (selectedParent.isDoctor() && dataCheck(jsonObject, "doctorType")) {
                            selectedParent.setType(jsonObject.getString("doctorType"));
                            ((TextView) findViewById(R.id.id_text_type)).setText("Specialist : " + selectedParent.getType());
                            AnalyticsFirebase.getInstance(this).callSearchUserForUserType(0);
                        } else {
                            AnalyticsFirebase.getInstance(this).callSearchUserForUserType(1);
                            findViewById(R.id.id_text_type).setVisibility(View.GONE);
                        }
                        if (dataCheck(jsonObject, "profilePic")) {
                            selectedParent.setProfilePic(jsonObject.getString("profilePic"));
                            DownloadImage.downloadProfilePic(this, selectedParent.getProfilePic(), (CircularImageView) findViewById(R.id.id_image));
                        }

                        // From here on, going back from a sharing page asks for confirmation.
                        hasSelectedUser = true;

                        findViewById(R.id.id_view).setVisibility(View.GONE);
                        findViewById(R.id.id_frame_user).setVisibility(View.VISIBLE);
                        TextView nameText, fromText, lastActiveText;
                        nameText = findViewById(R.id.id_text_name);
                        fromText = findViewById(R.id.id_text_details);
                        lastActiveText = findViewById(R.id.id_text_date);
                        lastActiveText.setVisibility(View.GONE);
                        nameText.setText(selectedParent.getName());
                        if (selectedParent.getFrom() != null) {
                            fromText.setText("From : " + selectedParent.getFrom());
                        } else {
                            fromText.setVisibility(View.GONE);
                        }

                        // Duplicates are detected by userId. Only on page type 1 is a new user
                        // inserted at the front of the list: the first entry builds the adapter,
                        // and later entries go through addSingleItem.
                        if (sharedParents != null) {
                            alreadyListed = false;
                            for (ModelSharedParent sharedParent : sharedParents) {
                                if (sharedParent.getUserId() == selectedParent.getUserId()) {
                                    alreadyListed = true;
                                    break;
                                }
                            }
                            if (!alreadyListed) {
                                if (pageType == 1) {
                                    sharedParents.add(0, selectedParent);
                                    if (sharedParents.size() == 1) {
                                        showMostlySearched();
                                    } else {
                                        mostlySearchAdapter.addSingleItem(selectedParent);
                                    }
                                }
                            }
                        }
                    }
                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserResult("Success");
                } else {
                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserResult("Failed");
                    MySnackBar.showSnackBarForMessage(ActivitySearchUsers.this, R.string.string_snack_bar_user_not_found);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads the server's "mostly searched" reply into a new sharedParents list and binds it. A
     * parse error is swallowed and leaves the list as it was.
     */
    private void parseMostlySearched(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (dataCheck(jsonObject, "total")) {
                    // Only the first nonzero total is kept, so later replies cannot change the
                    // explore count.
                    if (totalCount == 0) {
                        totalCount = jsonObject.getInt("total");
                    }
                }
                if (dataCheck(jsonObject, "data")) {
                    ModelSharedParent sharedParent;
                    // Each reply replaces the whole list rather than appending to it.
                    sharedParents = new ArrayList<>();
                    JSONObject single;
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        single = jsonArray.getJSONObject(i);
                        // Entries missing any of the seven required fields are skipped silently;
                        // profilePic and doctorType are optional.
                        if (dataCheck(single, "age") && dataCheck(single, "name") && dataCheck(single, "userId") && dataCheck(single, "uhid") && dataCheck(single, "isDoctor") && dataCheck(single, "city") && dataCheck(single, "state")) {
                            sharedParent = new ModelSharedParent();
                            sharedParent.setUserId(single.getLong("userId"));
                            sharedParent.setUhid(single.getString("uhid"));
                            sharedParent.setName(single.getString("name"));
                            sharedParent.setAge(single.getInt("age"));
                            if (!single.getString("city").equals("")) {
                                if (single.getString("state").equals("NA")) {
                                    sharedParent.setFrom(single.getString("city"));
                                } else {
                                    sharedParent.setFrom(single.getString("city") + ", " + single.getString("state"));
                                }
                            }
                            sharedParent.setDoctor(single.getBoolean("isDoctor"));
                            sharedParent.setName(single.getString("name"));
                            if (sharedParent.isDoctor() && dataCheck(single, "doctorType")) {
                                sharedParent.setType(single.getString("doctorType"));
                            }
                            if (dataCheck(single, "profilePic")) {
                                sharedParent.setProfilePic(single.getString("profilePic"));
                            }
                            sharedParents.add(sharedParent);
                        }
                    }
                    // An empty "data" array produces an empty list, and showMostlySearched then
                    // leaves the section untouched.
                    showMostlySearched();
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * With seen at 0 the section hides. For example, totalCount 20 with seen 6 shows "Explore 14
     * More", while totalCount 6 with seen 6 hides the explore row.
     */
    private void updateExploreVisibility(int seen) {
        if (seen > 0) {
            findViewById(R.id.id_linear_mostly).setVisibility(View.VISIBLE);
            if (totalCount > seen) {
                ((TextView) findViewById(R.id.id_text_explore)).setText("Explore " + (totalCount - seen) + " More");
                findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.id_linear_mostly).setVisibility(View.GONE);
        }
    }

    //  SETUP DETAILS
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextBlack));
        setSupportActionBar(toolbar);

        AppBarLayout appBarLayout = findViewById(R.id.id_parent_app_bar);
        // Connects onOffsetChanged, which drives the shadow and share-link visibility.
        appBarLayout.addOnOffsetChangedListener(this);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.id_collapsing_app_bar);
        // The bar title follows the page type, and any type other than 2 or 3 falls back to the
        // share-record title.
        if (pageType == 2) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_search_user, this);
            collapsingToolbarLayout.setTitle(getString(R.string.string_activity_name_search_user));
        } else if (pageType == 3) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_share_vitals, this);
            collapsingToolbarLayout.setTitle(getString(R.string.string_activity_name_share_vitals));
        } else {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_share_record, this);
            collapsingToolbarLayout.setTitle(getString(R.string.string_activity_name_share_record));
        }
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.colorTextBlack));
    }

    /**
     * Loads the list for the current page type, showing progress until the reply or the error
     * arrives.
     */
    private void fetchMostlySearched() {
        utility.startProgressBar();
        // The path carries pageType followed by the fixed segments 0 and 6.
        final String url = "https://api.service.example/user/api/getmostsearch/" + pageType + "/0/6";
        mostSearchRequest = new VolleyStringRequest(Request.Method.GET, url, null, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {
                utility.closeProgressBar();
                parseMostlySearched(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int statusCode, String error) {
                utility.closeProgressBar();
                // The error snackbar's retry action repeats the whole fetch.
                UtilityVolley.setVolleyErrorSnack(ActivitySearchUsers.this, statusCode, error, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        fetchMostlySearched();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(mostSearchRequest);
    }

    /**
     * Looks up a user by id unless it matches the signed-in user's own id from shared preferences.
     * The result card and the empty-inbox view are hidden while the request is pending.
     */
    final void searchByUhid(final String uhid) {
        if (!uhid.equals(ClassSharedPreference.getInstance().getUHID())) {
            final String url = "https://api.service.example/user/api/getuserbyuhid/" + uhid + "/" + pageType;
            findViewById(R.id.id_frame_user).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            utility.startProgressBar();
            // Cancelling the previous lookup keeps an older, slower reply from overwriting a newer
            // search.
            if (uhidRequest != null) {
                uhidRequest.cancel();
            }
            uhidRequest = new VolleyStringRequest(Request.Method.GET, url, null, new VolleyResponse.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utility.closeProgressBar();
                    // The searched id is passed along so the parser can use it when the reply
                    // lacks one.
                    parseSearchResult(response, uhid);
                }
            }, new VolleyResponse.ErrorListener() {
                @Override
                public void onErrorResponse(int statusCode, String error) {
                    utility.closeProgressBar();
                    UtilityVolley.setVolleyErrorSnack(ActivitySearchUsers.this, statusCode, error, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                        @Override
                        public void restartCall() {
                            // Retry repeats the lookup with the same id.
                            searchByUhid(uhid);
                        }
                    });
                }
            });
            VolleyNeeds.getInstance().setVolleyExtraCalls(uhidRequest);
        } else {
            // Searching for your own id only shows a toast; no request is made.
            L.toast(this, "This GHID belongs to You, you cannot use this here.", 2);
        }
    }

    /*
     *  BASE WORK
     */
    private boolean validateSearchInput() {
        // The field must be non-empty and pass the 16-character check; only then is
        // haveSpecialChar consulted, so a short input shows the inline error rather than the
        // toast.
        if (
                utility.checkEditTextEmpty(searchEdit) || utility.checkEditTextMinLength(searchEdit, 16)
                ) {
            findViewById(R.id.id_text_error_search).setVisibility(View.VISIBLE);
            return false;
        } else if (haveSpecialChar) {
            L.toast(ActivitySearchUsers.this, R.string.string_toast_username_special);
            return false;
        }
        return true;
    }

    /**
     * True only when the key exists and is not JSON null, so later get calls on these keys will
     * not fail on absent or null values.
     */
    private boolean dataCheck(JSONObject jsonObject, String string) {
        return jsonObject != null && jsonObject.has(string) && !jsonObject.isNull(string);
    }

    /**
     * Restored state wins over the network; the list is fetched only when nothing non-empty was
     * restored.
     */
    private void setThings(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            sharedParents = savedInstanceState.getParcelableArrayList("S" + ActivitySearch.class);
        }
        if (sharedParents == null || sharedParents.isEmpty()) {
            fetchMostlySearched();
        } else {
            showMostlySearched();
        }
    }

    /**
     * type is 1 for records and 0 for vitals, as passed by the two share callbacks.
     */
    private void onShareResult(boolean success, int type) {
        // The list (and its adapter) exists only once there are users to show.
        if (mostlySearchAdapter != null) {
            mostlySearchAdapter.removeFirstItem();
        }
        // On success the card closes and the result screen opens with the name, the type under
        // "14" and the expire days.
        if (success) {
            findViewById(R.id.id_frame_user).setVisibility(View.GONE);
            startActivity(new Intent(ActivitySearchUsers.this, ActivityRecordShareOperation.class)
                    .putExtra("name", selectedParent.getName())
                    .putExtra("14", type)
                    .putExtra("days", shareRecords.getExpireDays()));
        } else {
            // A failed share shows the "already shared" message for records or vitals, prefixed
            // with the user's name.
            if (type == 1) {
                MySnackBar.showSnackBarForMessage(this, selectedParent.getName() + " " + getString(R.string.string_snack_bar_already_shared_record));
            } else {
                MySnackBar.showSnackBarForMessage(this, selectedParent.getName() + " " + getString(R.string.string_snack_bar_already_shared_vitals));
            }
        }
    }

    /**
     * Stores the cleaned input without spaces and colours the field red when the special-character
     * check fails. For example, "AB 12" becomes "AB12" in searchText.
     */
    private void applySearchText() {
        searchText = utility.cleanString(searchEdit.getText().toString());
        searchText = searchText.replaceAll(" ", "");
        if (utility.checkNumberForSpecial(searchText, searchEdit)) {
            searchEdit.setTextColor(getResources().getColor(R.color.colorErrorMessage));
            haveSpecialChar = true;
            return;
        }
        haveSpecialChar = false;
        searchEdit.setTextColor(getResources().getColor(R.color.colorEditTextText));
    }

    /*
     *  ALL OVERRIDE
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. Code 126 is the voice recognizer launched by
        // onClickSpeech; every other code is treated as a scanner reply.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 126) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null && !result.isEmpty()) {
                    // Recognised phrases are joined with trailing spaces; for example, ["ab",
                    // "12"] becomes "ab 12 ". The watcher then runs applySearchText, which strips
                    // the spaces.
                    StringBuilder text = new StringBuilder();
                    for (String single : result) {
                        text.append(single).append(" ");
                    }
                    searchEdit.setText(text.toString());
                }
            } else {
                if (data != null) {
                    String content = data.getStringExtra("17");
                    if (content != null) {
                        // Only content that starts with the emergency deep-link prefix is used;
                        // the id is the text after the last '/'.
                        if (content.startsWith(ai.alleno.keys.AppAttributes.DEEP_URL_EMERGENCY_GHID)) {
                            String uhid = content.substring((content.lastIndexOf("/") + 1));
                            // Ids of any length other than 16 are ignored silently. A 16-character
                            // id fills the field and is searched at once.
                            if (uhid.length() == 16) {
                                searchEdit.setText(uhid);
                                searchByUhid(uhid);
                                if (requestCode == ACTION_QR_READER) {
                                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserData("QR");
                                } else {
                                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserData("Facial");
                                }

                            }
                        }
                    }
                } else {
                    // A missing result offers a retry that reopens the scanner matching the
                    // request code.
                    MySnackBar.showSnackBarForMessage(ActivitySearchUsers.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            if (requestCode == ACTION_QR_READER) {
                                onClickQR(null);
                            } else if (requestCode == ACTION_FACIAL_RECOGNIZER) {
                                onClickFacial(null);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * On sharing pages, back first closes an open share sheet, then asks before leaving while a
     * user is selected. Page type 2 skips both and leaves directly.
     */
    @Override
    public void onBackPressed() {
        //  CHECKING BOTTOM SHEET IS OPEN OR NOT
        if (pageType != 2 && shareFiles.isVisible()) {
            shareFiles.dismiss();
        }

        //  ASK BEFORE LEAVING WHILE A USER IS SELECTED
        else if (pageType != 2 && hasSelectedUser) {
            // Confirming clears the selection and cleans up before finishing; declining keeps the
            // screen as it is.
            new CustomAlertDialog(ActivitySearchUsers.this)
                    .setAutoCancelable()
                    .setTitle(R.string.string_message_alert_are_you_sure_go_back)
                    .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.dismiss();
                            hasSelectedUser = false;
                            cleanup();
                            finish();
                        }
                    })
                    .setAutoNegativeButton(R.string.string_button_name_no)
                    .show();
        } else {
            cleanup();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_image_cancel:
                // Dismissing the card clears the selection, so back no longer asks for
                // confirmation.
                hasSelectedUser = false;
                AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserResult("Removed");
                findViewById(R.id.id_frame_user).setVisibility(View.GONE);
                break;

            case R.id.id_image_clear:
                new CustomAlertDialog(ActivitySearchUsers.this)
                        .setAutoCancelable()
                        .setTitle(R.string.string_message_alert_are_you_sure_clear)
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.dismiss();
                                searchEdit.setText("");
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no)
                        .show();
                break;

            case R.id.id_image_submit:
                // Focus and keyboard are dropped before validating, and the raw field text is what
                // gets searched, not searchText.
                searchEdit.clearFocus();
                utility.hideKeyboard(searchEdit);
                if (validateSearchInput()) {
                    AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserData("Search");
                    searchByUhid(searchEdit.getText().toString());
                }
                break;

            case R.id.id_image_voice:
                onClickSpeech();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. utility must exist before any view helper runs, and setupListeners
     * assigns the icons that setupVoice and the watcher use. The scanner opens only after
     * everything is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callLogActivity(ActivitySearchUsers.class.getSimpleName());
        setContentView(R.layout.main_activity_search_users);

        // A missing "14" extra defaults to the user-search page.
        pageType = getIntent().getIntExtra("14", 2);
        // Types 10 and 12 only open a scanner first; the search itself is the user search (2).
        int startAction = pageType;
        if (pageType == ACTION_QR_READER || pageType == ACTION_FACIAL_RECOGNIZER) {
            pageType = 2;
        }

        utility = new UtilityClass(this);

        //  CHECK IF REQUEST FOR SHARING RECORDS
        if (pageType != 2) {
            // Sharing pages need the "13" extra, because its URL is shown immediately below.
            shareRecords = getIntent().getParcelableExtra("13");
            ((TextView) findViewById(R.id.id_text_title)).setText(R.string.string_title_mostly_shared);
            if (pageType == 1) {
                findViewById(R.id.id_text_share).setVisibility(View.VISIBLE);
                findViewById(R.id.id_image_share).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.id_text_url)).setText(shareRecords.getUrl());
            // Only record sharing shows the share-link row and makes a tap on it copy the URL to
            // the clipboard.
            if (pageType == 1) {
                findViewById(R.id.id_view).setVisibility(View.VISIBLE);
                findViewById(R.id.id_linear_share_link).setVisibility(View.VISIBLE);
                findViewById(R.id.id_linear_share_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utility.copyToClipboard("App-ShareRecord-URl", shareRecords.getUrl());
                    }
                });
            }
        }

        setupToolbar();
        setupListeners();
        setupVoice();
        setThings(savedInstanceState);

        if (startAction == ACTION_QR_READER) {
            onClickQR(null);
        } else if (startAction == ACTION_FACIAL_RECOGNIZER) {
            onClickFacial(null);
        }

        AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserComeFrom(pageType);
    }

    @Override
    protected void onDestroy() {
        // Cleanup also runs here, so leaving by any route cancels pending requests.
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The fraction is the absolute offset divided by the scroll range. With a zero range, 0/0
        // gives NaN, every comparison in updateScrollViews is false, and the views take the
        // expanded branch.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        updateScrollViews(percentage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow reuses the back logic, including the confirmation dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the list so setThings can rebind it without refetching.
        outState.putParcelableArrayList("S" + ActivitySearchUsers.class, sharedParents);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These are rebuilt on every start; cleanup and onBackPressed rely on them existing.
        shareFiles = new LibraryShareFiles();
        shareFiles.setThings(this);
        commonApis = new VolleyCommonApis(this);
    }


    /**
     * Passes the page type and share payload on so the explore screen shares the same item.
     */
    public void onClickExplore(View view) {
        startActivity(new Intent(this, ActivityExploreMoreUsers.class).putExtra("14", pageType).putExtra("13", shareRecords));
    }

    /**
     * Only shows an information dialog; no scanner is opened.
     */
    public void onClickFacial(View view) {
        new DialogInfo().startDialogInfo("Facial Recognition System", "This Feature will be added Soon", this);
    }

    /**
     * permissionAction 0 makes the permission callbacks reopen the QR reader. The reader opens
     * only when both checks pass now; otherwise it opens from onRequestPermissionsResult.
     */
    public void onClickQR(View view) {
        permissionAction = 0;
        if (UtilityCheckPermission.checkPermission(this, 126)
                &&
                UtilityCheckPermission.checkPermission(this, 130)) {
            AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserFeature("QR");
            startActivityForResult(new Intent(this, ActivityQrReader.class), ACTION_QR_READER);
        }
    }

    public void onClickShare(View view) {
        AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserFeature("Share");
        // Only record sharing has a URL to share; the other page types just log the event.
        if (pageType == 1) {
            shareFiles.shareThings(getSupportFragmentManager(), new ShareData().getUrlForShareRecord(shareRecords.getUrl()), new ShareData().getShareRecordTitle());
        }
    }

    public void onClickShareRecord(View view) {
        onClickUserFrame();
    }

    public void onClickSpeech() {
        // The recognizer is launched with code 126, which onActivityResult reads as a voice reply.
        // If no app handles the intent, nothing happens.
        if (UtilityCheckPermission.checkPermission(this, 127)) {
            try {
                AnalyticsFirebase.getInstance(ActivitySearchUsers.this).callSearchUserFeature("GoogleVoice");
                startActivityForResult(voiceRecognizer.setUpIntent(), 126);
            } catch (ActivityNotFoundException e) {
                // no app can handle voice recognition
            }
        }
    }

    /**
     * Needs selectedParent from a successful search. On page type 2 it opens the emergency profile
     * with the id under "1" and the question built here goes unused; on other page types it
     * confirms before sharing.
     */
    public void onClickUserFrame() {
        String askingQuestion;
        if (pageType == 2) {
            if (selectedParent.isDoctor()) {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_emergceny) + " " + getString(R.string.string_doctor) + " " + selectedParent.getName() + "?";
            } else {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_emergceny) + " " + selectedParent.getName() + "?";
            }

        } else if (pageType == 3) {
            if (selectedParent.isDoctor()) {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_share_vitals) + " " + getString(R.string.string_doctor) + " " + selectedParent.getName() + "?";
            } else {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_share_vitals) + " " + selectedParent.getName() + "?";
            }
        } else {
            if (selectedParent.isDoctor()) {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_share_record) + " " + getString(R.string.string_doctor) + " " + selectedParent.getName() + "?";
            } else {
                askingQuestion = getString(R.string.string_message_alert_are_you_sure_share_record) + " " + selectedParent.getName() + "?";
            }
        }
        if (pageType == 2) {
            startActivity(new Intent(ActivitySearchUsers.this, ActivityProfileEmergency.class).putExtra("1", selectedParent.getUhid()));
        } else {
            new CustomAlertDialog(ActivitySearchUsers.this)
                    .setAutoCancelable()
                    .setAutoNegativeButton(R.string.string_button_name_no)
                    .setMessage(askingQuestion)
                    .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.dismiss();
                            // Progress stays up until the share callback or its error callback
                            // closes it.
                            utility.showProgressDialog();
                            if (pageType == 3) {
                                // Vitals sharing reports type 0 to onShareResult.
                                commonApis.startVolleyPostVitalShare(0, selectedParent, shareRecords, new ActivityExploreMoreUsers.InterfaceShareUser() {
                                    @Override
                                    public void getResponse(boolean success, int happenWhere, ModelSharedParent shareUser, ModelShareRecords shareRecords) {
                                        utility.closeProgressDialog();
                                        onShareResult(success, 0);
                                        if (!alreadyListed && pageType == 1) {
                                            sharedParents.add(0, shareUser);
                                            if (sharedParents.size() == 1) {
                                                showMostlySearched();
                                            } else {
                                                mostlySearchAdapter.addSingleItem(shareUser);
                                            }
                                        }
                                    }

                                    @Override
                                    public void sendError() {
                                        MySnackBar.showSnackBarForMessage(ActivitySearchUsers.this, R.string.connection_something_went_wrong);
                                        utility.closeProgressDialog();
                                    }
                                });
                            } else {
                                // Every page type other than 3 (which on this branch means record
                                // sharing) reports type 1.
                                commonApis.startVolleyPostRecordsShare(0, selectedParent, shareRecords, new ActivityExploreMoreUsers.InterfaceShareUser() {
                                    @Override
                                    public void getResponse(boolean success, int happenWhere, ModelSharedParent shareUser, ModelShareRecords records) {
                                        onShareResult(success, 1);
                                        utility.closeProgressDialog();
                                    }

                                    @Override
                                    public void sendError() {
                                        MySnackBar.showSnackBarForMessage(ActivitySearchUsers.this, R.string.connection_something_went_wrong);
                                        utility.closeProgressDialog();
                                    }
                                });
                            }
                        }
                    }).show();
        }
    }
}
