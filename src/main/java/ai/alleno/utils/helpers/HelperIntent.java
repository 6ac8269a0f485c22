package ai.alleno.utils.helpers;

import ai.alleno.utils.utility.L;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/*
 * Departure Class - HelperIntent
 * ACTIVITY - Activity{@link Activity} is Context for most of the classes
 * dialNumber(...) - Call intent to number
 * */
public class HelperIntent {


    /**
     * Set only by the one-argument constructor; every instance method uses it, so instances made
     * with the no-argument constructor can only reach the static rateUs.
     */
    private Activity activity;

    public HelperIntent() {
    }

    public HelperIntent(Activity activity) {
        this.activity = activity;
    }

    /*
     * Open Rate Us
     * @param activity -> Activity{@link Activity}
     * */
    public static void rateUs(Activity activity) {
        Intent rateIntent = new Intent();
        rateIntent.setAction(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://search?q=foo"));
        // The market search only probes whether any app handles market links; the details page for
        // this package is opened only if one does.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(
                rateIntent, 0);
        if (list.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            L.toast(activity.getApplicationContext(), "Sorry!! Your Play Store is Missing!!");
        }
    }

    /*
     * Call intent to number
     * @param number to be called
     * */
    public void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        // Starting an intent nothing can handle throws, so with no dialer the call is dropped
        // silently.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }


    /*
    * Get Special type of Intent
    * */

    public Intent getDirectFileManager(String path) {

        // DATA is a String with the information about the current path
        try {
            // Select a file
            Intent it = new Intent(Intent.ACTION_GET_CONTENT);
            // Keeps the path up to and including the last slash, e.g. "/sdcard/docs/a.pdf" gives
            // "/sdcard/docs/".
            Uri uri = Uri.parse(path.substring(0, path.lastIndexOf("/") + 1)); //folder containing the file
            // The MIME data type filter
            it.setDataAndType(uri, "resource/folder");
            return Intent.createChooser(it, "Open File");
        } catch (Exception e) {
        }

        // Reached when anything above throws, e.g. a null path; callers get null.
        return null;
    }


    /*
    * Open Google Map with Navigation Asked
    * @param latitude, longitude -> lat,lng for it to navigate
    * */
    public void googleMapApp(double latitude, double longitude) {
        // Creates an Intent that will start navigation to the given point
        Uri regotoLoc = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&avoid=tf&m=d");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, regotoLoc);
        // Pinned to the Maps package, so without Maps the resolve check fails and nothing opens.
        mapIntent.setPackage("com.google.android.apps.maps");
        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mapIntent);
        }


    }


    /*
    * Open the browser
     *@param url -> String URL Link for it to open
    * */
    public void intentForBrowser(String strUrl) {

        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        Intent chooser = Intent.createChooser(browseIntent, "Open by");
        // Attempt to start an activity that can handle the Intent
        if (browseIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Resolution is checked on the plain view intent; the chooser opens only when some app
            // can show the URL, otherwise a snackbar appears.
            activity.startActivity(chooser);
        } else
            MySnackBar.showSnackBarForMessage(activity, "Sorry! Browser not Found");
    }

}
