/*
 * Shows a dialog for picking a country calling code, backed by a local country table. Construction
 * builds the dialog and fills the list at once: from DBCountry when it has rows, otherwise from a
 * JSON array fetched over Volley, whose complete entries are stored in the table before the list
 * is shown. A text field filters the list by name, and tapping a row dismisses the dialog and
 * passes that row's model to the bound listener. Callers bind the listener, show the dialog when
 * needed and call clear to cancel the request and release the dialog.
 */
package ai.alleno.utils.lib;

import ai.alleno.R;
import ai.alleno.database.DBCountry;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.main.VolleySingleton;

public class CountryPicker {

    private AlertDialog dialog;
    private AppCompatImageView progressBar;
    private InterfaceParentHelpers.CountryPicker countryListener;
    /**
     * Full list shown when the filter is empty; it is null after clear().
     */
    private ArrayList<ModelDialog> countries;
    private DBCountry countryDb;
    private Activity activity;
    private View dialogView;
    /**
     * Kept so clear() can cancel a fetch still in flight.
     */
    private VolleyJsonArrayRequest countryRequest;


    public CountryPicker(Activity activity) {
        this.activity = activity;
        countryDb = new DBCountry(activity);
        create();
    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * An entry counts only if the key is present and not JSON null.
     */
    private boolean hasNonNullKey(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * An empty table triggers a network fetch behind the progress spinner; otherwise the stored
     * rows are shown without a request.
     */
    private void loadCountries() {
        if (countryDb.IsEmpty()) {
            showProgressBar();
            fetchCountries(countryDb, activity);
        } else {
            countries = new ArrayList<>();
            countries = countryDb.getAllCountry(countries);
            showCountryList();
        }
    }

    /**
     * Keeps only entries with all four keys. The first JSONException ends parsing and skips the
     * insert, so entries parsed before it stay in countries but are not saved to the table.
     */
    private void saveCountries(JSONArray array, DBCountry dbCountry) {

        if (array != null) {
            try {
                countries = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (hasNonNullKey(object, "countryCode") && hasNonNullKey(object, "country") && hasNonNullKey(object, "iso") && hasNonNullKey(object, "flag")) {
                        countries.add(new ModelDialog(object.getString("country"), object.getInt("countryCode"), object.getString("iso"), object.getString("flag")));
                    }
                }
                dbCountry.insertCountry(countries);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Each call makes a new adapter and adds another text watcher, so it runs once per load.
     */
    private void showCountryList() {
        hideProgressBar();
        dialogView.findViewById(R.id.id_linear).setVisibility(View.VISIBLE);

        RecyclerView r_view = dialogView.findViewById(R.id.id_dialog_recycler);
        r_view.setLayoutManager(new LinearLayoutManager(activity));
        final CountryAdapter c_adapter = new CountryAdapter(countries);
        r_view.setAdapter(c_adapter);

        EditText editCountry = dialogView.findViewById(R.id.id_edit_country);

        // Reused buffer for filtered rows; the adapter holds it by reference, so each keystroke
        // clears and refills the list on screen.
        final ArrayList<ModelDialog> main_array = new ArrayList<>();
        editCountry.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(charSequence)) {
                    c_adapter.setDataChanged(countries);
                } else {
                    main_array.clear();
                    for (ModelDialog dialog : countries) {
                        // Case-sensitive substring match on the name: typing Ind keeps India, but
                        // ind does not.
                        if (dialog.getCountryName().contains(charSequence)) {
                            main_array.add(dialog);
                        }
                    }
                    c_adapter.setDataChanged(main_array);
                }
            }
        });
    }

    /**
     * Success stores the rows and shows the list; failure shows a snackbar and closes the dialog.
     */
    private void fetchCountries(final DBCountry countryDb, final Activity key) {
        countryRequest = new VolleyJsonArrayRequest("https://api.example/user/api/getcountry", new VolleyResponse.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                saveCountries(response, countryDb);
                if (progressBar != null) {
                    showCountryList();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            public void onErrorResponse(int errorCode, String errorMessage) {
                UtilityVolley.setVolleyErrorSnack(key, errorCode, errorMessage);
                if (progressBar != null) {
                    dismiss();
                }
            }
        });
        // The request is queued through VolleyNeeds and also kept in countryRequest so clear() can
        // cancel it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(countryRequest);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setImageResource(R.drawable.avd_progress_bar);
    }

