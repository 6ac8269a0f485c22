/*
 * Runs a screen that either previews the camera with live face and barcode outlines and captures a
 * photo, or shows an image passed in or picked from the gallery, then returns the chosen file's
 * path to the caller. onCreate calls setupActivity, which proceeds only when both permission
 * checks pass and runs again from onRequestPermissionsResult once a permission is granted. The
 * mode read from the intent picks gallery display or camera setup. In camera mode a MultiDetector
 * feeds per-item face and barcode trackers that draw on the shared GraphicOverlay, and
 * createCameraSource builds the CameraSource that startCamera attaches to the preview. The
 * imageFile field holds the current photo: onClickSave returns its path, while showConfirmDialog
 * deletes it or cancels.
 */
package ai.alleno.utils.library.tracker;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.SaveFileIntoMemo;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.extra.CameraSource;
import ai.alleno.utils.library.extra.CameraSourcePreview;
import ai.alleno.utils.library.extra.ScaleListener;
import ai.alleno.utils.library.tracker.ui.camera.Exif;
import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActivityCustomCamera extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mode value read from the "14" extra that shows an existing file instead of the camera; the
     * file path then comes from the "15" string extra.
     */
    public final static int COME_FROM_GALLERY = 1;
    /**
     * In the code here this mode only changes the toolbar title; setup otherwise takes the same
     * camera path as mode 0.
     */
    public final static int COME_FROM_SEARCH = 3;
    private UtilityClass utility;
    /**
     * Read once in setupActivity; it decides the toolbar title, which setup path runs and whether
     * confirming cancel discards the photo or closes the screen.
     */
    private int mode;
    private ImageView imageView, galleryButton;
    private AppCompatImageView flashButton, rotationButton;
    private CustomTextView cameraLabel;
    /**
     * Current photo: the passed-in file in gallery mode, the captured JPEG, or the temp copy of a
     * gallery pick.
     */
    private File imageFile;
    /**
     * Null until createCameraSource runs and again after a release or a failed start; every camera
     * button handler checks it first.
     */
    private CameraSource cameraSource = null;

    /**
     * Sends pinch gestures to a ScaleListener bound to one CameraSource, so it is rebuilt each
     * time the source is.
     */
    private ScaleGestureDetector scaleDetector;

    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;

    /**
     * Facing passed to the CameraSource builder; onClickRotation switches it between 0 and 1
     * before rebuilding the source.
     */
    private int cameraFacing;

    /**
     * Kept as a field so each rebuilt CameraSource reuses the same combined face and barcode
     * detector.
     */
    private MultiDetector multiDetector;
    /**
     * Rotation read from the captured JPEG's EXIF data and used as degrees by Matrix.postRotate.
     */
    private int orientation;

    /**
     * Called from createCameraSource and onResume. A failed start releases the source and sets it
     * to null, so capture, flash and rotation do nothing until a new source is built.
     */
    private void startCamera() {
        if (cameraSource != null) {
            if (preview != null) {
                try {
                    preview.start(cameraSource, graphicOverlay);
                } catch (IOException e) {
                    cameraSource.release();
                    cameraSource = null;
                }
            }
        }
    }

    /**
     * Builds an info dialog through HelperDialogCommon; a touch outside it or on its cancel image
     * dismisses it.
     */
    private void showInfoDialog() {
        View _view = LayoutInflater.from(this).inflate(R.layout.dialog_xray_info, null);
        AlertDialog _dialog = new HelperDialogCommon().dialogHelper(_view, this);
        _dialog.setCanceledOnTouchOutside(true);
        final AlertDialog finalDialog = _dialog;
        _view.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });
    }

    /**
     * Runs only when permission check 130 passes; the picked image comes back in onActivityResult
     * under request code 120.
     */
    private void openGallery() {
        if (UtilityCheckPermission.checkPermission(this, 130)) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Choose a Picture"), 120);
        }
    }

    /**
     * Can run more than once, from onCreate and after each granted permission, and it does nothing
     * until both permission checks pass, including setting the layout.
     */
    private void setupActivity() {
        if (UtilityCheckPermission.checkPermission(this, 126)) {
            if (UtilityCheckPermission.checkPermission(this, 130)) {

                AnalyticsFirebase.getInstance(this).callLogActivity(ActivityCustomCamera.class.getSimpleName());

                Intent intent = getIntent();
                setContentView(R.layout.library_activity_custom_camera);
                // A missing extra gives 0, the plain camera mode.
                mode = intent.getIntExtra("14", 0);
                setupToolbar();
                findViews();
                updateControlVisibility();
                // Gallery mode needs a file path in the "15" string extra; without one the screen
                // closes at once.
                if (mode == COME_FROM_GALLERY) {
                    if (intent.getStringExtra("15") != null) {
                        imageFile = new File(intent.getStringExtra("15"));
                        displayImageFile(imageFile);
                        showPhotoControls();
                    } else {
                        finish();
                    }
                } else {
                    // Starts with facing 0; onClickRotation switches to the other value.
                    cameraFacing = 0;

                    preview = findViewById(R.id.id_preview);
                    graphicOverlay = findViewById(R.id.id_faceOverlay);
                    // cameraSource is still null here; createCameraSource replaces this detector
                    // with one bound to the source it builds.
                    scaleDetector = new ScaleGestureDetector(this, new ScaleListener(cameraSource));
                    // Tracking is off and all classifications are on; the MultiProcessor asks
                    // FaceTrackerFactory for a separate tracker for each face.
                    Detector<Face> facesDetector = new FaceDetector.Builder(getApplicationContext()).setTrackingEnabled(false).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
                    MultiProcessor<Face> faceFactory = new MultiProcessor.Builder<>(new FaceTrackerFactory()).build();
                    facesDetector.setProcessor(faceFactory);
                    // Formats come from the bitmask 272; each detected barcode gets its own
                    // BarcodeTracker through the factory.
                    Detector<Barcode> barDetector = new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(272).build();
                    MultiProcessor<Barcode> barFactory = new MultiProcessor.Builder<>(new BarcodeTrackerFactory()).build();
                    barDetector.setProcessor(barFactory);
                    multiDetector = new MultiDetector.Builder().add(facesDetector).add(barDetector).build();
                    if (!multiDetector.isOperational()) {
                        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                        // registerReceiver with a null receiver only returns the current sticky
                        // low-storage broadcast, if there is one, so the toast appears only while
                        // storage is low.
                        if (registerReceiver(null, intentFilter) != null) {
                            Toast.makeText(this, R.string.string_toast_low_storage_error, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                    // A camera source is built only when Play services report SUCCESS; otherwise
                    // the services error dialog is shown with request code 9001 and no source
                    // exists.
                    int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
                    if (rc != ConnectionResult.SUCCESS) {
                        GoogleApiAvailability.getInstance().getErrorDialog(this, rc, 9001).show();
                    } else {
                        createCameraSource();
                    }
                    // The "15" key is read here as a boolean that shows the info dialog, while
                    // gallery mode reads the same key as a path string.
                    if (intent.getBooleanExtra("15", false)) {
                        showInfoDialog();
                    }
                }
            }
        }
    }

    /**
     * Stops the preview before releasing the source; used on back and on toolbar home when no
     * photo is showing.
     */
    private void releaseResources() {
        stopPreview();
        releaseCameraSource();
    }

    private void stopPreview() {
        if (preview != null) {
            preview.stop();
        }
    }

    /**
     * Setting the field to null makes repeat calls, such as from onClickSave and then onDestroy,
     * do nothing.
     */
    private void releaseCameraSource() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Positive button: in gallery mode it cancels the result and closes; in camera mode it deletes
     * the photo, hides the review controls and image, shows the camera label and restores the
     * hardware buttons. The negative button only dismisses.
     */
    private void showConfirmDialog(String _message) {
        new CustomAlertDialog(this).setCancelable(true).setCancelableOnTouch(true).setMessage(_message).setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                if (mode == COME_FROM_GALLERY) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    deleteFile(imageFile);
                    findViewById(R.id.id_image_cancel).setVisibility(View.GONE);
                    findViewById(R.id.id_image_right).setVisibility(View.GONE);
                    findViewById(R.id.id_text_cancel).setVisibility(View.GONE);
                    findViewById(R.id.id_text_right).setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    cameraLabel.setVisibility(View.VISIBLE);
                    // Shows again the rotation and flash controls that showPhotoControls hid, as
                    // far as the hardware supports them.
                    updateControlVisibility();
                    imageView.setImageDrawable(null);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.string_button_name_no), new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Stops and releases any old source, then builds one with the current facing and the shared
     * multiDetector. The preview and picture sizes and 8 fps are requests to the builder, flash
     * starts off and focus is continuous. The scale detector is rebuilt for the new source before
     * the preview starts.
     */
    private void createCameraSource() {
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource.release();
        }
        cameraSource = new CameraSource.Builder(getApplicationContext(), multiDetector).setFacing(cameraFacing).setRequestedPreviewSize(1920, 1024).setRequestedImageSize(1280, 1024).setRequestedFps(8.0f).setFlashMode("off").setFocusMode("continuous-picture").build();
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener(cameraSource));
        startCamera();
    }

    /**
     * Null or absent files are ignored.
     */
    private void deleteFile(File _file) {
        if (_file != null && _file.exists()) {
            _file.delete();
        }
    }


    /**
     * Must run after setContentView and before updateControlVisibility or showPhotoControls, which
     * use these views and the utility object.
     */
    private void findViews() {
        galleryButton = findViewById(R.id.id_image_gallery);
        galleryButton.setOnClickListener(this);
        cameraLabel = findViewById(R.id.id_image_camera);
        imageView = findViewById(R.id.id_image);
        utility = new UtilityClass(this);
        rotationButton = findViewById(R.id.id_image_rotation);
        flashButton = findViewById(R.id.id_image_flash);
    }

    private void loadImage(String _url, ImageView _image) {
        Glide.with(this).load(_url)
                .into(_image);
    }

    /**
     * Decodes the picked content into a bitmap and saves it with SaveFileIntoMemo into a temp file
     * named after the URI's path. It is shown with the review controls only when the saved file is
     * under 6291456 bytes; otherwise a snackbar reports the size. An exception ends the handling
     * without any message.
     */
    private void handleGalleryResult(Intent _intent) {
        if (_intent != null) {
            try {
                Uri _uri = _intent.getData();
                if (_uri != null) {
                    Bitmap _image = BitmapFactory.decodeStream(getContentResolver().openInputStream(_uri));
                    // Only the name and extension of the URI path are used, to name the temp copy;
                    // the bitmap itself is read from the content resolver.
                    File _selectedFile = new File(_uri.getPath());
                    imageFile = StoragePath.createTempFile(this, _selectedFile.getName(), MimeTypeMap.getFileExtensionFromUrl(_selectedFile.getAbsolutePath()));
                    if (imageFile != null) {
                        SaveFileIntoMemo.saveImage(_image, imageFile);
                        if (imageFile.length() < 6291456L) {
                            Glide.with(this).load(imageFile.getAbsolutePath()).into(imageView);
                            showPhotoControls();
                        } else {
                            MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_file_size);
                        }
                    }
                }
            } catch (Exception _e) {
            }
        }
    }

    private void displayImageFile(File _file) {
        loadImage(_file.getAbsolutePath(), imageView);
    }

    /**
     * Switches to review: save and cancel controls and the image appear, and the camera label and
     * flash and rotation controls hide. onTouchEvent and toolbar home check the image's visibility
     * to detect this state.
     */
    private void showPhotoControls() {
        findViewById(R.id.id_image_right).setVisibility(View.VISIBLE);
        findViewById(R.id.id_image_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_right).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_cancel).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        cameraLabel.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        rotationButton.setVisibility(View.GONE);
        findViewById(R.id.id_text_flash).setVisibility(View.GONE);
        findViewById(R.id.id_text_rotation).setVisibility(View.GONE);
    }

    /**
     * Any mode other than 0, 1 or 3 sets no title through HelperActionBar.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        if (mode == COME_FROM_GALLERY) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_gallery, this);
        } else if (mode == 0) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_camera, this);
        } else if (mode == COME_FROM_SEARCH) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_facial, this);
        }
    }

    /**
     * Rotation shows only when utility reports a front camera id other than -1, and flash only
     * when it reports flash hardware; each text label copies its button's visibility.
     */
    private void updateControlVisibility() {
        if ((utility.isFrontCameraId() == -1))
            rotationButton.setVisibility(View.GONE);
        else
            rotationButton.setVisibility(View.VISIBLE);
        if (utility.isFlashHardware()) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        findViewById(R.id.id_text_rotation).setVisibility(rotationButton.getVisibility());
        findViewById(R.id.id_text_flash).setVisibility(flashButton.getVisibility());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _intent) {
        super.onActivityResult(requestCode, resultCode, _intent);
        // Only a successful result of gallery request 120 is handled, so a cancelled pick changes
        // nothing.
        if ((requestCode == 120 && resultCode == RESULT_OK)) {
            handleGalleryResult(_intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops and releases the camera before the default back handling.
        releaseResources();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_image_gallery) {
            AnalyticsFirebase.getInstance(this).callCameraFeature("Gallery");
            openGallery();
        }
    }

    /**
     * Does nothing without a source. The JPEG from the picture callback is rotated by its EXIF
     * orientation, compressed again as JPEG at quality 100 into a new StoragePath file, passed to
     * the media scanner, then shown with the review controls. Errors are logged, and the screen
     * keeps the preview.
     */
    public void onClickCamera(View view) {
        if (cameraSource != null) {
            AnalyticsFirebase.getInstance(this).callCameraFeature("Capture");
            cameraSource.takePicture(null, new CameraSource.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes) {
                    try {
                        orientation = Exif.getOrientation(bytes);
                        Bitmap oriBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        // The rotation swaps the sides for quarter turns: a 1280x1024 picture with
                        // orientation 90 becomes 1024x1280.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, false);
                        imageFile = StoragePath.createFileNameForImage(ActivityCustomCamera.this);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        fos.write(bos.toByteArray());
                        fos.close();
                        MediaScannerConnection.scanFile(ActivityCustomCamera.this, new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                        loadImage(imageFile.getAbsolutePath(), imageView);
                        showPhotoControls();
                    } catch (Exception e) {
                        L.log(e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Both modes ask before acting, with different messages; showConfirmDialog decides what
     * confirming does.
     */
    public void onClickCancel(View view) {
        AnalyticsFirebase.getInstance(this).callCameraResult("Removed");
        if (mode == COME_FROM_GALLERY) {
            showConfirmDialog(getString(R.string.string_message_alert_are_you_sure_go_back));
        } else {
            showConfirmDialog(getString(R.string.string_message_alert_are_you_sure_discard_changes));
        }
    }

    /**
     * With a source present, off goes to torch, on goes to auto, and any other mode, torch and
     * auto included, goes to off, with the icon and analytics event changing to match. Starting
     * from the builder's off, one tap turns on the torch and a second turns it off. Without flash
     * hardware it shows a toast and hides the flash controls.
     */
    public void onClickFlash(View view) {
        String _flashMode = null;
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (cameraSource != null) {
                if (cameraSource.getFlashMode() == null) {
                    cameraSource.setFlashModeNew(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    if (cameraSource.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        flashButton.setImageResource(R.drawable.icon_vd_flash_on);
                        AnalyticsFirebase.getInstance(this).callCameraFeature("FLashOn");
                        _flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                    } else if (cameraSource.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
                        flashButton.setImageResource(R.drawable.icon_vd_flash_auto);
                        _flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        AnalyticsFirebase.getInstance(this).callCameraFeature("FLashAuto");
                    } else {
                        AnalyticsFirebase.getInstance(this).callCameraFeature("FLashOff");
                        flashButton.setImageResource(R.drawable.icon_vd_flash_off);
                        _flashMode = Camera.Parameters.FLASH_MODE_OFF;
                    }
                }
                cameraSource.setFlashModeNew(_flashMode);
            }
        } else {
            Toast.makeText(this, "Flash not Available", Toast.LENGTH_SHORT).show();
            flashButton.setVisibility(View.GONE);
            findViewById(R.id.id_text_flash).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the running source's facing rather than the field, flips it, sets the icon and then
     * rebuilds the source, which also rebuilds the scale detector.
     */
    public void onClickRotation(View view) {
        if (cameraSource == null) {
            return;
        }
        if (cameraSource.getCameraFacing() == 0) {
            cameraFacing = 1;
            AnalyticsFirebase.getInstance(this).callCameraFeature("RotationBack");
            rotationButton.setImageResource(R.drawable.icon_vd_camera_rear);
        } else {
            AnalyticsFirebase.getInstance(this).callCameraFeature("RotationFront");
            rotationButton.setImageResource(R.drawable.icon_vd_camera_front);
            cameraFacing = 0;
        }
        createCameraSource();
    }

    /**
     * Needs imageFile set, as it is after a capture, a gallery pick or a gallery-mode start. The
     * path is taken before the camera stops, then returned in the "15" extra with RESULT_OK.
     */
    public void onClickSave(View view) {
        AnalyticsFirebase.getInstance(this).callCameraResult("Saved");
        imageView.setImageDrawable(null);
        String captureFilePath = imageFile.getAbsolutePath();
        stopPreview();
        releaseCameraSource();
        setResult(RESULT_OK, new Intent().putExtra("15", captureFilePath));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
    }

    @Override
    protected void onDestroy() {
        // Releases the source if nothing else did; the call does nothing when the field is already
        // null.
        super.onDestroy();
        releaseCameraSource();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home asks for confirmation while a photo is showing; otherwise it releases the camera
        // and closes. The super call runs in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (imageView.getVisibility() == View.VISIBLE) {
                showConfirmDialog(getString(R.string.string_message_alert_are_you_sure_go_back));
            } else {
                releaseResources();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stopping keeps the preview, so startCamera in onResume starts it again.
        super.onPause();
        stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Either permission code runs the whole setup again, which checks both permissions; a
        // denial or an empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 126:
                    setupActivity();
                    break;
                case 130:
                    setupActivity();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview stopped in onPause; without a source nothing happens.
        startCamera();
    }

    /**
     * Pinch zoom works only in preview; while a photo is shown, events go straight to the default
     * handling. A null event returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean b = false;
        if (e != null) {
            if (imageView.getVisibility() == View.VISIBLE) {
                return super.onTouchEvent(e);
            } else {
                if (scaleDetector.onTouchEvent(e))
                    b = true;
                else
                    b = super.onTouchEvent(e);
            }
        }
        return b;
    }

    /**
     * The MultiProcessor asks this for one tracker per new barcode, and each tracker draws on the
     * activity's graphicOverlay.
     */
    private class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
        public BarcodeTrackerFactory() {
        }

        @Override
        public Tracker<Barcode> create(Barcode barcode) {
            return new BarcodeTracker(graphicOverlay);
        }
    }

    /**
     * Keeps one BarcodeGraphic for its barcode: it is added to the overlay on every update and
     * removed when the barcode goes missing or the tracker is done, then added again if updates
     * resume.
     */
    private class BarcodeTracker extends Tracker<Barcode> {
        private GraphicOverlay overlay;
        private BarcodeGraphic barcodeGraphic;
        private int lastId;

        BarcodeTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            barcodeGraphic = new BarcodeGraphic(overlay);
        }

        @Override
        public void onNewItem(int id, Barcode barcode) {
            lastId = id;
            barcodeGraphic.setId(id);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode barcode) {
            this.overlay.add(barcodeGraphic);
            barcodeGraphic.updateItem(barcode);
        }

        @Override
        public void onDone() {
            overlay.remove(barcodeGraphic);
        }


        @Override
        public void onMissing(Detector.Detections<Barcode> detectionResults) {
            overlay.remove(barcodeGraphic);
        }
    }

    /**
     * The MultiProcessor asks this for one tracker per new face, and each tracker draws on the
     * activity's graphicOverlay.
     */
    private class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        public FaceTrackerFactory() {
        }

        @Override
        public Tracker<Face> create(Face face) {
            return new FaceTracker(graphicOverlay);
        }
    }

    /**
     * Keeps one FaceGraphic for its face: it is added on every update and removed when the face
     * goes missing or the tracker is done.
     */
    private class FaceTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        private FaceGraphic faceGraphic;

        FaceTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            faceGraphic = new FaceGraphic(overlay);
        }

        @Override
        public void onNewItem(int id, Face item) {
            faceGraphic.setId(id);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face item) {
            overlay.add(faceGraphic);
            faceGraphic.updateItem(item);
        }

        @Override
        public void onDone() {
            overlay.remove(faceGraphic);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            overlay.remove(faceGraphic);
        }
    }
}
