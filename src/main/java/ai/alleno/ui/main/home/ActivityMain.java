/*
 * Runs the home chat. Rows are read page by page from the local database into chats and shown
 * newest-first in a reversed list. A new user message is stored as pending, shown and sent; on
 * success the server's replies are stored and the list is re-read from the database. Save and
 * feedback prompt rows live only in memory and are put back into place by message id after each
 * re-read. Search swaps the adapter to database search results, and most list updates skip
 * notifying while it is on. Image uploads and the history restore run in services and report back
 * through onReceiveResult.
 */
package ai.alleno.ui.main.home;

import ai.alleno.R;
import ai.alleno.database.DBMonster;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.keys.ApiKeys;
import ai.alleno.keys.Constants;
import ai.alleno.models.ModelAbout;
import ai.alleno.models.ModelAdvise;
import ai.alleno.models.ModelChatOptional;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelImage;
import ai.alleno.models.ModelImageResponse;
import ai.alleno.models.ModelImageUploadResponse;
import ai.alleno.models.ModelUrl;
import ai.alleno.models.ui.ModelHome;
import ai.alleno.models.ui.chat.ModelAssessment;
import ai.alleno.services.get.ServiceGetChatConversation;
import ai.alleno.services.post.ServiceUploadImage;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityBrowser;
import ai.alleno.ui.common.ActivityChatViewImage;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.main.assessment.ActivityAssessmentChat;
import ai.alleno.ui.main.assessment.ActivityAssessments;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.noti.ActivityNotification;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.custom.BadgeDrawable;
import ai.alleno.utils.custom.CustomArrayAdapterForChat;
import ai.alleno.utils.custom.CustomAutoCompleteTextView;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.ActionBarAnimReveal;
import ai.alleno.utils.helpers.GetFormatMessage;
import ai.alleno.utils.helpers.HelperRatingLarge;
import ai.alleno.utils.helpers.HelperRemoveDust;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.LibraryVoiceRecognizer;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Home screen after login: the chat with the assistant, kept in the local chat table, with the
 * side drawer and the toolbar actions for search, notifications and assessments.
 */
