/*
 * Backs a dropdown of strings with case-insensitive prefix filtering and an optional cap on how
 * many rows are shown. The first filter pass copies the current items into originalItems, and
 * every later pass filters that copy. publishResults then swaps the items field for the result,
 * which getCount, getItem and getView all read. The cap from setFixedItemCount is read both by
 * getCount and while matches are collected.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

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

public class CustomArrayAdapter extends ArrayAdapter {
    private ArrayList<String> items;
    private int layoutResId;
    private Context context;
    private ListFilter listFilter = new ListFilter();
    /**
     * Zero means no cap.
     */
    private int fixedItemCount = 0;
    private List<String> originalItems;

    public CustomArrayAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        layoutResId = resource;
    }

    @Override
    public int getCount() {
        // With a cap of 5, a list of 8 shows 5 rows and a list of 3 shows all 3.
        if (fixedItemCount == 0) {
            return items.size();
        } else if (items.size() > fixedItemCount) {
            return fixedItemCount;
        }else{
            return items.size();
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

    public void setFixedItemCount(int fixedItemCount) {
        this.fixedItemCount = fixedItemCount;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    public class ListFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The snapshot is taken once, which keeps the unfiltered list available after
            // publishResults replaces items with a filtered result.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // An empty query hands back the snapshot list itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                synchronized (lock) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            } else {
                String searchStr = constraint.toString().toLowerCase();

                final List<String> matches = new ArrayList<>();
                for (final String item: originalItems) {
                    // Only the start of each item is matched, so "ap" finds "Apple" but not
                    // "Grape".
                    if (item.toLowerCase().startsWith(searchStr)) {
                        if (fixedItemCount == 0) {
                            matches.add(item);
                        } else {
                            // With a cap, collection stops one past it: for a cap of 3 the fourth
                            // match is added and the loop breaks, and getCount then shows only the
                            // first 3.
                            if (matches.size() < fixedItemCount) {
                                matches.add(item);
                            } else {
                                matches.add(item);
                                break;
                            }
                        }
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
                items = (ArrayList<String>)results.values;
            } else {
                items = null;
            }
            // A result with zero matches invalidates the data set instead of notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }

}
