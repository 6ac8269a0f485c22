/*
 * Confirmation screen after vitals are saved, reusing the record success layout. initViews reads
 * extra "17" to choose texts: 1 gives the created texts with add-more shown, 2 gives the updated
 * texts with add-more hidden, and other values keep the layout defaults. The up button and the
 * add, share and view handlers read extra "14" instead. That value decides whether the vitals list
 * is reopened and what type the create screen receives.
 */
package ai.alleno.ui.main.extra.success;

import ai.alleno.R;
import ai.alleno.ui.main.share.ActivitySelectVitals;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivitySuccessVitals extends AppCompatActivity {

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);

        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_success, ActivitySuccessVitals.this);
        AnalyticsFirebase.getInstance(ActivitySuccessVitals.this).callLogActivity(getString(R.string.string_activity_name_success));

        int whichVitals = getIntent().getIntExtra("17", 0);
        TextView mTitle = findViewById(R.id.id_text_title);
        TextView mSub = findViewById(R.id.id_text_sub);
        Button mAddMore = findViewById(R.id.id_button_add_more);
        // The go-to button is hidden and add-more forced visible first, so only case 2 below needs
        // to hide it again.
        findViewById(R.id.id_button_go_to).setVisibility(View.GONE);
        mAddMore.setVisibility(View.VISIBLE);
        Button mView = findViewById(R.id.id_button_view);
        if (whichVitals == 1) {
            mAddMore.setText(R.string.string_button_name_add_more_vitals);
            mView.setText(R.string.string_button_name_view_vitals);
            mTitle.setText(R.string.string_success_vitals_created);
            mSub.setText(R.string.string_success_vitals_created_description);
        } else if (whichVitals == 2) {
            mAddMore.setVisibility(View.GONE);
            mTitle.setText(R.string.string_success_updated);
            mView.setText(R.string.string_button_name_view_vitals);
            mSub.setText(R.string.string_success_vitals_updated);
        }

        findViewById(R.id.id_linear_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UtilityClass(ActivitySuccessVitals.this).onClickHome();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(ActivitySuccessVitals.this).callLogActivity(ActivitySuccessVitals.class.getSimpleName());

        setContentView(R.layout.main_activity_record_successfully);
        initViews();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // When "14" is 2 the vitals list is started before finishing, so the user lands on it
            // instead of the previous screen.
            int whichVitals = getIntent().getIntExtra("14", 0);
            if (whichVitals == 2) {
                startActivity(new Intent(ActivitySuccessVitals.this, ActivityVitals.class));
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickAdd(View view) {
        int type = getIntent().getIntExtra("14", 0);
        // The create screen is always told "17" = 1; "14" is forwarded only when nonzero, e.g. 2
        // passes through while 0 leaves the extra absent.
        Intent intent = new Intent(ActivitySuccessVitals.this,
                ActivityCreateVitals.class).putExtra("17", 1);
        if (type != 0) {
            intent.putExtra("14", type);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Only closes the screen; the go-to button is hidden in initViews.
     */
    public void onClickGoTo(View view) {
        finish();
    }

    public void onClickShare(View view) {
        // Always sends "14" = 3 to the vitals selection screen, whatever this screen was given.
        startActivity(new Intent(ActivitySuccessVitals.this, ActivitySelectVitals.class)
                .putExtra("14", 3));
        finish();
    }

    public void onClickView(View view) {
        // Mirrors the up-button path: only "14" = 2 reopens the vitals list; every other value
        // just closes this screen.
        if (getIntent().getIntExtra("14", 0) == 2) {
            startActivity(new Intent(ActivitySuccessVitals.this, ActivityVitals.class));
        }

        finish();
    }

}
