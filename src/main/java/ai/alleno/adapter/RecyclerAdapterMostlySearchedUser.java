/*
 * Backs a RecyclerView of people a record can be shared with and, depending on shareType, either
 * starts a share or removes access. Taps reach ViewHolder.onClick, which shows a confirmation
 * dialog and calls VolleyCommonApis; when shareType is 4, confirmation hands off to
 * DeleteConfirmListener, which removes the row, posts a delayed runnable on the adapter's handler
 * and later triggers removeAccess, whose listeners reinsert the row on failure. The
 * package-private fields are shared with those listener classes. closeEverything cancels the
 * pending removal and outstanding requests, clears the list and stops image callbacks from
 * touching views.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.ActivityExploreMoreUsers;
import ai.alleno.ui.main.share.ActivityRecordShareOperation;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.main.VolleySingleton;

public class RecyclerAdapterMostlySearchedUser extends RecyclerView.Adapter<RecyclerAdapterMostlySearchedUser.ViewHolder> {

    /**
     * Cleared by closeEverything; image-load callbacks check it so late responses do not update
     * views afterwards.
     */
    private boolean active;

    /**
     * The caller's list is kept by reference, so removals and inserts made here change that same
     * list.
     */
    private ArrayList<ModelSharedParent> items;
    /**
     * Left null when shareType is 4; closeEverything checks for null before closing it.
     */
    private VolleyCommonApis commonApis;
    final UtilityClass utility;
    Activity activity;
    /**
     * Tracked separately from items.size(); onBindViewHolder uses it to find the last row, whose
     * divider is hidden.
     */
    private int itemCount;
    private int shareType;
    private ModelShareRecords shareRecords;
    /**
     * Handed to UtilityVolley.setVolleyErrorSnack by DeleteErrorListener and cancelled in
     * closeEverything.
     */
    VolleyJsonObjectRequest jsonRequest;
    /**
     * Holds the latest remove-access request so closeEverything can cancel it; each removeAccess
     * call replaces it.
     */
    private VolleyNetworkRequest networkRequest;
    /**
     * Told the adapter position after a successful removal or a completed share.
     */
    InterfaceParentApi.InterfaceGetResponse responseListener;
    /**
     * Runs the delayed removal posted by DeleteConfirmListener; closeEverything sets it to null
     * after cancelling the pending callback.
     */
    Handler handler;
    /**
     * The delayed removal currently scheduled; UndoRemoveClickListener cancels by this reference,
     * and each new confirmation overwrites it.
     */
    Runnable pendingRunnable;

    public RecyclerAdapterMostlySearchedUser(Activity activity, UtilityClass utility, int shareType, ArrayList<ModelSharedParent> items, InterfaceParentApi.InterfaceGetResponse responseListener, ModelShareRecords shareRecords) {
        this.active = true;
        // Built with no looper argument, so the delayed removal runs on the looper of the thread
        // that creates the adapter.
        handler = new Handler();
        this.responseListener = responseListener;
        this.items = items;
        // Only shareType values other than 4 reach the share calls in onClick, so the API helper
        // is created just for those.
        if (shareType != 4) {
            commonApis = new VolleyCommonApis(activity);
        }
        this.utility = utility;
        this.shareType = shareType;
        this.activity = activity;
        this.itemCount = items.size();
        this.shareRecords = shareRecords;

    }

    /**
     * Used for the removal right after confirmation; the position must still be a valid index or
     * ArrayList.remove throws IndexOutOfBoundsException.
     */
    final void removeItemAt(int position) {
        this.items.remove(position);
        this.itemCount--;
        notifyItemRemoved(position);
    }

    /**
     * Puts a record back at its old index after an undo or a failed removal; a position equal to
     * the current size appends at the end.
     */
    final void insertItemAt(ModelSharedParent patient, int position) {
        this.items.add(position, patient);
        this.itemCount++;
        notifyItemInserted(position);
    }

    /**
     * New items go to the top, so existing rows shift down by one.
     */
    public void addSingleItem(ModelSharedParent patient) {
        items.add(0, patient);
        notifyItemInserted(0);
        itemCount++;
    }

    /**
     * Order matters: active is cleared first so image callbacks that arrive later are ignored,
     * then the pending removal is cancelled so no delayed request is sent once the screen is
     * closed.
     */
    public void closeEverything() {
        active = false;
        if (pendingRunnable != null) {
            if (handler != null) {
                handler.removeCallbacks(pendingRunnable);
                handler = null;
            }
        }
        if (commonApis != null) {
            commonApis.closeEverything();
        }
        // Both the JSON and network requests are handed to VolleyCancel so any still in flight are
        // dropped.
        VolleyCancel.closeDefaultObject(jsonRequest);
        VolleyCancel.closeDefaultObject(networkRequest);
        if (items != null) {
            items.clear();
        }
    }


    @Override
    public int getItemCount() {
        // Counts the live list rather than itemCount.
        return items.size();
    }

    /**
     * Does nothing on an empty list.
     */
    public void removeFirstItem() {
        if (!this.items.isEmpty()) {
            this.items.remove(0);
            notifyItemRemoved(0);
            this.itemCount--;
        }
    }

    /**
     * Replaces the list reference. Position 0 redraws everything; any other position refreshes
     * rows from that index, using the new list size as the count.
     */
    public void updateData(int position, ArrayList<ModelSharedParent> items) {
        this.items = items;
        this.itemCount = items.size();
        if (position == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(position, this.itemCount);
        }
    }

    /**
     * Binds one row's views and turns taps into either the share flow or the remove-access flow,
     * depending on the shareType fixed in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private tk.zalmelix.elements.circularimageview.CircularImageView profileImage;
        private CustomTextView uhidText, imageText, nameText, typeText, detailsText, dateText;

        ViewHolder(View itemView) {
            super(itemView);
            uhidText = itemView.findViewById(R.id.id_text_uhid);
            imageText = itemView.findViewById(R.id.id_text_image);
            nameText = itemView.findViewById(R.id.id_text_name);
            CustomTextView ageText = itemView.findViewById(R.id.id_text_age);
            typeText = itemView.findViewById(R.id.id_text_type);
            detailsText = itemView.findViewById(R.id.id_text_details);
            dateText = itemView.findViewById(R.id.id_text_date);
            profileImage = itemView.findViewById(R.id.id_image);
            // When shareType is 4 only the remove button and a long press react; otherwise the
            // whole row is tappable and the remove button is hidden.
            if (shareType == 4) {
                itemView.findViewById(R.id.id_linear_remove).setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            } else {
                itemView.setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_remove).setVisibility(View.GONE);
            }

            // The avatar is clickable in every mode; onClick tests for it before looking at
            // shareType.
            profileImage.setOnClickListener(this);
        }

        /**
         * Opens the follow-up share screen with the share type, the person's name and the record's
         * expiry days as extras.
         */
        private void startShareOperation(String name) {
            activity.startActivity(new Intent(activity, ActivityRecordShareOperation.class)
                    .putExtra("14", shareType)
                    .putExtra("name", name)
                    .putExtra(("days"), shareRecords.getExpireDays()));
        }

        /**
         * Cancelling redraws the row at that position; confirming passes both adapter and holder
         * to DeleteConfirmListener, which later needs the holder to call removeAccess.
         */
        private void confirmRemoveAccess(int position, final ModelSharedParent patient) {
            new CustomAlertDialog(activity)
                    .setAutoCancelable()
                    .setMessage("Are you sure want to remove access of " + patient.getName() + "?")
                    .setPositiveButton(activity.getString(R.string.string_button_name_yes_want), new DeleteConfirmListener(RecyclerAdapterMostlySearchedUser.this, this, patient, position))
                    .setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.dismiss();
                            notifyItemChanged(position);
                        }
                    })
                    .show();
        }

        /**
         * Sends the record's id inside a one-element JSON array as the request body. The response
         * and error listeners get the same patient and position so a failed call can reinsert the
         * row, and they close the progress dialog opened here.
         */
        final void removeAccess(ModelSharedParent patient, int position) {
            utility.showProgressDialog();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(patient.getId());

            networkRequest = new VolleyNetworkRequest(3, "https://api.healthrecords.example/user/api/deleteremoveaccessfromuser", jsonArray.toString(), new DeleteResponseListener(RecyclerAdapterMostlySearchedUser.this, this, patient, position), new DeleteErrorListener(RecyclerAdapterMostlySearchedUser.this, this, patient, position));
            // The request is queued on the shared Volley queue; the reference in networkRequest
            // lets closeEverything cancel it.
            VolleySingleton.getInstance().getRequestQueue().add(networkRequest);

        }

        @Override
        public void onClick(View v) {
            String message = "";
            // Taps on rows being removed or not yet laid out report NO_POSITION and are ignored
            // before the list is read.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final ModelSharedParent patient = items.get(position);
            // Avatar taps open the full-size picture only when a file name is set; a null or empty
            // name does nothing.
            if (v.getId() == R.id.id_image) {
                if (patient.getProfilePic() != null && !patient.getProfilePic().equals("")) {
                    ActivityViewImage.launchActivity(activity, "https://api.healthrecords.example/Images/ProfilePic/" + patient.getProfilePic(), true, v);
                }
            } else if (shareType == 4) {
                confirmRemoveAccess(position, patient);
            } else {
                // Picks the confirmation text by shareType: 2 uses the emergency string, 3 the
                // vitals string, and any other value the record string, each followed by the
                // person's name.
                if (shareType == 2) {
                    if (patient.isDoctor()) {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_emergceny) + " " + patient.getName() + "?";
                    } else {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_emergceny) + " " + patient.getName() + "?";
                    }
                } else if (shareType == 3) {
                    if (patient.isDoctor()) {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_share_vitals) + " " + patient.getName() + "?";
                    } else {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_share_vitals) + " " + patient.getName() + "?";
                    }
                } else {
                    if (patient.isDoctor()) {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_share_record) + " " + patient.getName() + "?";
                    } else {
                        message = activity.getString(R.string.string_message_alert_are_you_sure_share_record) + " " + patient.getName() + "?";
                    }
                }
                // Type 2 skips the confirmation and opens the emergency profile for the person's
                // UHID.
                if (shareType == 2) {
                    activity.startActivity(new Intent(activity, ActivityProfileEmergency.class).putExtra("1", patient.getUhid()));
                } else {
                    // For other types the share runs only after the user accepts this dialog; the
                    // no button just closes it.
                    new CustomAlertDialog(activity)
                            .setAutoCancelable()
                            .setAutoNegativeButton(R.string.string_button_name_no)
                            .setMessage(message)
                            .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    dialog.dismiss();
                                    // The progress dialog is closed by both callbacks of the share
                                    // call, on success and on error.
                                    utility.showProgressDialog();
                                    // Type 3 shares vitals; every other type reaching here shares
                                    // records. Both callbacks behave the same way.
                                    if (shareType == 3) {
                                        commonApis.startVolleyPostVitalShare(position, patient, shareRecords, new ActivityExploreMoreUsers.InterfaceShareUser() {
                                            @Override
                                            public void getResponse(boolean status, int position, ModelSharedParent patient, ModelShareRecords shareRecords) {
                                                // A false status shows the already-shared message
                                                // instead of opening the follow-up screen; in both
                                                // cases the owner is told the position.
                                                if (status) {
                                                    startShareOperation(patient.getName());
                                                } else {
                                                    MySnackBar.showSnackBarForMessage(activity, patient.getName() + " " + activity.getString(R.string.string_snack_bar_already_shared_vitals));
                                                }
                                                utility.closeProgressDialog();
                                                responseListener.getResponse(position);
                                                itemCount--;

                                            }

                                            @Override
                                            public void sendError() {
                                                MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong);
                                                utility.closeProgressDialog();
                                            }
                                        });
                                    } else {
                                        commonApis.startVolleyPostRecordsShare(position, patient, shareRecords, new ActivityExploreMoreUsers.InterfaceShareUser() {
                                            @Override
                                            public void getResponse(boolean status, int position, ModelSharedParent patient, ModelShareRecords shareRecords) {
                                                // Same handling as the vitals callback: success
                                                // opens the follow-up screen, a false status shows
                                                // the already-shared message.
                                                if (status) {
                                                    startShareOperation(patient.getName());
                                                } else {
                                                    MySnackBar.showSnackBarForMessage(activity, patient.getName() + " " + activity.getString(R.string.string_snack_bar_already_shared_record));
                                                }
                                                utility.closeProgressDialog();
                                                responseListener.getResponse(position);
                                                itemCount--;

                                            }

                                            @Override
                                            public void sendError() {
                                                MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong);
                                                utility.closeProgressDialog();
                                            }
                                        });
                                    }

                                }
                            }).show();

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            final ModelSharedParent patient = items.get(adapterPosition);
            confirmRemoveAccess(adapterPosition, patient);
            return false;
        }
    }

    /**
     * Shows the default avatar first, then loads the thumbnail. A fresh token object is stored as
     * a view tag; when a recycled view is rebound the tag is replaced, so callbacks from the older
     * request fail the identity check and leave the view alone. On success the thumbnail is loaded
     * into the view through DownloadImage; on error the avatar is hidden and the initial letter is
     * shown instead.
     */
    public void downloadProfilePic(final Context context, final String profilePic, final tk.zalmelix.elements.circularimageview.CircularImageView profileImage, final CustomTextView imageText, final UtilityClass utility, final String initial) {
        profileImage.setImageResource(R.drawable.image_vd_user_default);
        profileImage.setVisibility(View.VISIBLE);
        imageText.setVisibility(View.GONE);
        final Object token = new Object();
        profileImage.setTag(R.id.id_image, token);
        VolleySingleton.getInstance().getImageLoader().get("https://api.healthrecords.example/Images/ProfilePic/Thumbnail/" + profilePic, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (active && profileImage.getTag(R.id.id_image) == token)
                    DownloadImage.download(context, "https://api.healthrecords.example/Images/ProfilePic/Thumbnail/" + profilePic, profileImage);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (active && profileImage.getTag(R.id.id_image) == token) {
                    profileImage.setVisibility(View.GONE);
                    imageText.setVisibility(View.VISIBLE);
                    utility.setImageText(imageText, initial);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_explore_user_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        ModelSharedParent patient = items.get(position);
        // The divider is hidden on the last row as counted by itemCount; with 5 items only
        // position 4 loses it.
        if (position == this.itemCount - 1) {
            holder.itemView.findViewById(R.id.id_view).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.id_view).setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(patient.getName());
        holder.detailsText.setVisibility(View.VISIBLE);
        holder.typeText.setVisibility(View.VISIBLE);
        holder.dateText.setVisibility(View.VISIBLE);
        // A null or empty origin hides the details line.
        if (patient.getFrom() != null && !patient.getFrom().equals(""))
            holder.detailsText.setText(("From : " + patient.getFrom()));
        else
            holder.detailsText.setVisibility(View.GONE);
        if (patient.getType() != null)
            holder.typeText.setText("Specialist : " + patient.getType());
        else
            holder.typeText.setVisibility(View.GONE);
        // A 16-character UHID is shown in four groups of four; for example, 1234567812345678
        // becomes "1234 - 5678 - 1234 - 5678". For other lengths the text is cleared.
        if (patient.getUhid() != null && patient.getUhid().length() == 16)
            holder.uhidText.setText("GHID : " + patient.getUhid().substring(0, 4) + " - " + patient.getUhid().substring(4, 8) + " - " + patient.getUhid().substring(8, 12) + " - " + patient.getUhid().substring(12, 16));
        else
            holder.uhidText.setText("");
        // A missing time stamp hides the date line; otherwise HelperTime formats it.
        if (patient.getTimeStamp() != null)
            holder.dateText.setText("Shared on : " + HelperTime.getInstance().getDateInFormat(patient.getTimeStamp()));
        else
            holder.dateText.setVisibility(View.GONE);
        // The fallback avatar uses the first character of the name as its initial.
        downloadProfilePic(activity, patient.getProfilePic(), holder.profileImage, holder.imageText, this.utility, patient.getName().substring(0, 1));


    }


}
