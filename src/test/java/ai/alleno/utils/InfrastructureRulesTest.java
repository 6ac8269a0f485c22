/*
 * Robolectric tests check app-wide helpers, each on its own. Request headers and the login flag
 * are derived from the stored session. A result receiver forwards its request code with each
 * result. The custom dialog wires its buttons and dismissal. File paths are resolved from file and
 * content URIs, and extensions are sorted into image, sound and document types. The first test
 * assumes the test starts with no stored session.
 */
package ai.alleno.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import tk.zalmelix.volley.helpers.VolleyNeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the application class and the shared helpers that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureRulesTest {

    @Test
    public void storedSessionSetsTheLoginFlagAndTheBearerHeader() {
        // Before any session is stored, the header map carries only the caller marker and no
        // Authorization entry.
        Map<String, String> headers = VolleyNeeds.getInstance().setVolleyHeader();
        assertFalse(MyApplication.isLoggedIn());
        assertEquals("1", headers.get("X-CallBy"));
        assertFalse(headers.containsKey("Authorization"));

        ClassSharedPreference.getInstance().createUserIdSession("access-1", "refresh-1", "2030-01-01T00:00:00");
        // The flag is refreshed from the stored session by checkForLogin before it is read.
        MyApplication.checkForLogin();
        assertTrue(MyApplication.isLoggedIn());
        // A fresh header map now adds the access token with a "Bearer " prefix, and the refresh
        // token does not appear in it.
        assertEquals("Bearer access-1", VolleyNeeds.getInstance().setVolleyHeader().get("Authorization"));
    }

    @Test
    public void resultReceiverHandsBackItsRequestCodeWithTheResult() {
        List<String> got = new ArrayList<>();
        // The 7 given at construction comes back as the request code on every result, next to the
        // result code from send.
        ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(Looper.getMainLooper()),
                (requestCode, resultCode, data) -> got.add(requestCode + "/" + resultCode + "/" + data.getString("path")), 7);
        Bundle data = new Bundle();
        data.putString("path", "/sdcard/Zini/a.pdf");
        receiver.send(1, data);
        // send posts to the handler on the main looper, so the callback runs only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // For example, "7" + "/" + "1" + "/" + "/sdcard/Zini/a.pdf" gives the double slash shown.
        assertEquals("[7/1//sdcard/Zini/a.pdf]", got.toString());
    }

    @Test
    public void dialogButtonsCallTheirListenersAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An appcompat AlertDialog needs an AppCompat theme on its context.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        List<String> clicks = new ArrayList<>();
        CustomAlertDialog dialog = new CustomAlertDialog(activity).setTitle("Delete").setMessage("Sure?")
                .setPositiveButton("Yes", d -> clicks.add("yes")).setNegativeButton("No", d -> clicks.add("no"))
                .setOnDismissListner(d -> clicks.add("dismissed"));
        dialog.show();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive listener runs, and the click then dismisses the dialog, which fires
        // the dismiss listener after it.
        assertEquals("[yes, dismissed]", clicks.toString());
        assertFalse(shown.isShowing());
    }

    @Test
    public void pathsOfFileAndContentUrisAndTheTypeRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HelperFileFormat format = new HelperFileFormat();
        File file = new File(app.getFilesDir(), "scan.pdf");
        Files.write(file.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
        // A file URI resolves straight to the file's absolute path, with no copy.
        assertEquals(file.getAbsolutePath(), format.getPath(app, Uri.fromFile(file)));

        // content with no file behind it is copied into the cache under its name
        Uri content = Uri.parse("content://com.example.docs/document/7");
        // The registered stream gives the content a body with no file behind it, so getPath has to
        // copy it.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("note".getBytes(StandardCharsets.UTF_8)));
        String copy = format.getPath(app, content);
        // The copied path is the failure message, so a wrong location shows where the copy went.
        assertTrue(copy, copy.startsWith(app.getCacheDir().getAbsolutePath()));
        assertEquals("note", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
        // A URI with the android.resource scheme yields null rather than a path.
        assertNull(format.getPath(app, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://x/1")));

        // Each check accepts only its own kind of extension: pdf counts as a document but not as
        // an image, and exe is refused.
        assertTrue(format.isImageAvail("jpg") && format.isSoundAvail("amr") && format.isFileAvail("pdf"));
        assertFalse(format.isImageAvail("pdf") || format.isFileAvail("exe"));
    }
}
