/*
 * Shows the result of sharing records or vitals with another user. When the launch intent has no
 * INTENT_SEND_NAME extra, onCreate only shows a success toast and finishes. Otherwise it fills a
 * success screen whose texts depend on targetType (1 for records, anything else for vitals). From
 * that screen, onClickGoTo opens the matching records or vitals screen, onClickShare finishes to
 * share more, and the home row goes home.
 */
package ai.alleno.ui.main.share;

import ai.alleno.R;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 *
 * Activity shows success of sharing records or vitals.
 *
 * */

public class ActivityRecordShareOperation extends AppCompatActivity {

    /**
     * The recipient name extra; its presence decides whether onCreate builds the success screen or
     * just toasts and finishes.
     */
    public static final String INTENT_SEND_NAME = "name";
    /**
     * The number of days access lasts, shown in the subtitle; when missing, 15 is shown.
     */
    public static final String INTENT_SEND_DAYS = "days";
    /**
     * Read from intent extra "14" in onCreate; 1 selects the records texts and destination, any
     * other value (including the default 0) selects vitals.
     */
    private int targetType;

// ----------------------------------------------------------- <Toolbar setup> ----------------------------------------------------------- //

    private void setupToolbar() {
        Toolbar toolbar = findViewById( R.id.id_app_bar );
        toolbar.setTitleTextColor( getResources().getColor( R.color.colorWhite ) );
        setSupportActionBar( toolbar );
        HelperActionBar.getActionBar( getSupportActionBar(), R.string.string_activity_name_success, this );
    }
    // ----------------------------------------------------------- <Toolbar setup/> ----------------------------------------------------------- //

    // ----------------------------------------------------------- <Actions> ----------------------------------------------------------- //


    /**
     *
     * Opens the records or the vitals screen upon clicking on go to
     *
     * */

    public void onClickGoTo ( View view ) {
        // FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing instance of the target in
        // the task, so going to records or vitals drops this sharing flow from the back stack.
        if ( targetType == 1 ) {
            Intent intent = new Intent( this, ActivityRecordParent.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
        }
        else {
            Intent intent = new Intent( this, ActivityVitals.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
        }
    }


    /**
     *
     * Closes this screen to share more
     *
     * */

    public void onClickShare ( View view ) {
        // Finishing returns to the previous screen, where another share can be started.
        finish();
    }

    // ----------------------------------------------------------- <Actions/> ----------------------------------------------------------- //

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        AnalyticsFirebase.getInstance( this ).callLogActivity( ActivityRecordShareOperation.class.getSimpleName() );
        setContentView( R.layout.main_activity_success );
        // The toolbar and views are set up only on this branch; the else branch finishes without
        // touching them.
        if ( getIntent().getStringExtra( INTENT_SEND_NAME ) != null ) {
            setupToolbar();
            targetType = getIntent().getIntExtra( "14", 0 );
            TextView titleText = findViewById( R.id.id_text_title );
            TextView subText = findViewById( R.id.id_text_sub );
            Button moreButton = findViewById( R.id.id_button_more );
            moreButton.setText( R.string.string_button_name_share_more );
            titleText.setText( R.string.string_snack_bar_success_shared );
            findViewById( R.id.id_linear_home ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    new UtilityClass( ActivityRecordShareOperation.this ).onClickHome();
                }
            } );
            Button goToButton = findViewById( R.id.id_button_go_to );
            if ( targetType == 1 ) {
                // The day count reads INTENT_SEND_DAYS with 15 as default, so an intent with days
                // 30 ends the subtitle with "for 30 days" and one without it with "for 15 days".
                subText.setText( "Now, " + getIntent().getStringExtra( INTENT_SEND_NAME ) + " can access your Records for " + getIntent().getIntExtra( INTENT_SEND_DAYS, 15 ) + " days" );
                goToButton.setText( "Go to Health Record" );
            }
            else {
                subText.setText( "Now, " + getIntent().getStringExtra( INTENT_SEND_NAME ) + " can access your Vitals for " + getIntent().getIntExtra( INTENT_SEND_DAYS, 15 ) + " days" );
                goToButton.setText( "Go to Daily Vitals" );
            }
        }
        else {
            // Without a recipient name there is nothing to show, so a long toast confirms the
            // share and the activity closes at once.
            L.toast( this, "Successfully Shared!", Toast.LENGTH_LONG );
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen; the event is still passed to the superclass
        // afterwards.
        if ( item.getItemId() == android.R.id.home ) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
