/*
 * Lets the user attach photos, voice recordings and other files to a record passed in under extra
 * "13", and shows pending and already-uploaded attachments in two grids. Each source (camera,
 * gallery, file pickers, recorder, or paths shared under extra "15") ends in addAttachment.
 * addAttachment stores a database row and asks the upload service to start; results come back as
 * local broadcasts that either move the item to the uploaded grid or mark it as failed. Deleting a
 * pending item drops its row at once, while deleting an uploaded one calls the server after a
 * delay that undo can cancel. On leaving, the merged list goes back as the activity result, and
 * cleanup unregisters the receiver, closes requests and clears posted runnables.
 */
package ai.alleno.ui.main.records.create;

import ai.alleno.R;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.services.post.MonsterUploadRecordImage;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperAudio;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityRecordAttachement extends AppCompatActivity {
    /**
     * Progress states kept on each ModelAttachment and in its database row. RUNNING means an
     * upload is queued or in progress; OFF and STOPPED choose the icon onBindViewHolder leaves
     * once the animation ends. The receiver writes the raw values 2 and 3, which equal OFF and
     * STOPPED.
     */
    public static final int ANIMATION_RUNNING = 1;
    public static final int ANIMATION_OFF = 2;
    public static final int ANIMATION_STOPPED = 3;

    private UtilityClass utility;
    private LocalBroadcastManager broadcastManager;
    private DBRecordAttachment database;

    /**
     * attachments holds items still waiting for upload or whose upload failed, and the isMain
     * adapter shows them. uploadedAttachments holds items already on the server and starts from
     * the record's own list. Both are merged, pending first, into the result.
     */
    ArrayList<ModelAttachment> attachments;
    ArrayList<ModelAttachment> uploadedAttachments;
    private RecordAttachmentAdapter attachmentAdapter, uploadedAdapter;
    private AlertDialog dialog;
    private String audioPath;
    private HelperFileFormat fileFormat;
    private CustomTextView timerText;
    /**
     * Remembers which flow asked for permission (0 camera, 1 gallery, 2 recorder, 3 file picker)
     * so that onRequestPermissionsResult can resume that flow after a grant.
     */
    private int pendingAction;
    private ModelRecord record;
    private HelperAudio audioHelper;
    /**
     * Output value of prepareTempFile. handlePickedFile and handleDocumentUri read it right after
     * that call to choose the attachment type, so it only means something directly after a call
     * that classified the file.
     */
    private int mediaType;
    AnalyticsFirebase analytics;

    VolleyJsonObjectRequest uploadRequest;
    private VolleyNetworkRequest deleteRequest;
    /**
     * Set once an attachment is stored or a server delete is started. It decides whether leaving
     * asks for confirmation first.
     */
    private boolean hasChanges;
    private FloatingActionMenu actionMenu;
    Handler handler = new Handler();
    /**
     * Timer state for the recording dialog. stopRecording resets all four values to zero, so the
     * next recording starts at 0:00.
     */
    private long recordStartTime = 0L, recordElapsed = 0L, recordPausedTime = 0L, recordTotalTime = 0L;
    /**
     * stopImageViewAnimation returns runnables that are posted on handler. They are collected here
     * so cleanup can remove them before the activity goes away.
     */
    private ArrayList<Runnable> pendingCallbacks = new ArrayList<>();

    /**
     * Receives upload results on action "BR_U_R". Only attachments whose record id matches this
     * record are handled; results for other records are ignored.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ModelAttachment attachment = intent.getParcelableExtra("13");
                if (attachment != null && attachment.getRecordId() == record.getId()) {
                    // Status 1 means success: the item leaves the pending grid and is put at the
                    // top of the uploaded one. Any other status keeps the item in place, no longer
                    // RUNNING, shows the message sent under extra "10" when present, and opens the
                    // subscription dialog.
                    if (attachment.getStatus() == 1) {
                        attachment.setNotUploaded(false);
                        attachment.setDownloaded(true);
                        attachment.setProgress(3);
                        attachmentAdapter.updateAttachment(true, attachment);
                    } else {
                        attachment.setProgress(2);
                        attachment.setDownloaded(false);
                        attachment.setNotUploaded(true);
                        if (intent.getStringExtra("10") != null)
                            MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, intent.getStringExtra("10"));
                        attachmentAdapter.updateAttachment(false, attachment);
                        showSubscriptionDialog();
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsFirebase.getInstance(this);
        analytics.callLogActivity(ActivityRecordAttachement.class.getSimpleName());
        // If extra "13" is missing, an empty ModelRecord is used, so later calls such as
        // record.getId() still have an object to act on.
        record = getIntent().getParcelableExtra("13");
        if (record == null)
            record = new ModelRecord();
        database = new DBRecordAttachment(this);
        setContentView(R.layout.main_activity_record_attachement);
        utility = new UtilityClass(this);

        attachments = new ArrayList<>();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Already-uploaded attachments start from the record's own list when it has one, otherwise
        // from an empty list.
        if (record.getArrayList() != null)
            uploadedAttachments = record.getArrayList();
        else uploadedAttachments = new ArrayList<>();

        fileFormat = new HelperFileFormat();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setupToolbar();
        setupViews();
        setupRecyclerViews();
        // Shared paths arrive as a string list under "15". The type is the text after the last
        // dot: for "/sdcard/note.mp3" it is "mp3", so t becomes 2 when isSoundAvail accepts it. A
        // path with no dot gives lastIndexOf -1, and the whole path is used as the type. t stays 1
        // only when isImageAvail accepts the extension; 3 covers everything else.
        if (getIntent().getStringArrayListExtra("15") != null) {
            ArrayList<String> paths = getIntent().getStringArrayListExtra("15");
            for (int i = 0; i < paths.size(); i++) {
                String s = paths.get(i);
                File file = new File(s);
                int pos = s.lastIndexOf(".");
                String type = s.substring(pos + 1);
                int t = 1;
                if (!fileFormat.isImageAvail(type))
                    t = fileFormat.isSoundAvail(type) ? 2 : 3;
                // The upload deletes what it sent, so a temp copy is queued and the sharer's file
                // stays, as for a picked file.
                File actualFile = prepareTempFile(file, t);
                // A null temp file means prepareTempFile found the file missing or its extension
                // unsupported. Every call here passes copyFile the temp path first and the source
                // second; if the copy returns false, nothing is added and no message is shown.
                if (actualFile == null)
                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_incorrect_format);
                else if (fileFormat.copyFile(actualFile.getAbsolutePath(), file.getAbsolutePath()))
                    addAttachment(actualFile, t);
            }

        }

        // The receiver is registered only after the shared files have been queued, and it stays
        // registered until cleanup.
        broadcastManager.registerReceiver(uploadReceiver, new IntentFilter("BR_U_R"));
        updateEmptyState();

    }

    /**
     * Releases what the activity holds: the receiver, both network requests and any runnables
     * posted for icon animations. It is reached from the save button, from both exit-dialog
     * buttons and from onDestroy. Setting handler to null makes any later call skip the runnable
     * removal.
     */
    private void cleanup() {
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(uploadReceiver);
        VolleyCancel.closeDefaultObject(uploadRequest);
        VolleyCancel.closeDefaultObject(deleteRequest);
        if (handler != null) {
            for (Runnable r : pendingCallbacks)
                if (r != null)
                    handler.removeCallbacks(r);
            handler = null;
        }
    }

    /**
     * With nothing changed, the activity closes at once and returns only the uploaded list with
     * RESULT_CANCELED. Otherwise a dialog asks first. Both of its buttons return pending plus
     * uploaded items, and only Save returns RESULT_OK.
     */
    private void handleExit() {
        if (hasChanges) {
            new CustomAlertDialog(this).setCancelable(true)
                    .setMessage(getString(R.string.string_message_alert_are_you_sure_go_back_still_uploading))
                    .setPositiveButton(getString(R.string.string_button_name_save), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            cleanup();
                            // Save deletes the local file named by each uploaded attachment before
                            // returning. The list entries themselves stay in the result.
                            for (ModelAttachment attachment : uploadedAttachments)
                                new File(attachment.getFileName()).delete();
                            attachments.addAll(uploadedAttachments);
                            setResult(RESULT_OK, new Intent().putExtra("13", attachments));
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.string_button_name_go_back), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            cleanup();
                            attachments.addAll(uploadedAttachments);
                            setResult(RESULT_CANCELED, new Intent().putExtra("13", attachments));
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("13", uploadedAttachments));
            finish();
        }
    }

    /**
     * Reserves a temp file for an existing source file. The temp name is the source name with
     * apostrophes removed, and the extension is lower-cased. It also sets mediaType by trying
     * isFileAvail (3), isSoundAvail (2) and isImageAvail (1) in that order. It returns null for an
     * unknown type or a missing file.
     */
    private File prepareTempFile(File file, int audio) {
        if (file.exists()) {
            String name = file.getName().replaceAll("'", "");
            int pos = name.lastIndexOf(".");
            String type = name.substring(pos + 1).toLowerCase();
            boolean needToCreate = true;
            // When the second argument is 1 and the extension passes isImageAvail, classification
            // is skipped: a temp file is still made, but mediaType keeps its earlier value.
            // Example: "Scan's.JPG" becomes "Scans.JPG", type "jpg", and the temp file is based on
            // "Scans" and "jpg".
            if (audio != 1 || !fileFormat.isImageAvail(type))
                if (fileFormat.isFileAvail(type)) {
                    mediaType = 3;
                } else if (fileFormat.isSoundAvail(type)) {
                    mediaType = 2;
                } else if (fileFormat.isImageAvail(type)) {
                    mediaType = 1;
                } else {
                    needToCreate = false;
                }
            if (needToCreate)
                return StoragePath.createTempFile(this, name.substring(0, pos), type);
        }
        return null;
    }

    /**
     * Both grids use two columns. Nested scrolling is turned off so the surrounding
     * NestedScrollView scrolls them together as one page.
     */
    private void setupRecyclerViews() {
        //Attachments waiting for upload
        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        // The flag chooses which list the adapter reads: true for pending items that have an
        // upload button, false for uploaded items that only have delete.
        attachmentAdapter = new RecordAttachmentAdapter(true);
        recyclerView.setAdapter(attachmentAdapter);

        //Attachments already uploaded with the record
        recyclerView = findViewById(R.id.id_recycler_view_uploaded);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        uploadedAdapter = new RecordAttachmentAdapter(false);
        recyclerView.setAdapter(uploadedAdapter);
    }


    /**
     * The save button finishes at once with RESULT_OK and skips the confirmation that handleExit
     * shows. The inbox button opens the generic file picker with request 125. The scroll view is
     * made focusable before its children, so it takes the first focus instead of a child.
     */
    private void setupViews() {
        findViewById(R.id.id_linear_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
                attachments.addAll(uploadedAttachments);
                setResult(RESULT_OK, new Intent().putExtra("13", attachments));
                finish();
            }
        });
        findViewById(R.id.id_button_inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile("*/*", 125);
            }
        });
        NestedScrollView scrollView = findViewById(R.id.id_scroll_view);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);
        actionMenu = findViewById(R.id.menu);
    }

    /**
     * Handles request 124. Passing 2 to prepareTempFile means every extension is classified, so
     * the added type comes from the format check. An unsupported type shows the audio-format
     * error, and a Uri that getPath cannot resolve is dropped without a message.
     */
    private void handlePickedFile(Uri uri) {
        if (uri != null) {
            final String path = fileFormat.getPath(this, uri);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    File actualFile = prepareTempFile(file, 2);
                    if (actualFile != null) {
                        boolean hasCopied = fileFormat.copyFile(actualFile.getAbsolutePath(), file.getAbsolutePath());
                        if (hasCopied)
                            addAttachment(actualFile, mediaType);
                    } else {
                        MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_incorrect_format_audio);
                    }
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_file_not_found);
                }
            }
        }
    }

    /**
     * Same flow for request 125. A missing file and an unsupported type both show the generic
     * format error. Example: a picked "report.pdf" gets type 3 if isFileAvail accepts "pdf".
     */
    private void handleDocumentUri(@NonNull Uri selectedImage) {
        String path = fileFormat.getPath(this, selectedImage);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                File actualFile = prepareTempFile(file, 3);
                if (actualFile != null) {
                    boolean hasCopied = fileFormat.copyFile(actualFile.getAbsolutePath(), file.getAbsolutePath());
                    if (hasCopied)
                        addAttachment(actualFile, mediaType);
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_incorrect_format);
                }
            } else {
                MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_incorrect_format);
            }
        }
    }


    /**
     * Reads a gallery Uri through the content resolver and decodes it to a bitmap.
     * saveImageIntoMemo writes the bitmap into the temp file. The resolved path is still needed,
     * because it names the temp file.
     */
    private void handleImageUri(Uri selectedImage, boolean directAdd) {
        InputStream imageStream;
        if (selectedImage != null)
            try {
                imageStream = getContentResolver().openInputStream(selectedImage);
                String path = fileFormat.getPath(this, selectedImage);
                if (path != null) {
                    File file = new File(path);
                    File actualFile = prepareTempFile(file, 1);
                    if (actualFile != null) {
                        Bitmap sourceBitmap = BitmapFactory.decodeStream(imageStream);
                        fileFormat.saveImageIntoMemo(sourceBitmap, actualFile);
                        // Only a single pick checks the size. Above 6 * 1024 * 1024 = 6,291,456
                        // bytes, the file goes to ActivityCustomCamera with "14" = 1 and "15" =
                        // its path, and request 121 adds whatever path comes back. Images from a
                        // multi-pick are added as saved.
                        if (directAdd) {
                            if (actualFile.length() > 6 * 1024 * 1024)
                                startActivityForResult(new Intent(ActivityRecordAttachement.this, ActivityCustomCamera.class)
                                        .putExtra("14", 1)
                                        .putExtra("15", actualFile.getAbsolutePath()), 121);
                            else addAttachment(actualFile, 1);
                        } else addAttachment(actualFile, 1);
                    }
                }
            } catch (Exception ignore) {

            }
    }

    /**
     * Builds the model from the file and from the record's id, dropdown title and visit timestamp,
     * with its position set to the index it is about to take. It is queued only when the database
     * insert returns an id other than -1. The grid is then notified, the row gets RUNNING with
     * index size - 1, and the upload service is asked to start.
     */
    private void addAttachment(File file, int type) {
        final ModelAttachment attachment = new ModelAttachment(record.getId(), file.getAbsolutePath(), file.getName(), file.getAbsolutePath(),
                type, utility.getFileSize(file), record.getModelMyDropDownType().getTitle(), record.getVisitTimeStamp()
        );
        attachment.setPosition(attachments.size());
        attachment.setProgress(ANIMATION_RUNNING);
        attachment.setMediaType(0);
        attachment.setDownloaded(false);
        attachment.setNotUploaded(true);
        analytics.callFiles(type, "Added");
        long lastInsertId = database.insertData(attachment);
        if (lastInsertId == -1)
            MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.connection_something_went_wrong);
        else {
            hasChanges = true;
            attachment.setDatabaseId(lastInsertId);
            // The empty panel is refreshed only for the first pending item, because later
            // additions cannot change it.
            if (attachments.isEmpty()) {
                attachments.add(attachment);
                updateEmptyState();
            } else attachments.add(attachment);
            attachmentAdapter.notifyItemInserted(attachment.getPosition());
            database.updateProgress(attachment.getDatabaseId(), ANIMATION_RUNNING, attachments.size() - 1, 0);
            analytics.callFiles(attachment.getType(), "UploadHit");
            startUploadService();
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_record_attachment, this);
    }

    /**
     * The empty panel shows only when both lists are empty. Otherwise the uploaded section follows
     * its own list; when both lists are empty, that section keeps whatever visibility it had.
     */
    final void updateEmptyState() {
        if (attachments.isEmpty() && uploadedAttachments.isEmpty()) {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            if (!uploadedAttachments.isEmpty())
                findViewById(R.id.id_linear_uploaded).setVisibility(View.VISIBLE);
            else findViewById(R.id.id_linear_uploaded).setVisibility(View.GONE);
        }
    }

    private void showSubscriptionDialog() {
        new HelperDialogCommon().dialogSubscription(this);
    }

    /**
     * pendingAction is set before the permission checks so that a grant reported to
     * onRequestPermissionsResult reopens the camera. Checks 126 and 130 must both pass on this
     * call to start the camera; otherwise nothing starts here.
     */
    private void openCamera() {
        pendingAction = 0;
        if (UtilityCheckPermission.checkPermission(this, 126)) {
            if (UtilityCheckPermission.checkPermission(this, 130)) {
                analytics.callHardware("Camera");
                startActivityForResult(new Intent(ActivityRecordAttachement.this, ActivityCustomCamera.class), 121);
            }
        }
    }


    /**
     * Builds the recording dialog once checks 127 and 130 pass. Touches outside the dialog do not
     * close it.
     */
    private void showRecordingDialog() {
        pendingAction = 2;
        if (UtilityCheckPermission.checkPermission(this, 127)) {
            if (UtilityCheckPermission.checkPermission(this, 130)) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View dialogView = layoutInflater.inflate(R.layout.dialog_recording_sound, null);
                dialog = new HelperDialogCommon().dialogHelper(dialogView, this);
                dialog.setCanceledOnTouchOutside(false);
                // Back closes the dialog as its Delete does: the recorder stops and nothing is added.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.removeCallbacks(timerRunnable);
                        if (audioHelper != null)
                            audioHelper.pauseRecorder();
                    }
                });
                timerText = dialogView.findViewById(R.id.id_timer);

                analytics.callHardware("Recorder");
                dialogView.findViewById(R.id.id_button_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogView.findViewById(R.id.id_button_start).setVisibility(View.GONE);
                        // Start hides itself, starts the timer from uptimeMillis and records into
                        // a new "amr" file named from the record id and full name. The HelperAudio
                        // is created once and reused for later recordings in this activity.
                        recordStartTime = SystemClock.uptimeMillis();
                        handler.postDelayed(timerRunnable, 0);
                        timerText.setVisibility(View.VISIBLE);
                        audioPath = StoragePath.createFileNameForSound(ActivityRecordAttachement.this, record.getId() + "-" + record.getModelGoogleSearch().getFullName(), "amr").getPath();
                        if (audioHelper == null) {
                            audioHelper = new HelperAudio(ActivityRecordAttachement.this);
                            audioHelper.setForRecording();
                        }
                        audioHelper.startRecording(audioPath);
                        dialogView.findViewById(R.id.id_linear_actions).setVisibility(View.VISIBLE);
                    }
                });
                // Submit goes through stopRecording, which ends the recording and hands the file
                // to handleAudioFile.
                dialogView.findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analytics.callFiles(2, "Added");
                        stopRecording();
                    }
                });
                dialogView.findViewById(R.id.id_button_dismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss asks for confirmation. Delete stops the timer and the recorder
                        // and closes the recording dialog without adding anything; Cancel closes
                        // only the confirmation.
                        new CustomAlertDialog(ActivityRecordAttachement.this).setCancelable(true)
                                .setMessage(getString(R.string.string_message_alert_are_you_sure_cancel))
                                .setPositiveButton(getString(R.string.string_button_name_delete), new CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(CustomAlertDialog dialog) {
                                        handler.removeCallbacks(timerRunnable);
                                        audioHelper.pauseRecorder();
                                        ActivityRecordAttachement.this.dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.string_button_name_cancel), new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
                dialog.setView(dialogView);
                dialog.show();
            }
        }
    }


    /**
     * Opens an image chooser with request 120. Multiple selection is requested only when
     * checkForJellyBeanHighest passes; onActivityResult then reads the ClipData.
     */
    private void openGallery() {
        pendingAction = 1;
        if (UtilityCheckPermission.checkPermission(this, 130)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (HelperCheckOs.checkForJellyBeanHighest())
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), 120);
        }
    }


    /**
     * Stops the timer and the recorder, resets the timing fields, closes the dialog and queues the
     * file at audioPath. It is reached both from Submit and from the timer's limit.
     */
    private void stopRecording() {
        handler.removeCallbacks(timerRunnable);
        audioHelper.pauseRecorder();
        recordStartTime = 0;
        recordElapsed = 0;
        recordPausedTime = 0;
        recordTotalTime = 0;
        dialog.dismiss();
        handleAudioFile(new File(audioPath));
    }

    /**
     * Accepts the recording only when the file exists and its extension passes isSoundAvail. The
     * file is queued as type 2 directly, without a temp copy.
     */
    private void handleAudioFile(@NonNull File file) {
        if (file.exists()) {
            final String name = file.getName(), type = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (new HelperFileFormat().isSoundAvail(type)) {
                addAttachment(file, 2);
            } else {
                MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_incorrect_format_audio);
            }
        } else {
            MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_message_error_file_not_found);
        }
    }

    /**
     * Reposts itself with no delay while recording. The total in milliseconds becomes m:ss:
     * 125,400 ms is 125 s, which shows as "2:05". At 4 minutes (240,000 ms), stopRecording ends
     * the recording and queues the file.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            recordElapsed = SystemClock.uptimeMillis() - recordStartTime;
            recordTotalTime = recordPausedTime + recordElapsed;
            int seconds = (int) (recordTotalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            timerText.setText(minutes + ":" + String.format("%02d", seconds));
            if (minutes >= 4) {
                stopRecording();
            } else handler.postDelayed(this, 0);
        }
    };

    /**
     * The service is started only when there is a connection and
     * MyApplication.isServiceUploadRecord() returns true; otherwise nothing is started here.
     */
    private void startUploadService() {
        if (CheckConnection.checkConnection(this)) {
            if (MyApplication.isServiceUploadRecord())
                startService(new Intent(this, MonsterUploadRecordImage.class));
        }
    }


    /**
     * Only RESULT_OK with data is handled. A single pick arrives in getData(); a multi-pick
     * arrives in ClipData, which is read when checkForJellyBean passes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null)
            switch (requestCode) {
                case 120:
                    if (data.getData() != null) {
                        Uri imageUri = data.getData();
                        handleImageUri(imageUri, true);
                    } else if (HelperCheckOs.checkForJellyBean() && data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        // Gallery multi-picks keep only the first 6 items, so choosing 9 gives 6
                        // attachments. Each goes through handleImageUri without the size check,
                        // with a 100 ms sleep on this thread between items.
                        int maxLength = mClipData.getItemCount(), actualCount = maxLength > 6 ? 6 : maxLength;
                        for (int i = 0; i < actualCount; i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            handleImageUri(uri, false);
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {
                            }
                        }

                    }
                    break;
                // Request 121 comes from ActivityCustomCamera, both from openCamera and from the
                // oversized-image path. The file path comes back under "15".
                case 121:
                    addAttachment(new File(data.getStringExtra("15")), 1);
                    break;
                // File picks have no cap; each item goes through handleDocumentUri.
                case 125:
                    if (data.getData() != null) {
                        Uri selectedMediaUri = data.getData();
                        handleDocumentUri(selectedMediaUri);
                    } else if (HelperCheckOs.checkForJellyBean() && data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            handleDocumentUri(uri);
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {

                            }
                        }

                    }
                    break;
                // Request 124 goes to handlePickedFile, which classifies each file by its
                // extension.
                case 124:
                    if (data.getData() != null) {
                        final Uri uri = data.getData();
                        handlePickedFile(uri);
                    } else if (HelperCheckOs.checkForJellyBean() && data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            handlePickedFile(uri);
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {

                            }
                        }

                    }
                    break;
                default:
                    break;
            }

    }


    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * One adapter class serves both grids; isMain chooses the list it reads and whether the upload
     * button exists. The insert and remove helpers call the activity's adapters directly, so
     * calling them on either instance changes the same grid.
     */
    class RecordAttachmentAdapter extends RecyclerView.Adapter<RecordAttachmentAdapter.AttachmentViewHolder> {
        boolean isMain;

        public RecordAttachmentAdapter(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * Removes the pending item and deletes its database row. Undo calls insertAttachment,
         * which inserts a new row.
         */
        void removeAttachment(int position, ModelAttachment attachment) {
            attachments.remove(position);
            attachmentAdapter.notifyItemRemoved(position);
            database.deleteRow(attachment.getDatabaseId());
        }

        /**
         * Changes only the local list; the server delete happens separately in deleteFromServer.
         */
        void removeUploaded(int position) {
            uploadedAttachments.remove(position);
            uploadedAdapter.notifyItemRemoved(position);
        }

        class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CustomTextView titleText, subtitleText;
            private AppCompatImageView firstButton, secondButton;
            private ImageView thumbnail;

            /**
             * Confirming marks the item STOPPED, resets the buttons to upload and delete, and
             * broadcasts "BR_S_RLY" with the attachment. The animation-stop runnable is kept in
             * pendingCallbacks so cleanup can remove it.
             */
            private void showStopUploadDialog(final ModelAttachment attachment) {
                new CustomAlertDialog(ActivityRecordAttachement.this)
                        .setAutoCancelable()
                        .setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading))
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                attachment.setProgress(ANIMATION_STOPPED);
                                attachment.setDownloaded(false);
                                AnalyticsFirebase.getInstance(ActivityRecordAttachement.this).callFiles(attachment.getType(), "StopUpDown");
                                pendingCallbacks.add(utility.stopImageViewAnimation(firstButton, R.drawable.icon_vd_upload, ANIMATION_STOPPED, handler));
                                utility.setIconWord(firstButton, R.string.layout_word_upload);
                                secondButton.setImageResource(R.drawable.icon_vd_delete);
                                utility.setIconWord(secondButton, R.string.string_button_name_delete);
                                dialog.dismiss();
                                broadcastStop(attachment);
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no).show();
            }

            /**
             * position is captured when the dialog opens and reused for undo and for the delayed
             * delete. For a pending item, the row is removed at once and undo puts it back at the
             * same index.
             */
            private void showDeleteDialog(final int position, final ModelAttachment attachment) {
                new CustomAlertDialog(ActivityRecordAttachement.this).setAutoCancelable()
                        .setMessage(getString(R.string.string_message_alert_are_you_sure_delete))
                        .setPositiveButton(R.string.string_button_name_delete, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                final RecordAttachmentAdapter adapter = RecordAttachmentAdapter.this;
                                if (adapter.isMain) {
                                    analytics.callFiles(attachment.getType(), "Removed");
                                    adapter.removeAttachment(position, attachment);
                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_snack_bar_do_you_want_to_restore,
                                            R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                                @Override
                                                public void getOnClick() {
                                                    adapter.insertAttachment(position, attachment);
                                                }
                                            });

                                } else {
                                    // Uploaded rows disappear at once, but the server delete is
                                    // posted 3000 ms later through a local runnable. Undo
                                    // within those 3 s cancels it and puts the row back.
                                    adapter.removeUploaded(position);
                                    final Runnable deleteRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteFromServer(position, attachment);
                                        }
                                    };

                                    MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_snack_bar_do_you_want_to_restore,
                                            R.string.string_button_name_undo, new InterfaceParentHelpers.InterfaceClick() {
                                                @Override
                                                public void getOnClick() {
                                                    handler.removeCallbacks(deleteRunnable);
                                                    adapter.insertUploaded(position, attachment);
                                                }
                                            });
                                    handler.postDelayed(deleteRunnable, 3000);

                                }
                                // Refreshes the empty panel when either list is empty after the
                                // removal, which covers removing the last item.
                                if (attachments.isEmpty() || uploadedAttachments.isEmpty())
                                    updateEmptyState();
                                dialog.dismiss();

                            }
                        }).setAutoNegativeButton(R.string.string_button_name_cancel).show();
            }

            /**
             * Sends the delete for the attachment's server id and sets hasChanges so that leaving
             * asks first. If the response code is rejected, the row is put back at its old
             * position, and Try again removes it and sends again. A network error also puts the
             * row back and offers a restart through setVolleyErrorSnack.
             */
            final void deleteFromServer(final int position, final ModelAttachment attachment) {
                hasChanges = true;
                deleteRequest = new VolleyNetworkRequest(3, "https://api.records.example/user/api/deleterecordfile/" + attachment.getId(),
                        null, new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                            MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.string_snack_bar_success_deleted);
                            analytics.callFiles(attachment.getType(), "Delete");
                        } else {
                            MySnackBar.showSnackBarForMessage(ActivityRecordAttachement.this, R.string.connection_something_went_wrong,
                                    R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                        @Override
                                        public void getOnClick() {
                                            removeUploaded(position);
                                            deleteFromServer(position, attachment);
                                        }
                                    });
                            insertUploaded(position, attachment);
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode, String message) {
                        insertUploaded(position, attachment);
                        UtilityVolley.setVolleyErrorSnack(ActivityRecordAttachement.this, errorCode, message, uploadRequest,
                                new InterfaceParentApi.InterfaceGetRestartCall() {
                                    @Override
                                    public void restartCall() {
                                        deleteFromServer(position, attachment);
                                    }
                                });
                    }
                });
                // The request is queued through setVolleyExtraCalls and kept in deleteRequest so
                // that cleanup can pass it to VolleyCancel.
                VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
            }

            private void broadcastStop(ModelAttachment attachment) {
                Intent intent = new Intent("BR_S_RLY");
                intent.putExtra("13", attachment);
                broadcastManager.sendBroadcast(intent);
            }

            /**
             * Taps do nothing without a connection. The item is read from this adapter's list at
             * the current adapter position. On the upload button, an item that is not RUNNING is
             * requeued only when the stored space value is at least 2048, and its row is updated
             * with the current position. A RUNNING item opens the stop dialog instead. The second
             * button also stops a RUNNING item, and asks to delete any other.
             */
            @Override
            public void onClick(View v) {
                if (CheckConnection.checkConnection(ActivityRecordAttachement.this)) {
                    final ModelAttachment attachment;
                    if (isMain) attachment = attachments.get(getAdapterPosition());
                    else attachment = uploadedAttachments.get(getAdapterPosition());
                    if (v.getId() == R.id.id_image_first) {
                        if (attachment.getProgress() != 1) {
                            if (ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048) {
                                attachment.setProgress(ANIMATION_RUNNING);
                                database.updateProgress(attachment.getDatabaseId(), ANIMATION_RUNNING, getAdapterPosition(), 0);
                                analytics.callFiles(attachment.getType(), "UploadHit");
                                startUploadService();
                                utility.startImageViewAnimation(firstButton);
                                utility.setIconWord(firstButton, R.string.string_button_name_cancel);
                                secondButton.setImageResource(R.drawable.icon_vd_cancel);
                                utility.setIconWord(secondButton, R.string.string_button_name_cancel);
                            }
                        } else showStopUploadDialog(attachment);
                    } else {
                        if (attachment.getProgress() == 1) showStopUploadDialog(attachment);
                        else showDeleteDialog(getAdapterPosition(), attachment);
                    }
                }
            }

            /**
             * firstButton is set only in the pending grid. Uploaded rows hide the upload view, so
             * code that uses firstButton runs only for isMain holders. The second button is wired
             * in both grids.
             */
            private AttachmentViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.id_text_title);
                subtitleText = itemView.findViewById(R.id.id_text_sub_title);
                secondButton = itemView.findViewById(R.id.id_image_second);
                if (isMain) {
                    firstButton = itemView.findViewById(R.id.id_image_first);
                    firstButton.setImageResource(R.drawable.icon_vd_upload);
                    firstButton.setClickable(true);
                    firstButton.setOnClickListener(this);
                } else itemView.findViewById(R.id.id_image_first).setVisibility(View.GONE);
                utility.setIconWord(itemView.findViewById(R.id.id_image_first), R.string.layout_word_upload);
                secondButton.setOnClickListener(this);
            }
        }

        /**
         * viewType is the attachment type from getItemViewType: 1 inflates the image layout, 2 the
         * audio layout, and any other value the generic file layout.
         */
        @NonNull
        @Override
        public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View viewHolder;
            if (viewType == 1) {
                viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler, viewGroup, false);
            } else if (viewType == 2) {
                viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler_audio, viewGroup, false);
            } else {
                viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_activity_record_attachement_recycler_file, viewGroup, false);
            }
            return new AttachmentViewHolder(viewHolder);
        }

        /**
         * Puts the item back at its old index and stores a fresh database id, because the earlier
         * row was deleted on removal.
         */
        void insertAttachment(int position, ModelAttachment attachment) {
            attachments.add(position, attachment);
            attachmentAdapter.notifyItemInserted(position);
            attachment.setDatabaseId(database.insertData(attachment));
        }

        void insertUploaded(int position, ModelAttachment attachment) {
            uploadedAttachments.add(position, attachment);
            uploadedAdapter.notifyItemInserted(position);
        }

        /**
         * Newly uploaded items go to the top of the uploaded grid.
         */
        void addUploaded(ModelAttachment attachment) {
            uploadedAttachments.add(0, attachment);
            uploadedAdapter.notifyItemInserted(0);
        }

        /**
         * Image rows load the local file while it exists, and otherwise the attachment's thumbnail
         * value. Pending rows show: a check icon when the item is downloaded at OFF; an animation
         * with cancel icons at RUNNING; the upload icon at STOPPED. Each stop runnable is kept for
         * cleanup.
         */
        @Override
        public void onBindViewHolder(@NonNull final AttachmentViewHolder viewHolder, int i) {
            final ModelAttachment attachment;
            if (isMain) attachment = attachments.get(i);
            else attachment = uploadedAttachments.get(i);
            if (viewHolder.getItemViewType() == 1) {
                viewHolder.thumbnail = viewHolder.itemView.findViewById(R.id.id_image);
                File file = new File(attachment.getFileName());
                if (file.exists())
                    utility.loadImage(ActivityRecordAttachement.this, file.getAbsolutePath(), viewHolder.thumbnail);
                else
                    utility.loadImage(ActivityRecordAttachement.this, attachment.getThumbnail(), viewHolder.thumbnail);
            }
            utility.setIconWord(viewHolder.secondButton, R.string.string_button_name_delete);
            if (isMain) {
                utility.setIconWord(viewHolder.firstButton, R.string.layout_word_upload);
                if (attachment.isDownloaded()) {
                    if (attachment.getProgress() == ANIMATION_OFF)
                        pendingCallbacks.add(utility.stopImageViewAnimation(viewHolder.firstButton, R.drawable.icon_vd_check, ANIMATION_OFF, handler));
                } else {
                    viewHolder.secondButton.setImageResource(R.drawable.icon_vd_delete);
                    if (attachment.getProgress() == ANIMATION_RUNNING) {
                        utility.startImageViewAnimation(viewHolder.firstButton);
                        viewHolder.secondButton.setImageResource(R.drawable.icon_vd_cancel);
                        utility.setIconWord(viewHolder.firstButton, R.string.string_button_name_cancel);
                        utility.setIconWord(viewHolder.secondButton, R.string.string_button_name_cancel);
                    } else if (attachment.getProgress() == ANIMATION_STOPPED) {
                        pendingCallbacks.add(utility.stopImageViewAnimation(viewHolder.firstButton, R.drawable.icon_vd_upload, ANIMATION_STOPPED, handler));
                    }
                }
            } else {
                viewHolder.secondButton.setImageResource(R.drawable.icon_vd_delete);
            }

            viewHolder.subtitleText.setText(attachment.getDetails());
            viewHolder.titleText.setText(attachment.getDisplayName());
        }

        @Override
        public int getItemCount() {
            if (isMain) return attachments.size();
            return uploadedAttachments.size();
        }

        /**
         * Returns the stored attachment type, so mixed media share one grid but use different
         * layouts.
         */
        @Override
        public int getItemViewType(int position) {
            if (isMain)
                return attachments.get(position).getType();
            else
                return uploadedAttachments.get(position).getType();

        }

        /**
         * Finds the pending item by file name, because the broadcast carries its own
         * ModelAttachment object. On success the item is removed and put at the top of the
         * uploaded grid. On failure the received object takes the same index and is rebound. An
         * unknown name changes nothing.
         */
        void updateAttachment(boolean uploaded, ModelAttachment attachment) {
            int pos = -1;
            for (int i = 0; i < attachments.size(); i++)
                if (attachments.get(i).getFileName().equals(attachment.getFileName())) {
                    pos = i;
                    break;
                }
            if (pos != -1) {
                attachments.remove(pos);
                if (uploaded) {
                    uploadedAdapter.addUploaded(attachment);
                    attachmentAdapter.notifyItemRemoved(pos);
                } else {
                    attachments.add(pos, attachment);
                    attachmentAdapter.notifyItemChanged(pos);
                }
                updateEmptyState();
            }
        }
    }

    /**
     * cleanup also runs here, so the receiver, requests and runnables are released even when the
     * activity ends without going through the save or exit buttons.
     */
    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * The toolbar's home button goes through the same exit check as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleExit();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * A grant for 130 resumes the flow named by pendingAction; 127 reopens the recorder; 126
     * reopens the camera. A denial or an empty result shows the permission message; for 127, an
     * open recording dialog is also closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 130:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 0) openCamera();
                    else if (pendingAction == 1) openGallery();
                    else if (pendingAction == 3) openFile("*/*", 125);
                    else showRecordingDialog();
                } else {
                    PermissionMessageDialog.startPermissionMessageDialog(ActivityRecordAttachement.this);
                }
                break;
            case 127:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRecordingDialog();
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                    PermissionMessageDialog.startPermissionMessageDialog(ActivityRecordAttachement.this);
                }
                break;

            case 126:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    PermissionMessageDialog.startPermissionMessageDialog(ActivityRecordAttachement.this);
                }
                break;
        }
    }


    /**
     * Each public click handler closes the floating menu without animation. Adding is allowed only
     * when the stored space value is at least 2048; otherwise the subscription dialog opens. Audio
     * offers recording or the generic file picker.
     */
    public void onClickAudio(View v) {
        actionMenu.close(false);
        if (ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048) {
            CharSequence[] items = {"Record Voice", "Pick from File Manager"};
            new AlertDialog.Builder(this).setTitle("Select Option").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        showRecordingDialog();
                    } else if (which == 1) {
                        openFile("*/*", 125);
                    }
                }
            }).show();
        } else showSubscriptionDialog();

    }

    /**
     * Offers the in-app camera or the gallery picker.
     */
    public void onClickCamera(View v) {
        actionMenu.close(false);
        if (ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048) {
            CharSequence[] items = {getString(R.string.string_icon_desc_camera), getString(R.string.string_icon_desc_gallery)};
            new AlertDialog.Builder(this).setTitle(R.string.string_picker_chooser_title).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        openCamera();
                    } else if (which == 1) {
                        openGallery();
                    }
                }
            }).show();
        } else showSubscriptionDialog();
    }

    public void onClickFile(View v) {
        actionMenu.close(false);
        if (ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048)
            openFile("*/*", 125);
        else showSubscriptionDialog();
    }

    /**
     * The second argument is passed to startActivityForResult as the request code, and every call
     * here passes 125. It repeats the space check and sets pendingAction to 3 for the permission
     * callback. A toast is shown when no app can handle the picker intent.
     */
    public void openFile(String minType, int resultCode) {
        if (ClassSharedPreference.getInstance().getAssessmentSpace() >= 2048) {
            pendingAction = 3;
            if (UtilityCheckPermission.checkPermission(this, 130)) {
                analytics.callHardware("OtherPicker");
                final Intent intent = fileFormat.getFilePickerIntent(this, minType, true);
                try {
                    startActivityForResult(intent, resultCode);
                } catch (ActivityNotFoundException e) {
                    L.toast(getApplicationContext(), "No suitable File Manager was found.");
                }
            }
        } else showSubscriptionDialog();
    }
}
