/*
 * Shows the referral code cached in preferences at once, then loads the referral list from the
 * server. The same reply may carry a newer code, which is cached and shown. The list lives in one
 * field shared by the parser and the inner adapter: parsing clears and refills it, notifies the
 * adapter and toggles the empty-state view. Share and copy always read the cached code, never the
 * text on screen. Leaving by up or back cancels the one pending request.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.keys.ApiKeys;
import ai.alleno.models.ui.ModelReferralHistory;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * "Refer a friend": shows the user's referral code with share and copy actions, and the list of
 * users who joined with it (getuserreferral/0/1000). Opening the screen clears the drawer badge.
 */
public class ActivityReferral extends AppCompatActivity {

    private UtilityClass utility;
    private VolleyJsonObjectRequest request;
    /**
     * Final and changed only in place, so the adapter, which reads this field directly, always
     * sees the current rows.
     */
    private final ArrayList<ModelReferralHistory> referrals = new ArrayList<>();
    private RecyclerAdapter adapter;
    private TextView codeText;
    private LibraryShareFiles shareFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityReferral.class.getSimpleName());
        // Passing null clears the stored badge message before the layout is built.
        FcmSharedPreference.getInstance(this).setActivityReferralMessage(null);
        setContentView(R.layout.common_activity_referral);
        utility = new UtilityClass(this);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_share, this);

        codeText = findViewById(R.id.id_text_code);
        // Before the first successful load the cached code may be null or empty; then "-" shows
        // and the buttons stay disabled.
        showCode(ClassSharedPreference.getInstance().getReferral());
        findViewById(R.id.id_button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare();
            }
        });
        findViewById(R.id.id_button_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the cache, not codeText, so the "-" placeholder is never copied.
                String code = ClassSharedPreference.getInstance().getReferral();
                if (code != null) {
                    utility.copyToClipboard("Referral", code);
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);

        shareFiles = new LibraryShareFiles();
        shareFiles.setThings(this);

        // With no connection no request is made, and the message view shows the network text
        // instead of the empty-list text.
        if (CheckConnection.checkConnection(this)) {
            loadReferrals();
        } else {
            utility.openConnectionError();
            ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
        }
    }

    /**
     * Share and copy stay disabled until a code is known.
     */
    private void showCode(String code) {
        // An empty string counts as unknown, just like null.
        boolean known = code != null && !code.isEmpty();
        codeText.setText(known ? code : "-");
        findViewById(R.id.id_button_share).setEnabled(known);
        findViewById(R.id.id_button_copy).setEnabled(known);
    }

    private void onClickShare() {
        String code = ClassSharedPreference.getInstance().getReferral();
        // Only null is checked here; an empty code is already blocked because showCode disabled
        // the button.
        if (code != null) {
            AnalyticsFirebase.getInstance(this).callReferApp(getString(R.string.app_name));
            shareFiles.shareThings(getSupportFragmentManager(), getString(R.string.string_referral_share_text, code),
                    getString(R.string.string_referral_share_subject));
        }
    }

    /**
     * Guards each read below, so a missing or JSON-null key is skipped instead of throwing.
     */
    private boolean dataCheck(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * Stores the code, then replaces the list. Entries without a name are skipped.
     */
    private void parseReferrals(JSONObject response) {
        try {
            if (dataCheck(response, "referralCode")) {
                // The code is cached before it is shown, so share and copy, which read the cache,
                // use it straight away.
                ClassSharedPreference.getInstance().setReferralCode(response.getString("referralCode"));
                showCode(response.getString("referralCode"));
            }
            // Cleared even when the reply has no "data", so such a reply ends with an empty list
            // and the empty message.
            referrals.clear();
            if (dataCheck(response, "data")) {
                JSONArray array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Items without a name are dropped; for example, three items with one nameless
                    // give two rows.
                    if (dataCheck(item, "name")) {
                        // A missing picture or time stamp becomes null, and a missing status
                        // becomes 0, which the adapter shows as pending.
                        referrals.add(new ModelReferralHistory(
                                dataCheck(item, "profilePic") ? item.getString("profilePic") : null,
                                item.getString("name"),
                                dataCheck(item, "timeStamp") ? item.getString("timeStamp") : null,
                                item.optInt("status", 0)));
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        // Runs even after a parse error, so any rows added before the bad item are still shown.
        adapter.notifyDataSetChanged();
        // The empty view and its referral message appear only when no row survived parsing.
        if (referrals.isEmpty()) {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_referral);
        } else {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
        }
    }

    private void loadReferrals() {
        utility.closeWithConnection();
        utility.startProgressBar();
        // Cancels an earlier load, so a retry leaves a single request.
        VolleyCancel.closeDefaultObject(request);
        request = new VolleyJsonObjectRequest(0, ApiKeys.Urls.URL_GET_REFERRAL_HISTORY + "0/1000", null,
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressBar();
                        parseReferrals(response);
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String message) {
                utility.closeProgressBar();
                // The restart callback calls loadReferrals again, which clears and refills the
                // list on success.
                UtilityVolley.setVolleyErrorSnack(ActivityReferral.this, code, message, request, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        loadReferrals();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            VolleyCancel.closeDefaultObject(request);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        VolleyCancel.closeDefaultObject(request);
        super.onBackPressed();
    }

    /**
     * Reads the outer referrals list directly; parseReferrals calls notifyDataSetChanged after
     * every refill.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_activity_referral_recycler, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ModelReferralHistory referral = referrals.get(position);
            holder.nameText.setText(referral.getName());
            // A value shorter than 10 characters counts as no date and is not formatted; for
            // example "12345" shows an empty date.
            if (referral.getDate() != null && referral.getDate().length() >= 10) {
                holder.dateText.setText(HelperTime.getInstance().getDateInFormat(referral.getDate()));
            } else {
                // Cleared explicitly, because a recycled holder may still show the date of an
                // earlier row.
                holder.dateText.setText("");
            }
            // 1 means the referred user finished registration.
            holder.statusText.setText(referral.getStatus() == 1 ? R.string.string_referral_status_joined : R.string.string_referral_status_pending);
            // A null or empty picture falls back to the default drawable. Setting it explicitly
            // also replaces a picture left by a recycled row.
            if (referral.getProfilePic() != null && !referral.getProfilePic().isEmpty()) {
                DownloadImage.downloadProfilePic(ActivityReferral.this, referral.getProfilePic(), holder.profileImage);
            } else {
                holder.profileImage.setImageResource(R.drawable.image_vd_user_default);
            }
        }

        @Override
        public int getItemCount() {
            return referrals.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final CircularImageView profileImage;
            private final CustomTextView nameText;
            private final CustomTextView dateText;
            private final CustomTextView statusText;

            ViewHolder(View itemView) {
                super(itemView);
                profileImage = itemView.findViewById(R.id.id_image_profile);
                nameText = itemView.findViewById(R.id.id_text_name);
                dateText = itemView.findViewById(R.id.id_text_date);
                statusText = itemView.findViewById(R.id.id_text_status);
            }
        }
    }
}
