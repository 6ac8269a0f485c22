/*
 * Shows a cancellable info dialog. A dropdown-info layout is inflated and wrapped into an
 * AlertDialog by a shared helper, then filled with the given title and description. It closes by
 * its dismiss button, its cancel image, a back press or a touch outside.
 */
package ai.alleno.ui.main.extra;

import ai.alleno.R;
import ai.alleno.utils.helpers.HelperDialogCommon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogInfo {

    public void startDialogInfo(String title, String description, Context context) {

        // Inflated with no parent, so the view is attached only through the dialog built around
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_drop_down_info, null);

        final AlertDialog dialog = new HelperDialogCommon().dialogHelper(view, context);

        ((TextView) view.findViewById(R.id.id_text_title)).setText(title);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) view.findViewById(R.id.id_text_description)).setText(description);
        view.findViewById(R.id.id_button_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }
}
