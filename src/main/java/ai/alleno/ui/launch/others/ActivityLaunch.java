/*
 * Gives a user who is not logged in buttons for login and registration, each opening its screen
 * with request code 1. onResume finishes the activity whenever MyApplication reports a login, so
 * returning from a successful login closes it. onRestart inflates the layout and binds the buttons
 * again without checking the login state.
 */
package ai.alleno.ui.launch.others;

import ai.alleno.R;
import ai.alleno.ui.launch.others.reg.ActivityRegistration;
import ai.alleno.utils.myapplication.MyApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityLaunch extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When already logged in no layout is set, and the onResume that follows finishes the
        // activity.
        if (!MyApplication.isLoggedIn()) {
            setContentView(R.layout.launch_activity_launch);
            findViewById(R.id.id_button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(ActivityLaunch.this, ActivityLogin.class), 1);
                }
            });
            findViewById(R.id.id_button_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(ActivityLaunch.this, ActivityRegistration.class), 1);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // This runs even when logged in, but onResume runs right after and finishes the screen in
        // that case.
        setContentView(R.layout.launch_activity_launch);
        findViewById(R.id.id_button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityLaunch.this, ActivityLogin.class), 1);
            }
        });
        findViewById(R.id.id_button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityLaunch.this, ActivityRegistration.class), 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.isLoggedIn()) {
            finish();
        }
    }

}
