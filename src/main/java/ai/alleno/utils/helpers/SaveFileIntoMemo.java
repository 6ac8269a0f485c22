/*
 * Static shortcut: each call builds a new HelperFileFormat and writes the bitmap as a JPEG,
 * logging rather than throwing when the write fails.
 */
package ai.alleno.utils.helpers;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Static entry for writing a bitmap into a file; the work is done by
 * HelperFileFormat.saveImageIntoMemo.
 */
public class SaveFileIntoMemo {

    public static void saveImage(Bitmap bitmap, File file) {
        new HelperFileFormat().saveImageIntoMemo(bitmap, file);
    }
}
