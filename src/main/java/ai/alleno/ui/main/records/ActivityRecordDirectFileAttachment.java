/*
 * Loads the user's records page by page with a POST request and shows them in a list, so that one
 * can be picked and files attached to it; the list also has search, voice input and a create row.
 * startVolleyToGet builds the request for one of three modes (new search, load more, reload).
 * parseRecords merges each reply into the shared records list, whose position 0 is a blank create
 * row. Then updateInboxState or notifyRecordsAppended redraws the RecyclerAdapter, with
 * loadedCount and totalCount carrying the paging state between these calls. Tapping a row, or
 * getting a created record back, opens the attachment screen through openAttachment, and its OK
 * result leads to the success screen. Failed requests go to VolleyErrorListener, which can repeat
 * the call with the same mode.
 */
package ai.alleno.ui.main.records;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.ui.records.ModelRecordParent;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.extra.success.ActivityRecordSuccessfully;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.LibraryVoiceRecognizer;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

// this Activity is used to select direct record

public class ActivityRecordDirectFileAttachment extends AppCompatActivity implements
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Request code for the create screen and also for the microphone permission request;
     * onActivityResult and onRequestPermissionsResult both match on it.
     */
    private static final int REQUEST_CODE_RECORD = 127;

    private RecyclerAdapter adapter;

    /**
     * Tracks whether the app-bar shadow is visible, so updateShadow only changes the view when the
     * state flips.
     */
    private boolean shadowShown = false;

    private FloatingActionButton arrowUpButton;
    private FloatingActionButton createButton;
    private RecyclerView recyclerView;

    /**
     * Number of rows held before the latest load-more. It is the insert position for appended rows
     * and the least a reload fetches.
     */
    private int loadedCount;
    /**
     * The record whose attachment screen was opened last; the success screen shows it.
     */
    private ModelRecord attachedRecord;
    /**
     * Total records reported by the server. It is set on a new search (mode 0) or while still 0,
     * and compared with the held rows to word the "View N More" link.
     */
    private int totalCount;
    /**
     * Decides what the empty-state button does: 0 retries the fetch after a connection failure,
     * and any other value opens the create screen.
     */
    private int actionMode;
    private Handler handler;
    private Runnable pendingCallback;

    private CustomTextView messageText;
    private Button actionButton;
    private LibraryVoiceRecognizer voiceRecognizer;
    private AppCompatImageView searchIcon;
    private AppCompatImageView clearIcon;
    private AppCompatImageView voiceIcon;
    private AppCompatImageView submitIcon;
    private EditText searchEdit;

    /**
     * Last non-empty search text. Refresh, load-more and error retries all reuse it, and only the
     * clear dialog resets it to empty. RestartCallListener reads it too, which is why it is not
     * private.
     */
    String searchText = "";

    /**
     * The latest records request; startVolleyToGet cancels it before replacing it, so an older
     * reply is not delivered over a newer one.
     */
    private VolleyJsonObjectRequest request;

    VolleyJsonObjectRequest pendingRequest;

    /**
     * Rows the adapter shows. Index 0 is a blank ModelRecordParent drawn as the create row, and
     * the rest are server records in reply order.
     */
    private ArrayList<ModelRecordParent> records = new ArrayList<>();

    /**
     * Built in onCreate; its calls run the progress bars, swipe refresh and connection error view,
     * and VolleyErrorListener uses it to close the progress bar.
     */
    UtilityClass utilityClass;


    /**
     * The count passed in includes the create row at position 0. With total 25 and 11 rows held,
     * the text reads "View 15 More". INVISIBLE keeps the layout space when nothing is left.
     */
    private void showExploreCount(int count) {
        // Equal counts hide the link: with a total of 10 and 11 rows held, 10 > 10 is false and
        // the link becomes invisible.
        if (totalCount > count - 1) {
            ((TextView) findViewById(R.id.id_text_explore)).setText("View " + (totalCount - count + 1) + " More");
            findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws the list after a new search or a reload. A non-empty list always starts with the
     * create row, so a size of 1 still shows the list with only that row. An empty list means the
     * reply had no "records" array or did not parse, and the empty panel then offers the create
     * button.
     */
    private void updateInboxState() {
        int size = records.size();
        if (size > 0) {
            createButton.show();
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            findViewById(R.id.id_recycler_view).setVisibility(View.VISIBLE);
            showExploreCount(size);
            // Position 0 makes notifyRecordsChanged redraw everything, because a new search or
            // reload may have replaced every row.
            adapter.notifyRecordsChanged(0);
        } else {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
            messageText.setText(getString(R.string.string_inbox_create_records));
            // Mode 1 makes the empty-state button open the create screen instead of retrying.
            actionMode = 1;
            actionButton.setText(R.string.string_button_name_click_to_create);
        }
    }

    /**
     * Runs the first load and the retry from the empty-state button. With a connection it starts a
     * new search (mode 0) on the kept search text; without one it shows the connection error and
     * switches the button to retry (actionMode 0).
     */
    private void refreshRecords() {
        if (CheckConnection.checkConnection(this)) {
            startVolleyToGet(0, searchText);
        } else {
            utilityClass.openConnectionError();
            messageText.setText(R.string.string_inbox_network);
            actionMode = 0;
            actionButton.setText(R.string.string_button_name_try_again);
            utilityClass.openConnectionError();
        }
    }

    /**
     * Makes the toolbar the action bar and registers this activity for app-bar offset changes,
     * which drive the shadow through onOffsetChanged. The collapsing layout gets the same title as
     * the action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextBlack));

        setSupportActionBar(toolbar);

        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_record_direct_select, this);

        ((AppBarLayout) findViewById(R.id.id_parent_app_bar)).addOnOffsetChangedListener(this);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.id_collapsing_app_bar);
        collapsingToolbarLayout.setTitle(getString(R.string.string_activity_name_record_direct_select));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.colorTextBlack));
    }

    /**
     * After a load-more, loadedCount still holds the row count from before the request, so the
     * rows from there to the end are announced as inserted. With 11 rows before and 21 after, rows
     * 11 to 20 are inserted.
     */
    private void notifyRecordsAppended() {
        adapter.notifyRecordsChanged(loadedCount);
        showExploreCount(records.size());
    }


    /**
     * Stops the submit icon on an empty field by showing the error text; the text watcher hides
     * that text again once the user types.
     */
    private boolean validateSearch() {
        if (utilityClass.checkEditTextEmpty(searchEdit)) {
            findViewById(R.id.id_text_error_search).setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for a non-null object that holds the key with a non-null value, so a JSON null
     * counts as missing and the getters that follow never meet it.
     */
    private static boolean dataCheck(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key)
                && !jsonObject.isNull(key);
    }

    /**
     * Runs from both onBackPressed and onDestroy. Setting the handler to null and checking for
     * null lets the second call pass, and clearing the list again is harmless. The handler is
     * only dropped when a callback was posted.
     */
    private void releaseResources() {
        if (handler != null) {
            if (pendingCallback != null) {
                handler.removeCallbacks(pendingCallback);
                handler = null;
                pendingCallback = null;
            }
        }

        VolleyCancel.closeDefaultObject(pendingRequest);

        VolleyCancel.closeDefaultObject(request);

        if (records != null) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the rows under "S" and the search under "1"; onCreate reads back only "1" and
        // fetches the list again.
        bundle.putParcelableArrayList("S", records);
        bundle.putString("1", searchText);
    }

    /**
     * Shows the shadow once the app bar is at least 90% collapsed. With a scroll range of 200, an
     * offset of -180 gives 0.9 and shows it, while -170 gives 0.85 and hides it.
     */
    private void updateShadow(float percent) {
        if (percent >= 0.9f) {
            if (!shadowShown) {
                shadowShown = true;
                findViewById(R.id.id_view_shadow).setVisibility(View.VISIBLE);
            }
        } else {
            if (shadowShown) {
                shadowShown = false;
                findViewById(R.id.id_view_shadow).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pull-to-refresh reloads the held rows (mode 2) with the kept search text. Scrolling past the
     * third visible row swaps the create button for the scroll-up arrow. Coming back near the top
     * swaps them back only while the arrow is showing.
     */
    private void setupRecyclerView() {
        recyclerView = utilityClass.setRecyclerViewById(R.id.id_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();

        utilityClass.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                utilityClass.startSwipeRefreshing();
                startVolleyToGet(2, searchText);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition gives the adapter index of the top visible row; a
                // value above 2 means at least three rows, the create row included, have scrolled
                // off.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    createButton.hide();
                    arrowUpButton.show();
                } else {
                    if (arrowUpButton.isShown()) {
                        arrowUpButton.hide();
                        createButton.show();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The voice icon is made visible only when the recognizer reports that it is available.
     */
    private void setupVoiceRecognizer() {
        voiceRecognizer = new LibraryVoiceRecognizer(this);
        if (voiceRecognizer.isAvailable()) {
            findViewById(R.id.id_image_voice).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both floating buttons start hidden until a list arrives. The create button opens the create
     * screen with the caller's "15" list and "30" set to 0, and waits for a result under
     * REQUEST_CODE_RECORD.
     */
    private void setupViews() {
        arrowUpButton = findViewById(R.id.id_float_arrow_up);
        createButton = findViewById(R.id.id_float_create);
        createButton.hide();
        arrowUpButton.hide();

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityRecordDirectFileAttachment.this, ActivityRecordCreate.class).putExtra("15", getIntent().getStringArrayListExtra("15")).putExtra("30", 0), REQUEST_CODE_RECORD);
            }
        });

        messageText = findViewById(R.id.id_text_message);
        actionButton = findViewById(R.id.id_button_inbox);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionMode == 0) {
                    refreshRecords();
                } else {
                    // Started without the "15" list and without a request code, so no create
                    // result comes back here and no attachment screen follows.
                    startActivity(new Intent(ActivityRecordDirectFileAttachment.this, ActivityRecordCreate.class));
                }
            }
        });

        searchIcon = findViewById(R.id.id_image_search);
        searchEdit = findViewById(R.id.id_edit_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // searchText changes only while the field has text. Emptying the field by hand
                // keeps the last text for refresh, reload and retry; the clear icon drops it.
                if (charSequence != null && charSequence.length() > 0) {
                    // Typing swaps the search and voice icons for the submit and clear icons, and
                    // keepWordsWithIcons then brings their labels into line.
                    searchIcon.setVisibility(View.GONE);
                    voiceIcon.setVisibility(View.GONE);
                    submitIcon.setVisibility(View.VISIBLE);
                    clearIcon.setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_error_search).setVisibility(View.GONE);
                    searchText = searchEdit.getText().toString();
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                    voiceIcon.setVisibility(View.VISIBLE);
                    submitIcon.setVisibility(View.GONE);
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The text watcher above reads these icons, which are only assigned here; it runs on later
        // text changes, and by then they are set.
        clearIcon = findViewById(R.id.id_image_clear);
        clearIcon.setOnClickListener(this);
        submitIcon = findViewById(R.id.id_image_submit);
        submitIcon.setOnClickListener(this);
        voiceIcon = findViewById(R.id.id_image_voice);
        voiceIcon.setOnClickListener(this);
        // Each id pair is a label followed by the icon or button whose visibility it copies.
        keepWordsWithIcons(this, R.id.id_text_voice, R.id.id_image_voice, R.id.id_text_clear, R.id.id_image_clear,
                R.id.id_text_submit, R.id.id_image_submit, R.id.id_text_float_create, R.id.id_float_create,
                R.id.id_text_float_arrow_up, R.id.id_float_arrow_up);
    }

    /**
     * Pairs of ids, a word then its icon: each word shows only while its icon does, as the search
     * field and the list's scrolling show and hide the icons.
     */
    static void keepWordsWithIcons(final Activity activity, final int... wordThenIcon) {
        // Runs on every global layout pass of the window, so a hide() or setVisibility on an icon
        // reaches its label at the next layout; the check skips labels that already match.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (int i = 0; i < wordThenIcon.length; i += 2) {
                    int shown = activity.findViewById(wordThenIcon[i + 1]).getVisibility();
                    View word = activity.findViewById(wordThenIcon[i]);
                    if (word.getVisibility() != shown)
                        word.setVisibility(shown);
                }
            }
        });
    }

    /**
     * One row of a record list reply; ActivityRecordParent reads its list with it too. Entries
     * missing any of the four base fields give null and are skipped without notice.
     */
    static ModelRecordParent readRecord(JSONObject jsonObject) throws JSONException {
        if (!(dataCheck(jsonObject, "recordId") && dataCheck(jsonObject, "fullName")
                && dataCheck(jsonObject, "visitTimeStamp") && dataCheck(jsonObject, "typeVisit"))) {
            return null;
        }
        // The four required fields go to the constructor. The optional fields below are set only
        // when present and non-null, so otherwise the model keeps its own values.
        ModelRecordParent modelRecord = new ModelRecordParent(jsonObject.getLong("recordId"),
                jsonObject.getString("fullName"), jsonObject.getString("typeVisit"),
                jsonObject.getString("visitTimeStamp"));

        if (dataCheck(jsonObject, "doctorName")) {
            modelRecord.setDoctorName(jsonObject.getString("doctorName"));
        }

        if (dataCheck(jsonObject, "files")) {
            modelRecord.setFileCount(jsonObject.getInt("files"));
        }

        // "sharedBy" feeds getCount, which onBindViewHolder shows as the user badge.
        if (dataCheck(jsonObject, "sharedBy")) {
            modelRecord.setCount(jsonObject.getInt("sharedBy"));
        }

        if (dataCheck(jsonObject, "type")) {
            modelRecord.setType(jsonObject.getString("type"));
        }
        return modelRecord;
    }

    /**
     * Merges one reply into records according to the mode. A new search has already been emptied
     * in startVolleyToGet, a reload is emptied here, and a load-more appends. The total is taken
     * on a new search or while it is still 0, so load-more and reload keep the earlier total. A
     * JSON error stops at the failing entry and keeps the rows added so far.
     */
    private void parseRecords(int mode, String response) {
        ModelRecordParent modelRecord;
        try {
            if (response != null) {
                if (mode == 2) {
                    // A reload replaces every row; the create row is added back below because the
                    // list is empty again.
                    records.clear();
                }
                JSONObject jsonObject = new JSONObject(response);
                if (dataCheck(jsonObject, "total")) {
                    if (totalCount == 0 || mode == 0) {
                        totalCount = jsonObject.getInt("total");
                    }
                }
                if (dataCheck(jsonObject, "records")) {
                    // position 0 is the "create" row
                    if (records.isEmpty()) {
                        records.add(new ModelRecordParent());
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        modelRecord = readRecord(jsonArray.getJSONObject(i));
                        if (modelRecord != null) {
                            records.add(modelRecord);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * The screen is built only when the intent carries the "15" string list, which is passed on to
     * the create and attachment screens; without it no layout is set. The order matters:
     * setupRecyclerView creates the adapter that startVolleyToGet and updateInboxState notify, and
     * setupViews assigns the views that refreshRecords writes to before the first fetch runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringArrayListExtra("15") != null) {
            setContentView(R.layout.main_activity_record_direct_file_attachment);
            records = new ArrayList<>();
            if (savedInstanceState != null) {
                searchText = savedInstanceState.getString("1", "");
            }
            utilityClass = new UtilityClass(this);
            setupRecyclerView();
            setupToolbar();
            setupViews();
            setupVoiceRecognizer();
            refreshRecords();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        // The offset i is 0 when the bar is expanded and falls to minus the scroll range when it
        // is collapsed, so percent runs from 0 to 1.
        float percent = Math.abs(i) / (float) scrollRange;
        updateShadow(percent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen directly; onDestroy still releases the requests and the
        // list.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_image_submit:
                if (validateSearch()) {
                    // The field is non-empty here, so the text watcher has already copied it into
                    // searchText, which later reloads and load-mores reuse.
                    startVolleyToGet(0, searchEdit.getText().toString());
                }
                break;
            case R.id.id_image_clear:
                (new CustomAlertDialog(this)).setAutoCancelable().setTitle(R.string.string_message_alert_are_you_sure_clear)
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog cad) {
                                cad.dismiss();
                                searchEdit.setText("");
                                // The search goes with the field, as on the records list.
                                if (!searchText.isEmpty()) {
                                    searchText = "";
                                    startVolleyToGet(0, searchText);
                                }
                            }
                        }).setAutoNegativeButton(R.string.string_button_name_no).show();
                break;
            case R.id.id_image_voice:
                onClickSpeech();
                break;
            case R.id.id_image_cancel:
                findViewById(R.id.id_frame_user).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A create result carrying record "13" opens its attachments. A speech result fills the
        // search; an OK result from the attachment screen goes to the success screen with the record.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_RECORD && data != null && data.getParcelableExtra("13") != null) {
                openAttachment((ModelRecord) data.getParcelableExtra("13"));
                // A "30" extra in the create result also reloads the held rows, so the new record
                // can appear in the list.
                if (data.getIntExtra("30", -1) != -1) {
                    startVolleyToGet(2, searchText);
                }
            } else if (requestCode == 126) {
                ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && !results.isEmpty()) {
                    searchEdit.setText(results.get(0));
                    startVolleyToGet(0, results.get(0));
                }
            } else if (requestCode == 125) {
                // The attachment screen returns its file list under "13", so the record shown is
                // the one it was opened for.
                startActivity(new Intent(ActivityRecordDirectFileAttachment.this, ActivityRecordSuccessfully.class)
                        .putExtra("13", attachedRecord));
            }
        }
    }

    // mode 0: new search, 1: load more, 2: reload what is already shown
    public void startVolleyToGet(final int mode, String search) {
        utilityClass.closeWithConnection();
        // The offset is the number of records held, the create row left out, with pages of 10.
        // With 11 rows held it requests ".../10/10"; a new search starts at 0.
        String url = "https://api.health.example/user/api/getallhealthcareuserrecordsv2/" + (mode == 0 ? 0 : Math.max(records.size() - 1, 0)) + "/10";
        // A new search resets paging and empties the list before the request, so old rows
        // disappear at once. A load-more records the current size as the insert point and hides
        // the link. A reload keeps the list on screen until the reply arrives.
        if (mode == 0) {
            loadedCount = 0;
            records.clear();
            adapter.notifyDataSetChanged();
            utilityClass.startProgressBar();
        } else if (mode == 1) {
            loadedCount = records.size();
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            utilityClass.startProgressBarBottom();
        } else {
            // Before any load-more, a reload asks for at least 10 records, the first page size.
            // With 1 row held the URL asks for 10, and with 25 rows held it asks for 24.
            if (loadedCount == 0) {
                loadedCount = 10;
            }
            // A reload fetches from 0 as many records as are held, so the list keeps its length.
            url = "https://api.health.example/user/api/getallhealthcareuserrecordsv2/0/" + Math.max(records.size() - 1, loadedCount);
        }

        if (request != null) {
            request.cancel();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The search text goes in the POST body, not the URL.
            jsonObject.put("searchBy", search);
        } catch (JSONException ignored) {
        }

        VolleyCancel.closeDefaultObject(request);
        request = new VolleyJsonObjectRequest(Request.Method.POST, url, jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                utilityClass.closeProgressBar();
                parseRecords(mode, jsonObject.toString());
                invalidateOptionsMenu();
                // loadedCount is 0 after a new search, and also after a load-more on an empty
                // list, so those cases redraw everything the same way a reload does. Any other
                // load-more inserts rows from loadedCount.
                if (loadedCount == 0 || mode == 2) {
                    updateInboxState();
                } else {
                    notifyRecordsAppended();
                }
            }
        }, new VolleyErrorListener(this, mode));

        // The error listener keeps the mode, so a retry from the snackbar repeats the same kind of
        // load.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    /**
     * Scrolls to the create row and swaps the arrow back for the create button at once, without
     * waiting for the scroll listener.
     */
    public void onClickArrowUp(View view) {
        recyclerView.smoothScrollToPosition(0);
        arrowUpButton.hide();
        createButton.show();
    }

    /**
     * Keeps the record for the success screen, because the attachment screen returns its file list
     * under "13" rather than this record. The caller's "15" list is passed along, and the result
     * comes back under 125.
     */
    private void openAttachment(ModelRecord modelRecord) {
        attachedRecord = modelRecord;
        startActivityForResult(new Intent(this, ActivityRecordAttachement.class)
                .putExtra("13", modelRecord).putExtra("15", getIntent().getStringArrayListExtra("15")), 125);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted microphone permission retries the speech input, and a refusal shows the
        // permission message dialog.
        if (requestCode == REQUEST_CODE_RECORD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onClickSpeech();
            } else {
                PermissionMessageDialog.startPermissionMessageDialog(this);
            }
        }
    }

    public void onClickExplore(View view) {
        // Asks for the next page of 10 with the kept search text; startVolleyToGet takes the
        // offset from the rows already held.
        startVolleyToGet(1, searchText);
    }


    public void onClickSpeech() {
        // Opens the recognizer only when the permission check passes. If no speech activity exists
        // the exception is ignored, and the tap does nothing.
        if (UtilityCheckPermission.checkPermission(this, REQUEST_CODE_RECORD)) {
            try {
                startActivityForResult(voiceRecognizer.setUpIntent(), 126);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    /**
     * Reads the activity's records list directly and holds no copy, so every change to records
     * must be followed by a notify call.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Start 0 redraws every row. Any other start announces the rows from that index to the end
         * as newly inserted.
         */
        void notifyRecordsChanged(int positionStart) {
            if (positionStart == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(positionStart, records.size() - positionStart);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new CreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_record_parent_recycler_create, parent, false));
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_record_parent_recycler, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the create row (type 0); every other position is a record row.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The create row has nothing to bind; its holder sets up its own click.
            if (holder.getItemViewType() != 0) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                final ModelRecordParent recordMain = records.get(position);
                viewHolder.hospitalText.setText(recordMain.getHospitalName());
                viewHolder.typeText.setText(recordMain.getType());

                // The timestamp is sliced by position: characters 8 and 9 give the day, and
                // characters 5 and 6 give the month number passed to getMonthInWord.
                viewHolder.dateText.setText(recordMain.getTimeStamp().substring(8, 10));
                viewHolder.monthText.setText(HelperTime.getInstance().getMonthInWord(Integer.parseInt(recordMain.getTimeStamp().substring(5, 7))));

                if (recordMain.getDoctorName() != null && !recordMain.getDoctorName().equals("")) {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setText("Dr. " + recordMain.getDoctorName());
                } else {
                    viewHolder.nameText.setVisibility(View.GONE);
                }

                if (recordMain.getCount() > 0) {
                    viewHolder.itemView.findViewById(R.id.id_linear_files).setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.id_view_files).setVisibility(View.VISIBLE);
                    viewHolder.userFrame.setVisibility(View.VISIBLE);
                    // Badges cap at "+99", so 150 shows "+99" and 7 shows "7"; the same rule
                    // applies to the file count below.
                    if (recordMain.getCount() > 99) {
                        viewHolder.userCountText.setText("+99");
                    } else {
                        viewHolder.userCountText.setText("" + recordMain.getCount());
                    }
                } else {
                    viewHolder.itemView.findViewById(R.id.id_view_files).setVisibility(View.GONE);
                    viewHolder.userFrame.setVisibility(View.GONE);
                }

                // Either count shows the files row and divider; the file badge hides on its own
                // when the file count is 0.
                if (recordMain.getFileCount() > 0) {
                    viewHolder.itemView.findViewById(R.id.id_linear_files).setVisibility(View.VISIBLE);
                    viewHolder.itemView.findViewById(R.id.id_view_files).setVisibility(View.VISIBLE);
                    viewHolder.fileFrame.setVisibility(View.VISIBLE);
                    if (recordMain.getFileCount() > 99) {
                        viewHolder.fileCountText.setText("+99");
                    } else {
                        viewHolder.fileCountText.setText("" + recordMain.getFileCount());
                    }
                } else {
                    viewHolder.fileFrame.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The create row opens the same create screen, with the same extras and request code, as
         * the floating create button.
         */
        private class CreateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CreateViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.id_linear_create).setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityRecordDirectFileAttachment.this, ActivityRecordCreate.class).putExtra("15", getIntent().getStringArrayListExtra("15")).putExtra("30", 0), REQUEST_CODE_RECORD);
            }
        }


        /**
         * A tap on the data area builds a ModelRecord from the row and opens the attachment
         * screen, but only while a connection is present.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CustomTextView nameText;
            private CustomTextView hospitalText;
            private CustomTextView fileCountText;
            private CustomTextView userCountText;
            private CustomTextView typeText;
            private CustomTextView dateText;
            private CustomTextView monthText;
            private FrameLayout userFrame;
            private FrameLayout fileFrame;

            public FrameLayout viewForeground;

            ViewHolder(View itemView) {
                super(itemView);
                fileFrame = itemView.findViewById(R.id.id_frame_file);
                userFrame = itemView.findViewById(R.id.id_frame_user);
                nameText = itemView.findViewById(R.id.id_text_name);
                userCountText = itemView.findViewById(R.id.id_text_count_user);
                fileCountText = itemView.findViewById(R.id.id_text_count);
                hospitalText = itemView.findViewById(R.id.id_text_hospital);
                typeText = itemView.findViewById(R.id.id_text_type);
                dateText = itemView.findViewById(R.id.id_text_date);
                monthText = itemView.findViewById(R.id.id_text_month);
                viewForeground = itemView.findViewById(R.id.id_linear_foreground);
                itemView.findViewById(R.id.id_linear_data).setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (CheckConnection.checkConnection(ActivityRecordDirectFileAttachment.this)) {
                    // getAdapterPosition is the row's current index in records; position 0 has its
                    // own holder type, so it never reaches here.
                    ModelRecordParent modelRecord = records.get(getAdapterPosition());
                    // Only the id, type, timestamp and an empty list are copied over; the rest of
                    // the ModelRecord keeps its own values.
                    ModelRecord modelRecordMain = new ModelRecord();
                    modelRecordMain.setId(modelRecord.getId());
                    modelRecordMain.setArrayList(new ArrayList<>());
                    modelRecordMain.setModelMyDropDownType(new ModelMyDropDown(modelRecord.getType()));
                    modelRecordMain.setVisitTimeStamp(modelRecord.getTimeStamp());
                    openAttachment(modelRecordMain);
                }
            }
        }
    }
}
