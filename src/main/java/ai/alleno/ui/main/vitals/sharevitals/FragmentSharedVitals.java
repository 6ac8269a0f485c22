/*
 * A fragment that lists vital-sharing records fetched from the server, in one of two modes chosen
 * by its "6" argument: mode 0 uses the "sharedwithme" endpoints and any other value the
 * "sharedwithother" ones. startVolleyToGet posts a searchBy body for a page of 10, parseResponse
 * turns the JSON into ModelSharedParent items in the shared parents list, and the inner
 * RecyclerAdapter draws that list. Deleting a row goes through a confirm dialog, removes it at
 * once, and sends the DELETE after 3 seconds unless the snack bar undo cancels it. Opening search
 * copies parents into allParents so that closing it can restore the list. onAttach, onCreate and
 * onViewCreated must run in that order, because each uses state the previous one set, and
 * onDestroy cancels pending work.
 */
package ai.alleno.ui.main.vitals.sharevitals;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.share.ActivitySelectVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.Attribute;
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
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.main.VolleySingleton;

public class FragmentSharedVitals extends Fragment {

    /**
     * Static, so the latest bound listener is shared by every instance; closeSearch and the
     * search-open click call the one that matches shareMode, so it must be bound before search is
     * used.
     */
    private static InterfaceParentHelpers.InterfaceSearchView searchListenerOne, searchListenerTwo;
    /**
     * The delayed delete scheduled by confirmDelete; the undo action and closeEverything remove it
     * from handler before it runs.
     */
    Runnable commitRunnable;
    Handler handler;
    UtilityClass utility;
    Activity activity;
    View rootView;
    /**
     * Total reported by the server, used to show "View N More"; confirmDelete lowers it on delete
     * and raises it again on undo.
     */
    int totalCount;
    RecyclerAdapter adapter;
    /**
     * Passed to the error snack helper as the request to retry with, and closed in
     * closeEverything.
     */
    VolleyJsonObjectRequest pendingRequest;
    /**
     * offset is the start index of the last page request; shareMode is read from the "6" argument;
     * inboxState 0 makes the inbox button retry the load, any other value makes it open
     * ActivitySelectVitals.
     */
    private int offset, shareMode, inboxState;
    private CustomTextView messageText;
    private Button inboxButton;
    private Drawable backIcon;
    private ActionBar actionBar;
    private FloatingActionButton arrowUpButton;
    private RecyclerView recyclerView;
    private VolleyNetworkRequest deleteRequest;
    private VolleyJsonObjectRequest fetchRequest;
    /**
     * parents is what the adapter shows; allParents is the snapshot taken when search opens and
     * copied back into parents when search closes.
     */
    private ArrayList<ModelSharedParent> allParents = new ArrayList<>(), parents;
    private boolean searchOpen = false;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Sent as "searchBy" in every fetch body; a search query has its spaces replaced with %20
     * before it is stored here.
     */
    private String searchText = "";
    /**
     * Lets refreshList call invalidateOptionsMenu only once, after the first non-empty list, so
     * onPrepareOptionsMenu can show the search item.
     */
    private boolean firstLoad = true;
    /**
     * Cleared in closeEverything so image error callbacks that arrive after destruction leave the
     * row views alone.
     */
    private boolean alive = true;

    public static void bindListenerForOne(InterfaceParentHelpers.InterfaceSearchView listener) {
        searchListenerOne = listener;
    }

    public static void bindListenerForTwo(InterfaceParentHelpers.InterfaceSearchView listener) {
        searchListenerTwo = listener;
    }

    /**
     * Stores mode under key "6"; onCreate reads it back with a default of 0, so a missing value
     * behaves as mode 0.
     */
    public static FragmentSharedVitals getInstance(int mode) {
        FragmentSharedVitals obj = new FragmentSharedVitals();
        Bundle bundle = new Bundle();
        bundle.putInt("6", mode);
        obj.setArguments(bundle);
        return obj;
    }

