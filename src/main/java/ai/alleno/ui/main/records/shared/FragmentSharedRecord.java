/*
 * Shows a paged, searchable list of the people that records are shared with, in one of two modes
 * picked by shareMode (0 or otherwise), where each mode has its own endpoints, messages and search
 * listener. onViewCreated wires the views and calls setThings, which starts startVolleyToGet; the
 * response goes through parseRecords into the parents list, and refreshList or showLoadedMore then
 * tells the inner RecyclerAdapter, which reads parents directly instead of keeping a copy. A row
 * is deleted by swipe, click or long-press through confirmDelete, which removes it at once and
 * sends deleteShared only after an undo window; the menu's delete-all calls deleteShared for every
 * loaded row. Opening search copies parents into parentsBackup, and clearing the query or closing
 * search with an empty query copies it back without a network call.
 */
package ai.alleno.ui.main.records.shared;

import ai.alleno.R;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.custom.RecyclerItemTouchHelper;
import ai.alleno.utils.helpers.ActionBarAnimReveal;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.main.VolleySingleton;

public class FragmentSharedRecord extends Fragment {

    VolleyJsonObjectRequest firstRequest;
    UtilityClass utility;
    Activity activity;
    /**
     * Created in setupRecycler. It has no list of its own and works on parents, so any change to
     * parents must be followed by one of its notify calls.
     */
    RecyclerAdapter recordAdapter;
    /**
     * Decides what the inbox button does: 0 retries loading through setThings, 1 opens
     * ActivityRecordParent. It is set to 0 when offline or on a request error, and to 1 by
     * showEmptyState in mode 1.
     */
    int inboxAction;
    /**
     * Runs the delayed delete queued in confirmDelete; undoRunnable holds the newest pending
     * delete so that undo and onDestroy can remove it.
     */
    Handler handler;
    Runnable undoRunnable;
    /**
     * Backing list of the adapter and of every fetch offset. onCreate replaces it and onDestroy
     * clears it and sets it to null.
     */
    private ArrayList<ModelSharedParent> parents = new ArrayList<>();
    private VolleyCommonApis commonApis;
    private VolleyJsonObjectRequest request;
    private ActionBar actionBar;
    private Drawable arrowBackIcon;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private boolean searchActive = false;
    /**
     * Sent as "searchBy" in every fetch, including refresh and load-more, so paging stays within
     * the current filter. applyQuery stores it trimmed with spaces turned into %20, and onCreate
     * seeds it from the intent extra "15".
     */
    private String searchQuery = "";
    /**
     * Copy of parents taken when the search view opens. It is copied back when the query becomes
     * empty, or when search closes while the query is empty.
     */
    private ArrayList<ModelSharedParent> parentsBackup = new ArrayList<>();
    /**
     * Read from argument "6" in onCreate. 0 selects the shared-with-me endpoints, listener one,
     * messages and save key; any other value selects the shared-with-others set.
     */
    private int shareMode;
    /**
     * Server total used for the "View N More" label. parseRecords only overwrites it while it is 0
     * or on a whichCall 0 load; deleteShared lowers it by one per single delete and sets it to 0
     * after delete-all.
     */
    private int totalCount;
    /**
     * List size taken before a load-more or refresh. showLoadedMore uses it as the first inserted
     * index, and refresh uses it as the number of rows to fetch again.
     */
    private int loadedCount;
    private CustomTextView messageText;
    private Button inboxButton;
    private FloatingActionButton arrowUpButton;
    private RecyclerView recyclerView;
    /**
     * Lets refreshList invalidate the options menu only the first time rows appear, so
     * onPrepareOptionsMenu can show search and delete-all.
     */
    private boolean firstDataLoad = true;
    private View rootView;
    /**
     * Static, so the listener bound by the last caller is the one every instance calls on search
     * open and close. Both are null until bindListenerForOne or bindListenerForTwo runs.
     */
    private static InterfaceParentHelpers.InterfaceSearchView searchListenerOne;
    private static InterfaceParentHelpers.InterfaceSearchView searchListenerTwo;
    /**
     * Cleared in onDestroy. The profile-image error callback checks it so that a late image
     * failure does not update views.
     */
    private boolean alive = true;

