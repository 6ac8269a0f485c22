/*
 * Loads a Typeface from an asset path once per process, keeping it in a static map keyed by that
 * path. The span applies it both when text is measured and when it is drawn, so the text is laid
 * out with the same font it is drawn with.
 */
package ai.alleno.utils.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Span that draws its text with a font file from assets. Each font file is loaded once.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontPath) {
        // The lookup and the insert hold one lock, so two spans created at the same time for the
        // same path load the file only once.
        synchronized (typefaceCache) {
            Typeface cached = typefaceCache.get(fontPath);
            if (cached == null) {
                cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
                typefaceCache.put(fontPath, cached);
            }
            typeface = cached;
        }
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        apply(textPaint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
