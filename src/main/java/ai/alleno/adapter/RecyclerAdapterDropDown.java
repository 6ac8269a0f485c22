/*
 * Shows a list of ModelMyDropDown choices and marks the selected ones with either a tinted icon or
 * a checkbox, depending on multiSelect. An info icon appears when an item has info text, and
 * tapping it opens a dialog. Row taps change the items' selected flags in place, refresh the
 * affected rows and pass newly selected items to selectListener. The row count is cached in
 * itemCount, so a new list has to go through setDataChanged.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperDialogCommon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerAdapterDropDown extends RecyclerView.Adapter<RecyclerAdapterDropDown.ViewHolder> {


    private ArrayList<ModelMyDropDown> items;
    private int itemCount;
    /**
     * Read when holders are created and when rows are bound and clicked; the constructor sets it
     * to false.
     */
    private boolean multiSelect;
    private InterfaceParentHelpers.InterfaceDropDown selectListener;
    private InterfaceParentHelpers.InterfaceDropDownRemove removeListener;

    public RecyclerAdapterDropDown(ArrayList<ModelMyDropDown> items, InterfaceParentHelpers.InterfaceDropDown selectListener) {
        this.items = items;
        this.multiSelect = false;
        // items must be non-null here, because size() is called on it directly.
        this.itemCount = items.size();
        this.selectListener = selectListener;
    }

    /**
     * The dialog shows the item's title and info text; the dismiss button and the cancel image close it.
     */
    private void showInfoDialog(ModelMyDropDown item, Context context) {
        final View permView = LayoutInflater.from(context).inflate(R.layout.dialog_drop_down_info, null);
        // The view is inflated without a parent because the dialog hosts it.
        final AlertDialog dialog = new HelperDialogCommon().dialogHelper(permView, context);

        //set views
        ((TextView) permView.findViewById(R.id.id_text_title)).setText(item.getTitle());
        ((TextView) permView.findViewById(R.id.id_text_description)).setText(item.getInfo());

        //dismissClick
        permView.findViewById(R.id.id_button_dismiss).setOnClickListener(view -> dialog.dismiss());
        permView.findViewById(R.id.id_image_cancel).setOnClickListener(view -> dialog.dismiss());
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Swaps in the new list and recomputes itemCount before the full refresh, since getItemCount
     * returns only the cached value.
     */
    public void setDataChanged(ArrayList<ModelMyDropDown> _payes) {
        this.items = _payes;
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Marks every item whose title equals the given string, so duplicate titles all become
     * selected. Items that were already selected stay selected, and only the matching rows are
     * refreshed.
     */
    public void setSelectedItem(String item) {
        for (int i = 0; i < items.size(); i++) {
            ModelMyDropDown model = items.get(i);
            if (model.getTitle().equals(item)) {
                model.setSelected(true);
                notifyItemChanged(i);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        ModelMyDropDown model = items.get(i);

        viewHolder.titleText.setText(model.getTitle());
        // The divider is hidden only on the last row, judged against the cached itemCount.
        if (i == itemCount - 1) {
            viewHolder.itemView.findViewById(R.id.id_view).setVisibility(View.GONE);
        } else {
            viewHolder.itemView.findViewById(R.id.id_view).setVisibility(View.VISIBLE);
        }

        // Both branches set the state explicitly because recycled holders still carry the previous
        // row's check or tint.
        if (model.isSelected()) {
            if (multiSelect)
                viewHolder.checkBox.setChecked(true);
            else
                viewHolder.selectIcon.setColorFilter(Color.parseColor("#505AEF"));
        } else {
            if (multiSelect)
                viewHolder.checkBox.setChecked(false);
            else
                viewHolder.selectIcon.setColorFilter(Color.parseColor("#666666"));
        }

        // A null info hides both the info icon and its label; any non-null text, even an empty
        // one, shows them.
        if (model.getInfo() != null) {
            viewHolder.infoIcon.setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.id_text_info).setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoIcon.setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.id_text_info).setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.my_drop_down_recycler, viewGroup, false));

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatCheckBox checkBox;
        private AppCompatImageView selectIcon, infoIcon;
        private CustomTextView titleText;

        public ViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.id_checkbox);
            selectIcon = v.findViewById(R.id.id_image);
            infoIcon = v.findViewById(R.id.id_image_info);
            infoIcon.setOnClickListener(this);
            titleText = v.findViewById(R.id.id_text);

            // The selection widget is chosen once per holder, from multiSelect at the time the
            // holder is created.
            if (multiSelect) {
                checkBox.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                selectIcon.setVisibility(View.VISIBLE);
            }
            // The checkbox is not clickable, so taps reach the row listener, which handles the
            // toggling.
            checkBox.setClickable(false);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            ModelMyDropDown selected = items.get(position);

            // A tap on the info icon only opens the dialog and leaves the selection unchanged.
            if (view.getId() == R.id.id_image_info) {
                showInfoDialog(selected, itemView.getContext());
            } else {

                if (!multiSelect) {
                    // clear the previous selection, or refresh the first row if none was selected
                    int previous = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            items.get(i).setSelected(false);
                            previous = i;
                            break;
                        }
                    }
                    notifyItemChanged(previous);
                }

                // In single-select mode the loop above has already cleared a re-tapped item. It
                // then falls into the else branch and is selected and reported again, so only
                // multi-select can deselect here.
                if (selected.isSelected()) {
                    if (multiSelect) {
                        selected.setSelected(false);
                        notifyItemChanged(position);
                        removeListener.removeItem(selected.getTitle());
                    }
                } else {
                    selected.setSelected(true);
                    notifyItemChanged(position);
                    selectListener.getData(selected);
                }
            }
        }
    }
}
