/*
 * Shows a paged list of most searched users in a RecyclerView, either from a list passed in the
 * launching intent (explore origin) or loaded over the network. onCreate reads the origin, builds
 * the action bar and views, then either shows the intent list or calls setThings, which restores a
 * saved list or starts loadUsers. loadUsers sends a GET request whose response goes through
 * parseResponse into the shared sharedParents list, after which showData or updateAdapterView push
 * that list to the adapter and refresh the explore button. The load-more tap, pull-to-refresh and
 * the retry path all work on the same list instance, totalCount and offset, and releaseResources
 * cancels both requests on exit.
 */
package ai.alleno.ui.main.records;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterMostlySearchedUser;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.utils.custom.BottomOffsetDecoration;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Lists the most searched users.
 */
public class ActivityExploreMoreUsers extends AppCompatActivity {
    /**
     * Origin codes read from the launching intent under key 14: the value picks the action bar
     * title and forms part of the request path, and 4 marks a list handed in by the intent that is
     * shown without any network load.
     */
    public static final int COME_FROM_RECORDS = 1;
    public static final int COME_FROM_SEARCH = 2;
    public static final int COME_FROM_VITALS = 3;
    public static final int COME_FROM_EXPLORE = 4;
    /**
     * Static, so it is shared by every instance; it is set through bindListener and is called with
     * 0 each time the adapter calls back.
     */
    private static InterfaceParentApi.InterfaceGetResponse responseCallback;
    UtilityClass utility;
    VolleyJsonObjectRequest mainRequest;
    private ArrayList<ModelSharedParent> sharedParents;
    private RecyclerAdapterMostlySearchedUser adapter;
    private VolleyJsonObjectRequest searchRequest;
    private RecyclerView recyclerView;
    private FloatingActionButton arrowUpButton;
    /**
     * Server total minus the 6 users the paged requests skip; it is compared with the rows held to
     * size the explore button.
     */
    private int totalCount;
    /**
     * Start index of the next page. It is 6 at first, so the first 6 users are skipped, and
     * load-more moves it to 6 plus the rows held.
     */
    private int offset = 6;
    private int comeFrom;

    /**
     * Replaces the static callback for all later instances; passing null stops the forwarding.
     */
    public static void bindListener(InterfaceParentApi.InterfaceGetResponse responseCallback) {
        ActivityExploreMoreUsers.responseCallback = responseCallback;
    }

    /**
     * Checks if the jsonobject has the key with a non-null value.
     *
     * @param jsonObject the json object which is going to searched for key.
     * @param key        the key which needs to be checked in jsonObject.
     * @return true if the key is present in the json object and its value is not null, else false.
     */
    private boolean dataCheck(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

/*********************************************** Release resources Functions *******************************************************/

    /**
     * release all the resources.
     */
    private void releaseResources() {
        if (adapter != null) {
            adapter.closeEverything();
        }
        // Clearing and then nulling means that a second call, from onDestroy after onBackPressed,
        // skips this step.
        if (sharedParents != null) {
            sharedParents.clear();
            sharedParents = null;
        }
        VolleyCancel.closeDefaultObject(mainRequest);
        VolleyCancel.closeDefaultObject(searchRequest);
    }

/*********************************************** Setup activity Functions ***********************************************/

    /**
     * Setup views.
     */
    private void setupViews() {
        // Tapping the explore row asks for the next page (type 1), the same as onClickExplore.
        findViewById(R.id.id_linear_explore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUsers(1);
            }
        });

        arrowUpButton = findViewById(R.id.id_float_arrow_up);
        recyclerView = findViewById(R.id.id_recycler_view);
        // The adapter gets the same list instance that parseResponse fills, plus the share record
        // from the intent extra under key 13.
        adapter = new RecyclerAdapterMostlySearchedUser(this, utility, comeFrom, sharedParents, new InterfaceParentApi.InterfaceGetResponse() {
            @Override
            public void getResponse(int positionClicked) {

                // Shows the empty view only when the adapter has no rows left and no users were
                // counted beyond the first 6; the outer callback then gets 0, not the clicked
                // position.
                if (sharedParents.size() == 0 && totalCount == 0) {
                    findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
                }
                if (responseCallback != null) {
                    responseCallback.getResponse(0);
                }
            }
        }, (ModelShareRecords) getIntent().getParcelableExtra("13"));


