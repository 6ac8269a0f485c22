/*
 * Keeps a set of graphics that detector threads add and remove, and draws them over the camera
 * preview on each redraw. setCameraInfo records the frame size and facing, onDraw turns those into
 * width and height scales, and each Graphic's scale and translate helpers read those scales while
 * it draws. One lock guards the set and the camera fields, and every change posts a redraw.
 */
package ai.alleno.utils.library.tracker.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * View drawn over the camera preview. Graphics are added and removed from detector threads and
 * draw in frame coordinates, which Graphic maps onto this view (mirrored for the front camera).
 */
public class GraphicOverlay extends View {

    /**
     * Compared with the facing passed to setCameraInfo; any other value draws unmirrored.
     */
    private static final int CAMERA_FACING_FRONT = 1;

    /**
     * Guards the graphic set, the frame size, the facing and the scales that onDraw writes.
     */
    private final Object lock = new Object();
    /**
     * Insertion order is draw order, so a graphic added later paints on top of earlier ones.
     */
    private final Set<Graphic> graphics = new LinkedHashSet<>();
    private int frameWidth;
    private int frameHeight;
    private int facing;
    private float widthScale = 1.0f;
    private float heightScale = 1.0f;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Base for one drawn item. The mapping helpers are meant for use inside draw.
     */
    public static abstract class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * A horizontal length in frame pixels, in view pixels.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScale;
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScale;
        }

        /**
         * A frame x coordinate as a view x coordinate; mirrored for the front camera.
         */
        public float translateX(float x) {
            if (overlay.facing == CAMERA_FACING_FRONT) {
                // Mirrors around the view's width: with a 1080-pixel-wide view and widthScale 1.5,
                // frame x 100 maps to 1080 - 150 = 930.
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    /**
     * Adding a graphic already shown changes nothing.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        // postInvalidate may be called from any thread, which the detector callers need.
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The size of the frames the detector sees, as shown upright, and the camera facing.
     */
    public void setCameraInfo(int frameWidth, int frameHeight, int facing) {
        synchronized (lock) {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<Graphic> toDraw;
        synchronized (lock) {
            // Until setCameraInfo gives positive sizes, the scales keep their last values (1.0 at
            // first) and no division by zero happens. A 1080x1920 view over 720x1280 frames gives
            // 1.5 for both.
            if (frameWidth > 0 && frameHeight > 0) {
                widthScale = (float) getWidth() / frameWidth;
                heightScale = (float) getHeight() / frameHeight;
            }
            // Drawing from a copy lets detector threads add or remove graphics while draw runs,
            // and the lock is not held during drawing.
            toDraw = new ArrayList<>(graphics);
        }
        for (Graphic graphic : toDraw) {
            graphic.draw(canvas);
        }
    }
}
