/*
 * Wraps an AlertDialog.Builder in a chained API whose button and dismiss callbacks receive this
 * wrapper instead of the platform DialogInterface. The setters only configure the builder or the
 * touch-outside flag. show() builds a new AlertDialog from them, applies that flag and the window
 * animation, and keeps the dialog so dismiss() can close it. Setters called after show() change
 * only the builder, so they take effect on the next show().
 */
package ai.alleno.utils.lib;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Chained alert dialog whose listeners receive this wrapper. A button closes the dialog after its
 * listener has run. Unless made cancelable, back and outside touches do not close it.
 */
public class CustomAlertDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Kept apart from the builder because closing on an outside touch is set on the created
     * dialog, which show() does.
     */
    private boolean cancelableOnTouch = false;

    public CustomAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        // Not cancelable from the start, so back does nothing until setCancelable or
        // setAutoCancelable changes it.
        builder.setCancelable(false);
    }

    public CustomAlertDialog setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(int resId, final CustomDialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, wrap(listener));
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final CustomDialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public CustomAlertDialog setNegativeButton(int resId, final CustomDialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, wrap(listener));
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, final CustomDialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    /**
     * A negative button that only closes the dialog.
     */
    public CustomAlertDialog setAutoNegativeButton(int resId) {
        // A null listener still adds the button; pressing it closes the dialog and calls nothing
        // else.
        builder.setNegativeButton(resId, null);
        return this;
    }

    /**
     * Back and a touch outside both close the dialog.
     */
    public CustomAlertDialog setAutoCancelable() {
        builder.setCancelable(true);
        cancelableOnTouch = true;
        return this;
    }

    /**
     * Sets back-key cancelling on the builder only; outside touches follow the separate
     * cancelableOnTouch flag.
     */
    public CustomAlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setCancelableOnTouch(boolean cancelable) {
        cancelableOnTouch = cancelable;
        return this;
    }

    /**
     * Called on every close: by a button, by back, by an outside touch or by dismiss().
     */
    public CustomAlertDialog setOnDismissListner(final CustomDialogInterface.OnDismissListener listener) {
        // The builder holds a single dismiss listener, so only the last one set here is called.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDismiss(CustomAlertDialog.this);
            }
        });
        return this;
    }

    public void show() {
        // Every show() creates a new dialog from the builder, and dismiss() acts on the latest
        // one.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouch);
        Window window = dialog.getWindow();
        if (window != null) {
            // The animation style is set on the window before the dialog is shown, so it already
            // applies when the dialog opens.
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    public void dismiss() {
        // Before the first show() there is no dialog, so dismiss() does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private DialogInterface.OnClickListener wrap(final CustomDialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is not passed on, so a listener knows its button only by where it was
                // registered.
                listener.onClick(CustomAlertDialog.this);
            }
        };
    }
}