    /**
     * Stores the listener that mode 0 calls when search opens or closes.
     */
    public static void bindListenerForOne(InterfaceParentHelpers.InterfaceSearchView one) {
        searchListenerOne = one;
    }

    /**
     * Stores the listener that every mode other than 0 calls when search opens or closes.
     */
    public static void bindListenerForTwo(InterfaceParentHelpers.InterfaceSearchView two) {
        searchListenerTwo = two;
    }

    /**
     * Puts the mode under argument key "6"; onCreate reads it back with 0 as the default, so a
     * fragment built without arguments behaves as mode 0 only if it has a Bundle.
     */
    public static FragmentSharedRecord getInstance(int parameter) {
        FragmentSharedRecord fragment = new FragmentSharedRecord();
        Bundle args = new Bundle();
        args.putInt("6", parameter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends search mode. It tells the mode's listener, tints the up arrow white again, collapses
     * the search view and its menu item, and runs the reverse reveal animation on the app bar.
     */
    private void closeSearch() {

        searchActive = false;
        if (shareMode == 0) {
            searchListenerOne.onCloseSearchView();
        } else {
            searchListenerTwo.onCloseSearchView();
        }
        arrowBackIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(arrowBackIcon);
        }
        searchView.onActionViewCollapsed();
        searchMenuItem.collapseActionView();
        ActionBarAnimReveal.circleReveal(activity, R.id.id_app_bar, false, R.color.colorPrimary);

        // Only an empty query restores the copy. With a non-empty query the list filtered by the
        // server stays on screen after the search view closes.
        if (searchQuery.equals("")) {
            parents.clear();
            parents.addAll(parentsBackup);
            refreshList();
        }

    }

    /**
     * Returns false for a null object, a missing key, or a key whose value is JSON null, so
     * callers can then call the getters without getting null.
     */
    private boolean hasValue(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * Asks for confirmation before removing the row at adapterPosition. Yes removes it locally and
     * queues the server delete for 3 seconds later; No rebinds the row, which brings back a row
     * that was swiped away.
     */
    private void confirmDelete(int adapterPosition) {

        final int position = adapterPosition;
        final ModelSharedParent parent = parents.get(position);
        String deleteMessage;

        if (shareMode == 0) {
            deleteMessage = getString(R.string.string_are_you_delete_shared_records_with_me_single_one) + " " + parent.getName() + " " + getString(R.string.string_are_you_delete_shared_vitals_with_me_single_secon);
        } else {
            deleteMessage = getString(R.string.string_are_you_delete_shared_record_with_other_single) + parent.getName() + "?";
        }

        new CustomAlertDialog(getContext())
                .setAutoCancelable()
                .setMessage(deleteMessage)
                .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlert) {

                        customAlert.dismiss();
                        // The row disappears before any server call; deleteShared puts it back at
                        // the same position if the server answers 0.
                        recordAdapter.removeItem(position);
                        // The delete request is only sent if the user does not undo within the delay
                        undoRunnable = new Runnable() {
                            @Override
                            public void run() {
                                deleteShared(false, parent, position);
                            }
                        };

                        // Undo window of 3000 ms. If the snackbar's undo is pressed before this
                        // runs, the request is never sent.
                        handler.postDelayed(undoRunnable, 3000L);
                        MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_do_you_want_to_restore_access,
                                R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                    @Override
                                    public void getOnClick() {
                                        // Cancelling the queued delete and reinserting the saved
                                        // model at its old index puts back both the list and the
                                        // adapter.
                                        handler.removeCallbacks(undoRunnable);
                                        recordAdapter.insertItem(parent, position);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlert) {

                        customAlert.dismiss();
                        recordAdapter.notifyItemChanged(position);
                    }
                })
                .show();
    }

    /**
     * Shows the empty panel and hides the explore link, the inbox image and the list. Mode 1 turns
     * the button into a share action (inboxAction 1); mode 0 hides the button.
     */
    private void showEmptyState() {

        rootView.findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_recycler_view).setVisibility(View.GONE);

