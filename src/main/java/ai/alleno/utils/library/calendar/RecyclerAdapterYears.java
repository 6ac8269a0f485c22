/*
 * Shows a list of ModelYear items as a RecyclerView of years and tracks two kinds of marks on
 * them. A tap goes through YearViewHolder.onClick, which clears the first selected year, marks the
 * tapped one, styles its row at once and passes the item to the InterfaceYear callback.
 * updateSelection separately moves the range marks kept in each item's selectionFor. Both paths
 * change the ModelYear objects in the list given to the constructor, then ask RecyclerView to
 * rebind rows, where onBindViewHolder turns those flags into styling and a label.
 */
package ai.alleno.utils.library.calendar;

import ai.alleno.R;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;
import ai.alleno.utils.library.calendar.model.ModelYear;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerAdapterYears extends RecyclerView.Adapter<RecyclerAdapterYears.YearViewHolder> {
    private InterfaceCalendar.InterfaceYear listener;
    private float selectedTextSize;
    private int selectedColor;
    private int normalColor;
    private int backgroundRes;
    private float normalTextSize;
    /**
     * Passed to setTypeface together with the view's current typeface, so a bind switches only the
     * style between bold and normal and keeps the family.
     */
    private int selectedTypeface = Typeface.BOLD;
    private int normalTypeface = Typeface.NORMAL;
    /**
     * The same list object the caller passed in; the adapter changes its items in place, so the
     * caller sees every selection change without anything being returned.
     */
    private ArrayList<ModelYear> years;
    private int labelColor;

    /**
     * getDimension returns pixels, which is why text sizes are later set with COMPLEX_UNIT_PX
     * rather than scaled again.
     */
    public RecyclerAdapterYears(Resources resources, InterfaceCalendar.InterfaceYear callback, ArrayList<ModelYear> years, boolean isTransparent) {
        this.listener = callback;
        this.years = years;
        selectedTextSize = resources.getDimension(R.dimen.dimen_common_text_size_large);
        normalTextSize = resources.getDimension(R.dimen.dimen_common_text_size_sub);
        normalColor = resources.getColor(R.color.colorWhiteAlpha);
        backgroundRes = R.drawable.more_layouts_click_trans;
        selectedColor = resources.getColor(R.color.colorWhite);
        labelColor = resources.getColor(R.color.colorWhiteAlpha);
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    /**
     * state 1 labels a year "From", 3 labels it "From :  To", and any other non-zero value labels
     * it "To". Only the first year holding this state or 3 is reset, and a year at 3 loses both
     * ends.
     */
    public void updateSelection(int pos, int state) {
        int prevPos = 0;
        // Example: selectionFor values [0, 1, 0, 0] and updateSelection(3, 2) find no 2 or 3,
        // refresh row 0 and set row 3 to 2, keeping the From on row 1; a later updateSelection(2,
        // 1) clears row 1 and sets row 2 to 1.
        for (int i = 0; i < years.size(); i++) {
            if (years.get(i).getSelectionFor() == state || years.get(i).getSelectionFor() == 3) {
                years.get(i).setSelectionFor(0);
                prevPos = i;
                break;
            }
        }
        // If nothing was reset, position 0 is refreshed to no effect.
        notifyItemChanged(prevPos);
        // Set after the reset loop, so when pos is the row just reset it still ends with the new
        // state instead of 0.
        years.get(pos).setSelectionFor(state);
        notifyItemChanged(pos);

    }

    @Override
    public void onBindViewHolder(@NonNull YearViewHolder holder, int position) {
        // Every branch below sets all of color, typeface, size and label visibility, because a
        // recycled holder keeps whatever the previous row left on it.
        ModelYear yearItem = years.get(position);
        holder.yearText.setText(yearItem.getYear() + "");
        if (yearItem.isSelected()) {
            holder.yearText.setTextColor(selectedColor);
            holder.yearText.setTypeface(holder.yearText.getTypeface(), selectedTypeface);
            holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        } else {
            holder.yearText.setTextColor(normalColor);
            holder.yearText.setTypeface(holder.yearText.getTypeface(), normalTypeface);
            holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        // A selectionFor of 0 hides the label.
        if (yearItem.getSelectionFor() != 0) {
            holder.selectionLabel.setVisibility(View.VISIBLE);
            if (yearItem.getSelectionFor() == 3) {
                holder.selectionLabel.setText("From :  To");
            } else if (yearItem.getSelectionFor() == 1) {
                holder.selectionLabel.setText("From");
            } else {
                holder.selectionLabel.setText("To");
            }
        } else {
            holder.selectionLabel.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public YearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_activity_calander_recycler_year, parent, false));
    }

    class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView yearText;
        private CustomTextView selectionLabel;

        /**
         * At most one year is selected. Only the first selected year is cleared, and position 0 is
         * refreshed if none is.
         */
        private void clearSelection() {
            int pos = 0;
            for (int i = 0; i < years.size(); i++) {
                if (years.get(i).isSelected()) {
                    years.get(i).setSelected(false);
                    pos = i;
                    break;
                }
            }
            notifyItemChanged(pos);
        }

        @Override
        public void onClick(View v) {
            // A click on the year already selected does nothing and is not reported.
            if (!yearText.isSelected()) {
                int pos = getAdapterPosition();
                ModelYear yearItem = years.get(pos);
                // Must run before yearItem is marked: clearSelection stops at the first selected
                // year, so if the tapped year were marked first and sat earlier in the list, it
                // would be the one cleared.
                clearSelection();
                yearItem.setSelected(true);
                // This holder is styled directly instead of being rebound, so the clicked year
                // changes at once.
                yearText.setTextColor(selectedColor);
                yearText.setTypeface(yearText.getTypeface(), selectedTypeface);
                yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                listener.getYear(yearItem);
            }
        }

        private YearViewHolder(View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.id_text_year);
            selectionLabel = itemView.findViewById(R.id.id_text);
            // Label color and row background do not depend on the year, so they are set once per
            // holder here rather than on every bind.
            selectionLabel.setTextColor(labelColor);
            itemView.findViewById(R.id.id_frame_layout).setBackgroundResource(backgroundRes);
            itemView.setOnClickListener(this);
        }
    }
}
