/*
 * Lists either plain strings or ModelMyDropDown title/value items in a RecyclerView; the
 * constructor chosen fixes the list type and whether rows can be deleted. The adapter works on the
 * caller's own list. Deleting a row, after a yes/no confirmation dialog, removes the item from
 * that list, reports the removed string or title to the InterfaceUtilityGrid listener and animates
 * the removal. Non-deletable drop-down rows instead open an info dialog with the item's title and
 * value. Callers that change the list themselves call insertAdapterItem to redraw every row.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.extra.DialogInfo;
import ai.alleno.utils.lib.CustomAlertDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerAdapterUtilityGrid extends
        RecyclerView.Adapter<RecyclerAdapterUtilityGrid.ViewHolder> {


    private ArrayList<ModelMyDropDown> dropDownItems;
    private Context context;
    /**
     * Set by both ModelMyDropDown constructors; it decides which list backs the rows and, together
     * with deletable, which layout is inflated.
     */
    private boolean dropDownMode;
    /**
     * True only for the constructors that take a listener, so only those adapters show delete
     * controls and call listener.remove.
     */
    private boolean deletable;
    private ArrayList<String> stringItems;
    private InterfaceParentHelpers.InterfaceUtilityGrid listener;

    public RecyclerAdapterUtilityGrid(Context context, ArrayList<String> myDropDowns, InterfaceParentHelpers.InterfaceUtilityGrid listener) {
        this.stringItems = myDropDowns;
        this.context = context;
        this.listener = listener;
        deletable = true;
    }

    public RecyclerAdapterUtilityGrid(Context context, ArrayList<ModelMyDropDown> myDropDowns, InterfaceParentHelpers.InterfaceUtilityGrid listener, boolean dropDownMode) {
        this.dropDownItems = myDropDowns;
        this.listener = listener;
        this.dropDownMode = true;
        this.context = context;
        deletable = true;
    }


    /**
     * Without a listener the rows are read-only, because deletable stays false.
     */
    public RecyclerAdapterUtilityGrid(Context context, ArrayList<String> myDropDowns) {
        this.stringItems = myDropDowns;
        this.context = context;
    }


    public RecyclerAdapterUtilityGrid(Context context, ArrayList<ModelMyDropDown> myDropDowns, boolean dropDownMode) {
        this.dropDownItems = myDropDowns;
        this.dropDownMode = true;
        this.context = context;
    }




    @Override
    public RecyclerAdapterUtilityGrid.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only deletable drop-down rows use the layout with a value field and a divider; every
        // other row shares the simpler name layout.
        if (dropDownMode && deletable)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate((R.layout.main_activity_profile_emergency_recycler_medications), parent, false));
        else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate((R.layout.main_activity_profile_emergency_recycler), parent, false));
    }



    @Override
    public void onBindViewHolder(RecyclerAdapterUtilityGrid.ViewHolder holder, int position) {
        if (dropDownMode) {
            ModelMyDropDown item = dropDownItems.get(position);
            holder.titleText.setText(item.getTitle());
            if (deletable) {
                // A null value hides the value field. A non-null value shows it again on recycled rows.
                if (item.getValue() != null) {
                    holder.valueText.setText(item.getValue());
                    holder.valueText.setVisibility(View.VISIBLE);
                } else holder.valueText.setVisibility(View.GONE);
                // Hides the divider under the last row only; setting it visible on other rows
                // undoes the hiding when a row is recycled.
                if (position == dropDownItems.size() - 1) {
                    holder.itemView.findViewById(R.id.id_view).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(R.id.id_view).setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.titleText.setText(stringItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor supplied; the other list is null.
        if (dropDownMode)
            return dropDownItems.size();
        else return stringItems.size();
    }


    /**
     * Redraws every row after the caller has changed the shared list, for example after adding an
     * item.
     */
    public void insertAdapterItem() {
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        TextView valueText;

        public ViewHolder(final View itemView) {
            super(itemView);

            // Which ids exist depends on the layout chosen in onCreateViewHolder, so the lookups
            // follow the same mode and deletable checks.
            if (dropDownMode) {
                if (deletable) {
                    valueText = itemView.findViewById(R.id.id_text_value);
                    titleText = itemView.findViewById(R.id.id_text_title);
                } else {
                    titleText = itemView.findViewById(R.id.id_text_name);
                }
                // Drop-down rows are always clickable, and non-deletable ones open the info
                // dialog.
                itemView.setOnClickListener(this);
            } else {
                titleText = itemView.findViewById(R.id.id_text_name);
            }

            // Read-only rows hide the delete icon and text, and read-only plain string rows get no
            // click listener at all.
            if (!deletable) {
                itemView.findViewById(R.id.id_image_delete).setVisibility(View.GONE);
                itemView.findViewById(R.id.id_text_delete).setVisibility(View.GONE);
            } else
                itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (!deletable && dropDownMode) {
                ModelMyDropDown item = dropDownItems.get(getAdapterPosition());
                new DialogInfo().startDialogInfo(item.getTitle(), item.getValue(), context);
            } else {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                customAlertDialog.setAutoNegativeButton(R.string.string_button_name_no).setTitle(R.string.string_alert_title_warning).setAutoCancelable().setMessage(R.string.string_message_alert_are_you_sure_delete).setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        customAlertDialog.dismiss();
                        // Position is read when the user confirms rather than when the row was
                        // tapped, so it reflects any change to the list made while the dialog was
                        // open.
                        int position = getAdapterPosition();
                        if (dropDownMode) {
                            // Drop-down items are reported by title and plain rows by the string
                            // itself; the item leaves the caller's list before the listener hears
                            // of it.
                            String id = dropDownItems.get(position).getTitle();
                            dropDownItems.remove(position);
                            listener.remove(id);
                        } else {
                            String name = stringItems.get(position);
                            stringItems.remove(position);
                            listener.remove(name);
                        }
                        notifyItemRemoved(position);
                    }
                }).show();

            }
        }
    }
}
