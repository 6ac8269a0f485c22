/*
 * Lets the user attach one blood report file and upload it through a background service. The file
 * can come from the custom camera, a gallery image or any file from a picker, and it is shown in a
 * single-item recycler card. One attachment field is shared by every handler. Pick results arrive
 * in onActivityResult, which builds the attachment and shows the card, and upload results return
 * through onReceiveResult. When a file name argument is given, the attachment is built from the
 * local download folder instead, and download completion arrives as a local broadcast that is
 * listened for only between onResume and onPause.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterSingleFile;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.services.post.MonsterUploadFileReport;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.InputStream;

/**
 * Acts as the receiver for the upload service's results and as the click listener for the skip,
 * add, explore and submit buttons.
 */
public class FragmentBloodReport extends Fragment implements ResultReceiverFromService.Receiver, View.OnClickListener {
    /**
     * Static, so it is shared by every instance and the last getInstance call wins; it is told the
     * display name after a successful upload.
     */
    private static InterfaceParentHelpers.InterfaceSwitchBloodGroup switchListener;
    /**
     * Static, set through bindListener, and called each time a new file is picked from the camera,
     * gallery or file picker.
     */
    private static InterfaceParentHelpers.InterfaceSomethingChanged changeListener;
    private HelperFileFormat fileFormatHelper = new HelperFileFormat();
    private UtilityClass utility;
    private View rootView;
    private Activity activity;
    private Intent serviceIntent;
    private RecyclerAdapterSingleFile adapter;
    /**
     * Records which picker asked for permission (0 camera, 1 gallery, 3 file) so
     * onRequestPermissionsResult can retry that same action after a grant.
     */
    private int pickSource;
    /**
     * The single current attachment; each successful pick replaces it, and it stays null until a
     * pick succeeds or a file name argument is given.
     */
    private ModelAttachment attachment;
    /**
     * Created lazily in showDownloadState and cleared in onDestroyView together with its pending
     * runnable.
     */
    private Handler handler;
    private Runnable hideExploreRunnable;
    /**
     * Set only by createAttachmentFile when requiredType is 3, with 3 for supported file formats
     * and 1 for images, and read right afterwards in the 125 result branch.
     */
    int attachmentType;

