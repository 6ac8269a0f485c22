/*
 * Shows custom-view dialogs and popups. dialogHelper wraps a view in a shown AlertDialog with a
 * transparent window and the app's dialog animation. dialogSubscription uses it for a
 * subscription-expired layout whose three subscription views open ActivitySubscription. The two
 * popup methods show a content view at a given point, shifted by a fixed horizontal offset.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.ui.main.subscription.ActivitySubscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

public class HelperDialogCommon {

    public AlertDialog dialogHelper(View view, Context context)
    {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Back can dismiss the dialog, but setCanceledOnTouchOutside(false) below blocks dismissal
        // by an outside touch.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null)
        {
            // A transparent window background lets only the inflated view's own shape and
            // background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(view);
        dialog.show();

        return dialog;
    }

    public void dialogSubscription(final Activity activity){
        // Inflated with no parent, so root layout attributes that need a parent are dropped.
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription_expire, null);
        final AlertDialog dialog = new HelperDialogCommon().dialogHelper(dialogView, activity);

        dialogView.findViewById(R.id.id_linear_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three subscription views dismisses the dialog before opening the
                // screen, so it is gone when the user returns.
                dialog.dismiss();
                activity.startActivity(new Intent(activity, ActivitySubscription.class));
            }
        });

        dialogView.findViewById(R.id.id_text_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, ActivitySubscription.class));
            }
        });

        dialogView.findViewById(R.id.id_image_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, ActivitySubscription.class));
            }
        });

        dialogView.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    public PopupWindow popupWindow(View view, Context context, Point p)
    {
        PopupWindow popupWindow = new PopupWindow(context);

        popupWindow.setContentView(view);

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus a set background lets back presses and outside touches dismiss the popup.
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown at window coordinates with no gravity, 80 px left of p: for p = (500, 300) it
        // appears at (420, 300).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, p.x - 80, p.y);

        return popupWindow;
    }

    /**
     * Builds the same popup as popupWindow, with the same offset.
     */
    public PopupWindow popupWindowOverflow(View view, Context context, Point p)
    {
        PopupWindow popupWindow = new PopupWindow(context);

        popupWindow.setContentView(view);

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, p.x - 80, p.y);

        return popupWindow;
    }
}
