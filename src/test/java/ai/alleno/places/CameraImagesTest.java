/*
 * Runs the in-app camera and the image viewer under Robolectric in three scenarios. The first
 * camera launch only asks for permissions, and a second launch made after they are granted closes
 * with a cancelled result. A launch that carries a picked file shows the confirm screen, where
 * accept returns the path and cancel asks before closing. The viewer is started for result from a
 * plain host activity, and its download control starts the download service once, with an
 * attachment that has been saved.
 */
package ai.alleno.places;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app camera, confirming a picked image, viewing an image and downloading it. */
@RunWith(RobolectricTestRunner.class)
public class CameraImagesTest {

    /**
     * Writes a real, decodable 40×30 JPEG into the app cache, so the confirm screen has something
     * to load; every call overwrites the same "picked.jpg".
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void cameraAsksForPermissionsThenStopsWithoutTheDetectors() {
        TestSupport.server();
        ActivityCustomCamera camera = Robolectric.buildActivity(ActivityCustomCamera.class).setup().get();
        // With nothing granted, setup only requests permissions, and 126 is the request code the
        // camera passes for that request.
        assertEquals(126, shadowOf(camera).getLastRequestedPermission().requestCode);
        // Granting after the first instance was built has no effect on it, which is why a fresh
        // instance is built next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the face/barcode detectors of Play services are not operational here: the screen closes with no picture
        ActivityCustomCamera again = Robolectric.buildActivity(ActivityCustomCamera.class).setup().get();
        assertTrue(again.isFinishing());
        // A cancelled result carries no path back to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void pickedImageIsConfirmedOrDropped() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = picture();
        // Extra "14" set to 1 and extra "15" holding the file path open the confirm screen for
        // that file. The same intent is reused for the drop case below.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ActivityCustomCamera.class).putExtra("14", 1).putExtra("15", file.getPath());
        ActivityCustomCamera confirm = Robolectric.buildActivity(ActivityCustomCamera.class, pick).setup().get();
        assertTrue(confirm.findViewById(R.id.id_image).isShown());
        // the picture fills the screen above its controls, and each control says what it does
        assertTrue(confirm.findViewById(R.id.id_image).getHeight() > confirm.getWindow().getDecorView().getHeight() / 3);
        assertTrue(confirm.findViewById(R.id.id_text_right).isShown());
        // The flash label belongs to capturing, so it stays hidden while a finished picture is
        // being confirmed.
        assertFalse(confirm.findViewById(R.id.id_text_flash).isShown());
        TestSupport.tap(confirm.findViewById(R.id.id_image_right));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The accepted path comes back under the same "15" key it was sent with, as an absolute
        // path.
        assertEquals(file.getAbsolutePath(), shadowOf(confirm).getResultIntent().getStringExtra("15"));

        ActivityCustomCamera drop = Robolectric.buildActivity(ActivityCustomCamera.class, pick).setup().get();
        TestSupport.tap(drop.findViewById(R.id.id_image_cancel));
        // Cancel does not finish at once: it first shows an AlertDialog, and the activity only
        // finishes after the positive button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's work is posted to the main looper, so idling it must come before
        // the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(drop).getResultCode());
    }

    @Test
    public void viewAnImageAndDownloadIt() throws Exception {
        TestSupport.signIn("Ravi Iyer");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host only has to supply a real view from a real layout, which is passed to the
        // viewer launch as the thumbnail view.
        host.setContentView(R.layout.utility_for_all_one_recyler_layout);
        ModelAttachment attachment = new ModelAttachment(5, 7, 0, "scan.jpg", "scan.jpg",
                "https://maps.googleapis.com/maps/api/place/photo?maxwidth=40&maxheight=30&photoreference=x", 1, 3, 1);
        View thumb = host.findViewById(R.id.id_recycler_view);
        ActivityViewImage.launchActivity(host, attachment.getDownloadName(), attachment, false, thumb, 4);
        // The launch goes through startActivityForResult on the host, so the test takes that
        // intent and builds the viewer from it itself.
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        ActivityViewImage view = Robolectric.buildActivity(ActivityViewImage.class, open.intent).setup().get();
        View download = view.findViewById(R.id.id_image_download);
        assertTrue(download.isShown());
        TestSupport.tap(download);
        // Tapping download starts MonsterDownloadImage, which receives the attachment under extra
        // "13".
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MonsterDownloadImage.class.getName(), service.getComponent().getClassName());
        ModelAttachment queued = service.getParcelableExtra("13");
        // A positive database id shows that the attachment was stored before the service was
        // queued.
        assertTrue(queued.getDatabaseId() > 0);
        // While the download runs, the cancel control takes the download control's place.
        assertTrue(view.findViewById(R.id.id_image_cancel).isShown());
        // while it downloads, the Download word takes no touch, as its mark takes none: nothing is queued again
        TestSupport.tap(view.findViewById(R.id.id_text_download));
        // getNextStartedService already consumed the first start, so null here means the tap on
        // the word started nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
