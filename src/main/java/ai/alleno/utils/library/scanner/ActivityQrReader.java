/*
 * onCreate sets up the toolbar and views and then runs setupActivity. setupActivity needs the
 * camera permission and Play services before it builds a QR-only BarcodeDetector, wraps the
 * detector in a CameraSource and starts it in the preview. onResume and onPause start and stop the
 * camera, and onDestroy releases both the camera and the detector. A tracker reports each new code
 * to onCodeRead, which switches to the UI thread and either returns the text to the caller or
 * passes it to openFromShortcut.
 */
package ai.alleno.utils.library.scanner;

import ai.alleno.R;
import ai.alleno.keys.IntentInterface;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.extra.CameraSource;
import ai.alleno.utils.library.extra.CameraSourcePreview;
import ai.alleno.utils.library.tracker.BarcodeGraphic;
import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Scans one QR code with the back camera. Started for a result, it returns RESULT_OK with the
 * scanned text under "17". Started from the home-screen shortcut, a Health ID code opens that
 * emergency profile.
 */
public class ActivityQrReader extends AppCompatActivity {

    private static final int REQUEST_CODE_CAMERA = 126;
    /**
     * openFromShortcut matches this anywhere in the scanned text.
     */
    private static final String GHID_PATH = "/emergencyprofile/search/";

    private CameraSource cameraSource;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    /**
     * Created only in setupActivity; it stays null when permission or Play services are missing,
     * which the null check in onDestroy allows for.
     */
    private BarcodeDetector barcodeDetector;
    /**
     * Set by the first code read, so later frames cannot deliver a second result.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityQrReader.class.getSimpleName());
        setContentView(R.layout.library_activity_qr_reader);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_qr, this);
        preview = findViewById(R.id.id_preview);
        graphicOverlay = findViewById(R.id.id_faceOverlay);
        setupActivity();
    }

    /**
     * Runs again after the camera permission is granted, because the home shortcut reaches this
     * screen without the caller's permission check.
     */
    private void setupActivity() {
        // Setup stops here without the permission; a grant delivered to onRequestPermissionsResult
        // with this request code runs it again.
        if (!UtilityCheckPermission.checkPermission(this, REQUEST_CODE_CAMERA)) {
            return;
        }
        int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (rc != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, rc, 9001).show();
            return;
        }
        barcodeDetector = new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(Barcode.QR_CODE).build();
        // MultiProcessor gives every detected code its own QrTracker, so each code on screen gets
        // its own outline and its own report.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(new MultiProcessor.Factory<Barcode>() {
            @Override
            public Tracker<Barcode> create(Barcode barcode) {
                return new QrTracker();
            }
        }).build());
        // The detector's native part may still be downloading; it starts reading once it is in.
        if (!barcodeDetector.isOperational()) {
            L.toast(this, getString(R.string.string_toast_scanner_not_ready), Toast.LENGTH_LONG);
        }
        // 1600x1024 at 15 fps is a request only; CameraSource keeps the nearest supported size and
        // range, and drops the focus mode if the camera lacks it.
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector).setFacing(0)
                .setRequestedPreviewSize(1600, 1024).setRequestedFps(15.0f).setFocusMode("continuous-picture").build();
        startCamera();
    }

    private void startCamera() {
        if (cameraSource != null && preview != null) {
            try {
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // After a failed start the source is dropped, so onResume does nothing until
                // setupActivity builds a new one.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Runs on a detector thread; the result is handled once, on the UI thread.
     */
    private void onCodeRead(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Several trackers can post before the first runnable runs; delivered is read and
                // written only on the UI thread, so only the first one gets through.
                if (delivered || value == null || isFinishing()) {
                    return;
                }
                delivered = true;
                // A non-null calling activity means this screen was started for a result;
                // otherwise the text goes to openFromShortcut.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, new Intent().putExtra(IntentInterface.INTENT_FOR_CODE, value));
                    finish();
                } else {
                    openFromShortcut(value);
                }
            }
        });
    }

    /**
     * Only a Health ID link (16 characters after the last slash) is understood; anything else is
     * reported and scanning goes on.
     */
    private void openFromShortcut(String value) {
        // Example: text ending in /emergencyprofile/search/ followed by 16 characters gives those
        // 16 as uhid; with no slash, lastIndexOf is -1 and uhid is the whole text.
        String uhid = value.substring(value.lastIndexOf("/") + 1);
        if (value.contains(GHID_PATH) && uhid.length() == 16) {
            startActivity(new Intent(this, ActivityProfileEmergency.class).putExtra(IntentInterface.INTENT_FOR_ID, uhid));
            finish();
        } else {
            L.toast(this, getString(R.string.string_toast_qr_not_health_id), Toast.LENGTH_SHORT);
            // Reopened so the next code can be handled; a code that stays tracked is not reported
            // again until it leaves the view and comes back.
            delivered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            // Stops the camera while the screen is hidden; onResume starts it again through the
            // preview.
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set to cancelled before finishing, so the caller gets RESULT_CANCELED
            // and no code.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupActivity();
        }
    }

    /**
     * Outlines one code on the overlay and reports it when it first appears.
     */
    private class QrTracker extends Tracker<Barcode> {
        /**
         * One graphic per tracker: onUpdate adds it to the overlay, and onMissing or onDone
         * removes it.
         */
        private final BarcodeGraphic barcodeGraphic = new BarcodeGraphic(graphicOverlay);

        @Override
        public void onNewItem(int id, Barcode barcode) {
            onCodeRead(barcode.rawValue);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
            graphicOverlay.add(barcodeGraphic);
            barcodeGraphic.updateItem(barcode);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            graphicOverlay.remove(barcodeGraphic);
        }

        @Override
        public void onDone() {
            graphicOverlay.remove(barcodeGraphic);
        }
    }
}
