/*
 * Forwards each pinch step's scale factor to CameraSource.zoomBy, which turns it into a zoom
 * change clamped to the camera's range.
 */
package ai.alleno.utils.library.extra;

import android.view.ScaleGestureDetector;

/**
 * Pinch-to-zoom for the camera source given at construction; a null source ignores pinches.
 */
public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    private final CameraSource cameraSource;

    public ScaleListener(CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (cameraSource == null) {
            return false;
        }
        cameraSource.zoomBy(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The gesture must be accepted here for onScale to be called at all.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
