/*
 * Reads the rotation stored in a JPEG's EXIF data straight from a byte array, so a captured frame
 * can be turned upright before use.
 */
package ai.alleno.utils.library.tracker.ui.camera;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF orientation of a JPEG held in memory.
 */
public class Exif {

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that shows the image upright; 0 when
     * the bytes carry no readable orientation.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            // Bytes that cannot be parsed count as needing no rotation.
            return 0;
        }
    }
}
