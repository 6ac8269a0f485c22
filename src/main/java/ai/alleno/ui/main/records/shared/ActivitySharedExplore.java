/*
 * Shows the records shared with or by one user and lets the user open, search, page through and
 * revoke them. Records arrive from the server in pages of 10 and are parsed into dataArrayList.
 * That list is shared state: the adapter reads it directly, and updateEmptyState or refreshChanges
 * tell the adapter what changed. Search copies the loaded list into allItemsList when it opens and
 * copies it back when the query is cleared. Removal works either by swipe, with a 3-second undo
 * before the server call, or by long-press multi-select with delete-selected and delete-all menu
 * actions. The boolean extra "14" picks one of two list endpoints and is passed on when a record
 * is opened.
 */
package ai.alleno.ui.main.records.shared;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelRecordParent;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.custom.RecyclerItemTouchHelper;
import ai.alleno.utils.helpers.ActionBarAnimReveal;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivitySharedExplore extends AppCompatActivity {
    /**
     * Stored under result extra "14" after a bulk delete request succeeds, just before the
     * activity finishes.
     */
    public static final int INTENT_DELETE_ALL = 101;
    /**
     * Stored under result extra "14" by deleteRecord, together with extra "15" holding how many
     * share ids the request carried.
     */
    public static final int INTENT_DELETE_MULITPLE = 102;
    /**
     * Backing list for the adapter, which indexes it directly. backPress sets it to null, so it
     * must only be touched while the activity is alive.
     */
    ArrayList<ModelRecordParent> dataArrayList;
    /**
     * Share ids of the rows checked in selection mode. selectData adds and removes entries, and
     * setMenuItemsOnSelected(false) empties it.
     */
    ArrayList<Long> selectedList = new ArrayList<>();
    UtilityClass utility;
    RecyclerAdapter adapter;
    /**
     * Record count reported by the server. It drives the "View N More" link and is set to 0 by a
     * new load or by a bulk delete.
     */
    int total;
    /**
     * Holds one pending swipe deletion at a time. Each confirmed swipe replaces it, and undo and
     * onDestroy remove whatever it currently holds.
     */
    Runnable undoRunnable;
    Handler handler;
    /**
     * Handed to the error snack helpers as their request argument and closed in backPress.
     */
    VolleyJsonObjectRequest request;
    /**
     * Tracks the select-all menu toggle, so the next tap knows whether to check or uncheck every
     * row and which title to show.
     */
    private boolean allSelected;
    private VolleyStringRequest getRequest;
    private VolleyNetworkRequest deleteRequest;
    /**
     * True while multi-select mode is active. It decides what back, home and row taps do and which
     * menu items onPrepareOptionsMenu shows.
     */
    private boolean selectSetup;
    /**
     * Makes sure the menu is invalidated only on the first non-empty load, so the search and
     * delete-all items appear once data exists.
     */
    private boolean openFirst = true;
    //Search View
    private SearchView searchView;
    /**
     * True while the search bar is expanded. Back and home then close search before doing anything
     * else.
     */
    private boolean isSearchClicked = false;
    /**
     * Current query with spaces replaced by "%20", sent as "searchBy". An empty string means no
     * filter.
     */
    private String searchText = "";
    /**
     * Copy of the list taken when search opens, used to restore the unfiltered rows once the query
     * becomes empty.
     */
    private ArrayList<ModelRecordParent> allItemsList = new ArrayList<>();
    private MenuItem searchItemMain;
    private MenuItem deleteMain;
    private MenuItem deleteAllMain;
    /**
     * List size before the last explore page, so only the appended range is notified. Refresh
     * reloads the current list size instead.
     */
    private int refreshCount;
    private FloatingActionButton floatingActionButton;
    private RecyclerView recyclerView;
    /**
     * Back arrow drawable. It is tinted white normally and with the app bar icon colour while
     * search is open.
     */
    private Drawable up;
    /**
     * Taken from intent extra "1". The default -1 means the extra was missing, and onCreate then
     * finishes.
     */
    private long userId;
    /**
     * From intent extra "14". It selects between the two list endpoints and is forwarded to the
     * record screen.
     */
    private boolean isFromLead;
    /**
     * Switches the menu between selection mode (only delete visible) and browsing (search and
     * delete-all visible). Leaving selection mode also forgets every selected share id. All three
     * menu fields must already be set by onCreateOptionsMenu.
     */
    private void setMenuItemsOnSelected(boolean isSelected) {
        if (isSelected) {
            searchItemMain.setVisible(false);
            deleteAllMain.setVisible(false);
            deleteMain.setVisible(true);
        } else {
            deleteMain.setVisible(false);
            selectedList.clear();
            deleteAllMain.setVisible(true);
            searchItemMain.setVisible(true);
        }
    }
    /**
     * Cancels the list, fetch and delete requests and drops the list. It runs on the final back
     * press and from onDestroy.
     */
    private void backPress() {
        VolleyCancel.closeDefaultObject(request);
        VolleyCancel.closeDefaultObject(getRequest);
        VolleyCancel.closeDefaultObject(deleteRequest);
        if (dataArrayList != null) {
            dataArrayList.clear();
            dataArrayList = null;
        }
    }
    /**
     * Closes the search bar. It cancels any in-flight search fetch, restores the white arrow tint
     * and collapses the view with the reverse reveal animation. The snapshot is put back only when
     * the query is empty, so closing with text still typed keeps the current search results in the
     * list.
     */
    private void searchBackPress() {
        VolleyCancel.closeDefaultObject(getRequest);
        isSearchClicked = false;
        up.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        searchView.onActionViewCollapsed();
        searchItemMain.collapseActionView();
        ActionBarAnimReveal.circleReveal(this, R.id.id_app_bar, false, R.color.colorPrimary);
        if (searchText.equals("")) {
            dataArrayList.clear();
            dataArrayList.addAll(allItemsList);
            updateEmptyState();
        }
    }
    /**
     * Asks for confirmation before a bulk delete. Code 1 means delete-all and code 0 means
     * delete-selected; the code picks the warning text and is passed unchanged to deleteRecords
     * with the share id array.
     */
    private void deleteDataPressed(int code ,JSONArray jsonArray) {
        int message = code == 1 ? R.string.string_message_alert_are_you_sure_delete_all : R.string.string_message_alert_are_you_sure_delete_selected;
        new CustomAlertDialog(this).setAutoCancelable().setTitle(R.string.string_alert_title_warning).setMessage(message)
                .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog d) {
                        deleteRecords(code, jsonArray);
                        d.dismiss();
                    }
                })
                .setAutoNegativeButton(R.string.string_button_name_no)
                .show();
    }
    /**
     * Confirms revoking the row at position. On yes, the row leaves the list at once and the
     * server call is delayed by 3 seconds so the snackbar's undo can cancel it and put the same
     * object back at the same index. On no, the swipe flag is cleared and the row is rebound so it
     * slides back into place.
     */
    private void deleteAskFromUser(int position) {
        // Captured before the dialog opens, so the row object survives its removal and can be
        // reinserted or sent to deleteRecord.
        final ModelRecordParent temporary = dataArrayList.get(position);
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setAutoCancelable().setMessage(R.string.string_are_you_delete_shared_records_list)
                .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog d) {
                        d.dismiss();
                        undoRunnable = new Runnable() {
                            @Override
                            public void run() {
                                deleteRecord(temporary, position);
                            }
                        };
                        adapter.removeItem(position);
                        // The 3000 ms delay is the undo window. The server is contacted only if
                        // the user has not tapped undo by then.
                        handler.postDelayed(undoRunnable, 3000L);
                        MySnackBar.showSnackBarForMessage(ActivitySharedExplore.this, R.string.string_snack_bar_do_you_want_to_restore_access,
                                R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                    @Override
                                    public void getOnClick() {
                                        // Cancelling the runnable first ensures the reinserted row
                                        // is not deleted on the server when the delay expires.
                                        handler.removeCallbacks(undoRunnable);
                                        adapter.insertItem(temporary, position);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog d) {
                        d.dismiss();
                        temporary.setSwipeSetup(false);
                        // Rebinding the row resets its swiped-out appearance after the user
                        // declines.
                        adapter.notifyItemChanged(position);
                    }
                })
                .show();
    }
    /**
     * Wires the screen's interactions. The explore link loads the next page (mode 1),
     * pull-to-refresh reloads (mode 2), the scroll listener toggles the back-to-top button, and a
     * left-swipe helper starts deletion. The adapter is created here, so this must run before
     * setThings triggers a load that notifies it.
     */
    private void setView() {
        findViewById(R.id.id_linear_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVolleyToGet(1,searchText);
            }
        });
        floatingActionButton = findViewById(R.id.id_float_arrow_up);
        recyclerView = utility.setRecyclerViewById(R.id.id_recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                utility.startSwipeRefreshing();
                // Mode 2 reloads from offset 0 and parseRecords clears the list before appending,
                // so the refreshed rows replace the old ones.
                startVolleyToGet(2,searchText); //Clear list
            }
        });
        adapter = new RecyclerAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The back-to-top button and its label appear once the first visible index is 3 or
                // more. For example, scrolled to index 2 they stay hidden; at index 3 they show.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 2) {
                    floatingActionButton.show();
                    findViewById(R.id.id_text_word_up).setVisibility(View.VISIBLE);
                } else {
                    floatingActionButton.hide();
                    findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        //Item Touch listener
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                 int direction) {
                //Delete record
                int pos = viewHolder.getAdapterPosition();
                deleteAskFromUser(pos);

            }
        };
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }
    /**
     * Turns one response into ModelRecordParent rows appended to dataArrayList. Mode 2 clears the
     * list first so a refresh replaces it. Each record needs all seven mandatory keys. A missing
     * key or a bad type throws JSONException, which is swallowed, so the rows parsed before that
     * record stay in the list. A null response changes nothing.
     */
    private void parseRecords(int i, String response) {
        if (response != null) {
            try {
                if (i == 2) {
                    dataArrayList.clear();
                }
                JSONObject jsonObject = new JSONObject(response);
                if (dataCheck(jsonObject, "total")) {
                    // The total is taken on the first load or search (mode 0), or when none is
                    // known yet. For example, if the first load reports 25 and a later explore
                    // page reports 24, total stays 25.
                    if (total == 0 || i == 0)
                        total = jsonObject.getInt("total");
                }
                if (dataCheck(jsonObject, "records")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for (int p = 0; p < jsonArray.length(); p++) {
                        JSONObject temp = jsonArray.getJSONObject(p);
                        ModelRecordParent modelRecordParent = new ModelRecordParent(temp.getLong("recordId"),
                                temp.getLong("ShareId"),
                                temp.getString("hospitalName"),
                                temp.getString("visitType"),
                                temp.getInt("fileCount"),
                                temp.getString("shareTimeStamp"),
                                temp.getString("expireTimeStamp")
                                );
                        // doctorName is optional. When absent or JSON null the model keeps its
                        // default, and the row hides the doctor line.
                        if (((dataCheck(temp, "doctorName"))))
                            modelRecordParent.setDoctorName(temp.getString("doctorName"));
                        dataArrayList.add(modelRecordParent);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }
    /**
     * Shows how many records remain unloaded. For example, with total 25 and size 10 the link
     * reads "View 15 More". When nothing remains it becomes INVISIBLE, keeping its layout space,
     * whereas the empty state hides it with GONE.
     */
    private void updateExploreVisibility(int size) {
        if (total > size) {
            TextView t = findViewById(R.id.id_text_explore);
            String string = "View " + (total - size) + " More";
            t.setText(string);
            findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Syncs the screen with the list after a full change. A non-empty list shows the recycler,
     * updates the explore link and rebinds every row (notifyItemsAdded(0) means a full rebind). An
     * empty list shows the empty message and hides the explore link.
     */
    void updateEmptyState() {
        int s = dataArrayList.size();
        if (s > 0) {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            findViewById(R.id.id_recycler_view).setVisibility(View.VISIBLE);
            updateExploreVisibility(s);
            adapter.notifyItemsAdded(0);
            if (openFirst) {
                openFirst = false;
                invalidateOptionsMenu();
            }
        } else {
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.id_text_message)).setText(getString(R.string.string_message_no_feed));
        }
    }
    /**
     * Sets every row's selection state and rebinds: 0 is normal, 1 is a visible but unchecked
     * checkbox, and 2 is checked, matching onBindViewHolder.
     */
    private void selectAllFromList(int i) {
        for (ModelRecordParent forData : dataArrayList) {
            forData.setIsSelect(i);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Installs the toolbar as the action bar and tints the back arrow white. The same drawable is
     * retinted when search opens and closes.
     */
    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_share_records_explore, this);
        up = getResources().getDrawable(R.drawable.icon_vd_arrow_back);
        up.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(up);
    }
    /**
     * Sends the share ids to the revoke endpoint behind a progress dialog. On a success code,
     * delete-selected (code 0) removes the matching rows from the list. Either code then sets the
     * delete-all result and finishes the activity. A failure code offers a retry snackbar with the
     * same arguments, and a network error shows the error snack with a restart that repeats this
     * call.
     */
    final void deleteRecords(int code, JSONArray jsonArray) {
        utility.showProgressDialog();
        deleteRequest = new VolleyNetworkRequest(3, "https://api.records.example/user/api/deleteremoveaccessfromuser", jsonArray.toString(),
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        utility.closeProgressDialog();
                        boolean isTrue = VolleyNeeds.getInstance().checkResponseCode(response);
                        if (isTrue) {
                            if (code == 0) {
                                // With total at 0, updateExploreVisibility finds 0 is not greater
                                // than the size and hides the "View N More" link.
                                total = 0;
                                // An explicit iterator allows rows to be removed during traversal
                                // without a ConcurrentModificationException.
                                Iterator<ModelRecordParent> iterator = dataArrayList.iterator();
                                while (iterator.hasNext()) {
                                    ModelRecordParent modelRecordEmergency = iterator.next();
                                    for (long i : selectedList) {
                                        if (modelRecordEmergency.getId() == i) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }

                            }
                            updateEmptyState();
                            AnalyticsFirebase.getInstance(ActivitySharedExplore.this).callSharedRecordList("DeleteMulti");
                            MySnackBar.showSnackBarForMessage(ActivitySharedExplore.this, R.string.string_snack_bar_success_deleted);
                            L.toast(ActivitySharedExplore.this, R.string.string_success_delete, Toast.LENGTH_LONG);
                            setResult(RESULT_OK, new Intent().putExtra("14", INTENT_DELETE_ALL));
                            finish();
                        } else {
                            MySnackBar.showSnackBarForMessage(ActivitySharedExplore.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                                    new InterfaceParentHelpers.InterfaceClick() {
                                        @Override
                                        public void getOnClick() {
                                            deleteRecords(code, jsonArray);
                                        }
                                    });
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String message) {
                UtilityVolley.setVolleyErrorSnack(ActivitySharedExplore.this, errorCode, message, request, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        deleteRecords(code, jsonArray);
                    }
                });
                utility.closeProgressDialog();
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }
    /**
     * Revokes one share after the undo window. The row is already gone from the list, so no
     * progress dialog is shown. A failure code or a network error puts the row back at its old
     * position and offers a retry with the same arguments.
     */
    final void deleteRecord(ModelRecordParent data, int position) {
        final JSONArray array = new JSONArray();
        array.put(data.getShareId());
        deleteRequest = new VolleyNetworkRequest(3, "https://api.records.example/user/api/deleteremoveaccessfromuser", array.toString(),
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        boolean isTrue = VolleyNeeds.getInstance().checkResponseCode(response);
                        if (!isTrue) {
                            adapter.insertItem(data, position);
                            MySnackBar.showSnackBarForMessage(ActivitySharedExplore.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                                    new InterfaceParentHelpers.InterfaceClick() {
                                        @Override
                                        public void getOnClick() {
                                            deleteRecord(data, position);
                                        }
                                    });
                            setResult(RESULT_OK, new Intent().putExtra("14", INTENT_DELETE_MULITPLE).putExtra("15", array.length()));
                        } else {
                            // Keeps the "View N More" count consistent with the removed row. For
                            // example, total 25 becomes 24.
                            total = total - 1;
                            AnalyticsFirebase.getInstance(ActivitySharedExplore.this).callSharedRecordList("Delete");
                            // The list can only become empty when the removed row was its only
                            // entry, which sat at index 0. Checking position 0 therefore catches
                            // the case where the empty state must appear.
                            if (position == 0) {
                                updateEmptyState();
                            } L.toast(ActivitySharedExplore.this, R.string.string_success_delete, Toast.LENGTH_LONG);
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String message) {
                UtilityVolley.setVolleyErrorSnack(ActivitySharedExplore.this, code, message, request, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        deleteRecord(data, position);
                    }
                });
                adapter.insertItem(data, position);
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }
    /**
     * Notifies only the newly appended range and then updates the explore link. For example, with
     * refreshCount 10 and 20 rows, notifyItemRangeInserted(10, 10) is sent.
     */
    private void refreshChanges() {
        adapter.notifyItemsAdded(refreshCount);
        updateExploreVisibility(dataArrayList.size());
    }
    /**
     * True only when the object exists, has the key, and the value is not JSON null, so optional
     * fields can be read without throwing.
     */
    private boolean dataCheck(JSONObject jsonObject, String key) {
        return ((jsonObject != null) && (jsonObject.has(key) && jsonObject.isNull(key) != true));
    }
    /**
     * A restored bundle that holds the list under "S" supplies it and skips the network. Without a
     * connection an error is shown and nothing is fetched.
     */
    private void setThings(Bundle savedInstanceState) {
        // Rows restored from "S" replace the empty list built in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("S")) {
            dataArrayList = savedInstanceState.getParcelableArrayList("S");
        } else {
            // With no connection, no request is made and the connection error and network message
            // are shown instead.
            if (CheckConnection.checkConnection(this)) {
                startVolleyToGet(0,searchText);
            } else {
                utility.openConnectionError();
                ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
            }
        }
    }
    /**
     * Sets up the search action view. The item starts hidden until onPrepareOptionsMenu decides.
     * Opening search snapshots the current rows. The close button first clears typed text and only
     * closes search when the text is already empty. Every text change reloads from the server with
     * the new query.
     */
    public void initSearchView(Menu menu) {
        searchItemMain = menu.findItem(R.id.id_menu_search);
        searchItemMain.setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItemMain);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot is taken at open time, so clearing the query later restores exactly
                // the rows that were loaded before searching.
                isSearchClicked = true;
                allItemsList.clear();
                allItemsList.addAll(dataArrayList);
                up.setColorFilter(getResources().getColor(R.color.colorAppBarIcon), PorterDuff.Mode.SRC_ATOP);
                ActionBarAnimReveal.circleReveal(ActivitySharedExplore.this, R.id.id_app_bar, true, R.color.colorPrimary);
            }
        });
        AppCompatImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.icon_vd_clear);
        final AutoCompleteTextView searchSourceText = searchView.findViewById(R.id.search_src_text);
        searchSourceText.setTextColor(getResources().getColor(R.color.colorTextBlack));
        searchSourceText.setHint("Search...");
        searchSourceText.setTypeface(null, Typeface.NORMAL);
        searchSourceText.setHintTextColor(getResources().getColor(R.color.colorTextHint));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (!TextUtils.isEmpty(searchSourceText.getText())) {
                    searchSourceText.setText("");
                } else {
                    searchBackPress();
                }
                // Returning false lets SearchView run its own close handling after this listener.
                return false;
            }
        });
        // Reflection sets a cursor drawable field whose name comes from a string resource. Any
        // failure is ignored, leaving the default cursor.
        try {
            Field field = CustomTextView.class.getDeclaredField(getString(R.string.string_text_search_cursor));
            field.setAccessible(true);
            field.set(searchSourceText, R.drawable.cursor_search);
        } catch (Exception ignored) {
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Rebuilds the list for a query. A non-empty query clears the rows and starts a mode 0
            // load. An empty one cancels any pending fetch and restores the snapshot.
            void changeListBasedOnText(String newText) {
                dataArrayList.clear();
                if (newText != null && !newText.equals("")) {
                    // Spaces become "%20" after trimming. For example, "heart clinic " becomes
                    // "heart%20clinic".
                    searchText = newText.trim().replaceAll(" ", "%20");
                    startVolleyToGet(0,searchText);
                } else {
                    VolleyCancel.closeDefaultObject(getRequest);
                    searchText = "";
                    dataArrayList.addAll(allItemsList);
                    updateEmptyState();
                }
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                changeListBasedOnText(newText);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                changeListBasedOnText(query);
                searchView.clearFocus();
                return true;
            }
        });
    }
    /**
     * Back unwinds one layer at a time: first it closes search, then it leaves selection mode and
     * resets every row to state 0, and only then it cancels requests and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isSearchClicked) {
            searchBackPress();
        } else {
            if (selectSetup) {
                selectSetup = false;
                setMenuItemsOnSelected(selectSetup);
                selectAllFromList(0);
            } else {
                backPress();
                super.onBackPressed();
            }
        }
    }
    /**
     * Scrolls back to the top and hides the button and label at once instead of waiting for the
     * scroll listener.
     */
    public void onClickArrowUp(View view) {
        recyclerView.smoothScrollToPosition(0);
        floatingActionButton.hide();
        findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
    }
    /**
     * A missing user id finishes the activity before any layout or field is set up. Otherwise the
     * order matters: utility must exist before setView uses it, and setView creates the adapter
     * that setThings' first load notifies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySharedExplore.class.getSimpleName());
        userId = getIntent().getLongExtra("1", -1);
        isFromLead =getIntent().getBooleanExtra("14",false);
        if (userId == -1) {
            L.toastSom(this);
            finish();
        } else {
            setContentView(R.layout.utility_layout_list_activity);
            dataArrayList = new ArrayList<>();
            selectedList = new ArrayList<>();
            utility = new UtilityClass(this);
            handler = new Handler();
            setUpToolbar();
            setView();
            setThings(savedInstanceState);
            findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
            findViewById(R.id.id_button_inbox).setVisibility(View.GONE);
        }
    }
    /**
     * Assigns the three menu fields that setMenuItemsOnSelected uses. The framework calls
     * onPrepareOptionsMenu after this, which then sets their visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shared, menu);
        initSearchView(menu);
        deleteAllMain = menu.findItem(R.id.id_menu_delete_all);
        deleteMain = menu.findItem(R.id.id_menu_delete);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Removes any pending swipe deletion so it cannot fire after the activity is destroyed, then
     * cancels requests through backPress.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(undoRunnable);
        }
        backPress();
        super.onDestroy();
    }
    /**
     * Home mirrors back for search and selection mode but calls finish directly. Delete sends the
     * selected share ids as code 0. Delete-all sends the share ids of every loaded row as code 1;
     * unloaded pages beyond the list are not included. Select-all toggles between checking every
     * row and unchecking them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isSearchClicked) {
                    searchBackPress();
                } else {
                    if (selectSetup) {
                        selectSetup = false;
                        setMenuItemsOnSelected(selectSetup);
                        selectAllFromList(0);
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.id_menu_delete:
                JSONArray array = new JSONArray();
                for (long i : selectedList)
                    array.put(i);
                deleteDataPressed(0, array);
                break;
            case R.id.id_menu_delete_all:
                array = new JSONArray();
                for (ModelRecordParent data : dataArrayList)
                    array.put(data.getShareId());
                deleteDataPressed(1, array);
                break;
            case R.id.id_menu_select_all:
                // When everything is already selected, rows go to state 1 (checkbox visible but
                // unchecked) and the selection count resets, so selection mode stays on with
                // nothing picked.
                if (allSelected) {
                    item.setTitle(R.string.string_menu_select_all);
                    selectAllFromList(1);
                    allSelected = false;
                    selectedList.clear();
                    adapter.selectedCount = 0;
                } else {
                    item.setTitle(R.string.string_menu_unselect_all);
                    allSelected = true;
                    selectAllFromList(2);
                    selectedList.clear();
                    for (ModelRecordParent data : dataArrayList)
                        selectedList.add(data.getShareId());
                    // selectedCount must match the number of selected ids so that selectData later
                    // ends selection mode when it reaches 0.
                    adapter.selectedCount = selectedList.size();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Outside selection mode, an empty list gets the selection layout (search and delete-all
     * hidden) and a non-empty list gets the browsing layout. Inside selection mode only delete is
     * shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!selectSetup) {
            if (dataArrayList.isEmpty()) {
                setMenuItemsOnSelected(true);
            } else {
                setMenuItemsOnSelected(false);
            }
        } else {
            setMenuItemsOnSelected(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Loads one page for mode 0 (start or search), mode 1 (explore) or mode 2 (refresh). The
     * offset is the current list size and the page size is 10. The two shown mode 0 callers start
     * with an empty or just-cleared list, so their offset is 0. For example, with 20 rows loaded,
     * explore requests offset 20, limit 10.
     */
    public void startVolleyToGet(final int extra, String searchText) {
        utility.closeWithConnection();
        String url = isFromLead
                ? "https://api.records.example/user/api/getsharerecordsfromperticularuserv2/" + userId + "/" + dataArrayList.size() + "/10"
                : "https://api.records.example/user/api/getsharerecordswithperticularuserv2/" + userId + "/" + dataArrayList.size() + "/10";
        // 0-> Load at start and on search 1-> Explore 2-> On Refresh
        if (extra == 0) {
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            total = 0;
            dataArrayList.clear();
            adapter.notifyDataSetChanged();
            utility.startProgressBar();
        } else if (extra == 1) {
            // Remembers where the new page will start, so refreshChanges notifies only the rows
            // after this index.
            refreshCount = dataArrayList.size();
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            utility.startProgressBarBottom();
        } else {
            // Refresh reloads from offset 0 with as many rows as are loaded now, and at least 10.
            int reloadCount = Math.max(dataArrayList.size(), 10);
            url = isFromLead
                    ? "https://api.records.example/user/api/getsharerecordsfromperticularuserv2/" + userId + "/0/" + reloadCount
                    : "https://api.records.example/user/api/getsharerecordswithperticularuserv2/" + userId + "/0/" + reloadCount;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("searchBy", searchText);
        } catch (JSONException ignored) {
        }
        // Cancelling the previous fetch lets a newer query or page replace one still in flight,
        // for example while typing quickly.
        VolleyCancel.closeDefaultObject(getRequest);
        getRequest = new VolleyStringRequest(1, url, postData.toString(), new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {
                utility.closeProgressBar();
                parseRecords(extra, response.toString());
                // A full rebind is needed before any explore has run and on start, search and
                // refresh, because those replaced the list. Otherwise only the appended range is
                // inserted.
                if ((refreshCount == 0) || (extra != 1)) {
                    updateEmptyState();
                } else {
                    refreshChanges();
                }

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String message) {
                utility.closeProgressBar();
                // The retry repeats the same mode and query, so an explore retry again starts from
                // the current list size.
                UtilityVolley.setVolleyErrorSnack(ActivitySharedExplore.this, code, message, request, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        startVolleyToGet(extra, searchText);
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(getRequest);
    }
    /**
     * Binds rows straight from the activity's dataArrayList, so every change to that list must be
     * followed by a matching notify call. selectedCount tracks checked rows in selection mode, and
     * the activity also sets it from the select-all action.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private int selectedCount;
        private int deleteTextColor;
        public RecyclerAdapter() {
            getResources().getColor(R.color.colorPrimaryDark);
            deleteTextColor = getResources().getColor(R.color.colorWhite);
        }
        void removeItem(int i) {
            dataArrayList.remove(i);
            notifyItemRemoved(i);
        }
        /**
         * Clears the row's swipe flag before notifying, so an undone or failed deletion reappears
         * in its normal, unswiped state.
         */
        void insertItem(ModelRecordParent data, int position) {
            dataArrayList.add(position, data);
            data.setSwipeSetup(false);
            notifyItemInserted(position);
        }
        /**
         * count is the index where appended rows start. 0 means a full rebind. For example, count
         * 10 with 20 rows inserts the range from 10 with length 10.
         */
        void notifyItemsAdded(int count) {
            int c = dataArrayList.size();
            if (count == 0)
                notifyDataSetChanged();
            else
                notifyItemRangeInserted(count, c - count);
        }
        @Override
        public int getItemCount() {
            return dataArrayList.size();
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // The timestamp is sliced by position, with the month at indices 5-6 and the day at
            // 8-9. A shorter string throws StringIndexOutOfBoundsException, and non-digits in the
            // month slice throw NumberFormatException.
            final ModelRecordParent data = dataArrayList.get(position);
            if (data.getDoctorName() != null && !data.getDoctorName().equals("")) {
                viewHolder.doctorName.setVisibility(View.VISIBLE);
                viewHolder.doctorName.setText("Dr. "+data.getDoctorName());
            }else viewHolder.doctorName.setVisibility(View.GONE);
            viewHolder.hospitalName.setText(data.getHospitalName());
            viewHolder.type.setText(data.getType());
            viewHolder.date.setText(data.getTimeStamp().substring(8,10));
            viewHolder.month.setText(HelperTime.getInstance().getMonthInWord(Integer.parseInt(data.getTimeStamp().substring(5,7))));
            if (data.getFileCount() > 0) {
                viewHolder.itemView.findViewById(R.id.id_linear_files).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.id_view_files).setVisibility(View.VISIBLE);
                viewHolder.fileFrame.setVisibility(View.VISIBLE);
                // Counts above 99 display as "+99". For example, 150 shows "+99" and 42 shows
                // "42".
                if (data.getFileCount() > 99) {
                    viewHolder.fileCount.setText("+99");
                } else {
                    viewHolder.fileCount.setText(data.getFileCount() + "");
                }
            } else {
                viewHolder.fileFrame.setVisibility(View.GONE);
            }
            // State 0 shows the time block. States 1 and 2 replace it with the checkbox, unchecked
            // and checked respectively.
            int selectState = data.getIsSelect();
            if (selectState == 0) {
                viewHolder.itemView.findViewById(R.id.id_linear_time).setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.id_linear_time).setVisibility(View.GONE);
                if (selectState == 1) {
                    viewHolder.checkBox.setChecked(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                }
            }
            viewHolder.viewForeground.setVisibility(View.INVISIBLE);
            viewHolder.viewForeground.setVisibility(View.VISIBLE);
        }
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_record_parent_recycler, parent, false);
            return new RecyclerAdapter.ViewHolder(view);
        }
        /**
         * Handles taps on the delete area and on the data area, and long presses on the data area,
         * reading the activity's list and selection fields.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private FrameLayout fileFrame;
            private CustomTextView doctorName;
            private CustomTextView fileCount;
            private CustomTextView hospitalName;
            private CustomTextView type;
            private CustomTextView date;
            private CustomTextView month;
            public FrameLayout viewForeground;
            private CheckBox checkBox;
            ViewHolder(View itemView) {
                super(itemView);
                fileFrame = itemView.findViewById(R.id.id_frame_file);
                doctorName = itemView.findViewById(R.id.id_text_name);
                // The user frame is hidden for every row.
                itemView.findViewById(R.id.id_frame_user).setVisibility(View.GONE);
                fileCount = itemView.findViewById(R.id.id_text_count);
                hospitalName = itemView.findViewById(R.id.id_text_hospital);
                type = itemView.findViewById(R.id.id_text_type);
                date = itemView.findViewById(R.id.id_text_date);
                month = itemView.findViewById(R.id.id_text_month);
                viewForeground = itemView.findViewById(R.id.id_linear_foreground);
                checkBox = itemView.findViewById(R.id.id_checkbox);
                // The checkbox ignores taps, so a tap reaches the row's click handler, which
                // updates the model and the checkbox together.
                checkBox.setClickable(false);
                ((TextView) itemView.findViewById(R.id.id_text_delete)).setTextColor(deleteTextColor);
                ((AppCompatImageView) itemView.findViewById(R.id.id_image_delete)).setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
                itemView.findViewById(R.id.id_linear_delete).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_data).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_data).setOnLongClickListener(this);
            }
            /**
             * Same effect as the activity's selectAllFromList, but issues a single rebind after
             * every row is updated.
             */
            private void selectAllData(int j) {
                for (ModelRecordParent forData : dataArrayList) {
                    forData.setIsSelect(j);
                }
                notifyDataSetChanged();
            }
            /**
             * Toggles one row between checked (2) and unchecked (1), updating selectedList,
             * selectedCount and the visible checkbox without a rebind. When the count drops to 0,
             * selection mode ends and every row returns to state 0.
             */
            private void selectData(int pos) {
                ModelRecordParent data = dataArrayList.get(pos);
                if (data.getIsSelect() == 2) {
                    data.setIsSelect(1);
                    selectedList.remove(data.getShareId());
                    selectedCount = selectedCount - 1;
                    checkBox.setChecked(false);
                } else {
                    selectedCount = selectedCount + 1;
                    checkBox.setChecked(true);
                    data.setIsSelect(2);
                    selectedList.add(data.getShareId());
                }
                if (selectedCount == 0) {
                    setMenuItemsOnSelected(false);
                    selectSetup = false;
                    selectAllData(0);
                }
            }
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects earlier insertions and
                // removals.
                final int position = getAdapterPosition();
                if (view.getId() == R.id.id_linear_delete) {
                    deleteAskFromUser(position);
                } else if (view.getId() == R.id.id_linear_remove) {
                    deleteAskFromUser(position);
                } else {
                    // In selection mode a tap toggles the row. Otherwise, with a connection, it
                    // opens the record screen.
                    if (selectSetup) {
                        selectData(position);
                    } else {
                        if (CheckConnection.checkConnection(ActivitySharedExplore.this)) {

                            AnalyticsFirebase.getInstance(ActivitySharedExplore.this).callSharedRecordList("Explore");
                            // The id is passed as an int through its string form, so an id outside
                            // the int range throws NumberFormatException.
                            startActivity(new Intent(ActivitySharedExplore.this, ActivityRecordExplore.class)
                                    .putExtra("1", Integer.parseInt(String.valueOf(dataArrayList.get(position).getId())))
                                    .putExtra("14",isFromLead));
                        }
                    }
                }
            }
            /**
             * Long press enters selection mode and shows unchecked checkboxes on every row, or
             * clears the flag if the mode is already on. Invalidating the menu lets
             * onPrepareOptionsMenu swap the visible items. Returning false leaves the long press
             * unconsumed, so a click may still follow on release and toggle the pressed row.
             */
            @Override
            public boolean onLongClick(View v) {
                if (!selectSetup) {
                    selectSetup = true;
                    selectAllData(1);
                } else {
                    selectSetup = false;
                }
                invalidateOptionsMenu();
                return false;
            }
        }
    }
}
