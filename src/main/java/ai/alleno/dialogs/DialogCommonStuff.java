/*
 * Shows an email-verification dialog and reports how the resulting request went.
 * startDialogEmailVerify inflates the dialog, builds its description from string resources and the
 * stored user email, and wires the submit button. A tap with a connection closes the dialog and
 * passes this object to VolleyCommonApis as the callback. getEmailApiResponse then closes the
 * dialog and shows either a success snackbar or one whose retry action runs startDialogEmailVerify
 * again. Both methods share the dialog and dialogView fields, and each start replaces them.
 */
package ai.alleno.dialogs;

import ai.alleno.R;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.utility.CheckConnection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogCommonStuff implements InterfaceParentApi.SetEmailApiResponse
{
    private Activity activity;
    private LayoutInflater layoutInflater;
    private View dialogView;
    private AlertDialog dialog;
    private VolleyCommonApis volleyCommonApis;

    public DialogCommonStuff(Activity activity)
    {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        volleyCommonApis = new VolleyCommonApis(activity);
    }

    @Override
    public void getEmailApiResponse(int status)
    {
        // Relies on the dialog field having been set by startDialogEmailVerify; while it is still
        // null this line throws.
        dialog.dismiss();
        // Only status 1 counts as success; every other value takes the retry branch.
        if(status == 1)//success
        {
            MySnackBar.showSnackBarForMessage(activity,R.string.string_snack_bar_verification_email_sent);
        }
        else
        {
            MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_email_not_sent, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                @Override
                public void getOnClick()
                {
                    // Retry inflates a new view and dialog and overwrites both fields, rather than
                    // reshowing the old dialog.
                    startDialogEmailVerify();
                }
            });
        }
    }

    public void startDialogEmailVerify()
    {
        dialogView = layoutInflater.inflate(R.layout.dialog_email_verify, null);
        dialog = new HelperDialogCommon().dialogHelper(dialogView, activity);
        dialog.setCancelable(true);
        TextView textViewDesc = dialogView.findViewById(R.id.id_dialog_text_desc);
        SpannableStringBuilder ss = new SpannableStringBuilder(activity.getString(R.string.string_text_email_verify_end));
        ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary));
        // Both spans cover characters 0 to 4 of the end string, so that resource must have at
        // least four characters or setSpan throws.
        ss.setSpan(fcs, 0, 4, 33);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // With a null email the text is the verify string, a space and the end string; otherwise
        // the email goes between them with a space on each side.
        String tempString = ClassSharedPreference.getInstance().getUserEmail();
        if(tempString == null)
            textViewDesc.setText(activity.getString(R.string.string_text_email_verify) + " " +ss.toString());
        else
        {
            SpannableStringBuilder emailBuilder = new SpannableStringBuilder(tempString);
            ForegroundColorSpan fcsEmail = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary));
            emailBuilder.setSpan(fcsEmail, 0, tempString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            emailBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, tempString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //insert space here in between
            textViewDesc.setText(activity.getString(R.string.string_text_email_verify) + " "+ emailBuilder.toString() + " " + ss.toString());
        }

        dialogView.findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // With no connection the tap does nothing and the dialog stays open; with one, the
                // dialog closes before the request starts.
                if(CheckConnection.checkConnection(activity))
                {
                    dialog.dismiss();
                    volleyCommonApis.startVolleyToEmailVerify(DialogCommonStuff.this);
                }
            }
        });
    }
}