        // Only the explore origin adds bottom spacing to the list.
        if (comeFrom == COME_FROM_EXPLORE) {
            recyclerView.addItemDecoration(new BottomOffsetDecoration(this));
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                utility.startSwipeRefreshing();

                // The explore list has no server source, so refresh just stops the spinner; other
                // origins reload all held rows with type 2.
                if (comeFrom == COME_FROM_EXPLORE) {
                    utility.closeProgressSwipe();
                } else {
                    loadUsers(2);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The scroll-up button and its label show once the first visible row is past index
                // 2, that is, from the fourth row on.
                if (layoutManager.findFirstVisibleItemPosition() > 2) {
                    arrowUpButton.show();
                    findViewById(R.id.id_text_word_up).setVisibility(View.VISIBLE);
                } else {
                    arrowUpButton.hide();
                    findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * This actionBar is used to set the title of the actionBar and navigation of the activity.
     */
    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        // Any origin other than search or records, explore included, gets the vitals title.
        if (comeFrom == COME_FROM_SEARCH) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_mostly_search, this);
        } else if (comeFrom == COME_FROM_RECORDS) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_mostly_record, this);
        } else if (comeFrom == COME_FROM_VITALS) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_mostly_vitals, this);
        } else {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_mostly_vitals, this);
        }
    }

    /********************************************* Networking ***********************************************/

    /**
     * Formats the data and brings the list in required format.
     *
     * @param response  data which needs to be Formatted.
     * @param whatToDoInt Integer represent the type of task needs to be executed.
     */
    private void parseResponse(String response, int whatToDoInt) {
        if (response != null) {
            JSONObject dataObj;
            JSONArray array;
            try {
                // Refresh (type 2) replaces the list, so the list is cleared before parsing; the
                // other types append.
                if (whatToDoInt == 2) {
                    sharedParents.clear();
                }


                dataObj = new JSONObject(response);
                if (dataCheck(dataObj, "total")) {
                    // The total is taken on the first response or on an initial load, and later
                    // pages keep that value. Example: a total of 30 gives totalCount 24.
                    if ((totalCount == 0) || whatToDoInt == 0) {
                        totalCount = dataObj.getInt("total") - 6;
                    }
                }

                if (dataCheck(dataObj, "data")) {
                    // Each page is appended to the rows already held.
                    array = dataObj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        dataObj = array.getJSONObject(i);
                        // Rows that lack a non-null age, isDoctor, city or state are skipped. Name
                        // is read without a check, so a row without it throws, and the catch below
                        // ends parsing with the rows added so far and without calling showData.
                        if (dataCheck(dataObj, "age") && dataCheck(dataObj, "isDoctor") && dataCheck(dataObj, "city")
                                && dataCheck(dataObj, "state")) {
                            ModelSharedParent sharedParent = new ModelSharedParent();
                            sharedParent.setName(dataObj.getString("name"));
                            sharedParent.setAge(dataObj.getInt("age"));

                            // A state of NA shows only the city, such as Springfield; otherwise
                            // city and state are joined as Springfield, Ohio.
                            if (dataObj.getString("state").equals("NA")) {
                                sharedParent.setFrom(dataObj.getString("city"));
                            } else {
                                sharedParent.setFrom(dataObj.getString("city") + ", " + dataObj.getString("state"));
                            }

                            if (dataCheck(dataObj, "uhid")) {
                                sharedParent.setUhid(dataObj.getString("uhid"));
                            }

                            if (dataCheck(dataObj, "userId")) {
                                sharedParent.setUserId(dataObj.getLong("userId"));
                            }

                            sharedParent.setDoctor(dataObj.getBoolean("isDoctor"));
                            sharedParent.setName(dataObj.getString("name"));

                            // doctorType is kept only for doctors.
                            if (sharedParent.isDoctor() && dataCheck(dataObj, "doctorType"))
                                sharedParent.setType(dataObj.getString("doctorType"));

                            if (dataCheck(dataObj, "profilePic")) {
                                sharedParent.setProfilePic(dataObj.getString("profilePic"));
                            }

                            sharedParents.add(sharedParent);
                        }
                    }

                    showData();
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Updates the explore button when data which certain number of elements as parameter.
     *
     * @param listSize size of list.
     */
    private void updateExploreButton(int listSize) {
        // Example: totalCount 24 with 10 rows held shows View 14 More; once the rows held reach
        // totalCount, the row is hidden.
        if (totalCount > listSize) {
            ((TextView) findViewById(R.id.id_text_explore)).setText("View " + (totalCount - listSize) + " More");
            findViewById(R.id.id_linear_explore).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
        }
    }

    /**
     * Called when adapter is already set in recyclerView and only the adapter data is changing/
     */
    private void updateAdapterView() {
        // Passes the current offset to the adapter, where showData passes 0.
        adapter.updateData(offset, sharedParents);
        updateExploreButton(sharedParents.size());
    }

    /**
     * Shows the data in the recyclerView.
     */
    private void showData() {
        int listSize = sharedParents.size();
        if (listSize > 0) {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            findViewById(R.id.id_recycler_view).setVisibility(View.VISIBLE);
            updateExploreButton(listSize);
            adapter.updateData(0, sharedParents);

        } else {
            // An empty list hides the recycler and shows the no-feed message instead.
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.id_text_message)).setText(getString(R.string.string_message_no_feed));
        }
    }

    /**
     * Using the api call to load the list data.
     *
     * @param typeOfRequest type of request.
     */
    final void loadUsers(final int typeOfRequest) {
        // Type 0 is the first load and keeps the starting offset, so it asks for 10 users from
        // index 6.
        utility.closeWithConnection();

        //Build the request url
        String url = "https://api.service.example/user/api/getmostsearch/" + comeFrom + "/" + offset + "/10";


        //show progress according to the type of request
        if (typeOfRequest == 0) {
            utility.startProgressBar();
        } else if (typeOfRequest == 1) {
            // Load-more starts past the 6 skipped users and the rows held. Hiding the explore view
            // stops further taps while the load runs.
            offset = 6 + sharedParents.size();
            url = "https://api.service.example/user/api/getmostsearch/" + comeFrom + "/" + offset + "/10";
            findViewById(R.id.id_linear_explore).setVisibility(View.GONE);
            utility.startProgressBarBottom();
        } else {
            // Refresh refetches from index 6 as many rows as are held, and never fewer than 10.
            int count = Math.max(sharedParents.size(), 10);
            // Example: 25 rows held gives a request for 25 users from index 6, so the refreshed
            // list keeps its length.
            url = "https://api.service.example/user/api/getmostsearch/" + comeFrom + "/6/" + count;
        }
        // Cancelling any request still in flight means only the latest load feeds parseResponse.
        if (searchRequest != null)
            searchRequest.cancel();
        searchRequest = new VolleyJsonObjectRequest(Request.Method.GET, url, null, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseResponse already calls showData when data is present. The call after it
                // shows the list again for a refresh, or hands the adapter the current offset for
                // the other types.
                utility.closeProgressBar();
                findViewById(R.id.id_card_progress_bar).setVisibility(View.GONE);
                parseResponse(response.toString(), typeOfRequest);
                if (offset == 0 || typeOfRequest == 2) {
                    showData();
                } else {
                    updateAdapterView();
                }
            }
        }, new ExploreErrorListener(this, typeOfRequest));


        // The request is queued through the shared VolleyNeeds instance; on failure the error
        // listener keeps the request type, so a retry repeats the same kind of load.
        VolleyNeeds.getInstance().setVolleyExtraCalls(searchRequest);
    }

    /**
     * sets the data to list.
     *
     * @param savedInstanceState Bundle Object containing the previous list.
     */
    private void setThings(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored list under key S replaces the intent list and is pushed to the adapter;
            // the first load runs only when there is no saved state.
            sharedParents = savedInstanceState.getParcelableArrayList("S");

            if (offset == 0) {
                showData();
            } else {
                updateAdapterView();
            }

        } else if (CheckConnection.checkConnection(this)) {
            loadUsers(0);
        } else {
            // Without a connection nothing is requested, and the connection error and the network
            // message are shown instead.
            utility.openConnectionError();
            ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
        }
    }

    /******************************************************** onClick Function *****************************************************/

    /**
     * Loads more users.
     *
     * @param view view which call this method.
     */
    public void onClickExplore(View view) {
        loadUsers(1);
    }

    /**
     * onclick of Arrow up.
     *
     * @param view view which call this method.
     */
    public void onClickArrowUp(View view) {
        // Hides the button and label at once instead of waiting for the scroll listener.
        recyclerView.smoothScrollToPosition(0);
        arrowUpButton.hide();
        findViewById(R.id.id_text_word_up).setVisibility(View.GONE);
    }

