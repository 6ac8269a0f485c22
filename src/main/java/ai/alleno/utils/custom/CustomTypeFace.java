/*
 * Picks the app's font from the language id stored in FcmSharedPreference and returns it either as
 * a Typeface or as a span over a whole string. Both public methods read that id through the
 * application context, not the context they are given, and map it through getFontPath. There only
 * id 3 yields an asset path, and every other id yields null, meaning no custom font.
 */
package ai.alleno.utils.custom;

import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.utils.myapplication.MyApplication;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

public class CustomTypeFace {
    public static SpannableString getSpannableString(Context context, String text) {
        SpannableString newText = new SpannableString(text);
        String fontPath = getFontPath(FcmSharedPreference.getInstance(MyApplication.getAppContext()).getLanguageId());
        if (fontPath != null) {
            newText.setSpan(new TypefaceSpan(context, fontPath), 0, newText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return newText;
    }

    public static Typeface getTypeFace(Context context) {
        Typeface typeface = null;
        if (getFontPath(FcmSharedPreference.getInstance(MyApplication.getAppContext()).getLanguageId()) != null) {
            // A new Typeface is loaded from assets on every call.
            typeface = Typeface.createFromAsset(context.getAssets(), getFontPath(FcmSharedPreference.getInstance(MyApplication.getAppContext()).getLanguageId()));
        }
        return typeface;
    }

    private static String getFontPath(int languageId) {
        String fontPath = null;
        if (languageId == 3) {
            fontPath = "font/regional_font.ttf";
        }
        return fontPath;
    }
}
