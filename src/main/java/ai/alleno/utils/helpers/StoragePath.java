/*
 * Gives out files in two places: temporary files in the app cache directory, and persistent
 * folders under a fixed root on external storage. Temp names come from File.createTempFile, which
 * adds a generated part after the prefix. Folders are created on demand, mostly through
 * ensureFolder. The temp creators return null instead of throwing when an IOException occurs, so
 * callers must check for null.
 */
package ai.alleno.utils.helpers;

import ai.alleno.sharedpreferences.ClassSharedPreference;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;

public class StoragePath {


    /**
     * The File is returned whether or not mkdirs succeeds, so callers get no guarantee the folder
     * exists.
     */
    static File ensureFolder(Context context, String path) {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    public static File createFileNameForImage(Context context) {
        File fileTemp = null;
        try {
            // The prefix is the literal plus the stored name plus a time string, and
            // createTempFile adds a generated part, so two calls in the same time unit still get
            // distinct files.
            fileTemp = File.createTempFile("zini-" + ClassSharedPreference.getInstance().getName() + HelperTime.getTimeForName(), ".jpg", context.getCacheDir());
        } catch (IOException ignored) {
        }
        return fileTemp;
    }

    public static File createFileNameForSound(Context context, String name, String extension) {
        File fileTemp = null;
        try {
            // createTempFile needs a prefix of at least three characters. A shorter name throws
            // IllegalArgumentException, which is not caught here.
            fileTemp = File.createTempFile(name, "." + extension, context.getCacheDir());
        } catch (IOException ignored) {
        }
        return fileTemp;
    }

    public static File createTempFile(Activity context, String name, String extension) {
        File fileTemp = null;
        try {
            // The added hyphen lowers the minimum: "ab" becomes "ab-", which meets the
            // three-character prefix rule.
            fileTemp = File.createTempFile(name + "-", "." + extension, context.getCacheDir());
        } catch (IOException ignored) {
        }
        return fileTemp;
    }

    /**
     * Does not create the folder; it returns null until setHospitalFolder or createZiniHospital
     * has created it.
     */
    public static File getHospitalFilePath(Activity activity) {

        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/HospitalImages");
        if (file.exists()) {
            return file;
        } else return null;
    }

    public static File setRecordFileFolder(Context context, String recordId) {

        // recordId becomes a subfolder; a null id gives a folder named "null".
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/Record/" + recordId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creates the assessment folder if it does not exist yet.
     */
    public File setAssessmentFolder(Context context) {
        return ensureFolder(context, "Zini/AssessmentReports/");
    }


    public File setHospitalFolder(Context context) {

        return ensureFolder(context, "Zini/HospitalImages");
    }

    public File setExtraFolder(Context context) {
        return ensureFolder(context, "Zini/Extra");
    }

    public File setExtraFolderDownload(Context context) {
        return ensureFolder(context, "Zini/Extra/Download");
    }

    /**
     * Creating the folder is a side effect here, but the file itself is not created, only its
     * path.
     */
    public File createFileForAssessment(Context context, String filename) {
        return new File(setAssessmentFolder(context), filename);
    }

    public File createFileForExtra(Context context, String filename) {
        return new File(setExtraFolder(context), filename);
    }

    public File createZiniHospital(Activity context, String filename) {
        return new File(setHospitalFolder(context), filename);
    }
}