/******************************************************** Override Functions *****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityExploreMoreUsers.class.getSimpleName());

        setContentView(R.layout.utility_layout_list_activity);

        Intent intent = getIntent();
        // The origin defaults to explore when the key 14 extra is absent. Explore needs the list
        // extra under key 34; without it the activity shows a toast and closes.
        if ((comeFrom = intent.getIntExtra("14", COME_FROM_EXPLORE)) == COME_FROM_EXPLORE
                && intent.getParcelableArrayListExtra("34") == null) {
            L.toast(this, R.string.string_snack_bar_error_data_missing);
            finish();
        } else {
            // Other origins may start with no list and get an empty one, so the adapter is built
            // with a non-null list.
            if ((sharedParents = intent.getParcelableArrayListExtra("34")) == null)
                sharedParents = new ArrayList<>();

            // utility must exist before setupViews, which uses it for the adapter and for the
            // swipe refresh layout.
            utility = new UtilityClass(this);
            setupActionBar();
            setupViews();

            // The explore origin shows the intent list directly and never loads, and saved state
            // is not read for it.
            if (comeFrom == COME_FROM_EXPLORE) {
                showData();
            } else {
                setThings(savedInstanceState);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home finishes the activity, and the default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy of the list is saved under key S, which setThings reads back.
        if (sharedParents != null)
            outState.putParcelableArrayList("S", new ArrayList<>(sharedParents));
    }

    @Override
    public void onBackPressed() {
        // The requests are cancelled and the list is released before the default back handling.
        releaseResources();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Contract for a share result: the flag, row position, user and share record, or sendError on
     * failure.
     */
    public interface InterfaceShareUser {
        void getResponse(boolean result, int position, ModelSharedParent parent, ModelShareRecords shareRecords);

        void sendError();
    }
}