    /**
     * Marks search closed, notifies the listener for this mode, tints the back arrow white again,
     * collapses the search view and plays the reverse reveal on the app bar. Only when no search
     * text remains is the full list restored from the allParents snapshot; otherwise the filtered
     * results stay on screen.
     */
    private void closeSearch() {
        searchOpen = false;
        if (shareMode == 0) {
            searchListenerOne.onCloseSearchView();
        } else {
            searchListenerTwo.onCloseSearchView();
        }
        backIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) actionBar.setHomeAsUpIndicator(backIcon);
        searchView.onActionViewCollapsed();
        searchMenuItem.collapseActionView();
        ActionBarAnimReveal.circleReveal(activity, R.id.id_app_bar, false, R.color.colorPrimary);
        if (searchText.equals("")) {
            parents.clear();
            parents.addAll(allParents);
            refreshList();
        }
    }

    /**
     * True only when obj is non-null and Key is present with a non-null value, so an explicit JSON
     * null counts as missing.
     */
    private boolean hasKey(JSONObject obj, String Key) {
        return obj != null && obj.has(Key) && !obj.isNull(Key);
    }

    /**
     * Hides the list and the load-more row and shows the empty panel. In mode 1 the inbox button
     * is relabeled and inboxState set to 1 so a click opens vitals selection; in any other mode
     * the button is hidden.
     */
    private void showEmptyState() {
        rootView.findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
        if (shareMode == 1) {
            messageText.setText(getString(R.string.string_inbox_shared_vitals_other));
            inboxState = 1;
            inboxButton.setText(R.string.string_button_name_click_to_share);
        } else {
            inboxButton.setVisibility(View.GONE);
            messageText.setText(getString(R.string.string_inbox_shared_vitals));
        }
    }

    /**
     * Builds the list: pull-to-refresh reloads through startVolleyToGet(2), a scroll listener
     * toggles the up arrow, and a swipe handler routes to confirmDelete.
     */
    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.id_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter();
        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                utility.startSwipeRefreshing();
                startVolleyToGet(2);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The arrow shows once the first visible row is beyond position 2, that is from
                // the fourth row on; it is hidden only if currently shown, so small scrolls near
                // the top don't re-hide it repeatedly.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                    rootView.findViewById(R.id.id_text_word_up).setVisibility(View.VISIBLE);
                } else {
                    if (arrowUpButton.isShown()) {
                        arrowUpButton.hide();
                        rootView.findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // LEFT and RIGHT are separate bit flags, so adding them equals OR-ing them into one
        // swipe-direction mask.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT + ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The row is not removed here; confirmDelete's dismiss listener redraws it, which
                // brings a swiped row back if the user cancels.
                confirmDelete(viewHolder.getAdapterPosition());
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Wires the up arrow, the inbox button and the load-more row; the inbox button's action
     * depends on inboxState set by showEmptyState or setThings.
     */
    private void setupViews() {
        arrowUpButton = rootView.findViewById(R.id.id_float_arrow_up);
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
                arrowUpButton.hide();
                rootView.findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
            }
        });
        messageText = rootView.findViewById(R.id.id_text_message);
        inboxButton = rootView.findViewById(R.id.id_button_inbox);
        inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inboxState == 0) {
                    setThings(null);
                } else {
                    // Opens the vitals selection screen with extra "14" set to 3.
                    startActivity(new Intent(activity, ActivitySelectVitals.class).putExtra("14", 3));
                }
            }
        });
        rootView.findViewById(R.id.id_linear_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 appends the next page after the rows already loaded.
                startVolleyToGet(1);
            }
        });
    }

    /**
     * Checks connectivity first: online starts a fresh load (mode 0); offline shows the network
     * message and sets inboxState 0 so the inbox button becomes a retry.
     */
    private void setThings(Bundle bundle) {
        if (CheckConnection.checkConnection(getActivity())) {
            startVolleyToGet(0);
        } else {
            messageText.setText(R.string.string_inbox_network);
            inboxState = 0;
            inboxButton.setText(R.string.string_button_name_try_again);
            rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
            utility.openConnectionError();
        }
    }

    /**
     * Fills parents from the response's "data" array. Mode 2 clears the list first because a
     * refresh refetches from index 0. totalCount is taken from "total" only on a fresh load or
     * while it is still 0, so later pages don't overwrite it. Any exception, including a missing
     * "isDoctor", stops parsing; items added before it stay in the list.
     */
    private void parseResponse(int mode, JSONObject responseObject) {
        if (responseObject != null) {
            try {
                if (mode == 2) parents.clear();
                if (hasKey(responseObject, "total")) {
                    if (totalCount == 0 || mode == 0) {
                        totalCount = responseObject.getInt("total");
                    }
                }
                if (hasKey(responseObject, "data")) {
                    JSONArray array = responseObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // An item lacking any of these eight keys, or holding null in one, is
                        // skipped without notice.
                        if (hasKey(object, "userId")
                                && hasKey(object, "id")
                                && hasKey(object, "shareType")
                                && hasKey(object, "name")
                                && hasKey(object, "age")
                                && hasKey(object, "state")
                                && hasKey(object, "city")
                                && hasKey(object, "timeStamp")) {
                            ModelSharedParent parent = new ModelSharedParent();
                            parent.setId(object.getLong("id"));
                            parent.setUserId(object.getLong("userId"));
                            parent.setName(object.getString("name"));
                            parent.setAge(object.getInt("age"));
                            if (hasKey(object, "attributes"))
                                parent.setAttributes(object.getString("attributes"));
                            // Location text: an empty city leaves it unset; state "NA" gives the
                            // city alone; otherwise "city, state", so city "A" and state "B" give
                            // "A, B".
                            if (!(object.getString("city").equals(""))) {
                                if (object.getString("state").equals("NA")) {
                                    parent.setFrom(object.getString("city"));
                                } else {
                                    parent.setFrom(object.getString("city")
                                            + ", " + object.getString("state"));
                                }
                            }
                            if (hasKey(object, "uhid"))
                                parent.setUhid((object.getString("uhid")));
                            parent.setDoctor(object.getBoolean("isDoctor"));
                            parent.setTimeStamp(object.getString("timeStamp"));
                            // A specialist type is kept only for doctors, so onBindViewHolder
                            // shows the type line only for them.
                            if (parent.isDoctor() && hasKey(object, "doctorType")) {
                                parent.setType(object.getString("doctorType"));
                            }
                            if (hasKey(object, "profilePic"))
                                parent.setProfilePic(object.getString("profilePic"));
                            // Only shareType 2 carries a time window, and it is stored only when
                            // both "from" and "to" are present.
                            if (object.getInt("shareType") == 2) {
                                if (hasKey(object, "from") && hasKey(object, "to")) {
                                    parent.setFromTime(object.getString("from"));
                                    parent.setToTime(object.getString("to"));
                                }
                            }
                            parents.add(parent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows how many rows remain on the server: with totalCount 25 and 10 loaded the text is "View
     * 15 More". INVISIBLE rather than GONE keeps the row's space in the layout.
     */
    private void updateExploreButton(int count) {
        if (totalCount > count) {
            ((TextView) rootView.findViewById(R.id.id_text_explore)).setText("View " + (totalCount - count) + " More");
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full redraw of the list; an empty list switches to the empty state instead of drawing rows.
     */
    private void refreshList() {
        int count = parents.size();
        if (count > 0) {
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_recycler_view).setVisibility(View.VISIBLE);
            updateExploreButton(count);
            adapter.refreshFrom(0);
            if (firstLoad) {
                firstLoad = false;
                activity.invalidateOptionsMenu();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Used after a load-more page: notifies only rows from offset onward, then updates the
     * remaining count from the new size.
     */
    private void refreshPaged() {
        adapter.refreshFrom(offset);
        updateExploreButton(parents.size());
    }

    /**
     * Clears alive first so late image callbacks stop, removes the pending delayed delete, cancels
     * all three requests, then drops the list.
     */
    private void closeEverything() {
        alive = false;
        if (handler != null && commitRunnable != null) {
            handler.removeCallbacks(commitRunnable);
            handler = null;
        }
        VolleyCancel.closeDefaultObject(deleteRequest);
        VolleyCancel.closeDefaultObject(pendingRequest);
        VolleyCancel.closeDefaultObject(fetchRequest);
        if (parents != null) {
            parents.clear();
            parents = null;
        }
    }

    /**
     * Builds the confirmation text from the row's name in a wording chosen by shareMode. On Yes
     * the row disappears at once and the DELETE is posted 3000 ms later; Undo in the snack bar
     * cancels that runnable, restores totalCount and reinserts the same item at the same position.
     * Dismissing the dialog in any way redraws the row at position.
     */
    private void confirmDelete(final int position) {
        final ModelSharedParent parent = parents.get(position);
        String message, buttonname;
        if (shareMode == 0) {
            message = getString(R.string.string_are_you_delete_shared_vitals_with_me_single_one) +
                    " " + parent.getName() + " " +
                    getString(R.string.string_are_you_delete_shared_vitals_with_me_single_secon);
        } else {
            message = getString(R.string.string_are_you_delete_shared_vitals_with_other_single) +
                    " " + parent.getName() + "?";
        }
        buttonname = getString(R.string.string_button_name_yes_want);
        CustomAlertDialog dialog = new CustomAlertDialog(getContext());
        dialog.setAutoCancelable()
                .setMessage(message)
                .setPositiveButton(buttonname, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                        totalCount--;
                        adapter.removeAt(position);
                        // The delete is sent after a delay so it can still be undone from the snack bar
                        commitRunnable = new Runnable() {
                            @Override
                            public void run() {
                                deleteParent(parent, position);
                            }
                        };
                        handler.postDelayed(commitRunnable, 3000);
                        MySnackBar.showSnackBarForMessage(activity
                                , R.string.string_snack_bar_do_you_want_to_restore_access
                                , R.string.string_button_name_undo
                                , new InterfaceParentHelpers.InterfaceClick() {
                                    @Override
                                    public void getOnClick() {
                                        totalCount++;
                                        handler.removeCallbacks(commitRunnable);
                                        adapter.insertAt(parent, position);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListner(new CustomDialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(CustomAlertDialog dialog) {
                        adapter.notifyItemChanged(position);
                    }
                })
                .show();
    }

    /**
     * Sends the DELETE to an endpoint chosen by shareMode, with the item's id at the end of the
     * path.
     */
    final void deleteParent(final ModelSharedParent parent, final int position) {
        String url;
        if (shareMode == 0) {
            url = "https://api.health.example/user/api/deletesharevitalaccessself/" + parent.getId();
        } else {
            url = "https://api.health.example/user/api/deletesharevital/" + parent.getId();
        }
        deleteRequest = new VolleyNetworkRequest(Request.Method.DELETE, url, null
                , new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer code) {
                // A passing code confirms the delete, and the empty state appears if that was the
                // last row; a failing code puts the row and the count back.
                if (VolleyNeeds.getInstance().checkResponseCode(code)) {
                    MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_success_deleted);
                    if (parents.isEmpty()) {
                        showEmptyState();
                    }
                } else {
                    totalCount++;
                    adapter.insertAt(parent, position);
                }
            }
        }
                , new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String error) {
                // The snack bar offers a retry that calls this method again with the same item and
                // position, and the row is reinserted meanwhile.
                UtilityVolley.setVolleyErrorSnack(activity, code, error
                        , pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                deleteParent(parent, position);
                            }
                        });
                adapter.insertAt(parent, position);
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }

    /**
     * Shows the default avatar first, then asks the shared ImageLoader for the thumbnail. A
     * response hands the URL to DownloadImage to fill imageView; an error, while the fragment is
     * alive, swaps to a text avatar built from name.
     */
    public void downloadProfilePic(final Context context, String data, final CircularImageView imageView
            , final CustomTextView textView, final UtilityClass utility, final String name) {
        imageView.setImageResource(R.drawable.image_vd_user_default);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        final String url = "https://api.health.example/Images/ProfilePic/Thumbnail/" + data;
        VolleySingleton.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                DownloadImage.download(context, url, imageView);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (alive) {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    utility.setImageText(textView, name);
                }
            }
        });
    }

    /**
     * Hides the search item until onPrepareOptionsMenu finds rows to show, links the SearchView to
     * the activity's searchable info when a SearchManager exists, and sets up open, close and
     * query handling.
     */
    public void initSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.id_menu_search);
        searchMenuItem.setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) activity
                .getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(activity.getComponentName()));
        }
        final AutoCompleteTextView searchInput = searchView.findViewById(R.id.search_src_text);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search snapshots the current rows into allParents; every restore, on
                // close or on an empty query, copies from this snapshot.
                searchOpen = true;
                allParents.clear();
                allParents.addAll(parents);
                if (shareMode == 0) {
                    searchListenerOne.onOpenSearchView();
                } else {
                    searchListenerTwo.onOpenSearchView();
                }
                backIcon.setColorFilter(getResources().getColor(R.color.colorAppBarIcon), PorterDuff.Mode.SRC_ATOP);
                if (actionBar != null) actionBar.setHomeAsUpIndicator(backIcon);
                // Puts back the previous search text so reopening the view shows the last query.
                searchInput.setText(searchText);
                ActionBarAnimReveal.circleReveal(activity, R.id.id_app_bar, true, R.color.colorPrimary);
            }
        });
        AppCompatImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.icon_vd_clear);
        searchInput.setTextColor(getResources().getColor(R.color.colorTextBlack));
        searchInput.setHint("Search...");
        searchInput.setTypeface(null, Typeface.NORMAL);
        searchInput.setHintTextColor(getResources().getColor(R.color.colorTextHint));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The first close press only clears non-empty text; a close on empty text ends
                // search. Returning false leaves the SearchView's default close behavior in place.
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.setText("");
                } else {
                    closeSearch();
                }
                return false;
            }
        });
        // Sets the search cursor drawable through a field looked up by name
        try {
            // The field name comes from a string resource; if the lookup or the assignment fails,
            // the exception is ignored and the default cursor stays.
            Field searchField = CustomTextView.class.getDeclaredField(getString(R.string.string_text_search_cursor));
            searchField.setAccessible(true);
            searchField.set(searchInput, R.drawable.cursor_search);
        } catch (Exception e) {
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Called on every text change and on submit. An empty query restores the snapshot
            // without a request; otherwise the query is trimmed, spaces become %20 ("a b" gives
            // "a%20b") and a fresh mode 0 load runs, which cancels any earlier fetch.
            void performSearch(String query) {
                parents.clear();
                if (query.equals("")) {
                    searchText = "";
                    parents.addAll(allParents);
                    refreshList();
                } else {
                    searchText = query.trim().replaceAll(" ", "%20");
                    startVolleyToGet(0);
                }
            }

            @Override
            public boolean onQueryTextChange(String query) {
                performSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                searchView.clearFocus();
                return true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ActivitySharedVitalsParent, or this cast throws; the back arrow is
        // tinted white and shown as the up indicator.
        actionBar = ((ActivitySharedVitalsParent) context).getSupportActionBar();
        backIcon = getResources().getDrawable(R.drawable.icon_vd_arrow_back);
        backIcon.setColorFilter(getResources().getColor(R.color.colorWhite)
                , PorterDuff.Mode.SRC_ATOP);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(getContext())
                .callLogActivity(FragmentSharedVitals.class.getSimpleName());
        // parents is created here, before any view or request, because onPrepareOptionsMenu and
        // startVolleyToGet read it.
        parents = new ArrayList<>();
        activity = getActivity();
        handler = new Handler();
        shareMode = getArguments().getInt("6", 0);
        if (shareMode == 0) {
            // Registers with the parent activity a close handler for this mode that restores the
            // snapshot, redraws and closes search; opening needs no action here.
            ActivitySharedVitalsParent.bindListenerForOne(new InterfaceParentHelpers.InterfaceSearchView() {
                @Override
                public void onCloseSearchView() {
                    parents = new ArrayList<>(allParents);
                    refreshList();
                    closeSearch();
                }

                @Override
                public void onOpenSearchView() {
                }
            });
        } else {
            ActivitySharedVitalsParent.bindListenerForTwo(new InterfaceParentHelpers.InterfaceSearchView() {
                @Override
                public void onCloseSearchView() {
                    parents = new ArrayList<>(allParents);
                    refreshList();
                    closeSearch();
                }

                @Override
                public void onOpenSearchView() {
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from the activity's inflater; initSearchView must follow because it looks
        // up the search item in that menu.
        activity.getMenuInflater().inflate(R.menu.menu_search, menu);
        initSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.utility_layout_list_frag, container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels requests and the pending delete before the fragment is torn down.
        closeEverything();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up while searching restores the snapshot and closes search instead of leaving; otherwise
        // it finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            if (searchOpen) {
                parents = new ArrayList<>(allParents);
                refreshList();
                closeSearch();
            } else {
                activity.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item appears only when there are rows, so an empty list cannot be searched.
        if (parents.isEmpty()) {
            menu.findItem(R.id.id_menu_search).setVisible(false);
        } else {
            menu.findItem(R.id.id_menu_search).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shareMode == 0) {
            // The key depends on the mode, "S" for mode 0 and "1" otherwise; ModelSharedParent
            // must be Parcelable for this call to compile.
            outState.putParcelableArrayList("S", parents);
        } else {
            outState.putParcelableArrayList("1", parents);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView and utility must be set before setupViews and setupRecycler, which both use
        // them.
        rootView = view;
        this.setHasOptionsMenu(true);
        utility = new UtilityClass(view, getActivity());
        setupViews();
        setupRecycler();
        // An initial search text may arrive in the activity intent as extra "15"; a missing extra
        // becomes the empty string so the request body and equals checks never see null.
        searchText = activity.getIntent().getStringExtra("15");
        if (searchText == null) searchText = "";
        setThings(savedInstanceState);
    }

    /**
     * mode 0 is a fresh load from index 0, mode 1 appends the next page, and mode 2 refetches what
     * was loaded from index 0. The request is a POST whose body carries searchBy.
     */
    public void startVolleyToGet(final int mode) {
        utility.closeWithConnection();
        if (mode == 0) offset = 0;
        String url;
        if (shareMode == 0) {
            // In modes 0 and 1 the path ends with offset and then 10; mode 1 rebuilds it below
            // after moving offset.
            url = "https://api.health.example/user/api/getvitalsharedwithme/" + offset + "/10";
        } else {
            url = "https://api.health.example/user/api/getvitalsharedwithother/" + offset + "/10";
        }
        // A fresh load clears rows, resets totalCount so parseResponse takes the new total, and
        // shows the main progress bar.
        if (mode == 0) {
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            totalCount = 0;
            parents.clear();
            adapter.notifyDataSetChanged();
            utility.startProgressBar();
        } else if (mode == 1) {
            // The next page starts at the current row count: with 10 rows the path ends in
            // "/10/10".
            offset = parents.size();
            url = "https://api.health.example/user/api/" + (shareMode == 0 ? "getvitalsharedwithme/" : "getvitalsharedwithother/") + offset + "/10";
            rootView.findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            utility.startProgressBarBottom();
        } else {
            // The refresh path ends in "0/" and offset, with 10 used when offset is 0.
            if (offset == 0) offset = 10;
            if (shareMode == 0) {
                url = "https://api.health.example/user/api/getvitalsharedwithme/0/" + offset;
            } else {
                url = "https://api.health.example/user/api/getvitalsharedwithother/0/" + offset;
            }
        }
        // Only the newest fetch stays active, so rapid search typing doesn't pile up requests.
        if (fetchRequest != null) fetchRequest.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchBy", searchText);
        } catch (JSONException e) {
        }
        VolleyCancel.closeDefaultObject(fetchRequest);
        fetchRequest = new VolleyJsonObjectRequest(Request.Method.POST
                , url, jsonObject.toString()
                , new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utility.closeProgressBar();
                rootView.findViewById(R.id.id_card_progress_bar).setVisibility(View.GONE);
                parseResponse(mode, response);
                // Offset 0 or a refresh redraws everything; otherwise only the appended page is
                // inserted.
                if (offset == 0 || mode == 2) {
                    refreshList();
                } else {
                    refreshPaged();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String error) {
                rootView.findViewById(R.id.id_card_progress_bar).setVisibility(View.GONE);
                utility.closeProgressBar();
                // The retry reruns the same mode, so a failed page load retries as a page load.
                UtilityVolley.setVolleyErrorSnack(activity, code, error
                        , pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                startVolleyToGet(mode);
                            }
                        });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(fetchRequest);
    }

    /**
     * Works on the outer fragment's parents list directly; removeAt and insertAt change that list
     * and send matching notifications, which the delete and undo flow relies on.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        void removeAt(int position) {
            parents.remove(position);
            notifyItemRemoved(position);
        }

        void insertAt(ModelSharedParent parent, int position) {
            parents.add(position, parent);
            notifyItemInserted(position);
        }

        /**
         * Offset 0 redraws everything. Otherwise the range starts at offset and
         * counts the rows added since: with offset 10 and 20 rows, the range is start 10, count 10.
         */
        void refreshFrom(int offset) {
            if (offset == 0) notifyDataSetChanged();
            else notifyItemRangeInserted(offset, parents.size() - offset);
        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Each optional field toggles its own views, so a recycled holder never keeps another
            // row's values.
            final ModelSharedParent parent = parents.get(position);
            holder.nameText.setText(parent.getName());
            if (parent.getFrom() == null || parent.getFrom().equals("")) {
                holder.itemView.findViewById(R.id.id_linear_from).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.id_view_from).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.id_linear_from).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.id_view_from).setVisibility(View.VISIBLE);
                holder.fromText.setText(parent.getFrom());
            }
            holder.dateText.setText(HelperTime.getInstance()
                    .getDateInFormat(parent.getTimeStamp()));
            // The id is grouped only when exactly 16 characters long: "1234567890123456" shows as
            // "GHID : 1234 - 5678 - 9012 - 3456"; any other length hides the line.
            if (parent.getUhid() != null && parent.getUhid().length() == 16) {
                holder.uhidText.setVisibility(View.VISIBLE);
                holder.uhidText.setText("GHID : " + parent.getUhid().substring(0, 4) + " - "
                        + parent.getUhid().substring(4, 8) + " - " + parent.getUhid().substring(8, 12)
                        + " - " + parent.getUhid().substring(12, 16));
            } else {
                holder.uhidText.setVisibility(View.GONE);
            }
            if (parent.getAttributes() != null) {
                // Attributes are comma-separated integer tags mapped to vital names; the last two
                // characters drop the trailing ", ", so tags "1,3" give "Vitals : " followed by
                // both names with one separator between them. A non-numeric tag throws
                // NumberFormatException.
                String[] attributes = parent.getAttributes().split(",");
                StringBuilder attributeString = new StringBuilder("Vitals : ");
                for (String attribute : attributes) {
                    attributeString.append(Attribute.getInstance()
                            .getVitalsNameByTag(Integer.parseInt(attribute), true)).append(", ");
                }
                holder.attributesText.setVisibility(View.VISIBLE);
                holder.attributesText.setText(attributeString.toString()
                        .substring(0, attributeString.length() - 2));
            } else {
                holder.attributesText.setVisibility(View.GONE);
            }
            // The text fallback uses the first character of the name.
            downloadProfilePic(getContext(), parent.getProfilePic()
                    , holder.imageView, holder.imageText, utility, parent.getName().substring(0, 1));
            if (parent.getFileShared() > 0) {
                holder.itemView.findViewById(R.id.id_view_file).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.id_frame_file).setVisibility(View.VISIBLE);
                // Counts above 99 show as "+99"; zero or less hides the file badge.
                if (parent.getFileShared() > 99) {
                    holder.countText.setText("+99");
                } else {
                    holder.countText.setText(parent.getFileShared() + "");
                }
            } else {
                holder.itemView.findViewById(R.id.id_view_file).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.id_frame_file).setVisibility(View.GONE);
            }
            if (parent.getType() != null) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText("Specialist :" + parent.getType());
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // The foreground is switched to invisible and then visible, so the bound row ends with
            // it shown.
            holder.viewForeground.setVisibility(View.INVISIBLE);
            holder.viewForeground.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_shared_parent_recycler, parent, false));
        }

        /**
         * One click handler serves the avatar, remove, delete and data areas, telling them apart
         * by view id; a long press on the data area also asks to delete.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            private CircularImageView imageView;
            private CustomTextView imageText, nameText, attributesText, uhidText, countText, typeText, fromText, dateText;
            public FrameLayout viewForeground;

            ViewHolder(View itemView) {
                super(itemView);
                attributesText = itemView.findViewById(R.id.id_text_attributes);
                uhidText = itemView.findViewById(R.id.id_text_uhid);
                imageText = itemView.findViewById(R.id.id_text_image);
                countText = itemView.findViewById(R.id.id_text_count);
                nameText = itemView.findViewById(R.id.id_text_name);
                typeText = itemView.findViewById(R.id.id_text_type);
                fromText = itemView.findViewById(R.id.id_text_details);
                dateText = itemView.findViewById(R.id.id_text_date);
                viewForeground = itemView.findViewById(R.id.id_linear_foreground);
                itemView.findViewById(R.id.id_linear_data).setOnClickListener(this);
                imageView = itemView.findViewById(R.id.id_image);
                imageView.setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_remove).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_delete).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_data).setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                ModelSharedParent parent = parents.get(position);
                if (view.getId() == R.id.id_image) {
                    // The full-size image opens only when a picture name is set.
                    if (parent.getProfilePic() != null && !parent.getProfilePic().equals("")) {
                        ActivityViewImage.launchActivity(activity,
                                "https://api.health.example/Images/ProfilePic/" + parent.getProfilePic(), true, view);
                    }
                } else if (view.getId() == R.id.id_linear_remove) {
                    confirmDelete(position);
                } else if (view.getId() == R.id.id_linear_delete) {
                    confirmDelete(position);
                } else if (view.getId() == R.id.id_linear_data) {
                    // Opening the vitals screen happens only in mode 0 and only when online,
                    // passing the item as extra "13" and true as extra "14".
                    if (shareMode == 0) {
                        if (CheckConnection.checkConnection(getActivity())) {
                            startActivity(new Intent(getContext(), ActivityVitals.class)
                                    .putExtra("13", parent).putExtra("14", true));
                        }
                    }
                }
            }

            @Override
            public boolean onLongClick(View view) {
                int position = getAdapterPosition();
                confirmDelete(position);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        }
    }
}