        if (shareMode == 1) {
            messageText.setText(getString(R.string.string_inbox_shared_share_other));
            inboxAction = 1;
            inboxButton.setText(R.string.string_button_name_click_to_share);

        } else {
            inboxButton.setVisibility(View.GONE);
            messageText.setText(getString(R.string.string_inbox_shared_records));
        }

    }

    /**
     * Builds the list, its adapter, pull-to-refresh, the scroll-to-top button and swipe-to-delete.
     * It must run after setupViews, because the scroll listener uses arrowUpButton.
     */
    private void setupRecycler() {

        recyclerView = rootView.findViewById(R.id.id_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter = new RecyclerAdapter();
        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is whichCall 2, which fetches again every row already shown with the
                // current query.
                utility.startSwipeRefreshing();
                startVolleyToGet(2, searchQuery);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up button appears once the first visible row has index 3 or more, i.e. after
                // scrolling past three rows.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                    rootView.findViewById(R.id.id_text_word_up).setVisibility(View.VISIBLE);
                } else {
                    // The isShown check keeps hide from running on every scroll event near the
                    // top.
                    if (arrowUpButton.isShown()) {
                        arrowUpButton.hide();
                        rootView.findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
                    }
                }
            }
        });
        recyclerView.setAdapter(recordAdapter);

        // No drag directions (0) and swipe in both directions; either direction leads to the same
        // delete confirmation.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                int position = viewHolder.getAdapterPosition();
                confirmDelete(position);
            }
        };
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Finds the message text, inbox button and up button, and attaches their click handlers.
     * setupRecycler and showEmptyState rely on these fields.
     */
    private void setupViews() {

        arrowUpButton = rootView.findViewById(R.id.id_float_arrow_up);
        rootView.findViewById(R.id.id_linear_explore)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The explore link loads the next page (whichCall 1), appended after the
                        // rows already loaded.
                        startVolleyToGet(1, searchQuery);
                    }
                });
        messageText = rootView.findViewById(R.id.id_text_message);
        inboxButton = rootView.findViewById(R.id.id_button_inbox);
        inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (inboxAction == 0) {
                    setThings(null);
                } else {
                    startActivity(new Intent(activity, ActivityRecordParent.class));
                }
            }
        });
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
                arrowUpButton.hide();
                rootView.findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns a response into ModelSharedParent rows appended to parents; whichCall 2 clears first
     * because refresh fetches again from offset 0. A record is kept only if all seven required
     * keys are present and not null; other records are skipped. Any exception stops parsing and
     * keeps the rows added so far.
     */
    private void parseRecords(int whichCall, JSONObject response) {

        try {
            if (response != null) {
                if (whichCall == 2) {
                    parents.clear();
                }
                if (hasValue(response, "total")) {
                    // Example: the first load returns total 25 and sets it; a load-more that also
                    // returns 25 leaves it alone. whichCall 0 resets it to 0 before the request,
                    // so a new search always takes the new total.
                    if (totalCount == 0 || whichCall == 0) {
                        totalCount = response.getInt("total");
                    }
                }
                if (hasValue(response, "records")) {

                    JSONArray array = response.getJSONArray("records");
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        if (hasValue(object, "userId") && hasValue(object, "name") &&
                                hasValue(object, "recordsCount") && hasValue(object, "age") &&
                                hasValue(object, "state") && hasValue(object, "city") &&
                                hasValue(object, "shareTimeStamp")) {

                            ModelSharedParent parent = new ModelSharedParent();
                            parent.setUserId(object.getLong("userId"));
                            parent.setName(object.getString("name"));
                            parent.setFileShared(object.getInt("recordsCount"));
                            parent.setAge(object.getInt("age"));
                            // An empty city leaves "from" unset, which hides the location row when
                            // bound. State "NA" gives just the city; otherwise city "X" and state
                            // "Y" give "X, Y".
                            if (!object.getString("city").equals("")) {
                                if (object.getString("state").equals("NA"))
                                    parent.setFrom(object.getString("city"));
                                else
                                    parent.setFrom(object.getString("city") + ", " + object.getString("state"));
                            }
                            if (hasValue(object, "uhid")) {
                                parent.setUhid(object.getString("uhid"));
                            }
                            // "isDoctor" is not among the required keys. If it is missing,
                            // getBoolean throws, and the catch below ends parsing of this and
                            // every later record.
                            parent.setDoctor(object.getBoolean("isDoctor"));
                            parent.setTimeStamp(object.getString("shareTimeStamp"));
                            // The type is read only for doctors, so for others it stays null and
                            // onBindViewHolder hides the specialist text.
                            if (parent.isDoctor()) {
                                if (hasValue(object, "doctorType")) {
                                    parent.setType(object.getString("doctorType"));
                                }
                            }
                            if (hasValue(object, "profilePic")) {
                                parent.setProfilePic(object.getString("profilePic"));
                            }
                            parents.add(parent);
                        }
                    }
                }
            }
        } catch (Exception pExce) {
        }
    }

    /**
     * Starts a fresh load when a connection is available. Otherwise it shows the network message
     * and sets inboxAction to 0, so the button says "try again" and calls this method again.
     */
    private void setThings(Bundle savedInstanceState) {

        if (CheckConnection.checkConnection(activity)) {
            startVolleyToGet(0, searchQuery);
        } else {
            messageText.setText(R.string.string_inbox_network);
            inboxAction = 0;
            inboxButton.setText(R.string.string_button_name_try_again);
            rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
            utility.openConnectionError();
        }
    }

    /**
     * Example: totalCount 25 with 10 rows loaded shows "View 15 More". When nothing is left,
     * INVISIBLE hides the link but keeps its space in the layout.
     */
    private void updateExploreButton(int loadedItems) {

        if (totalCount > loadedItems) {
            TextView exploreText = rootView.findViewById(R.id.id_text_explore);
            exploreText.setText("View " + (totalCount - loadedItems) + " More");
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebinds the whole list from position 0 when rows exist, otherwise shows the empty state. It
     * is used after fresh loads, refreshes and restores from parentsBackup.
     */
    private void refreshList() {

        int parentsSize = parents.size();
        if (parentsSize > 0) {
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_recycler_view).setVisibility(View.VISIBLE);
            updateExploreButton(parentsSize);
            recordAdapter.refreshFromPosition(0);
            if (firstDataLoad) {
                firstDataLoad = false;
                // Invalidating calls onPrepareOptionsMenu again, which now finds parents non-empty
                // and shows search and delete-all.
                activity.invalidateOptionsMenu();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Sends a delete for one row (showProgress false, using parent and position) or for every row
     * now in parents (showProgress true, where parent may be null). Its callback updates
     * totalCount and the list according to the response code.
     */
    final void deleteShared(final boolean showProgress, final ModelSharedParent parent, final int position) {

        String deleteUrl;

        if (shareMode == 0) {

            deleteUrl = "https://api.health.example/user/api/deletesharerecordswithmebyusers";

        } else {

            deleteUrl = "https://api.health.example/user/api/deletesharerecordsusers";
        }

        JSONArray jSa = new JSONArray();
        if (showProgress) {
            utility.showProgressDialog();
            // Delete-all sends only the userIds of the rows loaded into parents at this moment.
            for (int i = 0; i < parents.size(); i++) {
                jSa.put(parents.get(i).getUserId());
            }
        } else {
            jSa.put(parent.getUserId());
        }

        commonApis.startVolleyToDeleteSingle(deleteUrl, jSa, new InterfaceParentApi.InterfaceGetResponse() {
            @Override
            public void getResponse(int response) {

                utility.closeProgressDialog();
                if (shareMode == 0) {
                    AnalyticsFirebase.getInstance(getContext()).callSharedRecordsMe("Delete");
                } else {
                    AnalyticsFirebase.getInstance(getContext()).callSharedRecordsOther("Delete");
                }

                // After delete-all the list and the total are cleared and the empty panel shows,
                // whatever the response.
                if (showProgress) {
                    totalCount = 0;
                    parents.clear();
                    showEmptyState();
                } else {
                    // A single delete lowers the total by one, e.g. 25 to 24. A response of 0 puts
                    // the removed row back at its old index; any other value shows the empty panel
                    // if that row was the last one.
                    totalCount -= 1;
                    if (response == 0) {
                        recordAdapter.insertItem(parent, position);
                    } else {
                        if (parents.isEmpty()) {
                            showEmptyState();
                        }
                    }
                }
            }
        });
    }

    /**
     * Notifies only the newly appended range. Example: loadedCount 10 and 20 rows now gives
     * notifyItemRangeInserted(10, 10). The explore label is then recomputed from the new size.
     */
    private void showLoadedMore() {

        recordAdapter.refreshFromPosition(loadedCount);
        updateExploreButton(parents.size());
    }

    /**
     * Sets up the search action view from the menu. It must run before closeSearch, which uses
     * searchView and searchMenuItem.
     */
    public void initSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.id_menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(activity.getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search copies the current rows so that clearing the query can restore
                // them without a request.
                searchActive = true;
                parentsBackup.clear();
                parentsBackup.addAll(parents);
                if (shareMode == 0) {
                    searchListenerOne.onOpenSearchView();
                } else {
                    searchListenerTwo.onOpenSearchView();
                }
                arrowBackIcon.setColorFilter(getResources().getColor(R.color.colorAppBarIcon), PorterDuff.Mode.SRC_ATOP);
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(arrowBackIcon);
                }
                ActionBarAnimReveal.circleReveal(activity, R.id.id_app_bar, true, R.color.colorPrimary);

            }
        });
        AppCompatImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.icon_vd_clear);
        final AutoCompleteTextView searchPlate = searchView.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(getResources().getColor(R.color.colorTextBlack));
        searchPlate.setHint("Search...");
        searchPlate.setTypeface(null, Typeface.NORMAL);
        searchPlate.setHintTextColor(getResources().getColor(R.color.colorTextHint));
        // The first close tap only clears the text, which calls onQueryTextChange with "" and
        // restores the copy; a tap on an empty field closes search. Returning false keeps
        // SearchView's own close behaviour.
        searchView.setOnCloseListener(() -> {
            if (!TextUtils.isEmpty(searchPlate.getText())) {
                searchPlate.setText("");
            } else {
                closeSearch();
            }
            return false;
        });

        // Sets the search cursor drawable through a field looked up by name
        try {
            // The field name comes from a string resource and the cursor drawable is set through
            // reflection. Any failure is ignored and the default cursor stays.
            Field f = CustomTextView.class.getDeclaredField(getString(R.string.string_text_search_cursor));
            f.setAccessible(true);
            f.set(searchPlate, R.drawable.cursor_search);
        } catch (Exception ignored) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke, so each change starts a new request; startVolleyToGet
                // closes the previous request before sending.
                applyQuery(s);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                applyQuery(s);
                searchView.clearFocus();
                return true;
            }

            // An empty query restores the copy locally. Otherwise it sends a fresh load: for
            // example " ann lee " becomes "ann%20lee" after trimming and space replacement.
            void applyQuery(String s) {

                parents.clear();
                if (s.equals("")) {
                    searchQuery = "";
                    parents.addAll(parentsBackup);
                    refreshList();
                } else {
                    searchQuery = s.trim();
                    searchQuery = searchQuery.replaceAll(" ", "%20");
                    startVolleyToGet(0, searchQuery);
                }
            }
        });
    }

    /**
     * Handles the result of the explore screen started with request code 127. Extra "30" gives the
     * row index, and "14" decides whether the shared count becomes 0 or is lowered by extra "15",
     * e.g. 7 minus 3 gives 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 127) {

                int adapterPosition = data.getIntExtra("30", 0);
                ModelSharedParent parent = parents.get(data.getIntExtra("30", 0));
                // When "14" is absent, the default 101 matches, so a missing code also resets the
                // count to 0.
                if (data.getIntExtra("14", 101) == 101) {
                    parent.setFileShared(0);
                    recordAdapter.notifyItemChanged(adapterPosition);
                } else if (data.getIntExtra("14", 102) == 102) {
                    parent.setFileShared(parent.getFileShared() - data.getIntExtra("15", 0));
                    recordAdapter.notifyItemChanged(adapterPosition);
                }
            }
        }
    }

    /**
     * Casts the host to ActivitySharedParent, so only that activity can host this fragment. It
     * also tints the up arrow white and turns on the up button.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentSharedRecord.class.getSimpleName());
        actionBar = ((ActivitySharedParent) context).getSupportActionBar();
        arrowBackIcon = getResources().getDrawable(R.drawable.icon_vd_arrow_back);
        arrowBackIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(arrowBackIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reads the mode, creates the API helper and handler, and registers with the host activity a
     * listener that closes search in this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parents = new ArrayList<>();
        activity = getActivity();
        commonApis = new VolleyCommonApis(getActivity());
        handler = new Handler();

        shareMode = getArguments().getInt("6", 0);
        shareMode = getArguments().getInt("6", 0);

        if (shareMode == 0) {

            // Mode 0 registers as listener one and other modes as listener two, so the activity
            // can close the right fragment's search.
            ActivitySharedParent.bindListenerForOne(new InterfaceParentHelpers.InterfaceSearchView() {
                @Override
                public void onCloseSearchView() {
                    closeSearch();
                }

                @Override
                public void onOpenSearchView() {

                }
            });
        } else {

            ActivitySharedParent.bindListenerForTwo(new InterfaceParentHelpers.InterfaceSearchView() {
                @Override
                public void onCloseSearchView() {
                    closeSearch();
                }

                @Override
                public void onOpenSearchView() {

                }
            });

        }

        // An initial query may come from the launching intent's extra "15"; without it the empty
        // string means no filter.
        searchQuery = activity.getIntent().getStringExtra("15");
        if (searchQuery == null)
            searchQuery = "";

    }

    /**
     * Inflates through the activity's inflater and then calls initSearchView, so the search fields
     * exist before any closeSearch call from the menu or activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.menu_shared, menu);
        initSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.utility_layout_list_frag, container, false);
    }

    /**
     * Marks the fragment dead, removes a delete still inside its undo window so it is never sent,
     * closes both request fields, and empties parents.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        alive = false;
        if (handler != null) {
            if (undoRunnable != null) {
                handler.removeCallbacks(undoRunnable);
                handler = null;
            }
        }
        VolleyCancel.closeDefaultObject(firstRequest);
        VolleyCancel.closeDefaultObject(request);

        if (parents != null) {
            parents.clear();
            parents = null;
        }
    }

    /**
     * Up closes search while it is active and finishes the activity otherwise. Delete-all asks
     * first and then calls deleteShared in its all mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (searchActive) {
                closeSearch();
            } else {
                activity.finish();
            }
        } else if (id == R.id.id_menu_delete_all) {
            int stringCode;
            if (shareMode == 0) {
                stringCode = R.string.string_message_alert_are_you_sure_for_with_me_all;
            } else {
                stringCode = R.string.string_message_alert_are_you_sure_for_with_other_All;
            }
            new CustomAlertDialog(getActivity())
                    .setMessage(stringCode)
                    .setAutoCancelable()
                    .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog customAlert) {

                            deleteShared(true, null, 0);
                            customAlert.dismiss();
                        }
                    }).setAutoNegativeButton(R.string.string_button_name_no).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search and delete-all are shown only while parents has rows; refreshList triggers this again
     * after the first load.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (parents.isEmpty()) {
            menu.findItem(R.id.id_menu_search).setVisible(false);
            menu.findItem(R.id.id_menu_delete_all).setVisible(false);
        } else {
            menu.findItem(R.id.id_menu_search).setVisible(true);
            menu.findItem(R.id.id_menu_delete_all).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the rows under a key that depends on the mode, which requires ModelSharedParent to be
     * Parcelable.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shareMode == 0) {
            outState.putParcelableArrayList("S", parents);
        } else {
            outState.putParcelableArrayList("1", parents);
        }
    }

    /**
     * Order matters: rootView and utility must exist before setupViews and setupRecycler use them,
     * and setThings comes last because loading needs the adapter and views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setHasOptionsMenu(true);
        utility = new UtilityClass(view, getActivity());
        setupViews();
        setupRecycler();
        setThings(savedInstanceState);
    }

    /**
     * whichCall 0 is a fresh or search load, 1 loads more, and 2 refreshes. The default URL pages
     * from offset parents.size() with page size 10, taken before any clearing below.
     */
    public void startVolleyToGet(final int whichCall, String search) {

        utility.closeWithConnection();

        String url;

        if (shareMode == 0) {
            url = "https://api.health.example/user/api/getsharerecordswithmev2/" + parents.size() + "/10";
        } else {
            url = "https://api.health.example/user/api/getsharerecordswithotherv2/" + parents.size() + "/10";
        }

        if (whichCall == 0) {
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            totalCount = 0;
            parents.clear();
            recordAdapter.notifyDataSetChanged();
            // A fresh load empties the list and total before the request, so the adapter shows
            // nothing while the progress bar runs.
            utility.startProgressBar();
        } else if (whichCall == 1) {
            loadedCount = parents.size();
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            utility.startProgressBarBottom();
        } else {
            // Refresh asks for offset 0 and as many rows as are shown: 30 loaded gives 0/30; an
            // empty list gives 0/10.
            loadedCount = parents.size();
            if (loadedCount == 0) {
                loadedCount = 10;
            }
            if (shareMode == 0) {
                url = "https://api.health.example/user/api/getsharerecordswithmev2/" + "0" + "/" + loadedCount;
            } else {
                url = "https://api.health.example/user/api/getsharerecordswithotherv2/" + "0" + "/" + loadedCount;
            }
        }

        JSONObject jso = new JSONObject();
        try {
            jso.put("searchBy", search);
        } catch (JSONException ignored) {
        }
        // Only one list request is open at a time; a new call closes the previous one first.
        VolleyCancel.closeDefaultObject(request);
        request = new VolleyJsonObjectRequest(Request.Method.POST, url, jso.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                utility.closeProgressBar();
                parseRecords(whichCall, response);

                // A load-more with rows already present only appends; fresh loads, refreshes and a
                // load-more from an empty list rebind everything.
                if (loadedCount != 0 && whichCall == 1) {
                    showLoadedMore();
                } else {
                    refreshList();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int error_code, String error_msg) {
                utility.closeProgressBar();
                inboxAction = 0;
                // The snackbar's retry repeats the same whichCall and search text.
                UtilityVolley.setVolleyErrorSnack(activity, error_code, error_msg, firstRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        startVolleyToGet(whichCall, search);
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    /**
     * Inner adapter that shares the fragment's parents list; removeItem and insertItem change that
     * list and notify in one step.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        void removeItem(int position) {
            parents.remove(position);
            notifyItemRemoved(position);
        }

        void insertItem(ModelSharedParent parent, int position) {
            parents.add(position, parent);
            notifyItemInserted(position);
        }

        /**
         * Position 0 rebinds everything; any other value means rows were appended from that index
         * to the end.
         */
        void refreshFromPosition(int position) {
            if (position == 0) {
                RecyclerAdapter.this.notifyDataSetChanged();
            } else {
                RecyclerAdapter.this.notifyItemRangeInserted(position, parents.size() - position);
            }
        }

        /**
         * One row. Clicks are sent by view id: the picture opens the full image, the delete and
         * remove areas ask to delete, and the data area opens the explore screen.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public FrameLayout viewForeground;
            private CustomTextView nameText;
            private CircularImageView profileImage;
            private CustomTextView countText;
            private CustomTextView imageText;
            private CustomTextView detailsText;
            private CustomTextView typeText;
            private CustomTextView uhidText;
            private CustomTextView dateText;


            ViewHolder(View itemView) {
                super(itemView);
                uhidText = itemView.findViewById(R.id.id_text_uhid);
                imageText = itemView.findViewById(R.id.id_text_image);
                countText = itemView.findViewById(R.id.id_text_count);
                nameText = itemView.findViewById(R.id.id_text_name);
                typeText = itemView.findViewById(R.id.id_text_type);
                detailsText = itemView.findViewById(R.id.id_text_details);
                dateText = itemView.findViewById(R.id.id_text_date);
                viewForeground = itemView.findViewById(R.id.id_linear_foreground);
                itemView.findViewById(R.id.id_linear_data).setOnClickListener(this);
                profileImage = itemView.findViewById(R.id.id_image);
                profileImage.setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_delete).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_data).setOnLongClickListener(this);
                itemView.findViewById(R.id.id_linear_remove).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getAdapterPosition is read when the click happens, so it reflects rows removed
                // or inserted since binding.
                int position = getAdapterPosition();
                ModelSharedParent parent = parents.get(getAdapterPosition());

                if (v.getId() == R.id.id_image) {
                    if (parent.getProfilePic() != null && !parent.getProfilePic().equals("")) {
                        ActivityViewImage.launchActivity(activity, "https://api.health.example/Images/ProfilePic/" + parent.getProfilePic(), true, v);
                    }
                } else if (v.getId() == R.id.id_linear_delete) {
                    confirmDelete(position);
                } else if (v.getId() == R.id.id_linear_remove) {
                    confirmDelete(position);
                } else if (v.getId() == R.id.id_linear_data) {
                    // Without a connection the tap on the data area does nothing.
                    if (!CheckConnection.checkConnection(getActivity())) {
                        return;
                    }
                    if (shareMode == 0) {
                        AnalyticsFirebase.getInstance(getContext()).callSharedRecordsMe("Explore");
                    } else {
                        AnalyticsFirebase.getInstance(getContext()).callSharedRecordsOther("Explore");
                    }
                    // Sends the userId, the row index and whether this is mode 0; the result
                    // returns with code 127 to onActivityResult.
                    startActivityForResult(new Intent(getContext(), ActivitySharedExplore.class)
                            .putExtra("1", parent.getUserId()).putExtra("30", position).putExtra("14", shareMode == 0), 127);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                // A long-press on the data area asks for the same delete confirmation as a swipe.
                int position = getAdapterPosition();
                confirmDelete(position);
                return false;
            }
        }

        @NonNull
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_activity_shared_parent_recycler, parent, false));
        }

        /**
         * Fills a row from parents. The location, shared-file and type sections are hidden when
         * empty, the shared count is capped as "+99", and a 16-character uhid shows in four groups
         * of four, e.g. "1234567812345678" becomes "1234 - 5678 - 1234 - 5678".
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapter.ViewHolder holder, int position) {

            final ModelSharedParent parent = parents.get(position);
            holder.nameText.setText(parent.getName());
            if (parent.getFrom() != null && !parent.getFrom().equals("")) {
                holder.itemView.findViewById(R.id.id_linear_from).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.id_view_from).setVisibility(View.VISIBLE);
                holder.detailsText.setText(parent.getFrom());
            } else {
                holder.itemView.findViewById(R.id.id_linear_from).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.id_view_from).setVisibility(View.GONE);
            }
            holder.dateText.setText(HelperTime.getInstance().getDateInFormat(parent.getTimeStamp()));
            if (parent.getUhid() != null && parent.getUhid().length() == 16) {
                holder.uhidText.setVisibility(View.VISIBLE);
                holder.uhidText.setText("GHID : " + parent.getUhid().substring(0, 4) + " - " + parent.getUhid().substring(4, 8) + " - "
                        + parent.getUhid().substring(8, 12) + " - " + parent.getUhid().substring(12, 16));
            } else {
                holder.uhidText.setVisibility(View.GONE);
            }
            // The name's first character is passed as the initial to show if the picture fails to
            // load.
            downloadProfilePic(getContext(), parent.getProfilePic(), holder.profileImage, holder.imageText, utility,
                    parent.getName().substring(0, 1));

            if (parent.getFileShared() > 0) {
                holder.itemView.findViewById(R.id.id_frame_file).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.id_view_file).setVisibility(View.VISIBLE);

                if (parent.getFileShared() > 99) {
                    holder.countText.setText("+99");
                } else {
                    holder.countText.setText(parent.getFileShared() + "");
                }
            } else {
                holder.itemView.findViewById(R.id.id_frame_file).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.id_view_file).setVisibility(View.GONE);
            }
            if (parent.getType() != null) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText("Specialist : " + parent.getType());
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            holder.viewForeground.setVisibility(View.INVISIBLE);
            holder.viewForeground.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        /**
         * Resets the view to the default picture first, so a recycled row never keeps an older
         * image. It then asks the shared image loader for the thumbnail: on success DownloadImage
         * puts it into the view, and on failure the initial letter replaces the picture if the
         * fragment is still alive.
         */
        public void downloadProfilePic(final Context context, final String picName, final CircularImageView profileImage, final CustomTextView imageText, final UtilityClass utility, final String logoName) {

            profileImage.setImageResource(R.drawable.image_vd_user_default);
            profileImage.setVisibility(View.VISIBLE);
            imageText.setVisibility(View.GONE);

            VolleySingleton.getInstance().getImageLoader().get("https://api.health.example/Images/ProfilePic/Thumbnail/" + picName, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    DownloadImage.download(context, "https://api.health.example/Images/ProfilePic/Thumbnail/" + picName, profileImage);
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (alive) {
                        profileImage.setVisibility(View.GONE);
                        imageText.setVisibility(View.VISIBLE);
                        utility.setImageText(imageText, logoName);
                    }
                }
            });

        }
    }
}
