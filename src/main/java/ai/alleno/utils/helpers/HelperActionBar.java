/*
 * Configures a support action bar with an up arrow and a visible title, taking the title as a
 * string resource or a plain string. A null bar is returned unchanged, and the same instance comes
 * back for chaining.
 */
package ai.alleno.utils.helpers;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

public class HelperActionBar {

    public static ActionBar getActionBar(ActionBar actionBar, final @StringRes int title_string, final Activity activity)
    {
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(activity.getString(title_string));
            actionBar.setDisplayShowTitleEnabled(true);
        }
        return actionBar;
    }

    public static ActionBar getActionBar(ActionBar actionBar, String title_string)
    {
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(title_string);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        return actionBar;
    }
}