    /**
     * Returns this so it can be chained after the constructor. onClick calls the listener
     * directly, so it must be bound before a row is tapped.
     */
    public CountryPicker bindListener(InterfaceParentHelpers.CountryPicker interfaceParent) {
        countryListener = interfaceParent;
        return this;
    }

    /**
     * When the table lookup gives anything but -1, each occurrence of that number's digits is
     * removed from code; a result of 44 turns 447700 into 7700, and -1 returns code unchanged.
     */
    public String checkCountryCode(String code) {

        int codeLength = countryDb.isCodeAvailable(code);
        if (codeLength != -1) {
            return code.replace(String.valueOf(codeLength), "");
        } else {
            return code;
        }
    }

    /**
     * dialog is null afterwards, so no method that touches it may be called again on this
     * instance.
     */
    public void clear() {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (countries != null) {
            countries.clear();
            countries = null;
        }

        VolleyCancel.closeDefaultObject(countryRequest);
        countryListener = null;
        dialog = null;

    }

    /**
     * Called by the constructor. Without an inflater nothing is loaded and dialogView stays null.
     */
    public void create() {
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layout_inflater != null) {
            dialogView = layout_inflater.inflate(R.layout.dialog_country_code, null);
            progressBar = dialogView.findViewById(R.id.id_progress_bar);
            dialog.setView(dialogView);
            loadCountries();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Null while the table is empty, such as before the first fetch has been stored.
     */
    public ModelDialog findCountryData(String isoCode) {
        if (!countryDb.IsEmpty()) {
            return countryDb.getCountryByIso(isoCode);
        } else {
            return null;
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Same empty-table rule as the ISO lookup, keyed by the numeric code instead.
     */
    public ModelDialog findCountryData(int allCode) {
        if (!countryDb.IsEmpty()) {
            return countryDb.getCountryByCode(allCode);
        } else {
            return null;
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
        ArrayList<ModelDialog> items;
        ImageLoader imageLoader;

        CountryAdapter(ArrayList<ModelDialog> items) {
            this.imageLoader = VolleySingleton.getInstance().getImageLoader();

            this.items = items;
        }

        /**
         * The loader is fetched again if it is null. Placeholders cover both loading and error for
         * the flag image.
         */
        void loadFlag(String url, NetworkImageView imageView) {
            if (this.imageLoader == null) {
                this.imageLoader = VolleySingleton.getInstance().getImageLoader();
            }
            this.imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.placeholder_image_light, R.drawable.placeholder_image_light));
            imageView.setImageUrl(url, this.imageLoader);
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int i) {
            ModelDialog item = this.items.get(i);
            holder.nameView.setText(item.getCountryName() + " (" + item.getCountryISO() + ")");
            holder.codeView.setText("+" + item.getCountryCode());
            loadFlag("https://api.example/CountryFlag/" + item.getFlagUrl(), holder.flagView);
        }

        @Override
        @NonNull
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_country_code_recylcer, parent, false));
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Swaps the list reference, not a copy, and redraws every row.
         */
        void setDataChanged(ArrayList<ModelDialog> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            NetworkImageView flagView;
            TextView codeView;
            TextView nameView;


            CountryViewHolder(View parent) {
                super(parent);
                flagView = parent.findViewById(R.id.id_dialog_recycler_icon);
                codeView = parent.findViewById(R.id.id_dialog_recycler_code);
                nameView = parent.findViewById(R.id.id_dialog_recycler_name);
                parent.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is checked against the list now shown, which may be the filtered
                // one, so the row taken matches the row tapped.
                int position = getAdapterPosition();
                if (position >= 0 && position < CountryAdapter.this.getItemCount()) {
                    ModelDialog modelDialog = CountryAdapter.this.items.get(position);
                    // A code of 44 gives +44; the flag URL is written back unchanged.
                    modelDialog.setCountryCodeWithPlus("+" + modelDialog.getCountryCode());
                    modelDialog.setFlagUrl(modelDialog.getFlagUrl());
                    // The dialog closes before the listener receives the chosen country.
                    dialog.dismiss();
                    countryListener.getData(modelDialog);
                }
            }
        }
    }
}
