/*
 * Two callback types that each receive the CustomAlertDialog involved, one for clicks and one for
 * dismissal.
 */
package ai.alleno.interfaces;

import ai.alleno.utils.lib.CustomAlertDialog;

public interface CustomDialogInterface
{
    public interface OnClickListener
    {
        public void onClick(CustomAlertDialog alertDialog);
    }

    public interface OnDismissListener
    {
        public void onDismiss(CustomAlertDialog alertDialog);
    }
}
