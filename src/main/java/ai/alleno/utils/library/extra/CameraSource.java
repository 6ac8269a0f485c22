/*
 * A Builder sets requested sizes, rate, facing and modes on one instance, and start() reads them
 * when openCamera runs. openCamera picks the nearest supported values, sets the rotation,
 * allocates the frame buffers and installs a preview callback that passes each buffer to the
 * current FrameFeeder. stop() finishes and joins the feeder thread before it releases the camera,
 * and start() can then open it again. cameraLock guards the camera across start, stop, flash, zoom
 * and picture calls, which may arrive on different threads.
 */
package ai.alleno.utils.library.extra;

import ai.alleno.utils.utility.L;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs an android.hardware.Camera preview on a SurfaceHolder and hands the newest preview frame
 * to a Detector on its own thread; frames that arrive while the detector is busy replace the one
 * waiting. Also takes pictures and changes flash and zoom while open. The detector belongs to
 * the caller: release() frees the camera only.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /**
     * Public aliases of the platform facing constants; openCamera compares facing against
     * CameraInfo.facing.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * One buffer can sit waiting in FrameFeeder and one can be at the detector, so a third lets
     * the camera keep filling frames meanwhile.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private final Context context;
    private final Detector<?> detector;
    private final Object cameraLock = new Object();

    private int facing = CAMERA_FACING_BACK;
    /**
     * Requested values only; openCamera keeps the nearest size the camera supports and stores the
     * size it accepted in previewWidth and previewHeight.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    /**
     * Zero means no picture size is requested and the camera's default is kept.
     */
    private int requestedPictureWidth;
    private int requestedPictureHeight;
    /**
     * Frames per second; closestFpsRange multiplies it by 1000 because the camera reports ranges
     * in thousandths of a frame per second.
     */
    private float requestedFps = 30.0f;
    /**
     * Null leaves the camera's default; openCamera clears a mode the camera does not support.
     */
    private String flashMode;
    private String focusMode;

    private Camera camera;
    /**
     * Zero until the first start, after which it holds the size the camera actually accepted.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Rotation of the frames relative to the display, as Frame.ROTATION_* (quarter turns).
     */
    private int frameRotation;

    private FrameFeeder frameFeeder;
    private Thread feederThread;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Settings take effect at the next start, because openCamera reads them only then.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedImageSize(int width, int height) {
            cameraSource.requestedPictureWidth = width;
            cameraSource.requestedPictureHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        /**
         * Returns the same instance every time, so further builder calls still change a source
         * that was already built.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera and starts the preview on the holder; does nothing when already started.
     * Throws IOException when there is no camera with the requested facing or the holder cannot
     * take the preview.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // A second start while the camera is open keeps the existing camera and holder rather
            // than opening it twice.
            if (camera != null) {
                return this;
            }
            // openCamera already installs the preview callback; until frameFeeder is set a few
            // lines below, that callback hands each buffer straight back to the camera.
            camera = openCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            frameFeeder = new FrameFeeder();
            feederThread = new Thread(frameFeeder, "camera-frames");
            feederThread.start();
            return this;
        }
    }

    /**
     * Stops the preview and the frame thread and closes the camera. The source can be started
     * again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // The frame thread is finished and joined first, so no detector call is still using a
            // buffer when the camera is released below.
            if (frameFeeder != null) {
                frameFeeder.finish();
                try {
                    feederThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the camera is still closed
                    // below.
                    Thread.currentThread().interrupt();
                }
                frameFeeder = null;
                feederThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // Removes the callback so no frame reaches a feeder after the camera is released.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    L.log(e.getMessage());
                }
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        stop();
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * 0 for the back camera, 1 for the front one.
     */
    public int getCameraFacing() {
        return facing;
    }

    /**
     * The flash mode in use, or null when the camera offers none of the requested modes.
     */
    public String getFlashMode() {
        return flashMode;
    }

    /**
     * Applies the mode when the open camera supports it; null or an unsupported mode changes
     * nothing.
     */
    public void setFlashModeNew(String mode) {
        synchronized (cameraLock) {
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                // getSupportedFlashModes returns null on cameras that cannot set a flash mode, so
                // the null check keeps this a no-op there.
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    // Recorded only after the camera accepts the mode, so getFlashMode reflects
                    // what was applied.
                    flashMode = mode;
                }
            }
        }
    }

    /**
     * Moves the zoom by the pinch factor: a factor of 1 keeps it, larger zooms in, smaller zooms
     * out, each scaled to the camera's zoom range.
     */
    void zoomBy(float scaleFactor) {
        synchronized (cameraLock) {
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int maxZoom = parameters.getMaxZoom();
            // Example: with maxZoom 30 and current zoom 10, a factor of 1.1 gives 10 + round(0.1 *
            // 30) = 13; a factor of 0.5 gives 10 - 15 = -5, which the next line clamps to 0.
            int zoom = parameters.getZoom() + Math.round((scaleFactor - 1f) * maxZoom);
            parameters.setZoom(Math.max(0, Math.min(zoom, maxZoom)));
            camera.setParameters(parameters);
        }
    }

    /**
     * Takes a JPEG with the current settings and then resumes the preview. Does nothing while the
     * camera is not open.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        synchronized (cameraLock) {
            if (camera == null) {
                return;
            }
            // A null shutter passes null to the camera instead of an empty wrapper.
            Camera.ShutterCallback cameraShutter = shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    shutter.onShutter();
                }
            };
            // The raw-data callback is null, so only the JPEG reaches the caller.
            camera.takePicture(cameraShutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    if (picture != null) {
                        picture.onPictureTaken(data);
                    }
                    // The camera stops its preview to take a picture; the lock and null check keep
                    // a stop() that ran in the meantime from restarting a released camera.
                    synchronized (cameraLock) {
                        if (camera != null) {
                            camera.startPreview();
                        }
                    }
                }
            });
        }
    }

    private Camera openCamera() throws IOException {
        // The first camera with a matching facing is used; -1 marks that none was found.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + facing);
        }
        Camera opened = Camera.open(cameraId);
        Camera.Parameters parameters = opened.getParameters();

        // closestSize returns null when the camera lists no sizes, which keeps the camera's
        // default.
        Camera.Size preview = closestSize(parameters.getSupportedPreviewSizes(), requestedPreviewWidth, requestedPreviewHeight);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        if (requestedPictureWidth > 0 && requestedPictureHeight > 0) {
            Camera.Size pictureSize = closestSize(parameters.getSupportedPictureSizes(), requestedPictureWidth, requestedPictureHeight);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // FrameFeeder declares its frames as NV21, so this format and that one must match.
        parameters.setPreviewFormat(ImageFormat.NV21);

        int angle = cameraAngle(info);
        // Whole quarter turns; for example 270 degrees becomes 3.
        frameRotation = angle / 90;
        // Front cameras are mirrored, so their display orientation runs the other way: an angle of
        // 90 becomes (360 - 90) % 360 = 270.
        opened.setDisplayOrientation(info.facing == CAMERA_FACING_FRONT ? (360 - angle) % 360 : angle);
        // The same angle rotates the JPEGs from takePicture.
        parameters.setRotation(angle);

        if (focusMode != null) {
            List<String> supported = parameters.getSupportedFocusModes();
            if (supported != null && supported.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            } else {
                // An unsupported focus mode is dropped, so it is not tried again on the next
                // start.
                focusMode = null;
            }
        }
        if (flashMode != null) {
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && supported.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            } else {
                flashMode = null;
            }
        }
        opened.setParameters(parameters);

        // Read back from the camera rather than taken from preview, because the camera may adjust
        // what it was given.
        Camera.Size used = opened.getParameters().getPreviewSize();
        previewWidth = used.width;
        previewHeight = used.height;

        // NV21 uses 12 bits per pixel, so a 1600x1024 preview needs ceil(1600 * 1024 * 12 / 8) =
        // 2457600 bytes per buffer.
        int bufferSize = (int) Math.ceil(previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0);
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            opened.addCallbackBuffer(new byte[bufferSize]);
        }
        opened.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera source) {
                // The field is read once into a local because stop() may set it to null between a
                // check and the call; with no feeder the buffer goes straight back so the camera
                // does not run out.
                FrameFeeder feeder = frameFeeder;
                if (feeder != null) {
                    feeder.offer(data, source);
                } else {
                    source.addCallbackBuffer(data);
                }
            }
        });
        return opened;
    }

    /**
     * Clockwise angle from the display's natural orientation to the camera image.
     */
    private int cameraAngle(Camera.CameraInfo info) {
        // Stays 0 when the window service is absent or the display is in its natural rotation.
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        }
        if (info.facing == CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the display turned 90 gives (270 + 90) %
            // 360 = 0; a back camera mounted at 90 with the same display gives (90 - 90 + 360) %
            // 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The distance is the sum of the width and height gaps, and a tie keeps the
                // earlier size because only a strictly smaller diff replaces best. Example: for a
                // 1600x1024 request, 1600x1200 scores 176 and 1920x1080 scores 376.
                int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Example: 15 fps gives 15000, so the range [15000, 30000] scores 0 + 15000 while [15000,
        // 15000] scores 0 and wins.
        int target = (int) (requestedFps * 1000f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(target - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(target - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Holds at most one waiting frame and feeds it to the detector on the frame thread. Buffers go
     * back to the camera once used or replaced.
     */
    private class FrameFeeder implements Runnable {
        /**
         * Guards the waiting slot and running; it is held only briefly, so a whole detection never
         * blocks the camera thread.
         */
        private final Object lock = new Object();
        /**
         * Timestamps count milliseconds from when this feeder was created in start().
         */
        private final long startMillis = SystemClock.elapsedRealtime();
        private boolean running = true;
        private byte[] waiting;
        private Camera waitingCamera;
        private long waitingMillis;
        private int frameId;

        void offer(byte[] data, Camera source) {
            synchronized (lock) {
                // The replaced frame was never processed; its buffer goes back to the camera so
                // the pool does not drain.
                if (waiting != null) {
                    waitingCamera.addCallbackBuffer(waiting);
                }
                waiting = data;
                waitingCamera = source;
                waitingMillis = SystemClock.elapsedRealtime() - startMillis;
                // Every offered frame is counted, dropped ones included, so the ids the detector
                // sees can skip numbers.
                frameId++;
                lock.notifyAll();
            }
        }

        /**
         * Wakes run() so it exits even while no frame is waiting.
         */
        void finish() {
            synchronized (lock) {
                running = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Camera source;
                Frame frame;
                synchronized (lock) {
                    while (running && waiting == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Checked after the wait so that finish() takes priority over a frame that is
                    // still waiting.
                    if (!running) {
                        return;
                    }
                    data = waiting;
                    source = waitingCamera;
                    // Emptying the slot passes ownership of data to this thread, so offer() will
                    // no longer return it to the camera.
                    waiting = null;
                    // The Frame is built inside the lock so its frameId and waitingMillis belong
                    // to this buffer and not to one offered afterwards.
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                            .setId(frameId)
                            .setTimestampMillis(waitingMillis)
                            .setRotation(frameRotation)
                            .build();
                }
                try {
                    // Called outside the lock so offer() can keep replacing the waiting frame
                    // while detection runs.
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    L.log(e.getMessage());
                } finally {
                    // The buffer goes back to the camera whether detection succeeded or threw, so
                    // no buffer is lost.
                    source.addCallbackBuffer(data);
                }
            }
        }
    }
}
