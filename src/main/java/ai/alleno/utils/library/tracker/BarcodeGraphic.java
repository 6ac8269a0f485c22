/*
 * Draws a white 4-pixel outline around the latest barcode's bounding box on the GraphicOverlay,
 * converting detector coordinates with translateX and translateY. The tracker stores each barcode
 * through updateItem and asks for a redraw, and draw copies the volatile field into a local once
 * so a frame uses only one barcode.
 */
package ai.alleno.utils.library.tracker;

import ai.alleno.utils.library.tracker.ui.camera.GraphicOverlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeGraphic extends TrackerGraphic<Barcode> {

    private Paint paint = new Paint();
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = this.barcode;
        if (barcode == null)
            return;
        RectF rectF = new RectF(barcode.getBoundingBox());
        rectF.left = translateX(rectF.left);
        rectF.top = translateY(rectF.top);
        rectF.right = translateX(rectF.right);
        rectF.bottom = translateY(rectF.bottom);
        canvas.drawRect(rectF, paint);
    }

    /**
     * Casts to Barcode, so a value of any other type throws ClassCastException.
     */
    public void updateItem(Object item) {
        updateItem((Barcode) item);
    }
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }
}