    /*Receiver for download service*/
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is closed on every broadcast, but the attachment is marked
            // downloaded only when the broadcast's attachment has the same display name, so a
            // broadcast for another file changes nothing else. Progress 2 is the same finished
            // state that onReceiveResult sets.
            utility.closeProgressDialog();
            ModelAttachment rec = intent.getParcelableExtra("13");
            if (rec != null && attachment != null && rec.getDisplayName().equals(attachment.getDisplayName())) {
                attachment.setDownloaded(true);
                attachment.setProgress(2);
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.id_button_explore).setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Besides the four buttons, this registers a save callback with the host activity, so its save
     * action uploads the current attachment.
     */
    private void setupListeners() {
        rootView.findViewById(R.id.id_button_explore).setOnClickListener(this);
        rootView.findViewById(R.id.id_button_add).setOnClickListener(this);
        rootView.findViewById(R.id.id_button_skip).setOnClickListener(this);
        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);
        ActivityProfileEmergencyEdit.bindListener(new ActivityProfileEmergencyEdit.InterfaceSaveView() {
            @Override
            public void callToSave() {
                uploadReport();
            }
        });
    }

    /**
     * Builds a new adapter over the current attachment on each call, so the card reflects
     * whichever attachment was most recently assigned; every adapter callback routes back into
     * this fragment.
     */
    private void setupRecyclerAdapter() {
        utility.setRecyclerViewById(R.id.id_recycler_view)
                .setAdapter(adapter = new RecyclerAdapterSingleFile(getActivity(), 1, attachment, utility, new RecyclerAdapterSingleFile.InterfaceSingleFile() {
                    @Override
                    public void getOpenAccess(AppCompatImageView progress) {
                        openAttachment(progress);
                    }

                    @Override
                    public void getRemoveAccess(boolean remove) {
                        handleRemoveAccess(remove);
                    }

                    @Override
                    public void getStartResponse(AppCompatImageView progress) {
                        // The start button downloads when the local copy is missing and uploads
                        // when it exists.
                        if (!new File(attachment.getFileName()).exists()) {
                            startDownload(progress);
                        } else
                            uploadReport();
                    }

                    @Override
                    public void getStopResponse(AppCompatImageView iconInfo, AppCompatImageView progressView) {
                        showStopConfirmDialog(iconInfo, progressView);
                    }

                    @Override
                    public void stopAnimations(AppCompatImageView progressImageView, int state) {
                        showDownloadState(progressImageView, state);
                    }
                }));
    }

    /**
     * Static, so the listener applies to whichever instance later receives a pick.
     */
    public static void bindListener(InterfaceParentHelpers.InterfaceSomethingChanged changeListener) {
        FragmentBloodReport.changeListener = changeListener;
    }

    /**
     * Resolves the content Uri to a file path and requires that file to exist with an image
     * extension. It then decodes the stream into a bitmap, saves it to a temp file and hands that
     * path to the custom camera activity under request 121. A gallery image therefore ends in the
     * same 121 branch as a camera shot. Any exception along the way ends the pick with no
     * attachment created.
     */
    private void handleGalleryImage(Intent mIntent) {
        if (mIntent.getData() != null) {
            Uri uri;
            InputStream inputStream;
            String filePath;
            try {
                File file;
                uri = mIntent.getData();
                inputStream = activity.getContentResolver().openInputStream(uri);
                filePath = fileFormatHelper.getPath(getActivity(), uri);
                if (filePath != null) {
                    file = new File(filePath);
                    if (file.exists()) {
                        File destinationFile = createAttachmentFile(file, 1);
                        if (destinationFile != null) {
                            fileFormatHelper.saveImageIntoMemo(BitmapFactory.decodeStream(inputStream), destinationFile);
                            startActivityForResult(new Intent(activity, ActivityCustomCamera.class)
                                    .putExtra("14", 1)
                                    .putExtra("15", destinationFile.getAbsolutePath()), 121);

                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * True reports the removal and reopens the source dialog to pick a replacement; false only
     * hides the card and explore button and shows the add button, keeping the attachment object.
     */
    private void handleRemoveAccess(boolean remove) {
        if (remove) {
            AnalyticsFirebase.getInstance(activity).callEmergencyFilesBlood(attachment.getType(), "Removed");
            onClickCamera();
        } else {
            updateAttachmentViews(false);
            rootView.findViewById(R.id.id_button_explore).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_button_add).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True recreates the adapter before showing the card, so the card must be shown only after
     * attachment has been assigned.
     */
    private void updateAttachmentViews(boolean isAddView) {
        if (isAddView) {
            setupRecyclerAdapter();
            rootView.findViewById(R.id.id_button_add).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_card).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.id_button_submit).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_button_add).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.id_button_submit).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_card).setVisibility(View.GONE);
        }
    }


    private void openCamera() {
        // Set before the permission check so that a grant that arrives later in
        // onRequestPermissionsResult reopens the camera; both permission codes must already be
        // granted for the camera to start now.
        pickSource = 0;
        if (UtilityCheckPermission.checkPermission(activity, 126) && UtilityCheckPermission.checkPermission(activity, 130)) {
            AnalyticsFirebase.getInstance(activity).callHardware("Camera");
            startActivityForResult(new Intent(activity, ActivityCustomCamera.class), 121);
        }
    }


    private void openGallery() {
        // Needs only the 130 permission; the chooser result returns under request 120 and is
        // handled by handleGalleryImage.
        pickSource = 1;
        if (UtilityCheckPermission.checkPermission(activity, 130)) {
            AnalyticsFirebase.getInstance(activity).callHardware("SinglePicker");
            Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentGallery.setType("image/*");
            startActivityForResult(Intent.createChooser(intentGallery, "Choose a Picture"), 120);
        }
    }


    /**
     * The bloodGroup argument is stored under the key fileName, and onViewCreated reads it back as
     * a file name in the download folder; the static switch listener is set here too.
     */
    public static FragmentBloodReport getInstance(String bloodGroup, InterfaceParentHelpers.InterfaceSwitchBloodGroup switchListener) {
        FragmentBloodReport fragment = new FragmentBloodReport();
        Bundle bundle = new Bundle();
        bundle.putString("fileName", bloodGroup);
        fragment.setArguments(bundle);
        FragmentBloodReport.switchListener = switchListener;
        return fragment;
    }

    /**
     * Shows a progress dialog that cannot be dismissed until onReceiveResult closes it.
     * serviceIntent is kept so the stop dialog and lifecycle methods can stop the same service.
     * The result receiver's Handler is created on the calling thread, which is the UI thread for
     * every caller here, so results are delivered there.
     */
    private void uploadReport() {
        utility.showProgressDialog();
        utility.setProgressDialogCancelable(false);
        ResultReceiverFromService mResultReceiver = new ResultReceiverFromService(new Handler(), this);
        serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), MonsterUploadFileReport.class)
                .putExtra("url", "https://api.app.example/user/api/postbloodreport")
                .putExtra("13", attachment)
                .putExtra("RECEIVER", mResultReceiver);
        activity.startService(serviceIntent);
    }


    /**
     * State 2 plays the finish animation and, 3000 ms later, swaps in the explore icon. Any other
     * state, such as 3 from the stop dialog, shows the submit button and the failed animation.
     */
    private void showDownloadState(AppCompatImageView progressImageView, int requestCode) {
        if (requestCode == 2) {
            progressImageView.setImageResource(R.drawable.avd_downloading_finish);
            utility.swapAnimation(progressImageView);
            hideExploreRunnable = new Runnable() {
                @Override
                public void run() {
                    progressImageView.setImageResource(R.drawable.icon_vd_explore);
                }
            };
            if (this.handler == null)
                this.handler = new Handler();
            handler.postDelayed(hideExploreRunnable, 3000);

        } else {
            rootView.findViewById(R.id.id_button_submit).setVisibility(View.VISIBLE);
            progressImageView.setImageResource(R.drawable.avd_downloading_failed);
            utility.swapAnimation(progressImageView);
        }
    }

    /**
     * On confirmation, progress is reset to 0 and the failed state is shown. The label becomes
     * upload when the local file exists and download otherwise, and the running service is stopped
     * if one was started here.
     */
    private void showStopConfirmDialog(AppCompatImageView iconInfo, AppCompatImageView progressView) {
        new CustomAlertDialog(getContext())
                .setAutoCancelable()
                .setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading))
                .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog CustomAlertDialog) {
                        /*Stop by user*/
                        attachment.setProgress(0);
                        AnalyticsFirebase.getInstance(activity).callEmergencyFilesBlood(attachment.getType(), "StopUpDown");
                        showDownloadState(iconInfo, 3);
                        progressView.setVisibility(View.GONE);
                        utility.setIconWord(iconInfo, new File(attachment.getFileName()).exists() ? R.string.layout_word_upload : R.string.string_icon_word_download);
                        utility.setIconWord(progressView, R.string.string_button_name_cancel);
                        CustomAlertDialog.dismiss();
                        if (serviceIntent != null)
                            activity.stopService(serviceIntent);
                    }
                })
                .setAutoNegativeButton(R.string.string_button_name_no).show();
    }

    /**
     * When download started
     *
     * @param progressImageView for starting animation
     */
    private void startDownload(AppCompatImageView progressImageView) {
        utility.showProgressDialog();
        // The progress dialog opened here is closed by downloadReceiver when the matching
        // broadcast arrives.
        MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_snack_bar_wait_file_downloading);
        if (attachment != null) {
            AnalyticsFirebase.getInstance(getContext()).callEmergencyFilesBlood(attachment.getType(), "DownloadHit");
            // The attachment is queued in the downloading-files table, and the code treats -1 as a
            // failed insert. The new id is stored on the attachment so the download service and
            // broadcast can refer to it.
            long databaseID = new DBDownloadingFiles(activity).insertData(attachment);
            if (databaseID == -1) {
                MySnackBar.showSnackBarForMessage(getActivity(), R.string.connection_something_went_wrong);
            } else {
                utility.startImageViewAnimation(progressImageView);
                attachment.setDatabaseId(databaseID);
                // Starts the download service only when the MyApplication flag is false, so an
                // already running service picks up the newly queued row instead of a second one
                // being started.
                if (!MyApplication.isSerivceDownloadRecord()) {
                    Intent download = new Intent(getContext(), MonsterDownloadImage.class);
                    activity.startService(download);
                }
            }
        }
    }

    /**
     * Opens the attachment, downloading it first if needed
     */
    private void openAttachment(AppCompatImageView progressImageView) {
        // Type 1 images open in the image viewer by download name whether or not they are local.
        // Other types open locally once downloaded, and otherwise a download starts only when a
        // progress view is given. The explore button passes null, so an undownloaded non-image
        // does nothing there.
        if (attachment.getType() == 1) {
            ActivityViewImage.launchActivity(getActivity(), attachment.getDownloadName(), true, progressImageView);
        } else {
            if (attachment.isDownloaded()) {
                fileFormatHelper.openFile(getActivity(), attachment.getFileName());
            } else if (progressImageView != null) {
                startDownload(progressImageView);
            }

        }
    }

    /**
     * Creates a temp file for a supported format, returns null otherwise
     */
    private File createAttachmentFile(File source, int requiredType) {
        if (source.exists()) {
            // Apostrophes are stripped and the extension is everything after the last dot. For
            // example, "scan's.PNG" becomes "scans.PNG" with pos 5, extension "png" and base name
            // "scans".
            String path = source.getName().replaceAll("'", "");
            String fileName = path;
            int pos = path.lastIndexOf(".");
            String extension = fileName.substring(pos + 1).toLowerCase();
            boolean create = false;
            // Type 1 accepts only images. Type 3 checks file formats first and then images,
            // recording which one matched in attachmentType.
            if (requiredType == 1
                    && fileFormatHelper.isImageAvail(extension))
                create = true;
            else if (requiredType == 3) {
                if (fileFormatHelper.isFileAvail(extension)) {
                    create = true;
                    attachmentType = 3;
                } else if (fileFormatHelper.isImageAvail(extension)) {
                    create = true;
                    attachmentType = 1;
                }
            }

            if (create) {
                File folder = StoragePath.createTempFile(getActivity(), fileName.substring(0, pos), extension);
                return folder;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Any successful result hides the explore button before the
        // new attachment is shown.
        if (resultCode == Activity.RESULT_OK) {
            rootView.findViewById(R.id.id_button_explore).setVisibility(View.GONE);
            switch (requestCode) {
                case 120:
                    handleGalleryImage(data);
                    break;
                case 121:
                    // The captured or edited image path comes back in the "15" extra. The
                    // attachment gets id 0 and type 1 and is flagged as not uploaded until
                    // onReceiveResult reports success.
                    File file = new File(data.getStringExtra("15"));
                    attachment = new ModelAttachment(0L, file.getAbsolutePath(), file.getName(), file.getName(), 1, utility.getFileSize(file));
                    AnalyticsFirebase.getInstance(activity).callEmergencyFilesBlood(1, "Added");
                    attachment.setNotUploaded(true);
                    updateAttachmentViews(true);
                    changeListener.somethingChanged();
                    break;
                // The picked file is copied into a temp file of the same name and extension, and
                // the attachment is built from that copy. An unresolvable Uri, a missing path or
                // an unsupported format shows the incorrect-format message instead.
                case 125:
                    if (data.getData() != null) {
                        Uri src = data.getData();
                        String filePath = fileFormatHelper.getPath(getActivity(), src);
                        if (filePath != null) {
                            File source = new File(filePath);
                            if (source.exists()) {
                                File destinationFile = createAttachmentFile(source, 3);
                                if (destinationFile != null) {
                                    boolean status = fileFormatHelper.copyFile(destinationFile.getAbsolutePath(), source.getAbsolutePath());
                                    if (status) {
                                        attachment = new ModelAttachment(0L, destinationFile.getAbsolutePath(), destinationFile.getName(), destinationFile.getName(), attachmentType, utility.getFileSize(destinationFile));
                                        attachment.setNotUploaded(true);
                                        AnalyticsFirebase.getInstance(activity).callEmergencyFilesBlood(attachmentType, "Added");
                                        updateAttachmentViews(true);
                                        changeListener.somethingChanged();
                                    }
                                } else
                                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_incorrect_format_file);
                            }

                        } else
                            MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_incorrect_format_file);
                    } else
                        MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_incorrect_format_file);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Skip finishes the host activity, add opens the source dialog and explore opens the
        // attachment without a progress view. Any other registered view, which is only the submit
        // button, uploads.
        if (view.getId() == R.id.id_button_skip) {
            getActivity().finish();
        } else if (view.getId() == R.id.id_button_add)
            onClickCamera();
        else if (view.getId() == R.id.id_button_explore)
            openAttachment(null);
        else uploadReport();

    }

    /**
     * The item order fixes the indexes: 0 opens the camera, 1 the gallery and 2 the file picker.
     */
    public void onClickCamera() {
        new AlertDialog.Builder(activity)
                .setTitle("Select Option")
                .setItems(new CharSequence[]{getString(R.string.string_icon_desc_camera),
                        getString(R.string.string_icon_desc_gallery),
                        getString(R.string.string_icon_desc_file)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                            case 2:
                                openFile();
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs that this screen was opened.
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragmentBloodReport.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_profile_emergeny_edit_blood_report, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the upload service if this fragment started one.
        super.onDestroy();
        if (serviceIntent != null)
            activity.stopService(serviceIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending explore-icon swap so it cannot run against a destroyed view.
        if (handler != null && hideExploreRunnable != null) {
            handler.removeCallbacks(hideExploreRunnable);
            handler = null;
        }
        if (serviceIntent != null)
            activity.stopService(serviceIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so download broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, int requestCode, Bundle resultData) {
        // The progress dialog is closed for every result. A request code of 1 is treated as
        // success: the attachment is marked uploaded and downloaded with progress 2, and the
        // switch listener receives the display name. Any other code shows the server message under
        // key "10", or a generic error when none is present.
        utility.closeProgressDialog();
        if (requestCode == 1) {
            attachment.setNotUploaded(false);
            attachment.setDownloaded(true);
            attachment.setProgress(2);
            switchListener.notifyBloodReport(attachment.getDisplayName());
        } else {
            if (resultData != null && resultData.getString("10") != null)
                MySnackBar.showSnackBarForMessage(activity, resultData.getString("10"));
            else
                MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 126 retries the camera. Code 130 retries based on pickSource, where 0 is the
        // camera, 1 the gallery and any other value the file picker. Empty or denied results show
        // the permission explanation dialog.
        switch (requestCode) {
            case 126:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCamera();
                else
                    PermissionMessageDialog.startPermissionMessageDialog(activity);
                break;
            case 130:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pickSource == 0)
                        openCamera();
                    else if (pickSource == 1)
                        openGallery();
                    else openFile();
                } else
                    PermissionMessageDialog.startPermissionMessageDialog(activity);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver,
                new IntentFilter("BR_D_R"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView, activity and utility must be assigned before setupListeners and
        // updateAttachmentViews, because both read them.
        rootView = view;
        activity = getActivity();
        utility = new UtilityClass(view, (FragmentActivity) activity);
        setupListeners();
        String fileName = getArguments().getString("fileName");
        if (fileName != null) {
            File file = new File(new StoragePath().setExtraFolderDownload(activity), fileName);
            // Type 3 when the extension is a supported file format and 1 otherwise. For example,
            // "report.PDF" yields "pdf", and the helper decides which group it is in.
            int type = fileFormatHelper.isFileAvail(fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase()) ?
                    3 : 1;
            // A local copy is marked downloaded with its real size. Otherwise the size text says
            // it is available for download, and the start button will download it. Both cases
            // point the download name at the remote folder plus the file name.
            if (file.exists()) {
                attachment = new ModelAttachment(0L,
                        file.getAbsolutePath(),
                        "https://api.app.example/BloodReport/" + fileName,
                        fileName,
                        type, utility.getFileSize(file));
                attachment.setProgress(0);
                attachment.setDownloaded(true);
            } else
                attachment = new ModelAttachment(0L,
                        file.getAbsolutePath(),
                        "https://api.app.example/BloodReport/" + fileName,
                        fileName,
                        type, "Available for download");

            view.findViewById(R.id.id_button_explore).setVisibility(View.VISIBLE);
            updateAttachmentViews(true);
            // The submit button is hidden because this attachment already exists remotely; the
            // card was just shown by updateAttachmentViews.
            view.findViewById(R.id.id_button_submit).setVisibility(View.GONE);
        }
    }

    public void openFile() {
        // pickSource 3 lets a later 130 grant reopen the file picker. The picked file returns
        // under request 125, and a device with no matching picker gets a toast instead of a crash.
        pickSource = 3;
        if (UtilityCheckPermission.checkPermission(activity, 130)) {
            Intent intent = fileFormatHelper.getFilePickerIntent(getContext(), "*/*", false);
            try {
                startActivityForResult(intent, 125);
            } catch (ActivityNotFoundException ex) {
                L.toast(getContext(), "No suitable File Manager was found.");
            }
        }
    }
}
