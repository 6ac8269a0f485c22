/*
 * Shows the attachments waiting in DBRecordAttachment, grouped under their records, and lets the
 * user start or stop an upload or delete each one. onCreate reads every row, folds adjacent rows
 * with the same record id into ModelRecordPending entries, and hands them to an outer RecyclerView
 * whose rows each own a two-column child AttachmentAdapter. Every child adapter reads through
 * pendingRecords.get(parentPos), so pendingRecords is the state that the receiver, adapters and
 * click handlers all change in place. Status updates arrive as local broadcasts with action
 * BR_U_R_P. cleanup releases the handler, the requests and the receiver, and runs from
 * onBackPressed and onDestroy.
 */
package ai.alleno.ui.main.records.create;

import ai.alleno.R;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.models.ui.records.ModelRecordPending;
import ai.alleno.services.post.MonsterUploadRecordImage;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityRecordAttachmentPending extends AppCompatActivity {
    private ArrayList<ModelRecordPending> pendingRecords = new ArrayList<>();
    /**
     * Index of the child that attachmentReceiver last replaced; only the receiver writes it, and a
     * value of -1 leaves the list untouched.
     */
    private int selectedPosition;
    private UtilityClass utility;
    private LocalBroadcastManager broadcastManager;
    private DBRecordAttachment attachmentDb;
    private VolleyNetworkRequest networkRequest;
    /**
     * Holds one child adapter for each outer ViewHolder ever created; they are added in the
     * ViewHolder constructor and never removed, so after recycling several can hold the same
     * parentPos and the receiver notifies each of them.
     */
    private ArrayList<AttachmentAdapter> adapters = new ArrayList<>();
    VolleyJsonObjectRequest jsonRequest;
    /**
     * Holds the runnables returned by stopImageViewAnimation so cleanup can remove each from
     * handler; every bind or stop that triggers that animation appends one.
     */
    private ArrayList<Runnable> animationRunnables = new ArrayList<>();
    /**
     * Holds the most recent delayed deleteRemote; each confirmed delete of an isDownloaded
     * attachment replaces it, and undo removes whatever it points to at that moment.
     */
    Runnable pendingRunnable;
    Handler handler;
    AnalyticsFirebase analytics;
    /**
     * Writes a status broadcast into the on-screen list: status 1 marks the child isDownloaded
     * with progress 2, any other status marks it not downloaded with progress 3 and shows an
     * error.
     */
    private BroadcastReceiver attachmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            ModelAttachment modelAttachment = intent.getParcelableExtra("13");
            if (modelAttachment == null) return;
            // getParentPos indexes pendingRecords and matches the parentPos of that record's child
            // adapter. getPosition may be stale, so the child is found again by its database id.
            ModelRecordPending pending = pendingRecords.get(modelAttachment.getParentPos());
            // Example: a status of 0 with extra 10 set shows that text and the subscription
            // dialog, and leaves progress 3, so the next bind puts back the upload icon and delete
            // button.
            if (modelAttachment.getStatus() != 1) {
                if (intent.getStringExtra("10") != null) {
                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this, intent.getStringExtra("10"));
                    showSubscriptionDialog();
                } else
                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this, R.string.connection_something_went_wrong);
                modelAttachment.setProgress(3);
                modelAttachment.setDownloaded(false);
            } else {
                modelAttachment.setProgress(2);
                modelAttachment.setDownloaded(true);
            }
            selectedPosition = findChildIndex(pending.getArrayListChild(), modelAttachment);
            // An attachment no longer in the list, such as one deleted meanwhile, stops here, and
            // the changes made above reach nothing.
            if (selectedPosition < 0) return;
            // The received object replaces the old one, so later clicks act on it rather than on
            // the instance that was bound before.
            pending.getArrayListChild().set(selectedPosition, modelAttachment);
            // Only adapters currently pointing at this record refresh, and only at the child index
            // found above.
            for (AttachmentAdapter adapter : adapters)
                if (adapter.parentPos == modelAttachment.getParentPos())
                    adapter.notifyItemChanged(selectedPosition);
        }
    };

    /**
     * Returns the index of the first child whose database id equals the given one, or -1; it
     * matches ids rather than object identity.
     */
    private int findChildIndex(List<ModelAttachment> children, ModelAttachment modelAttachment) {
        for (int i = 0; i < children.size(); i++)
            if (children.get(i).getDatabaseId() == modelAttachment.getDatabaseId())
                return i;
        return -1;
    }

    /**
     * Can run twice, once from onBackPressed and again from onDestroy; the null checks let the
     * second run skip the list and the handler. After the empty branch of onCreate, handler and
     * broadcastManager are null and only the two cancels run.
     */
    private void cleanup() {
        if (pendingRecords != null) {
            pendingRecords.clear();
            // Every adapter and receiver method dereferences pendingRecords, so none of them may
            // run after this point.
            pendingRecords = null;
        }
        if (handler != null) {
            for (Runnable animationRunnable : animationRunnables) {
                if (animationRunnable != null)
                    handler.removeCallbacks(animationRunnable);
            }
            // A null token clears every callback left on the handler, including a deleteRemote
            // still inside its 3000 ms undo window, so that request is not sent although its
            // database row is already deleted.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Cancels the most recent deleteRemote request through the library helper.
        VolleyCancel.closeDefaultObject(networkRequest);
        VolleyCancel.closeDefaultObject(jsonRequest);
        // The receiver is registered only at the end of the non-empty branch of onCreate, which is
        // also the only place broadcastManager gets a value.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(attachmentReceiver);
    }

    private void setupRecycler() {
        // The outer adapter reads pendingRecords directly, so it is attached only after the
        // grouping loop has filled that list.
        utility.setRecyclerView().setAdapter(new RecyclerAdapterParent());
    }

    private void setupActionBar() {
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_record_attachment_pending, this);
    }

    /**
     * Shows the empty layout only when pendingRecords holds no records; the child counts are not
     * checked.
     */
    final void updateEmptyView() {
        if (pendingRecords.isEmpty())
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
    }

    private void showSubscriptionDialog() {
        new HelperDialogCommon().dialogSubscription(ActivityRecordAttachmentPending.this);
    }

    @Override
    public void onBackPressed() {
        cleanup();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachmentDb = new DBRecordAttachment(ActivityRecordAttachmentPending.this);
        ArrayList<ModelAttachment> pendingAttachments = new ArrayList<>();
        // getData fills the list passed in, and its order decides the grouping below, because only
        // adjacent rows with equal record ids are merged.
        attachmentDb.getData(pendingAttachments);
        // The action bar is configured before the empty check, so this also happens on the path
        // that finishes at once.
        setupActionBar();
        if (!pendingAttachments.isEmpty()) {
            setContentView(R.layout.main_activity_record_attachement_pending);
            analytics = AnalyticsFirebase.getInstance(this);
            analytics.callLogActivity(ActivityRecordAttachmentPending.class.getSimpleName());
            utility = new UtilityClass(ActivityRecordAttachmentPending.this);
            handler = new Handler();
            broadcastManager = LocalBroadcastManager.getInstance(this);
            ModelRecordPending pending = null;
            long recordId = -1;
            ArrayList<ModelAttachment> modelAttachments = null;
            // Example: record ids 5, 5, 7 open record 5, add to it, then close it with two
            // children and open 7, which the last-index check stores, giving two records. Ids 5,
            // 7, 5 give three records, with 5 appearing twice.
            int size = pendingAttachments.size();
            // Group consecutive attachments that belong to the same record
            for (int i = 0; i < size; i++) {
                ModelAttachment modelAttachment = pendingAttachments.get(i);
                // recordId is -1 only before the first row, so this opens the first group, whose
                // title and date come from its first attachment.
                if (recordId == -1) {
                    pending = new ModelRecordPending();
                    recordId = modelAttachment.getRecordId();
                    modelAttachments = new ArrayList<>();
                    pending.setId(recordId);
                    pending.setTitle(modelAttachment.getRecordType());
                    pending.setDate(HelperTime.getInstance().getDateInFormat(modelAttachment.getTimeStamp()));
                }
                if (recordId == modelAttachment.getRecordId()) {
                    modelAttachments.add(modelAttachment);
                    // The last row has no following row to close its group, so the group is stored
                    // here.
                    if (i == (size - 1)) {
                        pending.setArrayListChild(modelAttachments);
                        pendingRecords.add(pending);
                    }
                } else {
                    // A different record id closes the current group before this row opens the
                    // next one.
                    pending.setArrayListChild(modelAttachments);
                    pendingRecords.add(pending);
                    pending = new ModelRecordPending();
                    modelAttachments = new ArrayList<>();
                    recordId = modelAttachment.getRecordId();
                    pending.setId(recordId);
                    pending.setDate(HelperTime.getInstance().getDateInFormat(modelAttachment.getTimeStamp()));
                    pending.setTitle(modelAttachment.getRecordType());
                    modelAttachments.add(modelAttachment);
                    if (i == (size - 1)) {
                        pending.setArrayListChild(modelAttachments);
                        pendingRecords.add(pending);
                    }
                }
            }
            updateEmptyView();
            setupRecycler();
            // Registered last because the receiver indexes pendingRecords and walks adapters, both
            // of which must exist first.
            broadcastManager.registerReceiver(attachmentReceiver, new IntentFilter("BR_U_R_P"));
        } else {
            // With no rows the activity finishes without a content view, and cleanup still runs
            // through onDestroy.
            L.toast(ActivityRecordAttachmentPending.this, "No Pending Files found", 2);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and cleanup then runs from onDestroy.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outer list with one row per ModelRecordPending, each row holding a grid of that record's
     * attachments.
     */
    private class RecyclerAdapterParent extends RecyclerView.Adapter<RecyclerAdapterParent.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ModelRecordPending pending = pendingRecords.get(position);
            holder.titleText.setText(pending.getTitle());
            holder.dateText.setText(pending.getDate());
            // The child adapter reads everything through parentPos, so a recycled holder is
            // pointed at its new record here and refreshed.
            holder.childAdapter.setParentPos(position);
            holder.childAdapter.notifyDataSetChanged();
        }


        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.main_activity_record_attachment_pending_recycler, parent, false));
        }

        @Override
        public int getItemCount() {
            return pendingRecords.size();
        }

        /**
         * Each holder builds its own child adapter and registers it in adapters so the receiver
         * can reach it. The grid has two columns, and nested scrolling is turned off on the child
         * list.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private CustomTextView dateText, titleText;
            private AttachmentAdapter childAdapter;

            public ViewHolder(View itemView) {
                super(itemView);
                RecyclerView childRecycler = itemView.findViewById(R.id.id_recycler_view_child);
                dateText = itemView.findViewById(R.id.id_text_date);
                titleText = itemView.findViewById(R.id.id_text_title);
                childRecycler.setLayoutManager(new GridLayoutManager(ActivityRecordAttachmentPending.this, 2));
                childAdapter = new AttachmentAdapter();
                childRecycler.setNestedScrollingEnabled(false);
                adapters.add(childAdapter);
                childRecycler.setAdapter(childAdapter);
            }
        }
    }

    /**
     * Child list for one record, chosen by parentPos. Every read goes through
     * pendingRecords.get(parentPos).getArrayListChild(), so parentPos must be set before the
     * adapter binds.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
        private int parentPos;

        private AttachmentAdapter() {
        }

        void setParentPos(int parentPos) {
            this.parentPos = parentPos;
        }

        /**
         * Removes the child from memory and deletes its row by database id; callers keep the
         * object so undo can put it back.
         */
        final void removeAttachment(int position, ModelAttachment modelAttachment) {
            pendingRecords.get(parentPos).getArrayListChild().remove(position);
            notifyItemRemoved(position);
            attachmentDb.deleteRow(modelAttachment.getDatabaseId());
        }

        /**
         * Puts the object back at its old index and inserts it as a new row, storing the id that
         * insertData returns. After an undo the database id therefore changes, and later
         * broadcasts are matched by the new id.
         */
        final void insertAttachment(int position, ModelAttachment modelAttachment) {
            pendingRecords.get(parentPos).getArrayListChild().add(position, modelAttachment);
            notifyItemInserted(position);
            modelAttachment.setDatabaseId(attachmentDb.insertData(modelAttachment));
        }

        /**
         * Button state follows the flags. Example: isDownloaded with progress 2 plays the check
         * animation and shows delete; not downloaded with progress 1 animates the first button and
         * labels both buttons cancel; progress 3 stops on the upload icon; any other progress
         * shows upload and delete.
         */
        @Override
        public void onBindViewHolder(@NonNull AttachmentAdapter.AttachmentViewHolder holder, int position) {
            ModelAttachment itemType = pendingRecords.get(parentPos).getArrayListChild().get(position);
            // Only view type 1 loads a picture, taken from the attachment's file name.
            if (holder.getItemViewType() == 1)
                utility.loadImage(ActivityRecordAttachmentPending.this, itemType.getFileName(), holder.image);
            utility.setIconWord(holder.firstButton, itemType.isDownloaded() ? R.string.layout_word_uploaded : R.string.layout_word_upload);
            utility.setIconWord(holder.secondButton, R.string.string_button_name_delete);
            if (itemType.isDownloaded()) {
                if (itemType.getProgress() == 2)
                    animationRunnables.add(utility.stopImageViewAnimation(holder.firstButton, R.drawable.icon_vd_check, 2, handler));
                holder.secondButton.setImageResource(R.drawable.icon_vd_delete);
            } else {
                holder.firstButton.setImageResource(R.drawable.icon_vd_upload);
                if (itemType.getProgress() == 1) {
                    utility.startImageViewAnimation(holder.firstButton);
                    holder.secondButton.setImageResource(R.drawable.icon_vd_cancel);
                    utility.setIconWord(holder.firstButton, R.string.string_button_name_cancel);
                    utility.setIconWord(holder.secondButton, R.string.string_button_name_cancel);
                } else if (itemType.getProgress() == 3) {
                    animationRunnables.add(utility.stopImageViewAnimation(holder.firstButton, R.drawable.icon_vd_upload, 3, handler));
                    holder.secondButton.setImageResource(R.drawable.icon_vd_delete);
                } else
                    holder.secondButton.setImageResource(R.drawable.icon_vd_delete);
            }
            holder.subTitle.setText(itemType.getDetails());
            holder.title.setText(itemType.getDisplayName());
        }

        @Override
        @NonNull
        public AttachmentAdapter.AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout follows the child's getType: 1 and 2 have their own layouts, and every
            // other value uses the file layout.
            if (viewType == 1) {
                return new AttachmentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_activity_record_attachement_recycler, parent, false));
            } else if (viewType == 2)
                return new AttachmentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_activity_record_attachement_recycler_audio, parent, false));
            else
                return new AttachmentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_activity_record_attachement_recycler_file, parent, false));
        }

        @Override
        public int getItemCount() {
            return pendingRecords.get(parentPos).getArrayListChild().size();
        }

        @Override
        public int getItemViewType(int position) {
            return pendingRecords.get(parentPos).getArrayListChild().get(position).getType();
        }

        class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView image;
            private CustomTextView title, subTitle;
            private AppCompatImageView secondButton, firstButton;

            /**
             * Both buttons use this holder as their listener, and onClick tells them apart by view
             * id. The first button keeps the download icon until a bind replaces it.
             */
            private AttachmentViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.id_image);
                title = itemView.findViewById(R.id.id_text_title);
                subTitle = itemView.findViewById(R.id.id_text_sub_title);
                secondButton = itemView.findViewById(R.id.id_image_second);
                firstButton = itemView.findViewById(R.id.id_image_first);
                firstButton.setImageResource(R.drawable.icon_vd_download);
                firstButton.setOnClickListener(this);
                secondButton.setOnClickListener(this);
            }

            /**
             * After confirmation, sets progress 3, updates both buttons directly instead of
             * rebinding, saves the whole row and then broadcasts the object.
             */
            private void confirmStopUpload(final ModelAttachment modelAttachment) {
                new CustomAlertDialog(ActivityRecordAttachmentPending.this)
                        .setAutoCancelable()
                        .setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading))
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                modelAttachment.setProgress(3);
                                animationRunnables.add(utility.stopImageViewAnimation(firstButton, R.drawable.icon_vd_upload, 3, handler));
                                utility.setIconWord(firstButton, R.string.layout_word_upload);
                                secondButton.setImageResource(R.drawable.icon_vd_delete);
                                utility.setIconWord(secondButton, R.string.string_button_name_delete);
                                dialog.dismiss();
                                attachmentDb.updateRow(modelAttachment);
                                sendUpdateBroadcast(modelAttachment);
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no).show();
            }

            /**
             * Removes the child at once, and undo reinserts it at the same index. An attachment
             * not flagged isDownloaded is only removed locally; a flagged one also gets
             * deleteRemote after 3000 ms unless undo cancels it first.
             */
            private void confirmDelete(final int position, final ModelAttachment modelAttachment) {
                new CustomAlertDialog(ActivityRecordAttachmentPending.this)
                        .setAutoCancelable()
                        .setMessage(getString(R.string.string_message_alert_are_you_sure_delete))
                        .setPositiveButton(R.string.string_button_name_delete, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                removeAttachment(position, modelAttachment);
                                if (!modelAttachment.isDownloaded()) {
                                    analytics.callFiles(modelAttachment.getType(), "Removed");
                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this, R.string.string_snack_bar_do_you_want_to_restore, R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                        @Override
                                        public void getOnClick() {
                                            insertAttachment(position, modelAttachment);
                                        }
                                    });
                                } else {
                                    pendingRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteRemote(position, modelAttachment);
                                        }
                                    };
                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this, R.string.string_snack_bar_do_you_want_to_restore, R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                        @Override
                                        public void getOnClick() {
                                            handler.removeCallbacks(pendingRunnable);
                                            insertAttachment(position, modelAttachment);
                                        }
                                    });
                                    // Undo keeps the server copy only if it is tapped before these
                                    // 3000 ms pass.
                                    handler.postDelayed(pendingRunnable, 3000);
                                }
                                updateEmptyView();
                                dialog.dismiss();
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_cancel).show();
            }

            /**
             * Builds a request with method code 3 for the attachment's getId, not its database id,
             * and queues it through VolleyNeeds. A failed response code or a network error
             * reinserts the child locally, and the snackbar action then retries.
             */
            final void deleteRemote(final int position, final ModelAttachment modelAttachment) {
                networkRequest = new VolleyNetworkRequest(3, "https://api.records.example/user/api/deleterecordfile/" + modelAttachment.getId(), null,
                        new VolleyResponse.Listener<Integer>() {
                            @Override
                            public void onResponse(Integer response) {
                                if (VolleyNeeds.getInstance().checkResponseCode(response))
                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this, R.string.string_snack_bar_success_deleted);
                                else {
                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachmentPending.this,
                                            R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                                            new InterfaceParentHelpers.InterfaceClick() {
                                                @Override
                                                public void getOnClick() {
                                                    // Try again first removes the reinserted child, so
                                                    // the list matches the delete being sent.
                                                    removeAttachment(position, modelAttachment);
                                                    deleteRemote(position, modelAttachment);
                                                }
                                            });
                                    insertAttachment(position, modelAttachment);
                                }
                            }
                        }, new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorResponse, String message) {
                        insertAttachment(position, modelAttachment);
                        UtilityVolley.setVolleyErrorSnack(ActivityRecordAttachmentPending.this, errorResponse, message, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                deleteRemote(position, modelAttachment);
                            }
                        });
                    }
                });
                // The field keeps only the latest request, and that is the one cleanup cancels.
                VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
            }

            /**
             * Sends action BR_S_RLY with the attachment under key 13. This activity listens only
             * for BR_U_R_P, so its own receiver does not get this broadcast.
             */
            private void sendUpdateBroadcast(ModelAttachment modelAttachment) {
                Intent actionIntent = new Intent("BR_S_RLY");
                actionIntent.putExtra("13", modelAttachment);
                broadcastManager.sendBroadcast(actionIntent);
            }

            /**
             * Does nothing without a connection. On the first button, progress 1 asks to stop and
             * any other value tries to start an upload; on the second button, progress 1 asks to
             * stop and any other value asks to delete.
             */
            @Override
            public void onClick(View v) {
                if (CheckConnection.checkConnection(ActivityRecordAttachmentPending.this)) {
                    ModelAttachment modelAttachment = pendingRecords.get(parentPos).getArrayListChild().get(getAdapterPosition());
                    if (v.getId() == R.id.id_image_first) {
                        if (modelAttachment.getProgress() != 1) {
                            // On an uploaded file, or when getAssessmentSpace is below 2048, the
                            // tap does nothing.
                            if (!modelAttachment.isDownloaded() && ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048) {
                                modelAttachment.setProgress(1);
                                // The database row stores progress 1 together with the child
                                // position and the parent position.
                                attachmentDb.updateProgress(modelAttachment.getDatabaseId(), 1, getAdapterPosition(), parentPos);
                                analytics.callFiles(modelAttachment.getType(), "UploadHit");
                                // The service starts only when isServiceUploadRecord returns true;
                                // otherwise progress 1 is just stored.
                                if (MyApplication.isServiceUploadRecord())
                                    startService(new Intent(ActivityRecordAttachmentPending.this, MonsterUploadRecordImage.class));
                                // Changes the buttons in place rather than by rebinding, giving
                                // the same look that onBindViewHolder shows for progress 1.
                                utility.startImageViewAnimation(firstButton);
                                secondButton.setImageResource(R.drawable.icon_vd_cancel);
                                utility.setIconWord(firstButton, R.string.string_button_name_cancel);
                                utility.setIconWord(secondButton, R.string.string_button_name_cancel);
                            }
                        } else
                            confirmStopUpload(modelAttachment);
                    } else if (modelAttachment.getProgress() == 1)
                        confirmStopUpload(modelAttachment);
                    else
                        confirmDelete(getAdapterPosition(), modelAttachment);
                }
            }
        }
    }
}
