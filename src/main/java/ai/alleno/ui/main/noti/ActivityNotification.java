/*
 * Shows the user's notifications as a list loaded from the server ten at a time. onCreate builds
 * the views, then either restores the list and total count from saved state or requests the first
 * page, and it also reports the inbox as seen. Each response is parsed into the shared
 * notifications list, which the adapter reads directly. The total count against the list size
 * decides whether a "View N More" button appears, and pressing it requests the next page starting
 * at the current list size. Tapping a row reports the click and may open the subscription screen;
 * pending requests are cancelled and the list cleared on back and on destroy.
 */
package ai.alleno.ui.main.noti;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ModelNotification;
import ai.alleno.ui.main.subscription.ActivitySubscription;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityNotification extends AppCompatActivity {
    /* INT DATA */
    private int totalCount, offset;

    /* DEFAULT DATA */
    private ArrayList<ModelNotification> notifications;

    /**
     * Helper for progress bars, the connection-error view, image text and the recycler lookup; it
     * is built in onCreate before initViews, which needs it.
     */
    private UtilityClass utility;

    /* VIEWS */
    private FloatingActionButton arrowUpButton;
    /**
     * Reads the notifications list directly with no copy of its own, so every change to that list
     * must be followed by a notify call on this adapter.
     */
    private RecyclerAdapter adapter;
    private RecyclerView recyclerView;

    /* VOLLEY REQUEST*/
    private VolleyJsonObjectRequest notificationRequest;
    VolleyJsonObjectRequest currentRequest;
    /**
     * Holds the latest mark-as-seen or mark-clicked request so releaseResources can cancel it.
     */
    private VolleyNetworkRequest networkRequest;

    /**
     * True only when the object exists, has the key, and the value is not JSON null; the parser
     * uses it so that absent or null fields are skipped instead of throwing.
     */
    private boolean dataCheck(JSONObject jsonObject, String whichData) {
        return jsonObject != null && jsonObject.has(whichData) && !jsonObject.isNull(whichData);
    }

    /* CLOSE REQUEST */
    private void releaseResources() {
        VolleyCancel.closeDefaultObject(currentRequest);

        VolleyCancel.closeDefaultObject(notificationRequest);

        VolleyCancel.closeDefaultObject(networkRequest);

        // Clearing again is harmless when onDestroy repeats the call after onBackPressed, and the
        // adapter is told so it never reads rows that are gone.
        if (notifications != null) {
            notifications.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /* INITIALISE VIEWS */
    private void initViews() {
        // The explore row loads the next page (whichFetch 1), appending to the current list
        // instead of replacing it.
        findViewById(R.id.id_linear_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNotifications(1);
            }
        });

        arrowUpButton = findViewById(R.id.id_float_arrow_up);

        recyclerView = utility.setRecyclerViewById(R.id.id_recycler_view);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new RecyclerAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The button appears once the first visible row is at position 3 or later, i.e.
                // after the first three rows have scrolled past.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                } else {
                    arrowUpButton.hide();
                }
                // isOrWillBeShown is used so the label follows the button's target state even
                // while its show or hide animation is still running.
                findViewById(R.id.id_text_arrow_up).setVisibility(arrowUpButton.isOrWillBeShown() ? View.VISIBLE : View.GONE);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /* VIEWS */
            private CustomTextView dateView, titleView, imageText;

            public ViewHolder(View itemView) {
                super(itemView);

                dateView = itemView.findViewById(R.id.id_text_date);
                imageText = itemView.findViewById(R.id.id_text_image);
                titleView = itemView.findViewById(R.id.id_text_title);

                itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
            }

            /**
             * Reports a tap on one notification; the response is ignored, and a retry from the
             * error snackbar sends the same id again.
             */
            final void markClicked(final long id) {
                networkRequest = new VolleyNetworkRequest(
                        2,
                        "https://api.service.example/user/api/notificationclick/" + id,
                        null,
                        new VolleyResponse.Listener<Integer>() {
                            @Override
                            public void onResponse(Integer responseCode) {

                            }
                        },
                        new VolleyResponse.ErrorListener() {
                            @Override
                            public void onErrorResponse(int errorCode, String errorMessage) {
                                UtilityVolley.setVolleyErrorSnack(ActivityNotification.this, errorCode, errorMessage, currentRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                                    @Override
                                    public void restartCall() {
                                        markClicked(id);
                                    }
                                });
                            }
                        }
                );

                VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
            }

            @Override
            public void onClick(View v) {
                int currentPosition = getAdapterPosition();

                // getAdapterPosition gives NO_POSITION while the row is being removed or the
                // layout is pending, and returning here avoids reading index -1 from the list.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Rows map one-to-one onto notifications, so the adapter position indexes the list
                // directly.
                ModelNotification notification = notifications.get(currentPosition);

                markClicked(notification.getId());

                // Types 7, 8, 9 and anything from 12 up open the subscription screen; for example
                // type 10 or 11, or any type of 6 or below, only records the click.
                if ((notification.getType() > 6 && notification.getType() < 10)
                        || notification.getType() > 11) {
                    startActivity(new Intent(ActivityNotification.this, ActivitySubscription.class));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.main_activity_notification_recycler, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapter.ViewHolder viewHolder, int position) {
            ModelNotification notification = notifications.get(position);

            viewHolder.titleView.setText(notification.getTitle());
            viewHolder.dateView.setText(HelperTime.getInstance().getDateInFormat(notification.getTimeStamp()));

            // The first character of the title is shown as the row's image text.
            utility.setImageText(viewHolder.imageText, notification.getTitle().substring(0, 1));
        }

        /**
         * Position 0 means the whole list was replaced, so everything is rebound; otherwise only
         * the rows from position to the end are announced, e.g. position 10 with 20 items inserts
         * rows 10 to 19.
         */
        void notifyInserted(int position) {
            if (position == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(position, notifications.size() - position);
            }
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    /**
     * Appends every well-formed entry of the response to notifications without clearing it;
     * clearing for a fresh load happens earlier in fetchNotifications.
     */
    private void parseNotifications(int whichFetch, JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // The total is taken on a fresh load, or on a load-more only while no total is
                // known yet, so later pages do not overwrite it.
                if (dataCheck(jsonObject, "total")
                        && ((totalCount == 0) || whichFetch == 0)
                ) {
                    totalCount = jsonObject.getInt("total");
                }

                if (dataCheck(jsonObject, "data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectNotification = jsonArray.getJSONObject(i);

                        // Entries lacking any of these four fields are skipped silently; clicked,
                        // displayed and data are optional and left at the model's defaults when
                        // absent.
                        if (dataCheck(jsonObjectNotification, "id")
                                && dataCheck(jsonObjectNotification, "tag")
                                && dataCheck(jsonObjectNotification, "message")
                                && dataCheck(jsonObjectNotification, "timeStamp")
                        ) {
                            ModelNotification notification = new ModelNotification(
                                    jsonObjectNotification.getLong("id"),
                                    jsonObjectNotification.getString("message"),
                                    jsonObjectNotification.getInt("tag"),
                                    jsonObjectNotification.getString("timeStamp")
                            );

                            if (dataCheck(jsonObjectNotification, "isClicked")) {
                                notification.setClickable(jsonObjectNotification.getBoolean("isClicked"));
                            }

                            if (dataCheck(jsonObjectNotification, "isDisplayed")) {
                                notification.setDisplayed(jsonObjectNotification.getBoolean("isDisplayed"));
                            }

                            if(dataCheck(jsonObjectNotification, "data")) {
                                notification.setCommandId(jsonObjectNotification.getString("data"));
                            }

                            notifications.add(notification);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, but entries added before it stay in the list and are
            // still shown by the caller.
            e.printStackTrace();
        }
    }

    /**
     * Compares the server total with the loaded size, e.g. total 25 and 10 loaded shows "View 15
     * More"; once all are loaded the row is hidden.
     */
    private void updateExploreButton(int size) {
        if (totalCount > size) {
            ((TextView) findViewById(R.id.id_text_explore)).setText("View " + (totalCount - size) + " More");

            findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's layout space, unlike the GONE set while a load-more is in
            // flight.
            findViewById(R.id.id_linear_explore).setVisibility(View.INVISIBLE);
        }
    }

    private void updateListState() {
        int size = notifications.size();

        if (size > 0) {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            updateExploreButton(size);

            // Passing 0 forces a full rebind, which a fresh load or a restore needs because the
            // whole list was replaced.
            adapter.notifyInserted(0);
        } else {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_text_message)).setText(getString(R.string.string_message_no_feed));
        }
    }

    private void setupActionBar() {
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_notification, this);
    }

    private void fetchNotifications(final int whichFetch) {
        utility.closeWithConnection();

        if (whichFetch == 0) {
            notifications.clear();
            adapter.notifyDataSetChanged();

            // a fresh load starts again from the first page
            offset = 0;

            utility.startProgressBar();
        } else {
            // The next page starts where the list ends, e.g. after the first 10 rows the request
            // asks for offset 10; refreshAfterLoadMore later relies on this value still holding
            // the old size.
            offset = notifications.size();

            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);

            utility.startProgressBarBottom();
        }

        // The path carries the start offset and a page size of 10.
        notificationRequest = new VolleyJsonObjectRequest(
                "https://api.service.example/user/api/getnotification/" + offset + "/10",
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressBar();

                        parseNotifications(
                                whichFetch,
                                response
                        );

                        // The same whichFetch captured when the request was built decides whether
                        // the response replaces the screen state or appends rows.
                        if (whichFetch == 0) {
                            updateListState();
                        } else {
                            refreshAfterLoadMore();
                        }
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode, String errorMessage) {
                        utility.closeProgressBar();

                        UtilityVolley.setVolleyErrorSnack(ActivityNotification.this, errorCode, errorMessage, currentRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                // Any failure, including a failed load-more, retries as a fresh
                                // load from the first page.
                                fetchNotifications(0);
                            }
                        });
                    }
                }
        );

        VolleyNeeds.getInstance().setVolleyExtraCalls(notificationRequest);
    }

    /**
     * Tells the server the inbox was opened; the response body is ignored, and a retry from the
     * error snackbar repeats the whole call.
     */
    private void markAsSeen() {
        networkRequest = new VolleyNetworkRequest(
                2,
                "https://api.service.example/user/api/notificationseen",
                null,
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer responseCode) {

                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode, String errorMessage) {
                        UtilityVolley.setVolleyErrorSnack(ActivityNotification.this, errorCode, errorMessage, currentRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                markAsSeen();
                            }
                        });
                    }
                }
        );

        VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
    }

    private void setThings(Bundle savedInstance) {
        if (savedInstance != null) {
            // Keys "S" and "T" are the ones written in onSaveInstanceState; offset is not stored
            // because a load-more recomputes it from the list size.
            notifications = savedInstance.getParcelableArrayList("S");
            totalCount = savedInstance.getInt("T");
            updateListState();
        } else {
            if (CheckConnection.checkConnection(this)) {
                fetchNotifications(0);
            } else {
                // With no connection at start, nothing is requested and the list stays empty under
                // the network message.
                utility.openConnectionError();
                ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
            }
        }
    }

    private void refreshAfterLoadMore() {
        // offset still holds the list size from before the page was appended, so the inserted
        // range covers only the new rows, e.g. offset 10 with 18 items inserts rows 10 to 17.
        adapter.notifyInserted(offset);

        updateExploreButton(notifications.size());
    }

    @Override
    public void onBackPressed() {
        releaseResources();

        super.onBackPressed();
    }

    public void onClickArrowUp(View view) {
        recyclerView.smoothScrollToPosition(0);
        // The button is hidden right away instead of waiting for the scroll listener to see
        // position 0.
        arrowUpButton.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityNotification.class.getSimpleName());

        setContentView(R.layout.main_activity_notification);

        /* INIT DATA */
        notifications = new ArrayList<>();

        /* INIT UTILITY */
        utility = new UtilityClass(this);
        // Actionbar
        setupActionBar();
        // Init views
        initViews();

        // Must come after initViews and the list setup, since restoring and fetching both use
        // adapter, utility and notifications.
        setThings(savedInstanceState);

        // Runs on every create, including recreation from saved state, so the seen report is sent
        // again then.
        markAsSeen();
    }

    @Override
    public void onDestroy() {
        releaseResources();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish is called but the event still falls through to super, whose return value is
            // returned.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A copy is stored, so the saved snapshot is a separate list from the one releaseResources
        // later clears.
        outState.putParcelableArrayList("S", new ArrayList<>(notifications));
        outState.putInt("T", totalCount);
    }
}
