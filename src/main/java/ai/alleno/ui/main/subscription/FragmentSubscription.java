/*
 * Lists the subscription packs that can be bought and starts payment for the one chosen. Once the
 * view is created, the recycler is set up, setThings clears the list, and fetchPacks loads the
 * pack array. parsePacks turns each complete entry into a model with an HTML title chosen by which
 * of space, assessments and days are zero, and updateEmptyState shows either the empty view or the
 * refreshed list. Tapping a row calls requestAmount to fetch the package total, and
 * handleAmountResponse opens ActivityPayment with the filled model. closeEverything cancels the
 * requests when the fragment is destroyed.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.subscription.ModelSubscription;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragmentSubscription extends Fragment {
    /**
     * Built in onViewCreated around the root view. Every method that uses it runs after that
     * point.
     */
    UtilityClass utility;
    VolleyJsonObjectRequest pendingRequest;
    private VolleyJsonArrayRequest packsRequest;
    private VolleyJsonObjectRequest amountRequest;
    /**
     * Shared by parsePacks, the adapter and the click handler. setThings replaces it with a new
     * list, and the adapter always reads the field, so it sees the replacement.
     */
    private ArrayList<ModelSubscription> packs = new ArrayList<>();
    private View rootView;
    private RecyclerAdapter packsAdapter;

    private void setupRecyclerView() {
        RecyclerView recyclerView = utility.setRecyclerViewById(R.id.id_recycler_view);
        packsAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(packsAdapter);
    }

    /**
     * Appends to packs and skips entries that lack any required key. A JSONException stops
     * parsing, but the packs added before it stay in the list.
     */
    private void parsePacks(JSONArray data) {

        try {
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    if (hasValue(object, "id")
                            && hasValue(object, "title")
                            && hasValue(object, "title")
                            && hasValue(object, "assessment")
                            && hasValue(object, "space")
                            && hasValue(object, "price")
                            && hasValue(object, "days")) {
                        // add model to arrayList
                        long id = object.getLong("id");
                        // The price is kept as text and shown in the HTML title through
                        // model.getAmount().
                        String price = String.valueOf(object.getInt("price"));
                        int validity = object.getInt("days");
                        int assessment = object.getInt("assessment");
                        String space;
                        // A space of zero is shown as "N/A"; any other value is formatted into
                        // size text.
                        if (object.getLong("space") == 0) {
                            space = "N/A";
                        } else {
                            space = utility.getFileSizeInGbByKb(object.getLong("space"));
                        }
                        // The title is passed as null here and is always set by one of the
                        // branches below.
                        ModelSubscription model = new ModelSubscription(id, null, price, validity, assessment, space);
                        // The title describes the single non-zero benefit. For example, space 0,
                        // assessment 0 and days 30 gives "Extend your validity to 30 Days ...".
                        // Any other mix, including all three at zero, falls to the combined text
                        // in the last branch.
                        if (object.getLong("space") == 0 && object.getLong("assessment") == 0 && object.getLong("days") > 0) {
                            String toExtend = "Extend your validity to <font color=\'#420e58\'><b>" + object.getInt("days") + "</b></font> Days with recharge of <font color=\'#420e58\'><b>" + model.getAmount() + "</b></font> Rs.";
                            model.setTitle(toExtend);
                        } else if (object.getLong("space") == 0 && object.getLong("days") == 0 && object.getLong("assessment") > 0) {
                            String toExtend = "Get <font color=\'#420e58\'><b>" + object.getLong("assessment") + "</b></font> Medical Assessments with the recharge of <font color=\'#420e58\'><b>" + model.getAmount() + "</b></font> Rs.";
                            model.setTitle(toExtend);
                        } else if (object.getLong("assessment") == 0 && object.getLong("days") == 0 && object.getLong("space") > 0) {
                            String toExtend = "Get <font color=\'#420e58\'><b>" + model.getSpace() + "</b></font> Cloud Space for Uploading Files & Records at <b>Carely Mobile app</b> with recharge of <font color=\'#420e58\'><b>" + model.getAmount() + "</b></font> Rs.";
                            model.setTitle(toExtend);
                        } else {
                            String toExtend = "Get <font color=\'#420e58\'><b>" + model.getSpace() + "</b></font> cloud space for uploading documents with <font color=\'#420e58\'><b>" + model.getAssessment() + "</b></font> Assessments for <font color=\'#420e58\'><b>" + model.getValidity() + "</b></font> Days.";
                            model.setTitle(toExtend);
                        }
                        packs.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The list is only refreshed when it has items. An empty result just reveals the empty-state
     * layout.
     */
    private void updateEmptyState() {
        if (packs.isEmpty()) {
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            // update recycler view
            packsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A progress bar is shown while loading. Success parses the array and updates the view;
     * failure closes the progress and offers a retry that calls this method again.
     */
    private void fetchPacks() {
        // region open progressBar
        utility.startProgressBar();
        // endregion

        // region get api
        String url = "https://api.service.example/user/api/getsubscriptionpackage";
        packsRequest = new VolleyJsonArrayRequest(0, url, null, new VolleyResponse.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                utility.closeProgressBar();
                parsePacks(response);
                updateEmptyState();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int statusCode, String errorMessage) {
                utility.closeProgressBar();
                UtilityVolley.setVolleyErrorSnack(getActivity(), statusCode, errorMessage, pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        fetchPacks();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(packsRequest);
        // endregion
    }

    public static FragmentSubscription getInstance(int position) {
        FragmentSubscription fragmentSubscription = new FragmentSubscription();
        return fragmentSubscription;
    }

    /**
     * Guards each getter, because the JSON getters throw on a missing key. It is true only for a
     * non-null object with a non-null value.
     */
    private boolean hasValue(JSONObject object, String key) {
        return (object != null && object.has(key) && !object.isNull(key));
    }

    /**
     * Cancels every request this fragment can start, including a pending amount lookup.
     */
    public void closeEverything() {
        VolleyCancel.closeDefaultObject(packsRequest);
        VolleyCancel.closeDefaultObject(pendingRequest);
        VolleyCancel.closeDefaultObject(amountRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.utility_for_all_one_recyler_layout, container, false);
    }

    @Override
    public void onDestroy() {
        closeEverything();
        super.onDestroy();
    }

    /**
     * rootView and utility must be set first, because setupRecyclerView and setThings both depend
     * on them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set up My Class Utility
        rootView = view;
        utility = new UtilityClass(rootView, getActivity());
        // setup calls
        setupRecyclerView();
        // set things
        setThings(savedInstanceState);
    }

    /**
     * The list is replaced before fetching, so a reload does not add duplicates to earlier
     * results. When offline, the connection error view is shown with the network message text.
     */
    public void setThings(Bundle savedInstanceState) {
        // clear array list
        packs = new ArrayList<>();

        // get api or open connection error
        if (CheckConnection.checkConnection(getActivity())) {
            fetchPacks();
        } else {
            utility.openConnectionError();
            ((TextView) rootView.findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
        }
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        /**
         * Checked once per adapter. On Nougat and later the Html.fromHtml overload that takes
         * flags is used; flag 0 is the legacy mode, and older versions use the one-argument form.
         */
        private boolean isNougat = HelperCheckOs.checkForNougat();

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            ModelSubscription model = packs.get(position);
            if (isNougat) {
                holder.titleText.setText(Html.fromHtml(model.getTitle(), 0), TextView.BufferType.SPANNABLE);
            } else {
                holder.titleText.setText(Html.fromHtml(model.getTitle()), TextView.BufferType.SPANNABLE);
            }
            // Zero assessments or days show "N/A" instead of a number with its unit.
            holder.assessmentText.setText((model.getAssessment() == 0) ? "N/A" : model.getAssessment() + " Ass.");
            holder.validityText.setText((model.getValidity() == 0) ? "N/A" : model.getValidity() + " Days");
            // Space is already display text, set in parsePacks.
            holder.spaceText.setText(model.getSpace());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.main_activity_subscription_recycler_packs, parent, false));
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }

        /**
         * Only the row's id_linear_parent view responds to taps, and a tap starts the amount
         * lookup for that row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CustomTextView assessmentText;
            private CustomTextView spaceText;
            private CustomTextView validityText;
            private CustomTextView titleText;

            public ViewHolder(View itemView) {
                super(itemView);
                assessmentText = itemView.findViewById(R.id.id_text_assessment);
                spaceText = itemView.findViewById(R.id.id_text_space);
                validityText = itemView.findViewById(R.id.id_text_validity);
                titleText = itemView.findViewById(R.id.id_text_title);

                itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
            }

            /**
             * Nothing happens, and no message is shown, unless both amount and totalAmount are
             * present. taxPercent is optional. The filled model is passed under extra "13", and
             * the payment activity is started for a result with request code 1.
             */
            private void handleAmountResponse(JSONObject response, ModelSubscription model) {
                try {
                    if (response != null && FragmentSubscription.this.hasValue(response, "amount") && FragmentSubscription.this.hasValue(response, "totalAmount")) {
                        model.setTotalAmount(response.getString("totalAmount"));
                        if (FragmentSubscription.this.hasValue(response, "taxPercent")) {
                            model.setTaxOne(response.getString("taxPercent"));
                        }
                        model.setAmount(response.getString("amount"));

                        Intent i = new Intent(FragmentSubscription.this.getActivity(), ActivityPayment.class);
                        i.putExtra("13", model);
                        FragmentSubscription.this.startActivityForResult(i, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            /**
             * The package id is appended to the request path. A progress dialog covers the wait,
             * and the retry offered on failure asks again for the same model.
             */
            void requestAmount(final ModelSubscription model) {
                // region open progressDialog
                FragmentSubscription.this.utility.showProgressDialog();
                // endregion
                // region get amount api
                String packsUrl = "https://api.service.example/user/api/getpackagetotalamount/" + model.getId();
                amountRequest = new VolleyJsonObjectRequest(0, packsUrl, null, new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FragmentSubscription.this.utility.closeProgressDialog();
                        ViewHolder.this.handleAmountResponse(response, model);
                    }
                }, new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int statusCode, String errorMessage) {
                        utility.closeProgressDialog();
                        UtilityVolley.setVolleyErrorSnack(FragmentSubscription.this.getActivity(), statusCode, errorMessage, FragmentSubscription.this.pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                requestAmount(model);
                            }
                        });
                    }
                });
                // endregion
                VolleyNeeds.getInstance().setVolleyExtraCalls(amountRequest);
            }

            @Override
            public void onClick(View view) {
                // The model is looked up by the row's position at the time of the click, not by a
                // position saved when the row was bound.
                ModelSubscription model = packs.get(getAdapterPosition());
                requestAmount(model);
            }
        }
    }
}
