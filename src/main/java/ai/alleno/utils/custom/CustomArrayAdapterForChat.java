/*
 * Feeds a chat input's autocomplete with symptom names fetched from a remote search service as the
 * user types. Filter runs performFiltering on a worker thread, which stops earlier Volley
 * services, posts the typed text and parses the symptomList array from the reply. publishResults
 * then copies the parsed names into the static suggestions list, which getCount, getItem and
 * getView all read. maxItems caps how many rows are shown.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;
import ai.alleno.utils.utility.L;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyBackgroundServices;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class CustomArrayAdapterForChat extends ArrayAdapter {
    /**
     * Static, so every instance of this adapter shares one list, and that same list object is
     * handed to the ArrayAdapter superclass.
     */
    private static ArrayList<String> suggestions = new ArrayList<>();
    private Context context;
    private int layoutResId;
    private ListFilter listFilter = new ListFilter();
    /**
     * Zero means every suggestion is shown.
     */
    private int maxItems = 0;

    public CustomArrayAdapterForChat(Context context, int resource, int maxItems) {
        super(context, resource, suggestions);
        this.maxItems = maxItems;
        this.context = context;
        this.layoutResId = resource;
    }

    @Override
    public int getCount() {
        if (maxItems == 0) {
            return suggestions.size();
        } else if (suggestions.size() > maxItems) {
            return maxItems;
        }else{
            return suggestions.size();
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        TextView name = convertView.findViewById(R.id.id_text);
        name.setText(getItem(position));
        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return listFilter;
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    public class ListFilter extends Filter {
        /**
         * Clears the target first, so a JSON error part way through leaves only the entries read
         * before it.
         */
        private void parseSymptomList(JSONObject jsonObject, ArrayList<String> arrayList) {
            try {
                arrayList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("symptomList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getString(i));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            VolleyBackgroundServices.getInstance().stopServices();
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body is a single-field object such as {"searchBy":"hea"}; a reply of
                    // {"symptomList":["headache","heartburn"]} gives a count of 2.
                    jsonObject.put("searchBy", constraint.toString());
                    String result = VolleyBackgroundServices.getInstance().volleyToSendData("https://api.app.example/user/api/searchsymptom", jsonObject.toString(), new VolleyResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode, String errorMessage) {
                        }
                    });
                    // A null reply leaves values null and count 0, so publishResults keeps the
                    // current suggestions and invalidates the data set.
                    if (result != null) {
                        ArrayList<String> parsed = new ArrayList<>();
                        parseSymptomList(new JSONObject(result), parsed);
                        results.values = parsed;
                        results.count = parsed.size();
                    }
                } catch (JSONException exception) {
                    L.log(exception.getMessage());
                }
            } else {
                results.values = suggestions;
                results.count = suggestions.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only a list result replaces the contents, and the static list is cleared and
            // refilled in place rather than reassigned, so the superclass keeps the same list
            // reference.
            if (results.values instanceof ArrayList) {
                suggestions.clear();
                suggestions.addAll((ArrayList<String>) results.values);
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
