/*
 * Shows the stored conversation of one assessment, received as a parcelable intent extra, and lets
 * the user search it, export it to a text file or delete it. onCreate loads the chats from
 * DBMonster, or from saved state, and hands that list to RecyclerAdapter, which picks a row layout
 * per chat type and binds rows through ActivityMain's static binders. The search view swaps the
 * adapter between the full list and a database-filtered list that is reused between queries.
 * Exporting writes the backup file once and then sends it by email intent or share sheet,
 * depending on shareMode. Deleting calls the server first and removes local rows only after it
 * succeeds.
 */
package ai.alleno.ui.main.assessment;

import ai.alleno.R;
import ai.alleno.database.DBMonster;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ModelChatOptional;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ui.chat.ModelAssessment;
import ai.alleno.ui.main.home.ActivityExploreAdvise;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.ActionBarAnimReveal;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityAssessmentChat extends AppCompatActivity {

    /**
     * Read from intent extra "13"; without it onCreate finishes at once. Its id keys every
     * database query and the delete request, and its title names the toolbar and the backup file.
     */
    private ModelAssessment assessment;
    /**
     * Created once in setupRecyclerView; search swaps the list it shows through updateItems rather
     * than replacing the adapter.
     */
    private RecyclerAdapter adapter;
    /**
     * For showing ActionBar icon
     */
    private Drawable backArrowIcon;
    private DBMonster database;
    /**
     * Shown by the scroll listener only while the user is more than a few rows away from position
     * 0.
     */
    private FloatingActionButton arrowUpButton;
    private VolleyJsonObjectRequest cancelRequest;
    /**
     * Holds the latest delete call so releaseResources can cancel it; every retry of
     * deleteAssessment replaces it.
     */
    private VolleyNetworkRequest deleteRequest;
    /**
     * Full conversation in newest-first order, bound to the adapter at start. Saved under "S"
     * across recreation, and set to null by releaseResources.
     */
    private ArrayList<ModelChatParent> chats;
    /**
     * Reused buffer for search results: cleared and refilled on every non-empty query, saved under
     * "1".
     */
    private ArrayList<ModelChatParent> filteredChats;
    private String searchQuery = "";
    private RecyclerView recyclerView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * True from the search icon click until exitSearch; back and home check it to leave search
     * instead of closing the screen.
     */
    private boolean searching = false;
    private UtilityClass utility;
    /**
     * Created lazily on the first export and written only if absent, so later exports on this
     * screen share the file written first; deleted by releaseResources.
     */
    private File backupFile;
    private LibraryShareFiles shareFiles;
    /**
     * Set by the menu just before exportChat: 0 sends via shareBackup, any other value via
     * LibraryShareFiles. The permission callback reuses the last value.
     */
    private int shareMode;

    /**
     * Deletes the backup file, cancels pending requests and clears the chat list.
     */
    private void releaseResources() {
        // Deleting the file means the next visit writes a fresh export from the chats as they are
        // then.
        if (backupFile != null && backupFile.exists()) {
            HelperFileFormat.deleteFile(backupFile.getAbsolutePath());
        }
        VolleyCancel.closeDefaultObject(deleteRequest);
        VolleyCancel.closeDefaultObject(cancelRequest);
        // The null guard matters because back press runs this method and then onDestroy runs it
        // again; on the second pass chats is already null.
        if (chats != null) {
            chats.clear();
            chats = null;
        }
    }

    /**
     * Leaves search mode and restores the ActionBar.
     */
    private void exitSearch() {
        searching = false;
        // Undoes the tint set when search opened, returning the arrow to white on the
        // primary-coloured bar.
        backArrowIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        searchView.onActionViewCollapsed();
        searchMenuItem.collapseActionView();
        // Passing false reverses the reveal animation that the search click started with true.
        ActionBarAnimReveal.circleReveal(this, R.id.id_app_bar, false, R.color.colorPrimary);
    }

    /**
     * Show Delete dialog if you agree then delete All Conversation.
     */
    private void showDeleteDialog() {
        // Tapping yes dismisses the dialog before the network delete starts; the negative button
        // just closes it.
        new CustomAlertDialog(this)
                .setAutoCancelable()
                .setMessage(R.string.string_are_you_removed_assessment)
                .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                        deleteAssessment();
                    }
                }).setAutoNegativeButton(R.string.string_button_name_no).show();
    }

    private void shareBackup() {
        try {
            // Builds a send intent with the backup file attached as a stream, plus fixed text and
            // subject.
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);
            intentBuilder.setText("Share your Assessment");
            intentBuilder.setSubject("Medora Assessment Backup");

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, "ai.alleno.fileprovider", backupFile);
            } else {
                fileUri = Uri.fromFile(backupFile);
            }

            intentBuilder.setType(getContentResolver().getType(fileUri)).setStream(fileUri);
            Intent intent = intentBuilder.getIntent();
            // Setting the data as well as the stream, with the read grant, lets the receiving app
            // open the content URI.
            intent.setData(fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception, such as FileProvider rejecting a file outside its configured paths,
            // ends the method without starting an activity.
            startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * share,email chat.
     */
    private void exportChat() {
        //noinspection ConstantConditions
        if (UtilityCheckPermission.checkPermission(this, 130) && !chats.isEmpty()) {
            // The permission check uses request code 130; if it prompts,
            // onRequestPermissionsResult calls exportChat again after a grant. An empty
            // conversation exports nothing.
            if (backupFile == null) {
                backupFile = new StoragePath().createFileForExtra(this, "MedoraAssessment_" + assessment.getTitle() + ".txt").getAbsoluteFile();
            }
            try {
                // Text is written only when the file does not exist yet, so a second email or
                // share reuses the first export.
                if (!backupFile.exists()) {
                    //show dialog
                    utility.showProgressDialog();
                    FileWriter fw = new FileWriter(backupFile);
                    StringBuilder dataList = new StringBuilder();
                    for (int x = 0; x < chats.size(); x++) {
                        ModelChatParent chat = chats.get(x);
                        dataList.append("Chat type : ");
                        // User type 2 is labelled "In"; every other user type is labelled "Out".
                        if (chat.getUserType() == 2) {
                            dataList.append("In");
                        } else {
                            dataList.append("Out");
                        }
                        dataList.append(", Time : ").append(chat.getTimeStamp());
                        dataList.append(", Media type : ");
                        // Only types 4, 2 and 12 add a media label. Any other type leaves "Media
                        // type : " empty. For example, an incoming text writes "Chat type : In,
                        // Time : <stamp>, Media type : Text, Message : hi". A report row carries
                        // no message.
                        if (chat.getType() == 4) {
                            dataList.append("Text");
                            dataList.append(", Message : ").append(chat.getMessage());
                        } else if (chat.getType() == 2) {
                            dataList.append("Report");
                        } else if (chat.getType() == 12) {
                            dataList.append("Selection");
                            // the selected answer follows the question in time: the row before
                            // it in this newest-first list
                            dataList.append(", Message : ").append(chats.get(x - 1).getMessage());
                        }
                        dataList.append("\n");
                    }
                    // The whole export is built in memory and written in a single append, then
                    // flushed and closed.
                    fw.append(dataList.toString());
                    fw.flush();
                    fw.close();
                    utility.closeProgressDialog();
                }
                // Reached whether the file was just written or already existed.
                if (shareMode == 0) {
                    //email
                    shareBackup();
                } else {
                    //share
                    if (shareFiles == null) {
                        // Created once and bound to this activity, then reused for later shares.
                        shareFiles = new LibraryShareFiles();
                        //noinspection ConstantConditions
                        shareFiles.setThings(this);
                    }
                    //noinspection ConstantConditions
                    shareFiles.shareThings(getSupportFragmentManager(), backupFile, "Share your Assessment", "Medora Assessment Backup");
                }
            } catch (IOException e) {
                // Write failures are only printed; the user sees nothing and no share starts.
                e.printStackTrace();
            }
        }
    }

    private void setupRecyclerView() {
        this.recyclerView = findViewById(R.id.id_recycler_view);
        // reverseLayout draws position 0 at the bottom, so the newest chat sits at the bottom
        // edge; scrollToPosition(0) starts the view there.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The button appears once the first visible position is 3 or more, i.e. at least
                // three rows have scrolled past the newest one. The label next to it follows the
                // button's shown state.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                } else {
                    arrowUpButton.hide();
                }
                findViewById(R.id.id_text_arrow_up).setVisibility(arrowUpButton.isOrWillBeShown() ? View.VISIBLE : View.GONE);
            }
        });
        // The adapter holds chats by reference and caches its size here, so chats must be loaded
        // before this call.
        adapter = new RecyclerAdapter(chats);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Must run before setupRecyclerView because the scroll listener calls arrowUpButton; onCreate
     * keeps that order.
     */
    private void setupArrowUpButton() {
        arrowUpButton = findViewById(R.id.id_float_arrow_up);
        arrowUpButton.hide();
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowUpButton.hide();
                // Position 0 is the newest chat, drawn at the bottom by the reversed layout.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Needs assessment already set for the title. backArrowIcon is kept in a field so search can
     * re-tint the same drawable.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(assessment.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        backArrowIcon = getResources().getDrawable(R.drawable.icon_vd_arrow_back);
        backArrowIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backArrowIcon);
        }
    }

    /**
     * Deletes the assessment on the server, then locally.
     */
    private void deleteAssessment() {
        // The progress dialog closes in the success callback; each retry from a snackbar runs this
        // whole method again and builds a new request.
        utility.showProgressDialog();
        deleteRequest = new VolleyNetworkRequest(3, "https://api.medora.example/user/api/deleteassessment/" + assessment.getAssessmentId(), null, new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                utility.closeProgressDialog();
                // A response code rejected by VolleyNeeds counts as failure: a snackbar offers a
                // retry and nothing local is changed.
                if (!VolleyNeeds.getInstance().checkResponseCode(response)) {
                    MySnackBar.showSnackBarForMessage(ActivityAssessmentChat.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            deleteAssessment();
                        }
                    });
                    return;
                }
                // Local rows are removed only after the server accepts the delete, so a failed
                // call leaves the stored conversation intact.
                database.deleteAssessmentRow(assessment.getAssessmentId());
                database.updateChildForAssessment(assessment.getAssessmentId(), 1);
                // Returns the int extra "30" this screen was started with, or -1 if it was absent,
                // so the caller gets back the value it passed in.
                setResult(RESULT_OK, new Intent().putExtra("30", getIntent().getIntExtra("30", -1)));
                finish();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int response, String error) {
                // Transport errors go to the shared Volley snackbar, whose restart callback
                // re-runs deleteAssessment.
                UtilityVolley.setVolleyErrorSnack(ActivityAssessmentChat.this, response, error, cancelRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        deleteAssessment();
                    }
                });
            }
        });
        // Hands the request to the shared queue; the listeners above run when it completes.
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }

    /**
     * Called from onCreateOptionsMenu. It sets searchMenuItem and searchView, which exitSearch
     * needs, so search can only be exited after the menu exists.
     */
    public void initSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.id_menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search sets the flag, tints the back arrow to the app bar icon colour
                // and plays the reveal animation forward.
                searching = true;
                backArrowIcon.setColorFilter(getResources().getColor(R.color.colorAppBarIcon), PorterDuff.Mode.SRC_ATOP);
                ActionBarAnimReveal.circleReveal(ActivityAssessmentChat.this, R.id.id_app_bar, true, R.color.colorPrimary);
            }
        });

        /* close button */
        final AppCompatImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.icon_vd_clear);
        final AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.colorTextBlack));
        searchTextView.setHint("Search...");
        searchTextView.setTypeface(null, Typeface.NORMAL);
        searchTextView.setHintTextColor(getResources().getColor(R.color.colorTextHint));
        // First close press clears typed text; a press with the field already empty leaves search.
        // Returning false lets SearchView also apply its default close handling.
        searchView.setOnCloseListener(() -> {
            if (!TextUtils.isEmpty(searchTextView.getText())) {
                searchTextView.setText("");
                searchQuery = "";
            } else {
                exitSearch();
            }
            return false;
        });
        try {
            // The cursor drawable field is looked up by a name held in a string resource and set
            // reflectively. Any failure leaves the default cursor.
            final Field mCursorDrawableRes = CustomTextView.class.getDeclaredField(getString(R.string.string_text_search_cursor));
            mCursorDrawableRes.setAccessible(true);
            //noinspection JavaReflectionMemberAccess
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor_search);
        } catch (final Exception e) {
            //none
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus after submit takes focus off the search field.
                filterChats(query);
                searchView.clearFocus();
                return true;
            }

            // Every keystroke runs this, so typing "ab" queries the database for "a" and then for
            // "ab". A null or empty query restores the full list without a query.
            void filterChats(String query) {
                if (query == null) {
                    searchQuery = "";
                } else {
                    searchQuery = query;
                }
                // Cleared first so rows from the previous query do not stay in the reused buffer.
                filteredChats.clear();
                if (searchQuery.length() > 0) {
                    database.selectDataForAssessment(assessment.getAssessmentId(), filteredChats, searchQuery);
                    adapter.updateItems(filteredChats);
                } else {
                    adapter.updateItems(chats);
                }
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterChats(query);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While searching, back only leaves search; a second back releases resources and closes
        // the screen.
        if (searching) {
            exitSearch();
        } else {
            releaseResources();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assessment = getIntent().getParcelableExtra("13");

        // Without an assessment the screen finishes before any layout or database is set up.
        if (assessment == null) {
            finish();
        } else {
            utility = new UtilityClass(this);
            AnalyticsFirebase.getInstance(this).callLogActivity(ActivityAssessmentChat.class.getSimpleName());
            setContentView(R.layout.main_activity_assessments_chat);
            setupToolbar();
            database = new DBMonster(this);
            setupArrowUpButton();
            // After recreation both lists come from the bundle, so a non-empty saved conversation
            // skips the database read.
            if (savedInstanceState != null) {
                chats = savedInstanceState.getParcelableArrayList("S");
                filteredChats = savedInstanceState.getParcelableArrayList("1");
            }
            if (filteredChats == null) {
                filteredChats = new ArrayList<>();
            }
            if (chats == null) {
                chats = new ArrayList<>();
            }
            if (chats.isEmpty()) {
                // Loads the full conversation with an empty query string, through the same call
                // that search uses with typed text.
                database.selectDataForAssessment(assessment.getAssessmentId(), chats, "");
            }
            setupRecyclerView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActivityAssessmentChat.this.getMenuInflater().inflate(R.menu.menu_assessment, menu);
        /* search section */
        initSearchView(menu);

        // The search view is set up each time the menu is created.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Runs again after a back press has already released, which releases' null checks allow.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home mirrors back: it first leaves search, otherwise it finishes, and onDestroy
                // then releases resources.
                if (searching) {
                    exitSearch();
                } else {
                    finish();
                }
                break;
            case R.id.id_menu_delete:
                showDeleteDialog();
                break;
            case R.id.id_menu_email:
                // shareMode must be set before exportChat, which reads it after writing the file.
                shareMode = 0;
                exportChat();
                break;
            case R.id.id_menu_share:
                shareMode = 1;
                exportChat();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 130 matches the code exportChat passes to checkPermission. A grant retries the export
        // with the stored shareMode; a denial or empty result shows a snackbar.
        if (requestCode == 130) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportChat();
            } else {
                MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_permission_assessment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved so that recreation restores the conversation and the last search
        // results without re-reading them.
        outState.putParcelableArrayList("S", chats);
        outState.putParcelableArrayList("1", filteredChats);
    }

    /**
     * Holds a list reference and a cached count. The count is refreshed only in the constructor
     * and in updateItems, so a list change must go through updateItems to be shown.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModelChatParent> items;
        private int itemCount;
        /**
         * Read once per adapter and used by the nested option adapter to choose the Html.fromHtml
         * variant.
         */
        boolean isNougat = HelperCheckOs.checkForNougat();

        public RecyclerAdapter(ArrayList<ModelChatParent> items) {
            this.items = items;
            this.itemCount = items.size();
        }

        void updateItems(ArrayList<ModelChatParent> items) {
            this.items = items;
            this.itemCount = items.size();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The chat's own type is the view type, which onCreateViewHolder maps to a layout.
            return items.get(position).getType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is the chat's type. 4, 15, 16 and 20 (as on home) and 5 are two text
            // layouts, 2 is a report and 19 an advice card. Every other type, including 12, uses the
            // optional layout.
            if (viewType == 4 || viewType == 15 || viewType == 16 || viewType == 20) {
                return new OtherTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_view_text_other, parent, false));
            } else if (viewType == 5) {
                return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_view_text, parent, false));
            } else if (viewType == 2) {
                return new ReportHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_report, parent, false));
            } else if (viewType == 19) {
                return new AdviseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_advise, parent, false));
            } else {
                return new OptionalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_optional, parent, false));
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The rows are bound as home binds the same layouts.
            ModelChatParent chat = items.get(position);
            // The binder is chosen by holder class, not by type; the final branch therefore covers
            // every type that got the optional layout.
            if (holder instanceof TextHolder) {
                ActivityMain.bindText(((TextHolder) holder).messageText, ((TextHolder) holder).timeTextView, chat);
            } else if (holder instanceof OtherTextHolder) {
                ActivityMain.bindOtherText(((OtherTextHolder) holder).messageText, ((OtherTextHolder) holder).timeTextView, chat);
            } else if (holder instanceof ReportHolder) {
                ReportHolder report = (ReportHolder) holder;
                ActivityMain.bindReport(report.timeTextView, report.suggestionsText, report.medicationText, report.suggestionLayout, report.medicationLayout, report.medicationLine, chat);
            } else if (holder instanceof AdviseHolder) {
                AdviseHolder advise = (AdviseHolder) holder;
                ActivityMain.bindAdvise(advise.titleText, advise.messageText, advise.descText, advise.timeTextView, chat);
            } else {
                OptionalHolder optional = (OptionalHolder) holder;
                // bindOptional fills the row's own option list, then its nested adapter is
                // refreshed to show the new cells.
                ActivityMain.bindOptional(optional.messageTextView, optional.timeTextView, chat, optional.optionalAdapter.items);
                optional.optionalAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Row for type 5.
         */
        class TextHolder extends RecyclerView.ViewHolder {
            final CustomTextView messageText, timeTextView;

            TextHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.id_text_message);
                timeTextView = itemView.findViewById(R.id.id_text_time);
            }
        }

        /**
         * Views handed to ActivityMain.bindReport, which shows or hides the suggestion and
         * medication sections.
         */
        class ReportHolder extends RecyclerView.ViewHolder {
            final CustomTextView timeTextView, suggestionsText, medicationText;
            final LinearLayout suggestionLayout, medicationLayout;
            final View medicationLine;

            ReportHolder(View itemView) {
                super(itemView);
                timeTextView = itemView.findViewById(R.id.id_text_time);
                suggestionsText = itemView.findViewById(R.id.id_text_suggestions);
                medicationText = itemView.findViewById(R.id.id_text_medications);
                CustomTextView extraText = itemView.findViewById(R.id.id_text_extra);
                suggestionLayout = itemView.findViewById(R.id.id_linear_suggestions);
                medicationLayout = itemView.findViewById(R.id.id_linear_medications);
                LinearLayout extraLayout = itemView.findViewById(R.id.id_linear_extra);
                medicationLine = itemView.findViewById(R.id.id_view_medications);
                View extraLine = itemView.findViewById(R.id.id_view_extra);
            }
        }

        class AdviseHolder extends RecyclerView.ViewHolder {
            final CustomTextView titleText, messageText, descText, timeTextView;

            AdviseHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.id_text_title);
                messageText = itemView.findViewById(R.id.id_text_message);
                descText = itemView.findViewById(R.id.id_text_desc);
                timeTextView = itemView.findViewById(R.id.id_text_time);
                // As on home, the explore button opens the whole advice.
                itemView.findViewById(R.id.id_button_explore).setOnClickListener(v -> {
                    // The position is read at click time; NO_POSITION means the row is no longer
                    // bound. A chat without advice opens nothing, and the advice goes out under
                    // key "13".
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && items.get(position).getModelAdvise() != null) {
                        startActivity(new Intent(ActivityAssessmentChat.this, ActivityExploreAdvise.class).putExtra("13", items.get(position).getModelAdvise()));
                    }
                });
            }
        }

        /**
         * Each optional row owns a two-column grid with its own adapter, filled at bind time.
         */
        class OptionalHolder extends RecyclerView.ViewHolder {
            final CustomTextView timeTextView, messageTextView;
            private RecyclerAdapterOptional optionalAdapter;

            OptionalHolder(View itemView) {
                super(itemView);
                timeTextView = itemView.findViewById(R.id.id_text_time);
                RecyclerView recyclerView = itemView.findViewById(R.id.id_recycler_view);
                recyclerView.setLayoutManager(new GridLayoutManager(ActivityAssessmentChat.this, 2));
                optionalAdapter = new RecyclerAdapterOptional();
                recyclerView.setAdapter(optionalAdapter);
                messageTextView = itemView.findViewById(R.id.id_text_message);
            }
        }

        /**
         * Row for types 4, 15, 16 and 20.
         */
        class OtherTextHolder extends RecyclerView.ViewHolder {
            final CustomTextView messageText, timeTextView;

            OtherTextHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.id_text_message);
                timeTextView = itemView.findViewById(R.id.id_text_time);
            }
        }
        /**
         * Starts with an empty list, so a row shows no option cells until onBindViewHolder has
         * bindOptional fill this list.
         */
        private class RecyclerAdapterOptional extends RecyclerView.Adapter<RecyclerAdapterOptional.ViewHolder> {
            private ArrayList<ModelChatOptional> items = new ArrayList<>();

            @SuppressLint("NewApi")
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // From Android N the mode flag is required; older versions use the one-argument
                // call. Both render the option message as HTML into a spannable.
                if (isNougat) {
                    holder.textMessage.setText(Html.fromHtml(items.get(position).getMessage(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    // noinspection deprecation
                    holder.textMessage.setText(Html.fromHtml(items.get(position).getMessage()), TextView.BufferType.SPANNABLE);
                }
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_main_conversation_view_optional_data, parent, false));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView textMessage;

                public ViewHolder(View v) {
                    super(v);
                    textMessage = v.findViewById(R.id.id_text_message);
                    // The option text itself is made non-clickable.
                    textMessage.setClickable(false);
                }

                @Override
                public void onClick(View v) {
                }
            }
        }

    }

}
