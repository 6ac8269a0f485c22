/*
 * Lets the user search for a hospital or place and returns the chosen result to the calling
 * activity. Text typed into the search field filters saved recent entries from the local database
 * and, from three characters on, starts a SearchTask that queries Places autocomplete. Prediction
 * callbacks append to the shared hospitalResults list and post a message to the main-thread
 * handler, which closes the progress bar and shows either the list or the empty text. Tapping a
 * row in either list puts that item in the result intent and finishes. searchTask must exist
 * before the first search, because each search cancels it.
 */
package ai.alleno.ui.main.hospitals;

import ai.alleno.R;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;

public class ActivitySearch extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Rectangle given as southwest and northeast LatLng corners; it only biases the autocomplete
     * results toward this area, while the country filter in findPredictions restricts them.
     */
    private static final RectangularBounds SEARCH_BOUNDS = RectangularBounds.newInstance(new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466));
    /**
     * Passed to getPrimaryText and getSecondaryText so matched parts come back bold, though the
     * text is flattened with toString before it is stored.
     */
    private final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private EditText searchEdit;
    private ResultAdapter recentAdapter;
    /**
     * The adapters start out holding these same list objects, so changes to a list reach its
     * adapter until updateItems swaps in another list.
     */
    private ArrayList<ModelGoogleSearch> recentResults = new ArrayList<>();
    private ArrayList<ModelGoogleSearch> hospitalResults = new ArrayList<>();
    private SearchTask searchTask;
    private UtilityClass utility;
    private ResultAdapter hospitalAdapter;
    /**
     * Read once in onCreate; while it is true, typing never filters recent entries, even if
     * entries are added later.
     */
    private boolean recentEmpty;
    /**
     * Taken from the launching intent; 1 selects the place texts and any other value, including
     * the default 0, selects the hospital texts.
     */
    private int searchType;

    /**
     * Messages carry no data; the handler reads hospitalResults directly, which is why the
     * prediction callback fills the list before it posts.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs for both success and failure messages, so the spinner opened in startSearch
            // always closes once a current search finishes.
            utility.closeProgressBar();

            if (!hospitalResults.isEmpty()) {
                findViewById(R.id.id_text_empty).setVisibility(View.GONE);
                updateState(1);
                hospitalAdapter.updateItems(hospitalResults);
            } else {
                findViewById(R.id.id_text_empty).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Clears the previous results in place, which empties hospitalAdapter too because both share
     * the list. It then marks the old task cancelled and starts a new one. Replacing searchTask is
     * what makes later callbacks from the old task see they are stale and drop their results.
     */
    private void startSearch(CharSequence sequence) {
        hospitalResults.clear();
        hospitalAdapter.notifyDataSetChanged();
        searchTask.cancel(true);
        findViewById(R.id.id_linear_hospital).setVisibility(View.VISIBLE);
        findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
        findViewById(R.id.id_text_empty).setVisibility(View.GONE);
        utility.startProgressBar();

        searchTask = new SearchTask();
        searchTask.execute(sequence);
    }

    /**
     * An empty query reloads every recent entry; otherwise the database is asked for entries
     * matching the typed characters. The new list replaces recentResults and is handed to
     * recentAdapter, and the recent section is shown only when something matched.
     */
    private void filterRecent(CharSequence sequence) {
        if (sequence.length() == 0) {
            recentResults = MyApplication.getWritableDbRecent().getAll();
        } else {
            recentResults = MyApplication.getWritableDbRecent().getByCharacters(sequence.toString(), 34);
        }

        recentAdapter.updateItems(recentResults);

        if (!recentResults.isEmpty()) {
            showRecent();
        } else {
            hideRecent();
        }
    }

    private void hideRecent() {
        findViewById(R.id.id_linear_recent).setVisibility(View.GONE);
        findViewById(R.id.id_card_recent).setVisibility(View.GONE);
    }

    private void setClickListeners() {
        findViewById(R.id.id_button_clear).setOnClickListener(this);
        findViewById(R.id.id_image_cancel).setOnClickListener(this);
    }

    private void setupRecyclerViews() {
        // Both lists are set up through UtilityClass, which is why utility must be created in
        // onCreate before this runs.
        RecyclerView recentRecycler = utility.setRecyclerViewById(R.id.id_recycler_view_recent);
        RecyclerView hospitalRecycler = utility.setRecyclerViewById(R.id.id_recycler_view_hospitals);

        hospitalAdapter = new ResultAdapter(hospitalResults, 0);
        recentAdapter = new ResultAdapter(recentResults, 1);

        recentRecycler.setAdapter(recentAdapter);
        hospitalRecycler.setAdapter(hospitalAdapter);

        // Loads the recent list on open and decides whether the recent section is visible, using
        // the same path as typing into the field.
        filterRecent("");
        hospitalRecycler.setNestedScrollingEnabled(false);
        recentRecycler.setNestedScrollingEnabled(false);
    }

    private void setupViews() {
        TextView textView = findViewById(R.id.id_text_title);
        searchEdit = findViewById(R.id.id_edit_search);

        // searchType picks matching hint and title strings, so the screen reads as a place search
        // or a hospital search.
        if (searchType == 1) {
            searchEdit.setHint(R.string.string_edit_type_a_place);
            textView.setText(R.string.string_text_place_searched);
        } else {
            textView.setText(R.string.string_text_hospital_searched);
            searchEdit.setHint(R.string.string_edit_search_hospital);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The recent list is filtered on every edit, but remote search needs at least
                // three characters: typing "ap" only filters recent entries, and "apo" also starts
                // a Places query.
                if (s != null) {
                    if (s.length() > 2) {
                        startSearch(s);
                    }
                    if (!recentEmpty)
                        filterRecent(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.id_button_inbox).setVisibility(View.GONE);

        ((AppCompatImageView) findViewById(R.id.id_image_inbox)).setImageResource(R.drawable.icon_vd_nav_hospital);
        ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_search_places);

        // This text appears only when a completed search returns no predictions.
        TextView emptyText = findViewById(R.id.id_text_empty);
        if (searchType == 1) {
            emptyText.setText(R.string.string_inbox_search_places_not);
        } else {
            emptyText.setText(R.string.string_inbox_search_hospital);
        }
        findViewById(R.id.id_button_inbox).setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);

        if (searchType == 1) {
            toolbar.setTitle(R.string.string_activity_name_search_place);
        } else {
            toolbar.setTitle(R.string.string_activity_name_search_hospital);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showRecent() {
        findViewById(R.id.id_linear_recent).setVisibility(View.VISIBLE);
        findViewById(R.id.id_card_recent).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clearing deletes every stored recent entry and hides the section; recentEmpty stays
        // false, so later typing still queries the now-empty table.
        switch (v.getId()) {
            case R.id.id_button_clear:
                MyApplication.getWritableDbRecent().deleteAll();
                findViewById(R.id.id_linear_recent).setVisibility(View.GONE);
                findViewById(R.id.id_card_recent).setVisibility(View.GONE);
                break;
            case R.id.id_image_cancel:
                // Setting empty text fires onTextChanged, which reloads all recent entries; it
                // starts no remote search because the length is below three.
                searchEdit.setText("");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        L.toast(ActivitySearch.this, "Connection Failed", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the screen to analytics before the layout is set.
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySearch.class.getSimpleName());
        setContentView(R.layout.main_activity_search);


        searchType = getIntent().getIntExtra("14", 0);

        utility = new UtilityClass(this);
        // Checked before the lists are built, so the empty-inbox hint shows only when there was no
        // recent history when the screen opened.
        recentEmpty = MyApplication.getWritableDbRecent().isEmpty();
        if (!recentEmpty) {
            showRecent();
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        }

        // Restores both lists under the same keys that onSaveInstanceState writes; this must run
        // before setupRecyclerViews so the adapters receive the restored lists.
        if (savedInstanceState != null) {
            hospitalResults = savedInstanceState.getParcelableArrayList("S" + ActivitySearch.class);
            recentResults = savedInstanceState.getParcelableArrayList("1" + ActivitySearch.class);
        }
        setupRecyclerViews();
        setupToolbar();
        setupViews();
        setClickListeners();

        // Created here but not run, so the first startSearch has a task to cancel.
        searchTask = new SearchTask();

        updateState(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks any running task cancelled when the screen is destroyed.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller gets RESULT_CANCELED and
        // no selected item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is "S" followed by the class's string form; the restore code in onCreate must
        // build exactly the same string.
        outState.putParcelableArrayList("S" + ActivitySearch.class, hospitalResults);
        outState.putParcelableArrayList("1" + ActivitySearch.class, recentResults);
    }


    private void updateState(int state) {


    }

    public void onClickSlides(View view) {

    }

    /**
     * One adapter type serves both lists: mode 0 is used for Places predictions and mode 1 for
     * recent database entries. Mode changes only the row icon and the analytics label sent on
     * click.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {
        private ArrayList<ModelGoogleSearch> items;
        private int mode;

        public ResultAdapter(ArrayList<ModelGoogleSearch> items, int mode) {
            this.items = items;
            this.mode = mode;
        }

        /**
         * Replaces the list reference rather than copying into it, so later changes to the passed
         * list show up here after the next notify.
         */
        private void updateItems(ArrayList<ModelGoogleSearch> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            ModelGoogleSearch google = items.get(position);
            // Null texts are skipped, so a reused row keeps whatever text it showed before for
            // that field.
            if (google.getPrimary() != null) {
                holder.titleText.setText(google.getPrimary());
            }
            if (google.getSecondary() != null) {
                holder.subTitleText.setText(google.getSecondary());
            }
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            return new ResultHolder(layoutInflater.inflate(R.layout.main_activity_search_hospital_recycler, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleText;
            TextView subTitleText;

            ResultHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.id_text_title);
                subTitleText = view.findViewById(R.id.id_text_sub_title);
                // Only recent rows change their icon; Places rows keep the icon from the row
                // layout.
                if (mode == 1) {
                    ((ImageView) view.findViewById(R.id.id_image)).setImageResource(R.drawable.icon_vd_place);
                }

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tells Places results apart from recent results in analytics: mode 0 logs
                // "Google" and any other mode logs "Local".
                if (mode == 0) {
                    AnalyticsFirebase.getInstance(ActivitySearch.this)
                            .callSearchHospitalActions("Google");
                } else {
                    AnalyticsFirebase.getInstance(ActivitySearch.this)
                            .callSearchHospitalActions("Local");
                }
                Intent intent = new Intent();
                // Puts the tapped ModelGoogleSearch in the result intent under key "13"; the
                // caller must read the same key.
                intent.putExtra("13", items.get(getAdapterPosition()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * The background step only builds the request and hands it to the Places client, then returns
     * at once. The real work finishes later in the success and failure listeners, so cancel(true)
     * does not stop a request already sent.
     */
    private class SearchTask extends AsyncTask<CharSequence, Void, Void> {

        private Void findPredictions(CharSequence query) {

            // Each query gets a new session token and is limited to establishments, with the
            // country set to "in" and results biased toward SEARCH_BOUNDS.
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(SEARCH_BOUNDS)
                    .setCountry("in")
                    .setTypeFilter(TypeFilter.ESTABLISHMENT)
                    .setSessionToken(AutocompleteSessionToken.newInstance())
                    .setQuery(query.toString())
                    .build();

            MyApplication.getInstance().getPlaceClient().findAutocompletePredictions(request)
                    .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse response) {
                            // A newer startSearch has replaced searchTask, so this response is
                            // stale; returning keeps its predictions out of the list the newer
                            // search just cleared.
                            if (searchTask != SearchTask.this) {
                                return;
                            }
                            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                                hospitalResults.add(new ModelGoogleSearch(prediction.getPlaceId(),
                                        prediction.getPrimaryText(boldStyle).toString(),
                                        prediction.getSecondaryText(boldStyle).toString(), 34));
                            }
                            Message message = Message.obtain();
                            handler.sendMessage(message);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Only ApiException messages are logged; other failures go straight to the
                    // handler.
                    if (exception instanceof ApiException) {
                        L.log(exception.getMessage());
                    }
                    // A failure still posts a message so the handler closes the spinner and shows
                    // the empty text, unless a newer search has taken over.
                    if (searchTask == SearchTask.this) {
                        handler.sendMessage(Message.obtain());
                    }
                }
            });

            return null;
        }

        @Override
        protected Void doInBackground(CharSequence... strings) {
            // Only the first argument is used; startSearch always passes exactly one sequence.
            return findPredictions(strings[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
