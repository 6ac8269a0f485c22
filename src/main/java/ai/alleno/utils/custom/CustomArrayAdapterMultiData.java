/*
 * Shows string items with an optional subtitle line taken from a parallel list of ModelMyDropDown
 * values, filtered by case-insensitive prefix. The first filter pass snapshots items into
 * originalItems, and publishResults swaps items for each result. getView maps a filtered row back
 * to its unfiltered index to pick the matching subtitle, so the subtitle list is read by position
 * in the unfiltered items.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;
import ai.alleno.models.utility.ModelMyDropDown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CustomArrayAdapterMultiData extends ArrayAdapter {
    private ArrayList<String> items;
    /**
     * Indexed in parallel with the unfiltered items: subtitles.get(i) belongs to the item at index
     * i.
     */
    private ArrayList<ModelMyDropDown> subtitles;
    private int layoutResId;
    private Context context;
    private ListFilter listFilter = new ListFilter();
    private List<String> originalItems;

    public CustomArrayAdapterMultiData(Context context, int resource, final ArrayList<ModelMyDropDown> subtitles, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
        this.subtitles = subtitles;
        this.context = context;
        layoutResId = resource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return listFilter;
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
        // Layouts without an id_text_sub view show only the title.
        TextView subtitle = convertView.findViewById(R.id.id_text_sub);
        if (subtitle != null) {
            // Subtitles are looked up by the item's position in the unfiltered list, so the list
            // needs at least as many entries as items.
            int index = originalItems != null ? originalItems.indexOf(getItem(position)) : position;
            // For originals ["Apple", "Banana", "Cherry"] and filter "b", row 0 shows "Banana",
            // indexOf gives 1 and subtitles.get(1) is used; items with the same text all get the
            // first one's subtitle.
            subtitle.setText(subtitles.get(index).getValue());
        }
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The snapshot is taken only once, so every later pass filters the items that were
            // present at the first pass.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            } else {
                String searchStr = constraint.toString().toLowerCase();
                final List<String> matches = new ArrayList<>();

                // There is no cap here, so every prefix match is kept.
                for (final String item : originalItems) {
                    if (item.toLowerCase().startsWith(searchStr)) {
                        matches.add(item);
                    }
                }

                results.values = matches;
                results.count = matches.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                items = (ArrayList<String>) results.values;
            } else {
                items = null;
            }
            // Zero matches invalidate the data set instead of notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
