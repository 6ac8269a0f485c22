/*
 * Splash screen that shows its layout, then after 1000 ms opens the main screen with the "14"
 * extra set to true and finishes itself. The handler is created on the thread running onCreate, so
 * the delayed step runs there.
 */
package ai.alleno.ui.launch.others;

import ai.alleno.R;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.helpers.SetShortcuts;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityWelcome extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityWelcome.class.getSimpleName());
        setContentView(R.layout.launch_activity_welcome);

        /*
         * Opening Main Screen and Finishing Current Activity After 1000ms
         */


        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing right after the start removes the splash screen from the back stack.
                Intent intent = new Intent(ActivityWelcome.this, ActivityMain.class);
                intent.putExtra("14", true);
                startActivity(intent);
                finish();
            }
        }, 1000L);


        /*
         * Setting Shortcuts Defaults
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Runs straight away, before the delayed step, and only once because of the stored
            // flag.
            if (!ClassSharedPreference.getInstance().getShortcutsDefaults()) {
                new SetShortcuts().setShortcutsDefault(ActivityWelcome.this);
            }
        }
    }
}
