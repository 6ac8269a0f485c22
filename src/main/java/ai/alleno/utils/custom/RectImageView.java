/*
 * Draws its image center-cropped into a rounded rectangle whose corner radius is half the shorter
 * side, using a BitmapShader on a paint. Every image setter stores a Bitmap, converting drawables
 * when needed, and calls updateShader. updateShader rebuilds the paints, the draw rectangle and
 * the radius from the current size, then lets updateMatrix scale and place the bitmap.
 * onSizeChanged repeats this once the view has real dimensions, and the ready and pendingUpdate
 * flags hold back updates requested before init has run.
 */
package ai.alleno.utils.custom;

import ai.alleno.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class RectImageView extends AppCompatImageView {
    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private final RectF rect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = -16777216;
    private int borderWidth = 0;
    private BitmapShader shader;
    private Bitmap bitmap;
    private int bitmapHeight;
    private int bitmapWidth;
    private float radius;
    private ColorFilter colorFilter;
    /**
     * Neither ready, pendingUpdate nor bitmap has an initializer, so if the superclass constructor
     * calls the overridden setters, their values are not reset when the field initializers run
     * afterwards.
     */
    private boolean ready;
    private boolean borderOverlay;
    private boolean pendingUpdate;

    public RectImageView(Context context) {
        super(context);
        this.init();
    }

    /**
     * Reuses a BitmapDrawable's own bitmap. A ColorDrawable, which has no intrinsic size, is
     * painted into a 2x2 bitmap that updateMatrix later scales to fill rect, and other drawables
     * are rendered at their intrinsic size. Running out of memory yields null, which updateShader
     * ignores.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;
                if (drawable instanceof ColorDrawable) {
                    bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (OutOfMemoryError error) {
                return null;
            }
        }
    }

    private void init() {
        // Calls the superclass directly because this class's setScaleType never forwards to it.
        super.setScaleType(defaultScaleType);
        this.ready = true;
        if (this.pendingUpdate) {
            this.updateShader();
            this.pendingUpdate = false;
        }

    }

    private void updateShader() {
        // Before init the request is only recorded, and init replays it once.
        if (!this.ready) {
            this.pendingUpdate = true;
        } else if (this.bitmap != null) {
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            this.shader = new BitmapShader(this.bitmap, tileMode, tileMode);
            this.bitmapPaint.setAntiAlias(true);
            this.bitmapPaint.setShader(this.shader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float)this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            // Before layout the size is 0x0, which gives an empty rect and a zero radius;
            // onSizeChanged calls again with the real size.
            this.viewRect.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
            this.rect.set(this.viewRect);
            // Without overlay the image shrinks by borderWidth on each side: a 100x100 view with
            // width 4 gives a 92x92 rect from 4 to 96 and a radius of 46.
            if (!this.borderOverlay) {
                this.rect.inset((float)this.borderWidth, (float)this.borderWidth);
            }

            this.radius = Math.min(this.rect.height() / 2.0F, this.rect.width() / 2.0F);
            this.updateMatrix();
            this.invalidate();
        }
    }

    private void updateMatrix() {
        this.shaderMatrix.set((Matrix)null);
        float scale;
        float dx;
        float dy;
        // Compares aspect ratios by cross-multiplying. If the bitmap is relatively wider, it fits
        // the height and centers horizontally; otherwise it fits the width and centers vertically.
        // A 400x200 bitmap in a 100x100 rect gives scale 0.5, scaled width 200 and dx -50,
        // cropping 50 pixels per side.
        if ((float)this.bitmapWidth * this.rect.height() > this.rect.width() * (float)this.bitmapHeight) {
            scale = this.rect.height() / (float)this.bitmapHeight;
            dx = (this.rect.width() - (float)this.bitmapWidth * scale) * 0.5F;
            dy = 0.0F;
        } else {
            scale = this.rect.width() / (float)this.bitmapWidth;
            dx = 0.0F;
            dy = (this.rect.height() - (float)this.bitmapHeight * scale) * 0.5F;
        }

        this.shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so a dx of -50 becomes
        // -49. They are then shifted by the rect's left and top so the image follows the border
        // inset.
        this.shaderMatrix.postTranslate((float)((int)(dx + 0.5F)) + this.rect.left, (float)((int)(dy + 0.5F)) + this.rect.top);
        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    public boolean isBorderOverlay() {
        return this.borderOverlay;
    }

    protected void onDraw(Canvas canvas) {
        // Only the shaded image paint is drawn, and with no drawable nothing is drawn.
        if (this.getDrawable() != null) {
            canvas.drawRoundRect(this.rect, this.radius, this.radius, this.bitmapPaint);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateShader();
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        // A color change needs only a repaint, while width and overlay changes go through
        // updateShader because they move rect.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            this.borderPaint.setColor(this.borderColor);
            this.invalidate();
        }
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        this.setBorderColor(this.getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay != this.borderOverlay) {
            this.borderOverlay = borderOverlay;
            this.updateShader();
        }
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.updateShader();
        }
    }

    public void setColorFilter(ColorFilter cf) {
        // The filter is compared by reference and applied through bitmapPaint rather than through
        // the superclass.
        if (cf != this.colorFilter) {
            this.colorFilter = cf;
            this.bitmapPaint.setColorFilter(this.colorFilter);
            this.invalidate();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        // Each image setter updates the superclass first, so getDrawable, which onDraw checks,
        // reflects the new image before the shader is rebuilt.
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.updateShader();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = this.drawableToBitmap(drawable);
        this.updateShader();
    }

    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but not forwarded; any other type throws.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public RectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the border width in pixels, the color and the overlay flag from the styleable
        // array and recycles it after the last read. Only then does it call init, so a deferred
        // update uses these values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectImageView, defStyle, 0);
        this.borderWidth = a.getDimensionPixelSize(2, 0);
        this.borderColor = a.getColor(0, -16777216);
        this.borderOverlay = a.getBoolean(1, false);
        a.recycle();
        this.init();
    }
}
