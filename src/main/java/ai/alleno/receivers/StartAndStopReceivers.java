/*
 * Switches a manifest-declared component, such as a broadcast receiver, on or off through
 * PackageManager, using the application context from MyApplication; the enabled-state setting
 * persists until changed again.
 */
package ai.alleno.receivers;

import ai.alleno.utils.myapplication.MyApplication;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public class StartAndStopReceivers {

    public void disableBroadcastReceiver(Class<?> cls) {
        ComponentName receiver = new ComponentName(MyApplication.getAppContext(), cls);
        PackageManager pm = MyApplication.getAppContext().getPackageManager();

        // DONT_KILL_APP keeps the app process running when the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void enableBroadcastReceiver(Class<?> cls) {
        ComponentName receiver = new ComponentName(MyApplication.getAppContext(), cls);
        PackageManager pm = MyApplication.getAppContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
