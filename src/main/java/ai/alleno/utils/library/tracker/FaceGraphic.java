/*
 * Draws a white 5-pixel rectangle around the latest face on the GraphicOverlay; updateItem stores
 * the face from the tracker and asks for a redraw, and draw reads the volatile field once.
 */
package ai.alleno.utils.library.tracker;

import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

public class FaceGraphic extends TrackerGraphic<Face> {

    private Paint paint = new Paint();
    private volatile Face face;

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }
        // The box is built from the face centre and half sizes: a face at (100, 50) sized 40x60
        // has centre (120, 80) and half sizes 20 and 30 before translation and scaling.
        float x = (translateX(face.getPosition().x + (face.getWidth() / 2.0f)));
        float y = (translateY(face.getPosition().y + (face.getHeight() / 2.0f)));

        float xOffset = scaleX(face.getWidth() / 2.0f);
        float yOffset = scaleY(face.getHeight() / 2.0f);

        float left = x - xOffset;
        float top = y - yOffset;
        float right = x + xOffset;
        float bottom = y + yOffset;

        canvas.drawRect(left, top, right, bottom, paint);

    }

    public void updateItem(Object item) {
        updateItem((Face) item);
    }

    public void updateItem(Face face) {
        this.face = face;
        postInvalidate();
    }
}
