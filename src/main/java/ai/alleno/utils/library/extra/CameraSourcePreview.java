/*
 * Two conditions must both hold before the camera opens: a request from start() and a created
 * surface from the holder callback. Whichever arrives second calls startIfReady. startIfReady
 * starts the CameraSource, gives the overlay the preview size turned to the screen's orientation,
 * then requests a layout so that onLayout sizes the children from the real frame size.
 */
package ai.alleno.utils.library.extra;

import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;
import ai.alleno.utils.utility.L;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the camera's SurfaceView and starts a CameraSource on it once the surface exists. Every
 * child, the SurfaceView and an overlay placed inside in XML, is laid out over the same area: the
 * preview scaled to fill this view and centred. The overlay is told the frame size and facing.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    /**
     * Set by start() and cleared once the camera has started, so a later surfaceCreated does not
     * start it again unasked.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    L.log(e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here; the camera keeps running until stop() is called.
                surfaceAvailable = false;
            }
        });
        // Index 0 puts the SurfaceView below any children added from XML, such as the overlay.
        addView(surfaceView, 0);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                // The overlay takes the longer side as width in landscape and the shorter side in
                // portrait; for example, 1600x1024 becomes 1024 by 1600 in portrait.
                int shorter = Math.min(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                int longer = Math.max(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                if (isPortrait()) {
                    overlay.setCameraInfo(shorter, longer, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(longer, shorter, cameraSource.getCameraFacing());
                }
            }
            // Cleared only after a successful start; if start throws, the request stays pending
            // for the next surfaceCreated.
            startRequested = false;
            requestLayout();
        }
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // A 4:3 frame is assumed until the camera reports its preview size.
        int frameWidth = 4;
        int frameHeight = 3;
        if (cameraSource != null && cameraSource.getPreviewWidth() > 0 && cameraSource.getPreviewHeight() > 0) {
            frameWidth = Math.max(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
            frameHeight = Math.min(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
        }
        if (isPortrait()) {
            int swap = frameWidth;
            frameWidth = frameHeight;
            frameHeight = swap;
        }
        // The larger scale makes the frame cover the whole view, cropping the overflow equally on
        // both sides. Example: a 1080x1920 view and a 1024x1600 portrait frame give scales 1.055
        // and 1.2; 1.2 yields a 1229x1920 child with left edge (1080 - 1229) / 2 = -74.
        float scale = Math.max((float) width / frameWidth, (float) height / frameHeight);
        int childWidth = Math.round(frameWidth * scale);
        int childHeight = Math.round(frameHeight * scale);
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }
}