public class ActivityMain extends AppCompatActivity implements ResultReceiverFromService.Receiver,
        View.OnClickListener, InterfaceParentHelpers.InterfaceSpeech {

    /**
     * Rows read per database page, both on a full reload and when paging in older rows on scroll.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Tags for the two ResultReceiver sources, so onReceiveResult can tell the history restore
     * from an image upload.
     */
    private static final int REQUEST_HISTORY = 1;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Activity request codes, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 121;
    private static final int REQUEST_ASSESSMENT_CHAT = 31;

    /**
     * The home-data request. The message and rating failures also hand this field, not their own
     * request, to the error snack.
     */
    VolleyJsonObjectRequest retryRequest;
    UtilityClass utility;

    /**
     * One field per kind of call. itemRequest is shared by the save and rating rows, so starting
     * one replaces the other's reference. All four are cancelled in onDestroy.
     */
    private VolleyJsonObjectRequest messageRequest, reviewRequest, itemRequest;
    // The x-ray report's download, stopped when the screen goes.
    private Intent reportDownload;
    private DBMonster database;
    /**
     * The loaded chat, index 0 newest. Rows with a database id of 0 exist only in memory;
     * countStoredRows skips them when working out paging offsets.
     */
    private ArrayList<ModelChatParent> chats = new ArrayList<>();
    /**
     * Search results read straight from the database; the adapter holds this list instead of chats
     * while searching.
     */
    private ArrayList<ModelChatParent> filteredChats = new ArrayList<>();
    /**
     * Backs the saved-assessments dialog. A chosen index goes to the chat screen and comes back on
     * delete, so that entry can be removed.
     */
    private ArrayList<ModelAssessment> savedAssessments = new ArrayList<>();
    private RecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton arrowUpButton;
    private DrawerLayout drawerLayout;
    private FragmentNavigation navFragment;
    private CustomAutoCompleteTextView messageText;
    private LibraryVoiceRecognizer voiceRecognizer;
    private ModelHome modelHome;
    private LayerDrawable badgeLayer;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * While true the adapter holds filteredChats, so most changes to chats skip notifying. The
     * collapse listener calls updateItems(chats) to show everything that changed in the meantime.
     */
    private boolean searching;
    /**
     * Set when a page read returns nothing, which stops scroll paging; reloadChats clears it.
     */
    private boolean allLoaded;
    /**
     * Set by the Settings clear callback and handled once in onResume.
     */
    private boolean chatCleared;
    /**
     * The assessment closed here after its expiry; its questions take no answer.
     */
    private long closedAssessmentId = -1;
    /**
     * The chat type the composer is set up for, so the adapter and input type change only when
     * the newest row asks for another kind of answer.
     */
    private int composerType = -1;

    /**
     * Receives the local "BR_FCM_C" broadcast, registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push service has already stored the message, so only the list is updated.
            ModelChatParent modelChatParent = intent.getParcelableExtra("13");
            if (modelChatParent != null) {
                // Added to chats even while searching, so it is there when search closes. Only the
                // notify is skipped, because the adapter then holds filteredChats.
                chats.add(0, modelChatParent);
                if (!searching) {
                    adapter.notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    };

    /**
     * Guards every optional JSON read in this class: false for a null object, a missing key or a
     * JSON null value.
     */
    private static boolean hasNonNullKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String text) {
        // Null becomes the empty string, so every binder can pass fields that may be unset.
        if (text == null) {
            text = "";
        }
        // From API 24 the flag-taking overload is used; legacy mode keeps the behaviour of the
        // one-argument call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    // ------------------------------------ set up ------------------------------------ //

    private void setupToolbarAndDrawer() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.string_home_title);
        }
        drawerLayout = findViewById(R.id.id_drawer_layout);
        // The navigation fragment comes from the layout, so this must run after setContentView.
        navFragment = (FragmentNavigation) getSupportFragmentManager().findFragmentById(R.id.id_fragment_navigation);
        // The drawer calls the listener with a null view when it opens.
        navFragment.setUpDrawer(drawerLayout, toolbar, v -> utility.hideSoftKeyboard());
    }

    private void setupRecyclerView() {
        arrowUpButton = findViewById(R.id.id_float_arrow_up);
        // Hidden at start; from then on the scroll listener decides.
        arrowUpButton.hide();
        // Hides at once instead of waiting for the scroll listener, then scrolls smoothly back to
        // the newest row.
        arrowUpButton.setOnClickListener(v -> {
            arrowUpButton.hide();
            recyclerView.smoothScrollToPosition(0);
        });
        recyclerView = findViewById(R.id.id_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        // Position 0 is the newest message and sits at the bottom of the screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Shows once the first three rows, positions 0 to 2, are scrolled past, for
                // example when the first visible position is 3.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                } else {
                    arrowUpButton.hide();
                }
                // The label follows the button, including a show that is still animating.
                findViewById(R.id.id_text_arrow_up).setVisibility(arrowUpButton.isOrWillBeShown() ? View.VISIBLE : View.GONE);
                // Reaching the oldest loaded row pages in the next rows from the database.
                if (!searching && !allLoaded && !chats.isEmpty() && layoutManager.findLastVisibleItemPosition() >= chats.size() - 1) {
                    // Posted so the adapter is not changed during the scroll callback.
                    recyclerView.post(() -> loadNextPage());
                }
            }
        });
        // The adapter starts on the chats object itself, so items == chats until a search swaps
        // it.
        adapter = new RecyclerAdapter(chats);
        recyclerView.setAdapter(adapter);
    }

    private void setupComposer() {
        messageText = findViewById(R.id.id_edit_message);
        // Only the IME send action sends; returning false leaves other actions to default
        // handling.
        messageText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTypedMessage();
                return true;
            }
            return false;
        });
        // AutoCompleteTextView puts the chosen suggestion into the field before this listener
        // runs, so the suggestion is what gets sent.
        messageText.setOnItemClickListener((parent, view, position, id) -> sendTypedMessage());
        findViewById(R.id.id_image_submit).setOnClickListener(this);
        findViewById(R.id.id_image_camera).setOnClickListener(this);
        findViewById(R.id.id_image_voice).setOnClickListener(this);
    }

    /**
     * Matches the composer to the newest row: a searchable question gets symptom suggestions and
     * an age question a number field.
     */
    private void updateComposer() {
        // An empty chat gives -1. Every type other than searchable and age folds into the one
        // normal setup, so moving from an option question to a plain reply changes nothing.
        int type = chats.isEmpty() ? -1 : chats.get(0).getType();
        if (type != Constants.CHAT_TYPE_SEARCHABLE && type != Constants.CHAT_TYPE_AGE) {
            type = Constants.CHAT_TYPE_NORMAL_MALE;
        }
        if (type == composerType) {
            return;
        }
        composerType = type;
        if (type == Constants.CHAT_TYPE_SEARCHABLE) {
            messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            messageText.setHint(R.string.string_home_hint_search);
            // A new suggestions adapter is created each time the composer switches to this type.
            messageText.setAdapter(new CustomArrayAdapterForChat(this, R.layout.main_activity_main_conversation_search_row, 10));
        } else if (type == Constants.CHAT_TYPE_AGE) {
            // The adapter is removed before the number setup, so no symptom suggestions appear
            // over an age answer.
            messageText.setAdapter(null);
            messageText.setInputType(InputType.TYPE_CLASS_NUMBER);
            messageText.setHint(R.string.string_home_hint_age);
        } else {
            messageText.setAdapter(null);
            messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            messageText.setHint(R.string.string_home_hint_message);
        }
    }

    private void bindSettingListener() {
        // Bound through a static method of the settings screen. Each onCreate, including the one
        // after recreate, binds it again with the current instance.
        ActivitySettingParent.bindListener(new InterfaceParentApi.InterfaceSettingClearDB() {
            @Override
            public void refreshHome() {
                // Strings reload in the new locale.
                recreate();
            }

            @Override
            public void getClearHit() {
                // Settings deletes the rows right after this call, so the welcome rows are
                // written again when this screen comes back.
                chatCleared = true;
                // Only memory is cleared here; the empty table and the welcome rows are handled in
                // onResume.
                chats.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    // ------------------------------------ history ------------------------------------ //

    /**
     * Writes the four welcome rows with message ids 0 to 3, the rows Settings rewrites.
     */
    private void seedWelcomeRows() {
        // The first row greets the user by the stored first name. In the others, newlines become
        // <br> because every stored text is shown through fromHtml.
        String[] texts = {
                getString(R.string.string_message_chat_welcome_first) + " " + "<font color='#420e58'><b>" + ClassSharedPreference.getInstance().getFirstName() + "</b></font>",
                getString(R.string.string_message_chat_welcome_second).replaceAll("\n", "<br>"),
                getString(R.string.string_message_chat_welcome_third).replaceAll("\n", "<br>"),
                getString(R.string.string_message_chat_welcome_forth).replaceAll("\n", "<br>") + "<font color='#420e58'><b>" + getString(R.string.string_message_chat_welcome_fifth) + "</b></font>"};
        for (int i = 0; i < texts.length; i++) {
            // The index doubles as the message id, giving 0 to 3. The long-press rating skips ids
            // up to 3, and failed sends take negative ids, so these stay apart from both.
            database.insertIntoChildAtNewMessage(new ModelChatParent(i, HelperRemoveDust.handleToSaveIntoDB(texts[i]), Constants.CHAT_TYPE_NORMAL_FEMALE, 2, HelperTime.getTimeStamp(), Constants.STATUS_SENT));
        }
    }

    /**
     * Reloads the newest rows from the database, keeping the rows that live only in memory (save
     * and feedback prompts) above the stored rows they followed.
     */
    private void reloadChats(int offset, int limit) {
        ArrayList<ModelChatParent> pending = new ArrayList<>();
        // Only save and feedback prompts with no database id are carried over. Any other in-memory
        // row, such as an image answer stored without a server id, is gone after the reload.
        for (ModelChatParent chat : chats) {
            if (chat.getDatabaseId() == 0 && (chat.getType() == Constants.CHAT_TYPE_SAVE || chat.getType() == Constants.CHAT_TYPE_FEEDBACK)) {
                pending.add(chat);
            }
        }
        chats.clear();
        // Reads limit rows from offset; every shown caller passes 0, so these are the newest rows.
        database.selectAllRows(chats, offset, limit);
        // Inserts from the oldest pending row to the newest, each just above the first row whose
        // id is not larger. For example, with ids 50, 40, 30, a prompt with id 40 goes to index 1,
        // below 50 and above 40. Two prompts with the same id keep their relative order, because
        // the second one stops at the first.
        for (int i = pending.size() - 1; i >= 0; i--) {
            int position = 0;
            while (position < chats.size() && chats.get(position).getMessageId() > pending.get(i).getMessageId()) {
                position++;
            }
            chats.add(position, pending.get(i));
        }
        // The window was just re-read, so scrolling may page again.
        allLoaded = false;
        // While searching the list is still rebuilt, but the adapter keeps showing the results;
        // collapsing search shows it later.
        if (!searching) {
            adapter.updateItems(chats);
            recyclerView.scrollToPosition(0);
        }
        // Runs even while searching, so the composer matches the newest row.
        updateComposer();
    }

    private void loadNextPage() {
        ArrayList<ModelChatParent> page = new ArrayList<>();
        // The offset counts only stored rows, since prompts are not in the table; for example, 30
        // stored rows plus 2 prompts reads from offset 30.
        database.selectAllRows(page, countStoredRows(), PAGE_SIZE);
        // An empty page stops paging until the next reloadChats.
        if (page.isEmpty()) {
            allLoaded = true;
        } else {
            int start = chats.size();
            // Appended at the end of the list, which is the top of the reversed view, because
            // these are older rows.
            chats.addAll(page);
            adapter.notifyItemRangeInserted(start, page.size());
        }
    }

    private int countStoredRows() {
        int count = 0;
        for (ModelChatParent chat : chats) {
            // A database id of 0 marks a row that is not in the table.
            if (chat.getDatabaseId() != 0) {
                count++;
            }
        }
        return count;
    }

    private long currentAssessmentId() {
        // The assessment of the newest row, or 0 for an empty chat; new messages and images take
        // it as their parent id.
        return chats.isEmpty() ? 0 : chats.get(0).getParentId();
    }

    private int findPosition(long databaseId) {
        for (int i = 0; i < chats.size(); i++) {
            // Matches by database id, not by object, so a row re-read by reloadChats is still
            // found.
            if (chats.get(i).getDatabaseId() == databaseId) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------ server calls ------------------------------------ //

    /**
     * Home data: the drawer flags, the bell count and the subscription state.
     */
    void fetchUserCommonData() {
        // The app version constant is appended to the path. Each call replaces retryRequest, which
        // onDestroy cancels.
        retryRequest = new VolleyJsonObjectRequest(0, ApiKeys.Urls.URL_COMMON_STUFF + Constants.CONSTANT_APP_VERSION, null, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each preference flag is written only when present and not null, so a missing
                    // key keeps the value already stored.
                    ClassSharedPreference preference = ClassSharedPreference.getInstance();
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_ADDRESS))
                        preference.commonDataHasAddress(response.getBoolean(ApiKeys.Tags.KEY_HAS_ADDRESS));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_RECORD))
                        preference.commonDataHasRecord(response.getBoolean(ApiKeys.Tags.KEY_HAS_RECORD));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_VITALS))
                        preference.commonDataHasVitals(response.getBoolean(ApiKeys.Tags.KEY_HAS_VITALS));

                    // A new ModelHome on every reply, so any key missing here keeps whatever a new
                    // ModelHome holds, unlike the preference flags above.
                    ModelHome home = new ModelHome();
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_EM_UPDATE))
                        home.setHasEmergency(response.getBoolean(ApiKeys.Tags.KEY_HAS_EM_UPDATE));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_RECORD_SHARE))
                        home.setHasRecordShare(response.getBoolean(ApiKeys.Tags.KEY_HAS_RECORD_SHARE));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_VITALS_SHARE))
                        home.setHasVitalShare(response.getBoolean(ApiKeys.Tags.KEY_HAS_VITALS_SHARE));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_RECORD_OPEN))
                        home.setHasRecordOpen(response.getBoolean(ApiKeys.Tags.KEY_HAS_RECORD_OPEN));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_VITALS_OPEN))
                        home.setHasVitalOpen(response.getBoolean(ApiKeys.Tags.KEY_HAS_VITALS_OPEN));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_HOSPITAL_OPEN))
                        home.setHasHospitalOpen(response.getBoolean(ApiKeys.Tags.KEY_HAS_HOSPITAL_OPEN));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_NOTIFICATION_COUNT))
                        home.setNotificationCount(response.getInt(ApiKeys.Tags.KEY_NOTIFICATION_COUNT));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_PARENT_ID))
                        home.setAssessmentId(response.getLong(ApiKeys.Tags.KEY_PARENT_ID));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_EXPIRY_TIME))
                        home.setAssessmentExpiryTime(response.getString(ApiKeys.Tags.KEY_EXPIRY_TIME));

                    // Stored only when all four subscription fields are present, as at login.
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_HAS_SUBSCRIPTION) && hasNonNullKey(response, ApiKeys.Tags.KEY_EXPIRE_TIME)
                            && hasNonNullKey(response, ApiKeys.Tags.KEY_ASSESSMENT) && hasNonNullKey(response, ApiKeys.Tags.KEY_SPACE)) {
                        preference.saveSubscription(response.getBoolean(ApiKeys.Tags.KEY_HAS_SUBSCRIPTION),
                                response.getInt(ApiKeys.Tags.KEY_ASSESSMENT),
                                response.getInt(ApiKeys.Tags.KEY_SPACE),
                                response.getString(ApiKeys.Tags.KEY_EXPIRE_TIME));
                    }
                    modelHome = home;
                    // The drawer flags and the bell count come from the same object.
                    navFragment.updateModelHome(home);
                    // Does nothing until the menu exists; onCreateOptionsMenu applies modelHome
                    // then.
                    updateBadge();
                    // An assessment left open past its expiry is closed, so that later messages are not
                    // taken as its answers. The expiry is a server (UTC) time.
                    if (home.getAssessmentId() != 0 && home.getAssessmentExpiryTime() != null && HelperTime.getInstance().getMinuteDifference(
                            HelperTime.getInstance().getLocaleTimeStamp(home.getAssessmentExpiryTime()), HelperTime.getTimeStamp()) >= 0)
                        closeAssessment(home.getAssessmentId());
                } catch (JSONException e) {
                    L.log(e.getMessage());
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                UtilityVolley.setVolleyErrorSnack(ActivityMain.this, errorCode, errorMessage, retryRequest, new RestartCallSimple(ActivityMain.this));
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(retryRequest);
    }

    /**
     * Closes an abandoned assessment on the server. Nothing is shown; a failure is tried again
     * with the next home data.
     */
    private void closeAssessment(long assessmentId) {
        // Set before the request is sent, so that assessment's option rows lock at once; the full
        // rebind applies it to rows already on screen.
        closedAssessmentId = assessmentId;
        adapter.notifyDataSetChanged();
        JSONObject body = new JSONObject();
        try {
            body.put(ApiKeys.Tags.KEY_PARENT_ID, assessmentId);
        } catch (JSONException e) {
            L.log(e.getMessage());
        }
        // Not kept in a field, so onDestroy does not cancel it. Success and failure are only
        // logged.
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyJsonObjectRequest(1, ApiKeys.Urls.URL_POST_ASSESSMENT_CLOSE, body.toString(),
                response -> L.log("assessment " + assessmentId + " closed"), (errorCode, errorMessage) -> L.log(errorMessage)));
    }

    private void sendTypedMessage() {
        // Trimmed, so whitespace-only text sends nothing and stays in the field.
        String text = messageText.getText().toString().trim();
        if (!text.isEmpty()) {
            messageText.setText("");
            // Closes the suggestion list, so it does not stay open after the field is cleared.
            messageText.dismissDropDown();
            sendMessage(text);
        }
    }

    /**
     * Stores the user's message as pending, shows it and posts it.
     */
    private void sendMessage(String text) {
        if (searching) {
            // Closing search first points the adapter back at chats before the new row is inserted
            // and notified.
            exitSearch();
        }
        // Starts with message id 0 and pending status. It gets the server's id on success, or a
        // negative local id on failure.
        ModelChatParent parent = new ModelChatParent(0, text, Constants.CHAT_TYPE_NORMAL_MALE, 1, HelperTime.getTimeStamp(), Constants.STATUS_PUT);
        parent.setParentId(currentAssessmentId());
        // The returned row id identifies this row for status updates and makes countStoredRows
        // include it.
        parent.setDatabaseId(database.insertIntoChildByUser(parent));
        // The database copy is escaped; the list shows the text as typed.
        parent.setMessage(text);
        chats.add(0, parent);
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
        // The page size is the stored-row count after this insert, so the reload covers every
        // loaded row plus the replies. For example, 31 stored rows and 2 replies read 33.
        postNewMessage(parent, text, 0, countStoredRows());
    }

    /**
     * Posts the user's message. On success the replies are stored and the rows from pageIndex,
     * pageSize rows plus the replies, are read back from the database.
     */
    void postNewMessage(final ModelChatParent parent, final String text, final int pageIndex, final int pageSize) {
        JSONObject body = new JSONObject();
        try {
            // The parent id is the newest row's assessment at sending time; the reply handler may
            // move it.
            body.put(ApiKeys.Tags.KEY_PARENT_ID, parent.getParentId());
            body.put(ApiKeys.Tags.KEY_MESSAGE, text);
        } catch (JSONException e) {
            L.log(e.getMessage());
        }
        // Shows sending again, which matters when a failed row is retried.
        setMessageStatus(parent, Constants.STATUS_PUT);
        messageRequest = new VolleyJsonObjectRequest(1, ApiKeys.Urls.URL_POST_CHAT_MESSAGE, body.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_USER_MESSAGE_ID))
                        parent.setMessageId(response.getLong(ApiKeys.Tags.KEY_USER_MESSAGE_ID));
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_USER_MESSAGE_TIME))
                        parent.setTimeStamp(HelperTime.getInstance().getLocaleTimeStamp(response.getString(ApiKeys.Tags.KEY_USER_MESSAGE_TIME)));
                    // Cleared so timeOf formats the server's time on the next bind.
                    parent.setTimeStampDisplay(null);
                    parent.setStatus(Constants.STATUS_SENT);
                    database.updateUserMessageStatus(parent, Constants.STATUS_SENT);

                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_ASSESSMENT))
                        ClassSharedPreference.getInstance().setAssessment(response.getInt(ApiKeys.Tags.KEY_ASSESSMENT));

                    // stored counts the replies written to the table and grows the reload window.
                    // command keeps the last app command in the list.
                    int stored = 0;
                    int command = 0;
                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_MESSAGE_LIST)) {
                        JSONArray messages = response.getJSONArray(ApiKeys.Tags.KEY_MESSAGE_LIST);
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            int serverType = message.getInt(ApiKeys.Tags.KEY_TYPE);
                            // Command entries are not shown. Their data must be an integer string:
                            // " 14 " trims to 14, which openModule maps to the vitals list.
                            if (serverType == ApiKeys.Tags.API_CHAT_TYPE_APP_COMMAND) {
                                command = Integer.parseInt(message.getString(ApiKeys.Tags.KEY_DATA).trim());
                                continue;
                            }
                            // An entry for which parseMessage returns null is neither stored nor
                            // counted.
                            ModelChatParent reply = ServiceGetChatConversation.parseMessage(message);
                            if (reply != null) {
                                database.insertIntoChildAtNewMessage(reply);
                                // The message belongs to the assessment its reply belongs to, not to
                                // one that ended before it was sent.
                                if (stored == 0 && reply.getParentId() != parent.getParentId()) {
                                    parent.setParentId(reply.getParentId());
                                    database.updateUserMessageParent(parent);
                                }
                                stored++;
                            }
                        }
                    }
                    // Re-reads a window grown by the stored replies, so every row loaded before
                    // sending stays loaded along with the replies. Prompt rows are put back by
                    // message id.
                    reloadChats(pageIndex, pageSize + stored);

                    if (hasNonNullKey(response, ApiKeys.Tags.KEY_ASK_FEEDBACK) && response.getBoolean(ApiKeys.Tags.KEY_ASK_FEEDBACK)) {
                        // The prompts take the assessment id from the reply when it is given,
                        // otherwise from the newest row, which after the reload is a reply.
                        long assessmentId = hasNonNullKey(response, ApiKeys.Tags.KEY_PARENT_ID) ? response.getLong(ApiKeys.Tags.KEY_PARENT_ID) : currentAssessmentId();
                        addPromptRows(assessmentId);
                    }
                    if (command != 0) {
                        // The module opens only after the list is refreshed and any prompts are
                        // added.
                        openModule(command);
                    }
                } catch (JSONException | NumberFormatException e) {
                    L.log(e.getMessage());
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // The row shows as not sent; tapping it in TextHolder sends the same text again.
                setMessageStatus(parent, Constants.STATUS_FAILED);
                // msgid is unique and the welcome rows hold 0 to 3, so an unsent row keeps a local
                // id of its own until the server gives one.
                if (parent.getMessageId() == 0) {
                    // For example, database id 57 gives message id -57; a later success replaces
                    // it with the server's id.
                    parent.setMessageId(-parent.getDatabaseId());
                }
                database.updateUserMessageStatus(parent, Constants.STATUS_FAILED);
                UtilityVolley.setVolleyErrorSnack(ActivityMain.this, errorCode, errorMessage, retryRequest, new RestartCallParams(ActivityMain.this, parent, text, pageIndex, pageSize));
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(messageRequest);
    }

    private void setMessageStatus(ModelChatParent parent, int status) {
        parent.setStatus(status);
        // indexOf relies on ModelChatParent's equals. At -1 only the object itself is updated.
        int position = chats.indexOf(parent);
        if (position != -1 && !searching) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Adds the feedback and save rows for a finished assessment. They live only in memory, and take
     * the message id of the newest row, so that the messages sent after them go above them.
     */
    private void addPromptRows(long assessmentId) {
        // For example, with a newest id of 120 both prompts get 120, so a later message with id
        // 121 sorts above them in reloadChats.
        long after = chats.isEmpty() ? 0 : chats.get(0).getMessageId();
        ModelChatParent rating = new ModelChatParent(Constants.CHAT_TYPE_FEEDBACK);
        rating.setParentId(assessmentId);
        rating.setMessageId(after);
        rating.setTimeStamp(HelperTime.getTimeStamp());
        ModelChatParent save = new ModelChatParent(Constants.CHAT_TYPE_SAVE);
        save.setParentId(assessmentId);
        save.setMessageId(after);
        save.setTimeStamp(HelperTime.getTimeStamp());
        // Rating is inserted first and save on top of it, so save ends up at index 0.
        chats.add(0, rating);
        chats.add(0, save);
        if (!searching) {
            adapter.notifyItemRangeInserted(0, 2);
            recyclerView.scrollToPosition(0);
        }
        updateComposer();
    }

    /**
     * Like (true) or dislike (false) of one assistant message. No progress dialog is shown.
     */
    void postMessageReview(final long messageId, final boolean review) {
        // Sent as 1 for like and 2 for dislike, the values bindOtherText reads back from the row.
        final int feedback = review ? 1 : 2;
        JSONObject body = new JSONObject();
        try {
            body.put(ApiKeys.Tags.KEY_REVIEW, feedback);
        } catch (JSONException e) {
            L.log(e.getMessage());
        }
        reviewRequest = new VolleyJsonObjectRequest(1, ApiKeys.Urls.URL_POST_CHAT_MESSAGE_REVIEW + messageId, body.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Every assistant row with that message id is updated, not only the first.
                for (int i = 0; i < chats.size(); i++) {
                    ModelChatParent chat = chats.get(i);
                    if (chat.getMessageId() == messageId && chat.getType() == Constants.CHAT_TYPE_NORMAL_FEMALE) {
                        chat.setFeedback(feedback);
                        database.updateFemaleFeedbackStatus(chat, feedback);
                        if (!searching) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }, new RetryErrorListener(this, messageId, review));
        VolleyNeeds.getInstance().setVolleyExtraCalls(reviewRequest);
    }

    // ------------------------------------ parsing ------------------------------------ //

    /**
     * Reads an image analysis reply: {status, data{title, message, attribute[]}, pdfLink} makes a
     * type 10 row, anything else a plain assistant text.
     */
    private void parseImageResponse(ModelChatParent messageParent, JSONObject reply) throws JSONException {
        // A missing or false status takes the plain-text branch below.
        if (hasNonNullKey(reply, "status") && reply.getBoolean("status")) {
            ModelImageUploadResponse uploadResponse = new ModelImageUploadResponse();
            // data must be present when status is true; otherwise the JSONException reaches the
            // caller's catch and no answer row is added.
            JSONObject data = reply.getJSONObject("data");
            if (hasNonNullKey(data, "title"))
                uploadResponse.setTitle(data.getString("title"));
            if (hasNonNullKey(data, "message"))
                messageParent.setMessage(data.getString("message"));
            ArrayList<ModelImageResponse> responses = new ArrayList<>();
            if (hasNonNullKey(data, "attribute")) {
                JSONArray attributes = data.getJSONArray("attribute");
                for (int i = 0; i < attributes.length(); i++) {
                    JSONObject attribute = attributes.getJSONObject(i);
                    ModelImageResponse imageResponse = new ModelImageResponse();
                    if (hasNonNullKey(attribute, "title"))
                        imageResponse.setTitle(attribute.getString("title"));
                    if (hasNonNullKey(attribute, "description"))
                        imageResponse.setDescription(attribute.getString("description"));
                    if (hasNonNullKey(attribute, "link"))
                        imageResponse.setUrl(attribute.getString("link"));
                    // Each attribute becomes an entry even when all its keys are missing;
                    // ImageResponseHolder prints the fields as they are.
                    responses.add(imageResponse);
                }
            }
            uploadResponse.setResponseArrayList(responses);
            if (hasNonNullKey(reply, "pdfLink"))
                messageParent.setUrl(reply.getString("pdfLink"));
            messageParent.setModelImageUploadResponse(uploadResponse);
            messageParent.setType(Constants.CHAT_TYPE_XRAY_RESPONSE);
        } else {
            messageParent.setMessage(hasNonNullKey(reply, "message") ? reply.getString("message") : "Service not Available");
            messageParent.setType(Constants.CHAT_TYPE_NORMAL_FEMALE);
        }
    }

    /**
     * Opens the screen an assistant command names. The codes are the module codes the explainer
     * cards use.
     */
    private void openModule(int module) {
        Intent intent = null;
        // Codes other than the six listed open nothing.
        if (module == 1) {
            intent = new Intent(this, ActivityProfilePublic.class);
        } else if (module == 11) {
            intent = new Intent(this, ActivityProfileEmergency.class);
        } else if (module == 31) {
            intent = new Intent(this, ActivityRecordParent.class);
        } else if (module == 13) {
            intent = new Intent(this, ActivityCreateVitals.class);
        } else if (module == 14) {
            intent = new Intent(this, ActivityVitals.class);
        } else if (module == 15) {
            intent = new Intent(this, ActivitySearchHospital.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    // ------------------------------------ image ------------------------------------ //

    private void openCamera() {
        startActivityForResult(new Intent(this, ActivityCustomCamera.class).putExtra("15", true), REQUEST_CAMERA);
    }

    private void addImageMessage(String path) {
        ModelImage modelImage = new ModelImage();
        modelImage.setFilePath(path);
        modelImage.setFileSize((int) new File(path).length());
        modelImage.setProgressStatus(1);
        // The row is stored with msgid, so it takes a local id that no server message or welcome
        // row uses.
        ModelChatParent parent = new ModelChatParent(-System.currentTimeMillis(), "", Constants.CHAT_TYPE_XRAY, 1, HelperTime.getTimeStamp(), Constants.STATUS_PUT);
        parent.setModelImage(modelImage);
        parent.setParentId(currentAssessmentId());
        // Stored before the upload starts, so a failure can later be retried or deleted by
        // database id.
        parent.setDatabaseId(database.insertImageIntoChildByUser(parent));
        chats.add(0, parent);
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
        uploadImage(parent);
    }

    private void uploadImage(ModelChatParent parent) {
        // Going back to 1 makes ImageHolder show the progress bar again on a retry.
        parent.getModelImage().setProgressStatus(1);
        // Results come back to onReceiveResult under REQUEST_IMAGE; updateImageRow matches them to
        // the list row by database id.
        startService(new Intent(Intent.ACTION_SYNC, null, this, ServiceUploadImage.class)
                .putExtra("13", parent)
                .putExtra("1", parent.getParentId())
                .putExtra("RECEIVER", new ResultReceiverFromService(new Handler(), this, REQUEST_IMAGE)));
    }

    private void showImageFailure(final ModelChatParent parent) {
        new CustomAlertDialog(this)
                .setAutoCancelable()
                .setMessage(R.string.string_home_upload_retry)
                .setPositiveButton(R.string.string_button_name_try_again, dialog -> {
                    dialog.dismiss();
                    // The notify is only queued, so the rebind runs after uploadImage has set the
                    // status back to 1.
                    int position = chats.indexOf(parent);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }
                    uploadImage(parent);
                })
                .setNegativeButton(R.string.string_button_name_delete, dialog -> {
                    dialog.dismiss();
                    // The table row is deleted even when the list no longer holds it.
                    database.deleteRowImage(parent.getDatabaseId());
                    int position = chats.indexOf(parent);
                    if (position != -1) {
                        chats.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                }).show();
    }

    private void updateImageRow(ModelChatParent uploaded) {
        // The result object is matched to the list row by database id, and its image and status
        // are copied onto that row.
        int position = findPosition(uploaded.getDatabaseId());
        if (position != -1) {
            ModelChatParent row = chats.get(position);
            row.setModelImage(uploaded.getModelImage());
            row.setStatus(uploaded.getStatus());
            if (!searching) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onReceiveResult(int requestCode, int resultCode, Bundle resultData) {
        if (requestCode == REQUEST_HISTORY) {
            // 1 means the history was stored; 2 leaves the list as it is.
            if (resultCode == 1) {
                reloadChats(0, PAGE_SIZE);
            }
        } else if (requestCode == REQUEST_IMAGE) {
            ModelChatParent uploaded = resultData.getParcelable("13");
            // Code 4 only marks the image sent. Code 1 also carries a reply under "15". Every
            // other code is handled as a failure.
            if (resultCode == 4) {
                if (uploaded != null) {
                    uploaded.setStatus(Constants.STATUS_SENT);
                    database.updateRowImage(uploaded);
                    updateImageRow(uploaded);
                }
            } else if (resultCode == 1) {
                String reply = resultData.getString("15");
                if (reply != null) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        // Uses the same type and sender value as the welcome rows;
                        // parseImageResponse may change the type.
                        ModelChatParent answer = new ModelChatParent(0, "", Constants.CHAT_TYPE_NORMAL_FEMALE, 2, HelperTime.getTimeStamp(), Constants.STATUS_SENT);
                        if (uploaded != null) {
                            answer.setParentId(uploaded.getParentId());
                            // The image row takes the server's id, as a sent text does, so it sorts in its place.
                            if (hasNonNullKey(json, ApiKeys.Tags.KEY_USER_MESSAGE_ID)) {
                                uploaded.setMessageId(json.getLong(ApiKeys.Tags.KEY_USER_MESSAGE_ID));
                                database.updateUserMessageStatus(uploaded, Constants.STATUS_SENT);
                            }
                        }
                        parseImageResponse(answer, json);
                        // The answer is stored under its server id, so it stays after the image.
                        if (hasNonNullKey(json, ApiKeys.Tags.KEY_ID)) {
                            answer.setMessageId(json.getLong(ApiKeys.Tags.KEY_ID));
                            answer.setDatabaseId(database.insertIntoChildAtNewMessage(answer));
                        }
                        // Added to memory either way. Without an id from the server its database
                        // id stays 0, so it is not in the table and a later reloadChats drops it.
                        chats.add(0, answer);
                        if (!searching) {
                            adapter.notifyItemInserted(0);
                            recyclerView.scrollToPosition(0);
                        }
                    } catch (JSONException e) {
                        L.log(e.getMessage());
                    }
                }
            } else {
                if (uploaded != null) {
                    uploaded.setStatus(Constants.STATUS_FAILED);
                    database.updateRowImage(uploaded);
                    updateImageRow(uploaded);
                }
                // The service's own message is shown in a dialog; without one a generic snack
                // appears.
                String message = resultData.getString("10");
                if (message != null) {
                    new CustomAlertDialog(this)
                            .setAutoCancelable()
                            .setMessage(message)
                            .setPositiveButton(R.string.string_home_ok, new DismissDialogListener(this))
                            .show();
                } else {
                    MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong);
                }
            }
        }
    }

    // ------------------------------------ voice ------------------------------------ //

    private void startVoiceInput() {
        // Created on first use and reused; bindListener sends its results to speechResultData.
        if (voiceRecognizer == null) {
            voiceRecognizer = new LibraryVoiceRecognizer(this);
            voiceRecognizer.bindListener(this);
        }
        if (voiceRecognizer.isAvailable()) {
            // Each tap tears the recognizer down and sets it up anew.
            voiceRecognizer.destroy();
            voiceRecognizer.setUp();
        } else {
            L.toast(this, R.string.string_home_voice_unavailable);
        }
    }

    @Override
    public void speechResultData(StringBuilder stringBuilder) {
        // Replaces the field's text instead of appending to it, then moves the cursor to the end.
        messageText.setText(stringBuilder.toString().trim());
        messageText.setSelection(messageText.getText().length());
    }

    // ------------------------------------ search ------------------------------------ //

    private void initSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.id_menu_search);
        // Must run after the menu is inflated. exitSearch uses searchMenuItem, and it is only
        // reached while searching, which needs the menu.
        searchView = (SearchView) searchMenuItem.getActionView();
        // The bar turns white while searching, so the field, its hint and the arrow that closes it
        // are dark, as in a saved assessment's search.
        TextView searchField = searchView.findViewById(R.id.search_src_text);
        searchField.setTextColor(getResources().getColor(R.color.colorTextBlack));
        searchField.setHintTextColor(getResources().getColor(R.color.colorTextHint));
        ((AppCompatImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.icon_vd_clear);
        Drawable closeArrow = getResources().getDrawable(R.drawable.icon_vd_arrow_back).mutate();
        closeArrow.setColorFilter(getResources().getColor(R.color.colorAppBarIcon), PorterDuff.Mode.SRC_ATOP);
        ((Toolbar) findViewById(R.id.id_app_bar)).setCollapseIcon(closeArrow);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Set as the item expands, before any query runs, so list updates from here on
                // skip the adapter.
                searching = true;
                findViewById(R.id.id_linear_menu_words).setVisibility(View.GONE);
                ActionBarAnimReveal.circleReveal(ActivityMain.this, R.id.id_app_bar, true, R.color.colorPrimary);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                findViewById(R.id.id_linear_menu_words).setVisibility(View.VISIBLE);
                ActionBarAnimReveal.circleReveal(ActivityMain.this, R.id.id_app_bar, false, R.color.colorPrimary);
                // Drops the results and shows chats again, including everything that changed while
                // searching.
                filteredChats.clear();
                adapter.updateItems(chats);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterChats(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterChats(query);
                return true;
            }

            void filterChats(String query) {
                // The rows come from the database on every change; an empty query shows the chat.
                filteredChats.clear();
                // Whitespace-only text counts as empty; "  fever " searches for "fever".
                if (query != null && !query.trim().isEmpty()) {
                    // The results are read into filteredChats, which the adapter then holds.
                    database.selectAllRowsSearch(filteredChats, query.trim());
                    adapter.updateItems(filteredChats);
                } else {
                    adapter.updateItems(chats);
                }
            }
        });
    }

    private void exitSearch() {
        // Collapsing the item runs the collapse listener, which shows the chat again.
        searchMenuItem.collapseActionView();
    }

    private void updateBadge() {
        // badgeLayer is null until the menu is created, so a reply that arrives earlier only
        // stores modelHome.
        if (badgeLayer != null) {
            // Shows 0 before any home data has arrived.
            setBadgeCount(String.valueOf(modelHome != null ? modelHome.getNotificationCount() : 0));
        }
    }

    private void setBadgeCount(String count) {
        Drawable reuse = badgeLayer.findDrawableByLayerId(R.id.ic_badge_noti);
        BadgeDrawable badge;
        // Reuses the badge already in the layer and creates one only the first time.
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }
        badge.setCount(count);
        // Mutated so the new badge does not reach other users of the same icon drawable.
        badgeLayer.mutate();
        badgeLayer.setDrawableByLayerId(R.id.ic_badge_noti, badge);
    }

    /**
     * Lists the assessments saved on this phone; one opens its conversation.
     */
    private void showSavedAssessments() {
        // Cleared first, so an empty table leaves no old entries behind.
        savedAssessments.clear();
        if (database.isEmptyAssessment()) {
            MySnackBar.showSnackBarForMessage(this, R.string.string_home_saved_empty);
            return;
        }
        database.selectDataFromAssessment(savedAssessments);
        String[] names = new String[savedAssessments.size()];
        for (int i = 0; i < names.length; i++) {
            ModelAssessment assessment = savedAssessments.get(i);
            // Uses the title when the name is null or the text "null".
            names[i] = HelperRemoveDust.implementThings(assessment.getName() != null && !assessment.getName().equals("null") ? assessment.getName() : assessment.getTitle());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_home_menu_saved)
                .setItems(names, (dialog, which) -> startActivityForResult(new Intent(ActivityMain.this, ActivityAssessmentChat.class)
                        .putExtra("13", savedAssessments.get(which))
                        .putExtra("30", which), REQUEST_ASSESSMENT_CHAT))
                .show();
    }

    // ------------------------------------ life cycle ------------------------------------ //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_main);
        utility = new UtilityClass(this);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityMain.class.getSimpleName());
        database = new DBMonster(this);
        setupToolbarAndDrawer();
        setupRecyclerView();
        setupComposer();
        bindSettingListener();
        // Registered before the first load, so a push that arrives during set-up is still added.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("BR_FCM_C"));

        // A new or emptied table gets the welcome rows before the first read.
        if (database.isEmpty()) {
            seedWelcomeRows();
        }
        // The first page shows straight away; a history restore started below reloads it through
        // onReceiveResult when it reports code 1.
        reloadChats(0, PAGE_SIZE);
        // Straight from login or registration, or before the history was ever restored, the
        // server's copy of the chat is fetched and the list read again when it is stored.
        if (savedInstanceState == null && (getIntent().getBooleanExtra("14", false) || !ClassSharedPreference.getInstance().getDataBackupDone())) {
            new ServiceGetChatConversation().start(this, new ResultReceiverFromService(new Handler(), this, REQUEST_HISTORY));
        }
        // Runs on every create and again from onRestart.
        fetchUserCommonData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatCleared) {
            chatCleared = false;
            // Settings deletes the rows after its callback, so the table is checked again here.
            if (database.isEmpty()) {
                seedWelcomeRows();
            }
            reloadChats(0, PAGE_SIZE);
        }
        // Voice input follows the switch in Settings.
        findViewById(R.id.id_image_voice).setVisibility(ClassSharedPreference.getInstance().isSpeechEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_text_voice).setVisibility(findViewById(R.id.id_image_voice).getVisibility());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The bell count and drawer flags may have changed on the screens opened from here.
        fetchUserCommonData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        if (voiceRecognizer != null) {
            voiceRecognizer.destroy();
        }
        VolleyCancel.closeDefaultObject(retryRequest);
        VolleyCancel.closeDefaultObject(messageRequest);
        VolleyCancel.closeDefaultObject(reviewRequest);
        VolleyCancel.closeDefaultObject(itemRequest);
        // Set only once a report has been opened from an image answer.
        if (reportDownload != null) {
            stopService(reportDownload);
        }
        utility.closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then search, and only after that leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (searching) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The bell icon has to be a LayerDrawable with the badge layer, which setBadgeCount
        // replaces.
        badgeLayer = (LayerDrawable) menu.findItem(R.id.id_menu_notification).getIcon();
        initSearchView(menu);
        // Applies a count that was fetched before the menu existed.
        updateBadge();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.id_menu_notification) {
            startActivity(new Intent(this, ActivityNotification.class));
            return true;
        } else if (id == R.id.id_menu_assessments) {
            startActivity(new Intent(this, ActivityAssessments.class));
            return true;
        } else if (id == R.id.id_menu_saved_assessments) {
            showSavedAssessments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_image_submit) {
            // Only the send button checks the connection; the IME send action and suggestion picks
            // call sendTypedMessage directly.
            if (CheckConnection.checkConnection(this)) {
                sendTypedMessage();
            } else {
                L.toastCon(this);
            }
        } else if (id == R.id.id_image_camera) {
            openCamera();
        } else if (id == R.id.id_image_voice) {
            // Voice starts here when permission is already held, otherwise from
            // onRequestPermissionsResult after a grant.
            if (UtilityCheckPermission.checkPermission(this, UtilityCheckPermission.MY_PERMISSIONS_REQUEST_FOR_RECORD)) {
                startVoiceInput();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera screen returns the file path under "15"; without a path nothing is added.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getStringExtra("15") != null) {
            addImageMessage(data.getStringExtra("15"));
        } else if (requestCode == REQUEST_ASSESSMENT_CHAT && resultCode == RESULT_OK && data != null) {
            // The assessment was deleted there; its entry leaves the saved list.
            int position = data.getIntExtra("30", -1);
            // The index is bounds-checked before removal.
            if (position >= 0 && position < savedAssessments.size()) {
                savedAssessments.remove(position);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UtilityCheckPermission.MY_PERMISSIONS_REQUEST_FOR_RECORD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVoiceInput();
        }
    }

    // ------------------------------------ adapter ------------------------------------ //

    private static String timeOf(ModelChatParent chat) {
        // Formats once and caches the result on the row; setting the display value to null forces
        // a new format, as postNewMessage does after the server time arrives.
        if (chat.getTimeStampDisplay() == null && chat.getTimeStamp() != null) {
            chat.setTimeStampDisplay(HelperTime.getInstance().getDateForChat(chat.getTimeStamp()));
        }
        return chat.getTimeStampDisplay();
    }

    private static String joinLines(ArrayList<String> lines) {
        // Null gives an empty string; ["Fever", "Cough"] gives "Fever<br>Cough".
        return lines == null ? "" : TextUtils.join("<br>", lines);
    }

    /**
     * Binds a user's text row. The binders here serve the rows of this list and those of a saved
     * assessment (ActivityAssessmentChat), which uses the same layouts.
     */
    public static void bindText(TextView messageText, TextView timeText, ModelChatParent chat) {
        messageText.setText(fromHtml(chat.getMessage()), TextView.BufferType.SPANNABLE);
        // Status takes priority over time: pending shows sending, failed shows not sent, and
        // anything else shows the time.
        if (chat.getStatus() == Constants.STATUS_PUT) {
            timeText.setText(R.string.string_home_sending);
        } else if (chat.getStatus() == Constants.STATUS_FAILED) {
            timeText.setText(R.string.string_home_not_sent);
        } else {
            timeText.setText(timeOf(chat));
        }
    }

    public static void bindOtherText(TextView messageText, TextView timeText, ModelChatParent chat) {
        Context context = messageText.getContext();
        String text = chat.getMessage();
        // An expiry row ignores its stored text and shows a fixed string.
        if (chat.getType() == Constants.CHAT_TYPE_ASSESSMENT_EXPIRY) {
            text = context.getString(R.string.string_home_assessment_expired);
        } else if (chat.getType() == Constants.CHAT_TYPE_MESSAGE_SPECIALIST && chat.getModelSpecialistList() != null) {
            // Specialists are added in bold on new lines; "See:" with [A, B] gives
            // "See:<br><b>A<br>B</b>".
            text = text + "<br><b>" + joinLines(chat.getModelSpecialistList()) + "</b>";
        }
        messageText.setText(fromHtml(text), TextView.BufferType.SPANNABLE);
        // 1 and 2 are the like and dislike values set by postMessageReview; any other value shows
        // only the time.
        if (chat.getFeedback() == 1) {
            timeText.setText(context.getString(R.string.string_home_review_liked, timeOf(chat)));
        } else if (chat.getFeedback() == 2) {
            timeText.setText(context.getString(R.string.string_home_review_disliked, timeOf(chat)));
        } else {
            timeText.setText(timeOf(chat));
        }
    }

    public static void bindReport(TextView timeText, TextView suggestionsText, TextView medicationText, View suggestionLayout, View medicationLayout, View medicationLine, ModelChatParent chat) {
        Context context = timeText.getContext();
        timeText.setText(timeOf(chat));
        ArrayList<String> diseases = new ArrayList<>();
        if (chat.getModelDiseaseArrayList() != null) {
            for (ModelAbout disease : chat.getModelDiseaseArrayList()) {
                diseases.add(disease.getTitle());
            }
        }
        // Each section hides when it is empty, so a report with no conditions shows only the
        // specialists part.
        if (diseases.isEmpty()) {
            suggestionLayout.setVisibility(View.GONE);
        } else {
            suggestionLayout.setVisibility(View.VISIBLE);
            suggestionsText.setText(fromHtml("<b>" + context.getString(R.string.string_home_report_conditions) + "</b><br>" + joinLines(diseases)));
        }
        // The medication layout and its divider line show the specialist list.
        if (chat.getModelSpecialistList() == null || chat.getModelSpecialistList().isEmpty()) {
            medicationLayout.setVisibility(View.GONE);
            medicationLine.setVisibility(View.GONE);
        } else {
            medicationLayout.setVisibility(View.VISIBLE);
            medicationLine.setVisibility(View.VISIBLE);
            medicationText.setText(fromHtml("<b>" + context.getString(R.string.string_home_report_specialists) + "</b><br>" + joinLines(chat.getModelSpecialistList())));
        }
    }

    /**
     * Binds a question row and fills options with its answers; the caller's chip adapter shows them.
     */
    public static void bindOptional(TextView messageText, TextView timeText, ModelChatParent chat, ArrayList<ModelChatOptional> options) {
        messageText.setText(fromHtml(chat.getMessage()), TextView.BufferType.SPANNABLE);
        timeText.setText(timeOf(chat));
        // The caller's list is cleared first, because a recycled holder still holds the previous
        // row's options.
        options.clear();
        if (chat.getOptions() != null && !chat.getOptions().equals("null")) {
            // Split on commas, trimmed, with blanks dropped: "Yes, No,," gives Yes and No. The
            // text "null" counts as no options.
            for (String option : chat.getOptions().split(",")) {
                if (!option.trim().isEmpty()) {
                    options.add(new ModelChatOptional(option.trim(), chat.getParentId()));
                }
            }
        }
    }

    /**
     * Binds an advice card (its JSON parsed into the chat's ModelAdvise) and its see-more text.
     */
    public static void bindAdvise(TextView titleText, TextView messageText, TextView descText, TextView timeText, ModelChatParent chat) {
        ModelAdvise advise = chat.getModelAdvise();
        timeText.setText(timeOf(chat));
        // Without advice data only the time is set.
        if (advise == null) {
            return;
        }
        // Link taps inside the description need LinkMovementMethod.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setText(fromHtml(advise.getTitle()), TextView.BufferType.SPANNABLE);
        messageText.setText(fromHtml(advise.getSpecialistMessage()), TextView.BufferType.SPANNABLE);
        if (advise.getSeeMoreSpanText() == null) {
            // Built once and cached on the advice object; the second check finds out whether
            // building produced any text.
            GetFormatMessage.get().bindSpanTextMoreThings(advise.getLastMessage(), advise, descText);
        }
        if (advise.getSeeMoreSpanText() == null) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            // Shows the full text once the row has been explored, otherwise the shortened see-more
            // text.
            descText.setText(advise.isLastMessageExplored() ? advise.getSpanText() : advise.getSeeMoreSpanText(), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The chat list. The view type is the chat type (Constants.CHAT_TYPE_*).
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Outer reference used as the Context inside the nested holders.
         */
        final ActivityMain activity = ActivityMain.this;
        /**
         * Either chats or filteredChats; removePrompt compares references to see which one is
         * shown.
         */
        private ArrayList<ModelChatParent> items;

        RecyclerAdapter(ArrayList<ModelChatParent> items) {
            this.items = items;
        }

        void updateItems(ArrayList<ModelChatParent> items) {
            // Swaps the list and rebinds every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The chat type selects the layout; any type not listed in onCreateViewHolder falls to
            // the assistant-text holder.
            return items.get(position).getType();
        }

        private View inflate(ViewGroup parent, int layout) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case Constants.CHAT_TYPE_SAVE:
                    return new SaveHolder(inflate(parent, R.layout.main_activity_main_conversation_save));
                case Constants.CHAT_TYPE_FEEDBACK:
                    return new RatingHolder(inflate(parent, R.layout.main_activity_main_conversation_rating));
                case Constants.CHAT_TYPE_ASSESSMENT_REPORT:
                    return new ReportHolder(inflate(parent, R.layout.main_activity_main_conversation_report));
                case Constants.CHAT_TYPE_NORMAL_MALE:
                    return new TextHolder(inflate(parent, R.layout.main_activity_main_conversation_view_text));
                case Constants.CHAT_TYPE_URL:
                    return new UrlHolder(inflate(parent, R.layout.main_activity_main_conversation_url));
                case Constants.CHAT_TYPE_XRAY:
                    return new ImageHolder(inflate(parent, R.layout.main_activity_main_conversation_image));
                case Constants.CHAT_TYPE_XRAY_RESPONSE:
                    return new ImageResponseHolder(inflate(parent, R.layout.main_activity_main_conversation_image_response));
                case Constants.CHAT_TYPE_OPTIONAL_SINGLE:
                case Constants.CHAT_TYPE_OPTIONAL_MULTIPLE:
                case Constants.CHAT_TYPE_OPTIONAL_NONE_SINGLE:
                case Constants.CHAT_TYPE_OPTIONAL_NONE_MULTIPLE:
                    return new OptionalHolder(inflate(parent, R.layout.main_activity_main_conversation_optional));
                case Constants.CHAT_TYPE_GMAS:
                    return new AdviseHolder(inflate(parent, R.layout.main_activity_main_conversation_advise));
                default:
                    return new OtherTextHolder(inflate(parent, R.layout.main_activity_main_conversation_view_text_other));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ModelChatParent chat = items.get(position);
            // Dispatch follows the holder class created for the view type; OptionalHolder also
            // gets the position, to tell whether it is the newest row.
            if (holder instanceof TextHolder) {
                ((TextHolder) holder).bind(chat);
            } else if (holder instanceof OtherTextHolder) {
                ((OtherTextHolder) holder).bind(chat);
            } else if (holder instanceof ReportHolder) {
                ((ReportHolder) holder).bind(chat);
            } else if (holder instanceof OptionalHolder) {
                ((OptionalHolder) holder).bind(chat, position);
            } else if (holder instanceof UrlHolder) {
                ((UrlHolder) holder).bind(chat);
            } else if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).bind(chat);
            } else if (holder instanceof ImageResponseHolder) {
                ((ImageResponseHolder) holder).bind(chat);
            } else if (holder instanceof AdviseHolder) {
                ((AdviseHolder) holder).bind(chat);
            } else if (holder instanceof SaveHolder) {
                ((SaveHolder) holder).bind(chat);
            } else if (holder instanceof RatingHolder) {
                ((RatingHolder) holder).bind(chat);
            }
        }

        /**
         * What is typed in a prompt goes into its own row as it is typed, so whichever holder shows
         * the row after a reload shows it, and sends it.
         */
        abstract class KeepTyped implements TextWatcher {
            /**
             * Leaves only afterTextChanged for subclasses to supply.
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        }

        class TextHolder extends RecyclerView.ViewHolder {
            private final CustomTextView messageText, timeText;

            TextHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.id_text_message);
                timeText = itemView.findViewById(R.id.id_text_time);
                // A message that failed to send is posted again on tap.
                itemView.setOnClickListener(v -> {
                    // The position is read at tap time, so rows inserted above since binding do
                    // not shift which row is resent.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && items.get(position).getStatus() == Constants.STATUS_FAILED) {
                        ModelChatParent chat = items.get(position);
                        // Resends the row's own text; its message id stays negative until the
                        // server answers.
                        postNewMessage(chat, chat.getMessage(), 0, countStoredRows());
                    }
                });
            }

            void bind(ModelChatParent chat) {
                bindText(messageText, timeText, chat);
            }
        }

        class OtherTextHolder extends RecyclerView.ViewHolder {
            private final CustomTextView messageText, timeText;

            OtherTextHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.id_text_message);
                timeText = itemView.findViewById(R.id.id_text_time);
                // A long press on one of the assistant's stored answers asks whether it helped.
                // The welcome rows use message ids 0 to 3 and are not rated.
                itemView.setOnLongClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    final ModelChatParent chat = items.get(position);
                    if (chat.getType() != Constants.CHAT_TYPE_NORMAL_FEMALE || chat.getMessageId() <= 3) {
                        return false;
                    }
                    new CustomAlertDialog(activity)
                            .setAutoCancelable()
                            .setMessage(R.string.string_home_review_question)
                            .setPositiveButton(R.string.string_button_name_yes, dialog -> {
                                dialog.dismiss();
                                // The dialog is dismissed before sending; a successful reply
                                // rebinds the row with the review mark.
                                postMessageReview(chat.getMessageId(), true);
                            })
                            .setNegativeButton(R.string.string_button_name_no, dialog -> {
                                dialog.dismiss();
                                postMessageReview(chat.getMessageId(), false);
                            }).show();
                    return true;
                });
            }

            void bind(ModelChatParent chat) {
                bindOtherText(messageText, timeText, chat);
            }
        }

        class ReportHolder extends RecyclerView.ViewHolder {
            private final CustomTextView timeText, suggestionsText, medicationText, extraText;
            private final LinearLayout suggestionLayout, medicationLayout;
            private final View medicationLine;

            ReportHolder(View itemView) {
                super(itemView);
                timeText = itemView.findViewById(R.id.id_text_time);
                suggestionsText = itemView.findViewById(R.id.id_text_suggestions);
                medicationText = itemView.findViewById(R.id.id_text_medications);
                extraText = itemView.findViewById(R.id.id_text_extra);
                suggestionLayout = itemView.findViewById(R.id.id_linear_suggestions);
                medicationLayout = itemView.findViewById(R.id.id_linear_medications);
                medicationLine = itemView.findViewById(R.id.id_view_medications);
                // The label is the same on every row, so it is set once when the holder is
                // created.
                extraText.setText(R.string.string_home_report_open);
                // The report PDF is kept with the assessment history.
                itemView.setOnClickListener(v -> startActivity(new Intent(activity, ActivityAssessments.class)));
                // A possible condition opens its explainer card, whose button leads to the page about it.
                suggestionLayout.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // The conditions are read at tap time from the list the adapter currently
                    // holds.
                    final ArrayList<ModelAbout> diseases = position == RecyclerView.NO_POSITION ? null : items.get(position).getModelDiseaseArrayList();
                    if (diseases == null || diseases.isEmpty()) {
                        return;
                    }
                    String[] names = new String[diseases.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = diseases.get(i).getTitle();
                    }
                    new AlertDialog.Builder(activity).setTitle(R.string.string_home_report_conditions)
                            .setItems(names, (dialog, which) -> startActivity(new Intent(activity, ActivityExploreAbout.class).putExtra("13", diseases.get(which))))
                            .show();
                });
            }

            void bind(ModelChatParent chat) {
                bindReport(timeText, suggestionsText, medicationText, suggestionLayout, medicationLayout, medicationLine, chat);
            }
        }

        class OptionalHolder extends RecyclerView.ViewHolder {
            private final CustomTextView messageText, timeText;
            private final OptionAdapter optionAdapter = new OptionAdapter();

            OptionalHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.id_text_message);
                timeText = itemView.findViewById(R.id.id_text_time);
                RecyclerView optionList = itemView.findViewById(R.id.id_recycler_view);
                // Two chips per line.
                optionList.setLayoutManager(new GridLayoutManager(activity, 2));
                optionList.setAdapter(optionAdapter);
            }

            void bind(ModelChatParent chat, int position) {
                bindOptional(messageText, timeText, chat, optionAdapter.options);
                // Both multiple types, with or without a none choice, toggle chips instead of
                // sending at once.
                boolean multiple = chat.getType() == Constants.CHAT_TYPE_OPTIONAL_MULTIPLE || chat.getType() == Constants.CHAT_TYPE_OPTIONAL_NONE_MULTIPLE;
                // Only the newest question in the chat takes an answer, and only while its assessment is open.
                optionAdapter.setOptions(multiple, !searching && position == 0 && chat.getParentId() != closedAssessmentId);
            }
        }

        /**
         * The answer chips of one option row. A single choice is sent on tap; the choices of a
         * multiple question are toggled and collected in the composer, which sends them. "None"
         * clears the other choices.
         */
        class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
            /**
             * Refilled by bindOptional on every bind, so selection marks live on these objects
             * only until the next bind.
             */
            private final ArrayList<ModelChatOptional> options = new ArrayList<>();
            private boolean multiple, open;

            /**
             * open is false for older rows, during search and for a closed assessment; the chips
             * are then dimmed and taps are ignored.
             */
            void setOptions(boolean multiple, boolean open) {
                this.multiple = multiple;
                this.open = open;
                notifyDataSetChanged();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(inflate(parent, R.layout.main_activity_main_conversation_view_optional_data));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ModelChatOptional option = options.get(position);
                holder.textMessage.setText(fromHtml(option.getMessage()), TextView.BufferType.SPANNABLE);
                // Selected chips get the primary colour, all others white.
                holder.textMessage.setBackgroundColor(ContextCompat.getColor(activity, option.getSelectable() == 1 ? R.color.colorPrimary : R.color.colorWhite));
                holder.itemView.setEnabled(open);
                // Closed rows are drawn at 60 percent opacity.
                holder.itemView.setAlpha(open ? 1f : 0.6f);
            }

            @Override
            public int getItemCount() {
                return options.size();
            }

            class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                final TextView textMessage;

                ViewHolder(View v) {
                    super(v);
                    textMessage = v.findViewById(R.id.id_text_message);
                    // The text is not clickable, so taps reach the row's own listener.
                    textMessage.setClickable(false);
                    v.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (!open || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ModelChatOptional option = options.get(position);
                    if (!multiple) {
                        // A single choice is sent at once through sendMessage, the same path as
                        // typed text.
                        sendMessage(option.getMessage());
                        return;
                    }
                    boolean none = option.getMessage().equalsIgnoreCase("None");
                    // Toggles the tapped chip. If it became selected, "None" clears every other
                    // chip and any other chip clears "None": with A and B selected, tapping None
                    // leaves only None, and tapping A then leaves only A.
                    option.setSelectable(option.getSelectable() == 1 ? 0 : 1);
                    for (ModelChatOptional other : options) {
                        if (other != option && option.getSelectable() == 1 && (none || other.getMessage().equalsIgnoreCase("None"))) {
                            other.setSelectable(0);
                        }
                    }
                    ArrayList<String> selected = new ArrayList<>();
                    for (ModelChatOptional other : options) {
                        if (other.getSelectable() == 1) {
                            selected.add(other.getMessage());
                        }
                    }
                    // The composer shows the joined choices, such as "A, B"; the user sends them
                    // from there.
                    messageText.setText(TextUtils.join(", ", selected));
                    messageText.setSelection(messageText.getText().length());
                    // Rebinds every chip, since one tap can change several.
                    notifyDataSetChanged();
                }
            }
        }

        class UrlHolder extends RecyclerView.ViewHolder {
            private final CustomTextView titleText, messageText, urlText, timeText;

            UrlHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.id_text_title);
                messageText = itemView.findViewById(R.id.id_text_message);
                urlText = itemView.findViewById(R.id.id_text_url);
                timeText = itemView.findViewById(R.id.id_text_time);
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && items.get(position).getModelUrl() != null) {
                        startActivity(new Intent(activity, ActivityBrowser.class).putExtra("url", items.get(position).getModelUrl().getUrl().trim()));
                    }
                });
            }

            void bind(ModelChatParent chat) {
                ModelUrl url = chat.getModelUrl();
                // The link's own title is preferred over the general title; a missing title or the
                // text "null" hides the view.
                String title = url == null ? null : (url.getTitleUrl() != null ? url.getTitleUrl() : url.getTitle());
                titleText.setVisibility(title == null || title.equals("null") ? View.GONE : View.VISIBLE);
                titleText.setText(fromHtml(title));
                messageText.setText(fromHtml(chat.getMessage()), TextView.BufferType.SPANNABLE);
                urlText.setText(url == null ? "" : url.getUrl());
                timeText.setText(timeOf(chat));
            }
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            private final AppCompatImageView imageView;
            private final ProgressBar progressBar;
            private final CustomTextView timeText;

            ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.id_image);
                progressBar = itemView.findViewById(R.id.id_progress_bar);
                timeText = itemView.findViewById(R.id.id_text_time);
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ModelChatParent chat = items.get(position);
                    ModelImage image = chat.getModelImage();
                    if (image == null) {
                        return;
                    }
                    // Status 3 offers retry or delete; otherwise the viewer opens once the row has
                    // a server image name.
                    if (image.getProgressStatus() == 3) {
                        showImageFailure(chat);
                    } else if (image.getImage() != null && !image.getImage().equals("null")) {
                        ActivityChatViewImage.launchActivity(activity, image, imageView);
                    }
                });
            }

            void bind(ModelChatParent chat) {
                ModelImage image = chat.getModelImage();
                // A row with no image data is treated as status 2 and shows its time.
                int progress = image == null ? 2 : image.getProgressStatus();
                progressBar.setVisibility(progress == 1 ? View.VISIBLE : View.GONE);
                if (progress == 1) {
                    timeText.setText(R.string.string_home_uploading);
                } else if (progress == 3) {
                    timeText.setText(R.string.string_home_upload_failed);
                } else {
                    timeText.setText(timeOf(chat));
                }
                // The server thumbnail is preferred; the local file shows while only the path is
                // known, for example during upload.
                if (image != null && image.getImage() != null && !image.getImage().equals("null")) {
                    Glide.with(activity).load(ApiKeys.Urls.URL_CHAT_IMAGE_THUMB + image.getImage()).placeholder(R.drawable.placeholder_image_light).into(imageView);
                } else if (image != null && image.getFilePath() != null) {
                    Glide.with(activity).load(new File(image.getFilePath())).placeholder(R.drawable.placeholder_image_light).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_image_light);
                }
            }
        }

        class ImageResponseHolder extends RecyclerView.ViewHolder {
            private final CustomTextView titleText, messageText, descText, timeText;

            ImageResponseHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.id_text_title);
                messageText = itemView.findViewById(R.id.id_text_message);
                descText = itemView.findViewById(R.id.id_text_desc);
                timeText = itemView.findViewById(R.id.id_text_time);
                // The report (pdfLink) opens as a saved assessment's report does.
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && items.get(position).getUrl() != null) {
                        // The returned intent replaces reportDownload, so onDestroy stops the
                        // latest download.
                        reportDownload = ActivityAssessments.openReport(activity, utility, reportDownload, items.get(position).getUrl().trim());
                    }
                });
            }

            void bind(ModelChatParent chat) {
                ModelImageUploadResponse response = chat.getModelImageUploadResponse();
                String title = response == null ? null : response.getTitle();
                titleText.setVisibility(title == null || title.equals("null") ? View.GONE : View.VISIBLE);
                titleText.setText(fromHtml(title));
                messageText.setText(fromHtml(chat.getMessage()), TextView.BufferType.SPANNABLE);
                StringBuilder details = new StringBuilder();
                if (response != null && response.getResponseArrayList() != null) {
                    for (ModelImageResponse item : response.getResponseArrayList()) {
                        // Entries are separated by a blank line, each a bold title followed by its
                        // description.
                        if (details.length() > 0) {
                            details.append("<br><br>");
                        }
                        details.append("<b>").append(item.getTitle()).append("</b><br>").append(item.getDescription());
                    }
                }
                // Hidden when there are no entries.
                descText.setVisibility(details.length() == 0 ? View.GONE : View.VISIBLE);
                descText.setText(fromHtml(details.toString()), TextView.BufferType.SPANNABLE);
                timeText.setText(timeOf(chat));
            }
        }

        class AdviseHolder extends RecyclerView.ViewHolder {
            private final CustomTextView titleText, messageText, descText, timeText;

            AdviseHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.id_text_title);
                messageText = itemView.findViewById(R.id.id_text_message);
                descText = itemView.findViewById(R.id.id_text_desc);
                timeText = itemView.findViewById(R.id.id_text_time);
                itemView.findViewById(R.id.id_button_explore).setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && items.get(position).getModelAdvise() != null) {
                        startActivity(new Intent(activity, ActivityExploreAdvise.class).putExtra("13", items.get(position).getModelAdvise()));
                    }
                });
            }

            void bind(ModelChatParent chat) {
                bindAdvise(titleText, messageText, descText, timeText, chat);
            }
        }

        /**
         * The row that names a finished assessment and keeps it on this phone.
         */
        class SaveHolder extends RecyclerView.ViewHolder {
            final RecyclerAdapter adapter = RecyclerAdapter.this;
            private final EditText nameText;
            /**
             * The row last bound; typed text is written into it, so a rebind restores what was
             * typed.
             */
            private ModelChatParent row;

            SaveHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.id_edit_name);
                nameText.addTextChangedListener(new KeepTyped() {
                    @Override
                    public void afterTextChanged(Editable typed) {
                        // Null until the first bind.
                        if (row != null) {
                            row.setMessage(typed.toString());
                        }
                    }
                });
                itemView.findViewById(R.id.id_button_submit).setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The parent id is cast to int for the request and for the local copy.
                        submitAssessment((int) items.get(position).getParentId(), nameText.getText().toString().trim());
                    }
                });
            }

            void bind(ModelChatParent chat) {
                row = chat;
                // setText fires the watcher, which writes the same text back into the row.
                nameText.setText(chat.getMessage());
            }

            /**
             * Posts the name; on success the assessment is stored locally and the row removed.
             */
            void submitAssessment(final int assessmentId, final String assessmentText) {
                utility.showProgressDialog();
                JSONObject body = new JSONObject();
                try {
                    body.put(ApiKeys.Tags.KEY_PARENT_ID, assessmentId);
                    body.put(ApiKeys.Tags.KEY_NAME, assessmentText);
                } catch (JSONException e) {
                    L.log(e.getMessage());
                }
                itemRequest = new VolleyJsonObjectRequest(1, ApiKeys.Urls.URL_POST_SAVE_CHAT, body.toString(), new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressDialog();
                        // The server's name, when given, becomes the title. The typed text is kept
                        // as the name, or the title is used when nothing was typed.
                        String title = assessmentText;
                        try {
                            if (hasNonNullKey(response, "nameByAI"))
                                title = response.getString("nameByAI");
                        } catch (JSONException e) {
                            L.log(e.getMessage());
                        }
                        // The conversation starts at the oldest loaded row of this assessment.
                        String startTime = HelperTime.getTimeStamp();
                        // Walks from newest to oldest, so the last match is the oldest loaded
                        // stored row of that assessment.
                        for (ModelChatParent chat : chats) {
                            if (chat.getParentId() == assessmentId && chat.getDatabaseId() != 0 && chat.getTimeStamp() != null) {
                                startTime = chat.getTimeStamp();
                            }
                        }
                        database.insertIntoAssessment(new ModelAssessment(assessmentId, startTime, HelperTime.getTimeStamp(), title, assessmentText.isEmpty() ? title : assessmentText));
                        ClassSharedPreference.getInstance().setLastAssessmentTimeStamp(HelperTime.getTimeStamp());
                        // Removes only the save row; the rating row stays until it is sent.
                        removePrompt(assessmentId, Constants.CHAT_TYPE_SAVE);
                        MySnackBar.showSnackBarForMessage(activity, R.string.string_home_saved);
                    }
                }, new RecyclerRetryErrorListener(this, assessmentId, assessmentText));
                VolleyNeeds.getInstance().setVolleyExtraCalls(itemRequest);
            }
        }

        /**
         * The row that rates a finished assessment with one to five stars and a note.
         */
        class RatingHolder extends RecyclerView.ViewHolder {
            private final EditText noteText;
            private final HelperRatingLarge stars;
            /**
             * One to five, starting at one.
             */
            private int rating = 1;
            private ModelChatParent row;

            RatingHolder(View itemView) {
                super(itemView);
                noteText = itemView.findViewById(R.id.id_edit_note);
                noteText.addTextChangedListener(new KeepTyped() {
                    @Override
                    public void afterTextChanged(Editable typed) {
                        if (row != null) {
                            row.setMessage(typed.toString());
                        }
                    }
                });
                // Star taps update both the holder and the row, so a rebind keeps the choice.
                stars = new HelperRatingLarge(activity, itemView, counter -> {
                    rating = counter;
                    if (row != null) {
                        row.setFeedback(counter);
                    }
                });
                itemView.findViewById(R.id.id_button_submit).setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        sendReview(position, rating, noteText.getText().toString().trim());
                    }
                });
            }

            /**
             * A new row starts at one star, as the helper does.
             */
            void bind(ModelChatParent chat) {
                row = chat;
                // A new row's feedback of 0 shows as one star.
                rating = Math.max(1, chat.getFeedback());
                stars.setStarRatings(rating);
                noteText.setText(chat.getMessage());
            }

            /**
             * Sends the stars (subPosition) and note for the assessment of the row at position.
             */
            void sendReview(final int position, final int subPosition, final String note) {
                // The assessment id is read at sending time from the row at that position.
                final long assessmentId = items.get(position).getParentId();
                utility.showProgressDialog();
                JSONObject body = new JSONObject();
                try {
                    body.put(ApiKeys.Tags.KEY_PARENT_ID, assessmentId);
                    body.put(ApiKeys.Tags.KEY_REVIEW_RATE, subPosition);
                    body.put(ApiKeys.Tags.KEY_NOTE, note);
                } catch (JSONException e) {
                    L.log(e.getMessage());
                }
                itemRequest = new VolleyJsonObjectRequest(1, ApiKeys.Urls.URL_POST_CHAT_MESSAGE_FEEDBACK, body.toString(), new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressDialog();
                        // The rating row is removed whatever the reply says; the server's message
                        // is shown only when there is one.
                        removePrompt(assessmentId, Constants.CHAT_TYPE_FEEDBACK);
                        String message = null;
                        try {
                            if (hasNonNullKey(response, ApiKeys.Tags.KEY_MESSAGE))
                                message = response.getString(ApiKeys.Tags.KEY_MESSAGE);
                        } catch (JSONException e) {
                            L.log(e.getMessage());
                        }
                        if (message != null) {
                            MySnackBar.showSnackBarForMessage(activity, message);
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode, String errorMessage) {
                        utility.closeProgressDialog();
                        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.retryRequest, new RestartCallItem(RatingHolder.this, position, subPosition, note));
                    }
                });
                VolleyNeeds.getInstance().setVolleyExtraCalls(itemRequest);
            }
        }

        private void removePrompt(long assessmentId, int type) {
            for (int i = 0; i < chats.size(); i++) {
                ModelChatParent chat = chats.get(i);
                // Only in-memory rows can match, since stored rows have a non-zero database id;
                // just the first match is removed.
                if (chat.getDatabaseId() == 0 && chat.getType() == type && chat.getParentId() == assessmentId) {
                    chats.remove(i);
                    // While searching, the adapter holds filteredChats, so no notify is sent for
                    // chats.
                    if (items == chats) {
                        notifyItemRemoved(i);
                    }
                    return;
                }
            }
        }
    }
}
