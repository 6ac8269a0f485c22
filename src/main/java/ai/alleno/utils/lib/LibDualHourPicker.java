/*
 * Bottom sheet with two horizontal lists of the hours 0 to 23, one for a start hour and one for an
 * end hour. setupDialog inflates the layout and builds each list with its own adapter and model
 * list. setSelectedData then marks each chosen hour, scrolls to it and writes it into a label.
 * Tapping an hour cell moves the single selection within its own list.
 */
package ai.alleno.utils.lib;

import ai.alleno.R;
import ai.alleno.models.ui.vitals.ModelVitalDates;
import ai.alleno.utils.custom.CustomTextView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class LibDualHourPicker extends BottomSheetDialogFragment {

    private RecyclerView fromRecycler, toRecycler;

    private CustomTextView fromText, toText;

    private RecyclerAdapterDates fromAdapter, toAdapter;

    /**
     * Dismisses the instance passed in, not necessarily this one.
     */
    public void dismissDialog(LibDualHourPicker pickerDate) {
        pickerDate.dismiss();
    }

    /**
     * This needs setupDialog to have run, since the views and adapters are created there. Both
     * hours must be 0..23 because they index the lists. Each list scrolls to one past its
     * hour; for example, hour 5 requests position 6.
     */
    public void setSelectedData(int hourFrom, int hourTo) {
        fromText.setText("Hour From :- " + hourFrom);
        toText.setText("Hour To :- " + hourTo);
        fromAdapter.selectItem(hourFrom);
        toAdapter.selectItem(hourTo);
        fromRecycler.scrollToPosition(hourFrom + 1);
        toRecycler.scrollToPosition(hourTo + 1);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.library_dual_hour_picker, null);
        dialog.setContentView(view);

        // Each adapter receives its own list. A selected flag set through one adapter is
        // therefore not seen by the other.
        ArrayList<ModelVitalDates> getDates = new ArrayList<>();
        ArrayList<ModelVitalDates> getDatesTo = new ArrayList<>();
        // 24 entries whose hour equals their index, which lets selectItem and scrollToPosition
        // take an hour directly as a position.
        for (int j = 0; j < 24; j++) {
            getDates.add(new ModelVitalDates(j, false));
            getDatesTo.add(new ModelVitalDates(j, false));
        }

        fromRecycler = view.findViewById(R.id.id_recycler_view_from);
        fromRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // The second argument (0 here, 1 below) is accepted by the constructor but not stored.
        fromAdapter = new RecyclerAdapterDates(getDates, 0);
        fromRecycler.setAdapter(fromAdapter);


        toRecycler = view.findViewById(R.id.id_recycler_view_to);
        toRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        toAdapter = new RecyclerAdapterDates(getDatesTo, 1);
        toRecycler.setAdapter(toAdapter);

        fromText = view.findViewById(R.id.id_text_from);
        toText = view.findViewById(R.id.id_text_to);


    }

    /**
     * Shows this fragment under the tag of the picker passed in.
     */
    public void show(FragmentManager fragmentManager, LibDualHourPicker fourTypeDatePicker) {
        show(fragmentManager, fourTypeDatePicker.getTag());
    }


    private class RecyclerAdapterDates extends RecyclerView.Adapter<RecyclerAdapterDates.ViewHolder> {

        /**
         * Both colours are resolved once, through the fragment's resources, when the adapter is
         * built, so the fragment must be attached at that point.
         */
        private int selectedColor = getResources().getColor(R.color.colorWhite);

        private int unselectedColor = getResources().getColor(R.color.colorTextBlackTwo);


        private ArrayList<ModelVitalDates> dates;

        public RecyclerAdapterDates(ArrayList<ModelVitalDates> getDates, int dateType) {
            this.dates = getDates;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView dateText;

            public ViewHolder(View view) {
                super(view);
                dateText = view.findViewById(R.id.id_text_date);
                dateText.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Tapping a cell that is already selected does nothing.
                if (!dateText.isSelected()) {
                    int position = getAdapterPosition();
                    // clear the previously selected hour before marking this one
                    selectItem(position);
                    // Sets the colour and selected state on the tapped view at once; the rebind
                    // that notifyItemChanged triggers applies the same values from the model.
                    dateText.setTextColor(selectedColor);
                    dateText.setSelected(true);
                }
            }
        }

        //call this method when new item is selected
        private void selectItem(int randomVal) {
            // Stops at the first selected entry. At most one entry is ever selected, because this
            // method is the only place that sets the flag and it clears the old one first.
            for (int i = 0; i < dates.size(); i++) {
                if (dates.get(i).isSelected()) {
                    dates.get(i).setSelected(false);
                    notifyItemChanged(i);
                    break;
                }
            }
            // The index must be a valid position (0..23); any other value makes the list access
            // throw.
            dates.get(randomVal).setSelected(true);
            notifyItemChanged(randomVal);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            ModelVitalDates data = dates.get(i);
            viewHolder.dateText.setText(data.getDate() + "");
            // Every bind sets both the selected state and the colour from the model, so a recycled
            // cell does not keep a stale highlight.
            viewHolder.dateText.setSelected(data.isSelected());
            viewHolder.dateText.setTextColor(data.isSelected() ? selectedColor : unselectedColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_vitals_explore_list_dates, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }

}
