/*
 * Shows app messages as Android toasts and writes debug logs. The Activity overloads build a toast
 * with Toast.makeText and pass it to styleToast, which swaps in the inflated custom_toast_view
 * layout, picks an icon and background from the TOAST_ constants and places it near the bottom;
 * the overload then shows it. The Context overloads show a plain system toast with no custom
 * styling. Log calls go to Log.d under one fixed tag.
 */
package ai.alleno.utils.utility;

import ai.alleno.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

public class L {
    /**
     * Style codes for styleToast; any value other than TOAST_SUCCESS or TOAST_HINT gets the error
     * icon and background, so an out-of-range code still renders.
     */
    public static final int TOAST_ERROR = 0;
    public static final int TOAST_SUCCESS = 1;
    public static final int TOAST_HINT = 2;
    //mostly using for Debug Purpose
    public static void log(String s) {
        // The leading space keeps an entry visible even for an empty string; a null string is
        // concatenated as the text null.
        Log.d("Jamun", " " + s);
    }

    public static void log(int s) {
        Log.d("Jamun", " " + s);
    }

    // Replaces the toast's view with the custom layout; style picks icon and background
    private static void styleToast(Activity activity, Toast toast, String message, int style) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because a toast view has no container, so layout params on
        // the XML root are not applied.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.custom_toast_view, null);

        TextView text = v.findViewById(R.id.id_text_message);
        // A null message shows "Warning" rather than blank text, since the custom view replaces
        // the text given to makeText.
        if (message != null)
            text.setText(message);
        else text.setText("Warning");
        AppCompatImageView image = v.findViewById(R.id.id_image);
        LinearLayout linearLayout = v.findViewById(R.id.id_linear_parent);
        if (style == TOAST_SUCCESS) {
            image.setImageResource(R.drawable.icon_vd_check);
            linearLayout.setBackgroundResource(R.drawable.background_toast_success);
        } else if (style == TOAST_HINT) {
            image.setImageResource(R.drawable.icon_vd_report);
            linearLayout.setBackgroundResource(R.drawable.background_toast_hint);
        } else {
            image.setImageResource(R.drawable.icon_vd_clear);
            linearLayout.setBackgroundResource(R.drawable.background_toast_error);
        }
        toast.setView(v);
        // Anchored bottom-center and lifted 100 pixels off the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
    }

    /**
     * Long duration with error styling, e.g. toast(activity, "Upload failed") shows the clear icon
     * and error background.
     */
    public static void toast(Activity activity, String texts) {
        Toast toast = Toast.makeText(activity, texts, Toast.LENGTH_LONG);
        styleToast(activity, toast, texts, TOAST_ERROR);
        toast.show();
    }

    public static void toastCon(Context context) {

        Toast.makeText(context, context.getString(R.string.connection_check_no_internet), Toast.LENGTH_SHORT).show();
    }

    public static void toastSom(Context context) {
        Toast.makeText(context, context.getString(R.string.connection_something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    public static void toast(Activity activity, int stringId, int toastStyle) {
        Toast toast = Toast.makeText(activity, activity.getString(stringId), Toast.LENGTH_LONG);
        // stringId is resolved twice, once for makeText and once for the custom view, and the
        // custom view is what gets shown.
        styleToast(activity, toast, activity.getString(stringId), toastStyle);
        toast.show();
    }

    public static void toast(Activity activity, String texts, int style) {
        Toast toast = Toast.makeText(activity, texts, Toast.LENGTH_SHORT);
        styleToast(activity, toast, texts, style);
        toast.show();
    }

    public static void toast(Context context, String texts) {
        Toast.makeText(context, texts, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int string) {
        // This makeText overload treats string as a resource id, so the value must name a valid
        // string resource.
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

}
