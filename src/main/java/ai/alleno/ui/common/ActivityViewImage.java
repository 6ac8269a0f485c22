/*
 * Shows one image full screen with pinch and double-tap zoom and, when no local copy exists, lets
 * the user queue a download of its attachment. onCreate reads the launch intent: an attachment
 * under "13" whose file exists is shown from disk, and otherwise the remote download name or the
 * "url" extra is loaded through Glide and the download controls are wired. startDownload inserts a
 * row with DBDownloadingFiles and starts MonsterDownloadImage if the service is not already
 * running. The result comes back as the local broadcast "BR_V_D_IMG", which downloadReceiver
 * matches against this viewer's attachment by database id. The attachment field is shared by the
 * launch extras, the download path, the cancel dialog and the receiver.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.utils.custom.ElasticDragDismissFrameLayoutMain;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.GestureImageView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

public class ActivityViewImage extends AppCompatActivity {

    private ElasticDragDismissFrameLayoutMain dragLayout;

    /**
     * Clickable only while no download is pending: startDownload disables it and enableDownload
     * turns it back on.
     */
    private AppCompatImageView downloadButton;

    /**
     * Holds either the absolute path of an existing local file or a remote name or url, and is
     * passed unchanged to Glide in loadImage.
     */
    private String imageUrl;

    /**
     * Added in onResume and removed in onPause, so the drag layout notifies it only while the
     * activity is in the foreground.
     */
    private ElasticDragDismissFrameLayoutMain.SystemChromeFader chromeFader;

    /**
     * Stays null when launched with only a url or with extra "14" set to true; startDownload then
     * does nothing and downloadReceiver returns early on every broadcast.
     */
    private ModelAttachment attachment;

    /**
     * Keeps the delayed app bar expansion so that onBackPressed can cancel it before it runs.
     */
    private Handler handler = new Handler();
    /** Expands the app bar once the activity has appeared */
    private Runnable expandAppBarRunnable = new Runnable() {
        @Override
        public void run() {
            appBarLayout.setExpanded(true, true);
        }
    };

    /**
     * Assigned in setupLayout; the expansion runnable reads it 300 ms later, so setupLayout must
     * have run by then.
     */
    private AppBarLayout appBarLayout;

    /**
     * Remains null when a local file is shown, because it is only obtained in that branch of
     * onCreate; onDestroy checks it for null before unregistering.
     */
    private LocalBroadcastManager broadcastManager;


    /**
     * Disables clicks before the begin animation, so a second tap cannot call startDownload again
     * while the row is queued.
     */
    private void startDownloadAnimation(AppCompatImageView view) {
        view.setClickable(false);
        view.setImageResource(R.drawable.avd_downloading_begin);
        startVectorAnimation(view);
    }

    /**
     * This method shows the animation after the downloading is finished
     * @param downloadView AppCompatImageView
     */
    private void showDownloadFinished(AppCompatImageView downloadView) {
        downloadView.setImageResource(R.drawable.avd_downloading_finish);
        startVectorAnimation(downloadView);
        // Hands the attachment's position back under "30" with RESULT_OK to the activity that
        // started this one with a request code.
        setResult(RESULT_OK, new Intent().putExtra("30", attachment.getPosition()));
    }

    /**
     * Re-enables the download button and hides the download cancel button
     */
    private void enableDownload() {
        downloadButton.setClickable(true);
        // Hides the cancel icon together with its label, the same pair that startDownload makes
        // visible.
        findViewById(R.id.id_image_cancel).setVisibility(View.GONE);
        findViewById(R.id.id_text_cancel).setVisibility(View.GONE);
    }

    /**
     * Starts the animated vector drawable shown by the view
     * @param view AppCompatImageView
     */
    private void startVectorAnimation(AppCompatImageView view) {
        Drawable drawable = view.getDrawable();
        // The framework AnimatedVectorDrawable is only checked on API 21 and above; otherwise the
        // compat type is tried, and any other drawable is left static.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) drawable).start();
        } else if (drawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) drawable).start();
        }
    }

    /**
     * Launches the activity for an image url without an attachment
     * @param activity the calling activity
     * @param url the image url
     */
    public static void launchActivity(Activity activity, String url, boolean hideDown, View view){
        // Passes a null attachment, request code 0 and true for the "17" flag, so the opened
        // viewer hides the download button and its label.
        launchActivity(activity, url, null, true, view, 0);
    }


    /**
     * Requires the database id set by startDownload. Confirming makes Download ready again, sets
     * no result, deletes the queued row and broadcasts the attachment under "13".
     */
    private void confirmStopDownload(final AppCompatImageView view) {
        new CustomAlertDialog(this)
                .setAutoCancelable()
                .setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading))
                .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        // Progress 3 is set before the attachment is broadcast, so listeners of
                        // "BR_D_R_R" receive it with that value.
                        attachment.setProgress(3);
                        view.setImageResource(R.drawable.icon_vd_download);
                        enableDownload();
                        customAlertDialog.dismiss();
                        DBDownloadingFiles files = new DBDownloadingFiles(ActivityViewImage.this);
                        // Uses the id stored by startDownload; the row is deleted only after the
                        // dialog is dismissed and the button is reset.
                        files.deleteRow(attachment.getDatabaseId());
                        // to update the adapter and the views of the reports
                        Intent intent = new Intent("BR_D_R_R");
                        intent.putExtra("13", attachment);
                        broadcastManager.sendBroadcast(intent);
                    }
                })
                .setAutoNegativeButton(R.string.string_button_name_no)
                .show();
    }


    /**
     * this method starts the downloading of the image
     */
    private void startDownload(){
        // Without a connection the method returns silently, with no message and no change to the
        // controls.
        if(CheckConnection.checkConnection(this)) {
            if(attachment != null){
                DBDownloadingFiles dbDownloadingFiles = new DBDownloadingFiles(this);
                // Sets the file name to the display name's absolute path in the record folder before
                // the insert, so the stored row and the service both see the destination path.
                attachment.setFileName(StoragePath.setRecordFileFolder(this, attachment.getDisplayName()).getAbsolutePath());
                // An id of -1 is treated as a failed insert: a snackbar is shown and the button
                // and cancel controls stay as they were.
                long databaseId = dbDownloadingFiles.insertData(attachment);
                if(databaseId == -1){
                    MySnackBar.showSnackBarForMessage(ActivityViewImage.this, R.string.connection_something_went_wrong);
                }else {
                    findViewById(R.id.id_image_cancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_cancel).setVisibility(View.VISIBLE);
                    startDownloadAnimation(downloadButton);
                    downloadButton.setClickable(false);
                    // The id is stored on the attachment before it goes to the service, so a
                    // result carrying the same id passes the receiver's check.
                    attachment.setDatabaseId(databaseId);
                    attachment.setDatabaseId(databaseId);
                    // When the service is already running, no new intent is sent and the
                    // attachment is only recorded in the inserted row.
                    if (!MyApplication.isSerivceDownloadRecord()) {
                        startService(new Intent(this, MonsterDownloadImage.class).putExtra("13", attachment));
                    }
                }
            }

        }
    }

    /**
     * this method is called when the downloading is failed and sets the respective animation
     * for the same
     * @param view AppCompatImageView
     */
    private void showDownloadFailed(final AppCompatImageView view) {
        // Failure reuses the finish animation, then after 3000 ms the static download icon returns
        // so the button looks ready again.
        view.setImageResource(R.drawable.avd_downloading_finish);
        startVectorAnimation(view);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(R.drawable.icon_vd_download);
            }
        }, 3000);
    }


    /**
     * the broadcast receiver
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Only the result of this viewer's own row counts, not another row's or a stopped one's. It
        // re-enables the button and hides cancel. A missing "RESULT" defaults to 2, which is
        // failure. Values other than 1 and 2 only do this reset.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching is by database id: a result for row 7 is dropped when this viewer holds row
            // 8.
            ModelAttachment done = intent.getParcelableExtra("13");
            if (attachment == null || done.getDatabaseId() != attachment.getDatabaseId())
                return;
            enableDownload();
            int status = intent.getIntExtra("RESULT", 2);
            switch (status){
                // if downloaded successfully
                case 1 :
                    showDownloadFinished(downloadButton);
                    break;
                // if download failed
                case 2 :
                    showDownloadFailed(downloadButton);
                    // The retry action calls startDownload again, which inserts a new row and
                    // receives a new database id.
                    MySnackBar.showSnackBarForMessage(ActivityViewImage.this,
                            R.string.string_snakbar_message_download_failed, R.string.string_button_name_try_again,
                            new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            startDownload();
                        }
                    });
                    break;
            }
        }
    };

    private ScaleGestureDetector scaleDetector;
    /**
     * Shared by the pinch listener and the tap handlers; both the doubling and the pinch clamp it
     * to the range 1 to 10.
     */
    private float zoomScale = 1f;
    /**
     * Set only by a double tap; pinching clears it, so a following single tap reapplies the
     * pinched scale unchanged.
     */
    private boolean zoomed = false;

    private GestureImageView imageView;

    private void loadImage() {
        Glide.with(this)
                .load(imageUrl)
                .into(imageView);
    }

    private void setupGestures() {
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener2());
        imageView.onClickListener(new GestureImageView.OnClick() {
            @Override
            public void onDoubleClick() {
                if(!zoomed){
                    zoomed = true;
                    // Example: from scale 1 a double tap gives 2, and from a pinched 6 it gives
                    // 12, clamped to 10.
                    zoomScale *= 2;
                    zoomScale = Math.max(1, Math.min(zoomScale, 10));
                    applyZoom();
                }else {
                    // A second double tap undoes the first, exactly like a single tap.
                    onSingleClick();
                }
            }

            @Override
            public void onSingleClick() {
                // Halving is not clamped and does not restore a clamped value: a double tap from 6
                // reaches 10, and the next single tap gives 5, not 6.
                if(zoomed) zoomScale /= 2;
                zoomed = false;
                applyZoom();
            }
        });
    }

    private void applyZoom(){
        imageView.setScaleX(zoomScale);
        imageView.setScaleY(zoomScale);
    }

    class ScaleListener2 extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so the products accumulate: two
            // events of 1.1 starting from 1 give 1.21.
            zoomScale *= scaleDetector.getScaleFactor();
            zoomScale = Math.max(1, Math.min(zoomScale, 10));
            zoomed = false;
            applyZoom();
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only events with two or more pointers reach the scale detector; taps go through
        // GestureImageView's own listener, and every event is consumed by returning true.
        if (motionEvent.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(motionEvent);
        }
        return true;
    }

    private void initViews() {
        chromeFader = new ElasticDragDismissFrameLayoutMain.SystemChromeFader(this);
        imageView  = findViewById(R.id.id_image);
    }

    private void setupLayout() {
        findViewById(R.id.id_view).setVisibility(View.VISIBLE);
        // The app bar expands 300 ms after the view starts its 700 ms fade in.
        handler.postDelayed(expandAppBarRunnable, 300);
        findViewById(R.id.id_view).animate().alpha(1.0f).setDuration(700l);

        dragLayout = findViewById(R.id.id_container);
        appBarLayout = findViewById(R.id.id_parent_app_bar);
        // Sets the top margin to the status bar inset each time insets arrive, replacing the old
        // margin rather than adding to it.
        dragLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = insets.getSystemWindowInsetTop();
            v.setLayoutParams(layoutParams);
            return insets;
        });

        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        findViewById(R.id.id_view).setVisibility(View.GONE);
        // Cancels the pending expansion so it does not run while the activity is closing.
        handler.removeCallbacks(expandAppBarRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityViewImage.class.getSimpleName());
        setContentView(R.layout.common_activity_view_image);

        // setupLayout assigns dragLayout and appBarLayout, and initViews must run before
        // setupGestures, which registers listeners on imageView.
        setupLayout();
        initViews();
        setupGestures();
        downloadButton = findViewById(R.id.id_image_download);
        // With "14" true the attachment extra is ignored and only "url" is read, so attachment
        // stays null.
        boolean isShowDown = getIntent().getBooleanExtra("14", false);
        boolean isFileAvailable = false;
        if(!isShowDown && getIntent().getParcelableExtra("13") != null){
            attachment = getIntent().getParcelableExtra("13");
            // A stored file name is used only if the file exists; otherwise the remote download
            // name is shown and downloading is offered.
            if(attachment.getFileName() != null){
                File imageFile = new File(attachment.getFileName());
                if(imageFile.exists()){
                    isFileAvailable = true;
                    imageUrl = imageFile.getAbsolutePath();
                }else{
                    imageUrl = attachment.getDownloadName();
                }
            }else{
                imageUrl = attachment.getDownloadName();
            }
        }else{
            imageUrl = getIntent().getStringExtra("url");
        }
        if(!isFileAvailable){
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(downloadReceiver, new IntentFilter("BR_V_D_IMG"));

            findViewById(R.id.id_image_cancel).setOnClickListener(v -> {
                // The cancel tap opens the confirmation only while MyApplication reports the
                // download service as running.
                if(MyApplication.isSerivceDownloadRecord()){
                    confirmStopDownload(downloadButton);
                }
            });
            downloadButton.setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_download).setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(v -> startDownload());
        }
        // Applied after the branch above, so "17" hides the controls even though the receiver and
        // click handlers stay registered.
        if(getIntent().getBooleanExtra("17", false)){
            downloadButton.setVisibility(View.GONE);
            findViewById(R.id.id_text_download).setVisibility(View.GONE);
        }
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastManager != null){
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow follows the same path as the back key, so the pending expansion is
            // cancelled here too.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dragLayout.removeListener(chromeFader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dragLayout.addListener(chromeFader);
    }

    public static void launchActivity(Activity activity, String url, ModelAttachment modelAttachment, boolean hideDown, View view, int code){
        Intent intent = new Intent(activity, ActivityViewImage.class)
                .putExtra("url", url).putExtra("17", hideDown);
        if(modelAttachment != null){
            intent.putExtra("13", modelAttachment);
        }
        // The same string names the source view's transition and the shared element, pairing the
        // tapped view with the enlarged image.
        view.setTransitionName(activity.getString(R.string.string_icon_transition_image));
        // The request code given here is the one under which the "30" result from
        // showDownloadFinished is returned.
        ActivityCompat.startActivityForResult(activity, intent, code, ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, view, activity.getString(R.string.string_icon_transition_image)).toBundle());

    }
}
