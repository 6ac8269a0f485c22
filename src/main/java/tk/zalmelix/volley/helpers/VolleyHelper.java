package tk.zalmelix.volley.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static conversions between bitmaps, files and byte arrays.
 */
public class VolleyHelper {
    /**
     * Get file bytes data from bitmap data.
     *
     * @param bitmap bitmap data
     * @return byte[] file bytes data
     */
    public static byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Compressed as JPEG, so transparency is lost. Quality comes from VolleyValues (0–100).
        bitmap.compress(Bitmap.CompressFormat.JPEG, VolleyValues.getInstance().getImageCompressValue(), byteArrayBitmapStream);
        return byteArrayBitmapStream.toByteArray();
    }

    /**
     * Get file bytes data from a file.
     *
     * @param file file object
     * @return byte[] file bytes data
     */
    public static byte[] getFileDataFromFile(File file) {
        // The array is sized from file.length() cast to int. Returns null when the file can't be
        // opened or read.
        byte[] filedata = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(filedata);
        } catch (IOException ignored) {
            return null;
        }
        return filedata;
    }

    /**
     * Get file bytes data from image file path.
     *
     * @param imageFile image file
     * @return byte[] file bytes data
     */
    public static byte[] getFileDataFromBitmap(File imageFile) {
        try {
            // decodeFile returns null for an undecodable file. The following compress then throws,
            // and the catch returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, VolleyValues.getInstance().getImageCompressValue(), byteArrayBitmapStream);
            return byteArrayBitmapStream.toByteArray();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Get file object from bytes data.
     *
     * @param fileData data
     * @param filePath path of the file to be written
     * @return File file object
     */
    public static File getFileDataFromFile(byte[] fileData, String filePath) {
        // Overwrites any existing file at filePath. Returns null on an IOException.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(fileData);
        } catch (IOException ignored) {
            return null;
        }
        return new File(filePath);
    }

}
