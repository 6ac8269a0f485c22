/*
 * Lets the user pick how long a share lasts and then moves on to choosing the recipient. The share
 * model (ModelShareRecords) arrives through intent extra "13" or saved state, and shareType (1 for
 * records, anything else for vitals) through extra "14". Preset radio buttons call setDurationDays
 * with 7, 15 or 30 days, and the custom button opens a dual-date calendar whose result comes back
 * in onActivityResult. Both paths end in updateDurationViews, which writes the day count into the
 * model. For records, onClickShare posts the selection to get a share link and opens
 * ActivitySearchUsers on success. For vitals, it opens ActivitySearchUsers directly.
 */
package ai.alleno.ui.main.share;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.calendar.ActivityCalenderDual;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * <h>Select Duration</h>
 *
 * <p>
 *     This activity will help us in getting the specific duration
 *     as expire days, for which we want to share records or vitals
 *     with other users.
 * </p>
 *
 */

public class ActivitySelectDuration extends AppCompatActivity {

    private CustomTextView fromText, toText;
    private Button submitButton;
    private UtilityClass utility;
    /**
     * shareType is 1 for records and anything else for vitals; it selects texts, permanence
     * handling and whether a link request is made.
     */
    private int pickerMode, shareType;
    /**
     * Both strings begin with a year, month and day that setDurationDays reads from character
     * positions 0 to 4, 5 to 7 and 8 to 10.
     */
    private String startDateString, endDateString;
    /**
     * Kept as fields so cancelRequests can cancel them when the screen is left or destroyed.
     */
    private VolleyStringRequest stringRequest;
    private VolleyJsonObjectRequest jsonRequest;
    /**
     * Carries the share settings (expire days, permanence, record ids, from and to dates, link)
     * and is handed to ActivitySearchUsers and saved in onSaveInstanceState.
     */
    private ModelShareRecords shareModel;
    /**
     * Months are held 1-based here; onActivityResult adds 1 to the calendar's months and
     * openCalendar subtracts 1 when prefilling.
     */
    private ModelDate fromDate, toDate;
    /**
     * Keeps the custom button's click listener from opening the calendar a second time. Checking
     * the custom button first fires onCheckedChanged, which opens the calendar and sets this to
     * true. The click listener then sees true, skips, and resets it to false. Tapping an already
     * checked custom button fires only the click, so the calendar opens again.
     */
    public boolean maintainBalance = false;


    // ----------------------------------------------------------- <Helper Methods [ Initializing ]> ----------------------------------------------------------- //


    private boolean dataCheck ( JSONObject jsonObject, String dataName ) {
        // True only when the object exists and holds a non-null value under the key.
        return jsonObject != null && jsonObject.has( dataName ) && !jsonObject.isNull( dataName );
    }

    private void openSearchUsers() {
        // The model goes under "13" and the share type under "14", the same keys this activity
        // reads in onCreate.
        startActivity( new Intent( this, ActivitySearchUsers.class ).putExtra(
                "13", shareModel ).putExtra( "14", shareType ) );
    }


    /**
     * Drops both dates, so a later openCalendar sends no prefill, and passes both requests to
     * VolleyCancel.closeDefaultObject.
     */
    private void cancelRequests () {
        if ( fromDate != null ) {
            fromDate = null;
        }
        if ( toDate != null ) {
            toDate = null;
        }
        VolleyCancel.closeDefaultObject( stringRequest );
        VolleyCancel.closeDefaultObject( jsonRequest );
    }


    // ----------------------------------------------------------- <Helpers, Initializing> ----------------------------------------------------------- //




    // ----------------------------------------------------------- <Getters and Setters> ----------------------------------------------------------- //


    /**
     * <h4>Shows the selected dates and sets the expire days.</h4>
     *
     */

    private void updateDurationViews() {
        // The day count from HelperTime.getDaysDifference becomes the model's expire days, which
        // postShareLink later sends as expireDays.
        toText.setText( HelperTime.getInstance().getDateInFormat( endDateString ) );
        fromText.setText( HelperTime.getInstance().getDateInFormat( startDateString ) );
        int days = HelperTime.getInstance().getDaysDifference( startDateString, endDateString );
        shareModel.setExpireDays( days );
        if ( shareType == 1 ) {
            // The button text is the localized share-for string followed by the count, for example
            // that string plus " 7 days" after the initial setDurationDays(7).
            submitButton.setText( getString( R.string.string_button_name_share_record_for ) + " " + days + " " + "days" );
        }
        else {
            submitButton.setText( getString( R.string.string_button_name_share_vitals_for ) + " " + days + " " + "days" );
        }
    }


    // ----------------------------------------------------------- <Getters and Setters/> ----------------------------------------------------------- //




    // ----------------------------------------------------------- <Initial Setup> ----------------------------------------------------------- //


    private void initViews () {
        fromText = findViewById( R.id.id_text_from );
        toText = findViewById( R.id.id_text_to );
        // Both dates must exist before setDurationDays(7) at the end of this method writes into
        // them.
        fromDate = new ModelDate();
        toDate = new ModelDate();
        // The start is today's date with a midnight time appended, and it stays the start for
        // every preset duration.
        startDateString = HelperTime.getInstance().getDate() + "-" + "00:00:00";
        submitButton = findViewById( R.id.id_button_submit );
        if ( shareType == 1 ) {
            // Records begin as a permanent share; picking any radio option, or tapping the custom
            // button to open the calendar, switches the model to non-permanent.
            shareModel.setPermanent( true );
        }
        RadioGroup radioGroup = findViewById( R.id.id_radio_group );
        RadioButton rb = findViewById( R.id.id_radio_button_five );
        // Handles taps on the custom option; see maintainBalance for how this avoids a second
        // calendar launch right after onCheckedChanged.
        rb.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View view ) {
                if ( rb.isChecked() ) {
                    if ( !maintainBalance ) {
                        if ( shareType == 1 ) shareModel.setPermanent( false );
                        openCalendar();
                    }
                }
                maintainBalance = false;
            }
        } );
        // Preset options set the end date that many days after today's start; the custom option
        // opens the calendar instead and sets maintainBalance for the click listener that follows.
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup radioGroup, int i) {
                if ( shareType == 1 ) shareModel.setPermanent( false );
                switch ( i ) {
                    case R.id.id_radio_button_two :
                        setDurationDays(7);
                        break;
                    case R.id.id_radio_button_three :
                        setDurationDays(15);
                        break;
                    case R.id.id_radio_button_four :
                        setDurationDays(30);
                        break;
                    case R.id.id_radio_button_five : // Custom
                        openCalendar();
                        maintainBalance = true;
                        break;
                }
            }
        } );
        // Called directly, so the group listener does not fire and a records share stays permanent
        // until the user picks an option.
        setDurationDays( 7 );
    }

    /**
     * <h4>Initiating Toolbar.</h4>
     *
     */

    private void setupToolbar () {
        Toolbar toolbar = findViewById( R.id.id_app_bar );
        setSupportActionBar( toolbar );
        HelperActionBar.getActionBar( getSupportActionBar(), R.string.string_activity_name_duration, this );
    }


    // ----------------------------------------------------------- <Initial Setup/> ----------------------------------------------------------- //


    private void openCalendar () {
        // openCalendar prefills the previous range when both dates exist, passing months minus 1
        // because the calendar works with 0-based months.
        Intent intent = new Intent( this, ActivityCalenderDual.class );
        intent.putExtra( "t", getString( R.string.string_activity_name_select ) );
        if ( fromDate != null && toDate != null ) {
            intent.putExtra( "yf", fromDate.getYear() );
            intent.putExtra( "mf", fromDate.getMonth() - 1 );
            intent.putExtra( "df", fromDate.getDate() );
            intent.putExtra( "yt", toDate.getYear() );
            intent.putExtra( "mt", toDate.getMonth() - 1 );
            intent.putExtra( "dt", toDate.getDate() );
        }
        intent.putExtra( "miDaTo", true );
        // The calendar's upper year is the current year plus 10.
        intent.putExtra( "maxY", HelperTime.getInstance().getCurrentYear() + 10 );
        // The request code is matched in onActivityResult to read the picked range.
        startActivityForResult( intent, InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER );
    }


    // ----------------------------------------------------------- <Volley Requests> ----------------------------------------------------------- //


    private void postShareLink() {
        // The progress dialog is closed in both the response and error listeners.
        utility.showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries isAllRecords, expireDays and recordIds, a JSON array built from the
            // model's list of record ids.
            jsonObject.put( "isAllRecords", shareModel.isAllRecords() );
            jsonObject.put( "expireDays", shareModel.getExpireDays() );
            AnalyticsFirebase.getInstance( this ).callShareDataTimeline( shareModel.getExpireDays() );
            JSONArray jsonArray = new JSONArray();
            for ( Long values : shareModel.getArrayList() ) {
                jsonArray.put( values );
            }
            jsonObject.put( "recordIds", jsonArray );
        } catch (JSONException e) {
        }
        // Any earlier link request is cancelled before the field is replaced, so only the latest
        // post stays active.
        if ( stringRequest != null ) {
            stringRequest.cancel();
        }
        stringRequest = new VolleyStringRequest( Request.Method.POST, "https://api.health.example/user/api/postrecordsharebylink" , jsonObject.toString(), new VolleyResponse.Listener < String > () {
            @Override
            public void onResponse ( String response ) {
                utility.closeProgressDialog(); // Closes the progress dialog
                // Only a response holding a non-null "link" stores the URL and opens
                // ActivitySearchUsers; any other body just leaves the dialog closed.
                if ( response != null ) {
                    try {
                        JSONObject jsonObject = new JSONObject( response );
                        if ( dataCheck( jsonObject, "link" ) ) {
                            shareModel.setUrl( jsonObject.getString( "link" ) );
                            openSearchUsers();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse ( int responseCode, String errorMessage ) {
                utility.closeProgressDialog();
                // Shows the error in a snack bar with a retry action that repeats the whole
                // postShareLink call.
                UtilityVolley.setVolleyErrorSnack( ActivitySelectDuration.this, responseCode, errorMessage, jsonRequest,
                        new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                postShareLink();
                            }
                        } ); // Setups error
            }
        } );
        // Registers the built request with VolleyNeeds; nothing here sends it directly.
        VolleyNeeds.getInstance().setVolleyExtraCalls( stringRequest );
    }



    // ----------------------------------------------------------- <Volley Requests/> ----------------------------------------------------------- //




    // ----------------------------------------------------------- <Operations> ----------------------------------------------------------- //


    private void syncDateStrings () {
        // getDateInStandard receives the 1-based month that ModelDate holds here. Both dates must be
        // non-null.
        startDateString = HelperTime.getInstance().getDateInStandard( fromDate.getYear(), fromDate.getMonth(), fromDate.getDate() );
        endDateString = HelperTime.getInstance().getDateInStandard( toDate.getYear(), toDate.getMonth(), toDate.getDate() );
        // Redraws the dates and recomputes the expire days from the new strings.
        updateDurationViews();
    }


    /**
     * setDurationDays parses today's start string into fromDate, adds the given number of days
     * with Calendar.DATE to get endDateString, then parses that into toDate. For example, 15 makes
     * the end string fall 15 days after the start, with year, month and day read from the same
     * fixed positions.
     */
    private void setDurationDays( int days ) {
        fromDate.setYear( Integer.parseInt( startDateString.substring( 0, 4 ) ) );
        fromDate.setMonth( Integer.parseInt( startDateString.substring( 5, 7 ) ) );
        fromDate.setDate( Integer.parseInt( startDateString.substring( 8, 10 ) ) );
        endDateString = HelperTime.getInstance().addTime( days, Calendar.DATE, startDateString );
        toDate.setYear( Integer.parseInt( endDateString.substring( 0, 4 ) ) );
        toDate.setMonth( Integer.parseInt( endDateString.substring( 5, 7 ) ) );
        toDate.setDate( Integer.parseInt( endDateString.substring( 8, 10 ) ) );
        updateDurationViews();
    }

    // ----------------------------------------------------------- <Operations/> ----------------------------------------------------------- //



    // ----------------------------------------------------------- <Methods> ----------------------------------------------------------- //


    /**
     * <p>Updates the current duration [ fromText and toText ] that has been clicked </p>
     */

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // The dual picker returns both ends under "do" and "dt" with 0-based months, so each month
        // is raised by 1 before the strings are rebuilt.
        if ( requestCode == InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER ) {
            if ( resultCode == RESULT_OK ) {
                fromDate = data.getParcelableExtra( "do" );
                toDate = data.getParcelableExtra( "dt" );
                // If either end is missing, the fields keep the null read from the result and
                // nothing is redrawn; a later openCalendar then sends no prefill.
                if ( fromDate != null && toDate != null ) {
                    toDate.setMonth( toDate.getMonth() + 1 );
                    fromDate.setMonth( fromDate.getMonth() + 1 );
                    syncDateStrings();
                }
            }
        }
        else if ( requestCode == InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER ) {
            if ( resultCode == RESULT_OK ) {
                if ( pickerMode == 1 ) {
                    toDate = data.getParcelableExtra( "data" );
                    if ( toDate != null ) {
                        if ( fromDate.getMonth() == toDate.getMonth() + 1 && fromDate.getDate() != toDate.getDate() && fromDate.getYear() == toDate.getYear() ) {
                            toDate.setMonth( toDate.getMonth() + 1 );
                            syncDateStrings();
                            maintainBalance = true;
                            ( ( RadioButton ) findViewById( R.id.id_radio_button_five ) ).setChecked( true );
                        }
                    }
                }
                else {
                    fromDate = data.getParcelableExtra( "data" );
                    if ( fromDate != null ) {
                        fromDate.setMonth( fromDate.getMonth() + 1 );
                        syncDateStrings();
                        maintainBalance = true;
                        ( ( RadioButton ) findViewById( R.id.id_radio_button_five ) ).setChecked( true );
                    }
                }
            }
        }
    }


    /**
     * <p>Before Exiting cancel all the requests 'Happens during back press' </p>
     */

    @Override
    public void onBackPressed () {
        // Cancels pending requests before the default back handling closes the screen.
        cancelRequests(); // Cancels requests
        super.onBackPressed();
    }


    /**
     * <p>Will be used as a click method for the from date</p>
     *
     * @param view of from, currently unused
     */

    public void onClickFrom ( View view ) {
    }


    // ----------------------------------------------------------- <Methods/> ----------------------------------------------------------- //


    // ----------------------------------------------------------- <Click Listeners> ----------------------------------------------------------- //


    /**
     * <p>Will be used as a click method for the to date</p>
     *
     * @param view of to, currently unused
     */

    public void onClickTo ( View view ) {
    }


    /**
     * <p> Will be used when clicked on share </p>
     *
     * @param view currently unused
     */

    public void onClickShare ( View view ) {
        // For records, the chosen range goes into the model as from and to through getDateToPost,
        // which takes day, month, year in that order. The link request then opens the recipient
        // search once it succeeds.
        if ( shareType == 1 ) {
            shareModel.setFrom( HelperTime.getInstance().getDateToPost( fromDate.getDate(), fromDate.getMonth(), fromDate.getYear() ) );
            shareModel.setTo( HelperTime.getInstance().getDateToPost( toDate.getDate(), toDate.getMonth(), toDate.getYear() ) );
            postShareLink();
        }
        else {
            // A permanent vitals share is logged with -1 as its timeline; vitals skip the link
            // request and go straight to the recipient search.
            if ( shareModel.isPermanent() ) {
                AnalyticsFirebase.getInstance( this ).callShareDataTimeline( -1L );
            }
            openSearchUsers();
        }
    }


    // ----------------------------------------------------------- <Click Listeners/> ----------------------------------------------------------- //


    // ----------------------------------------------------------- <Activity Essentials> ----------------------------------------------------------- //


    /**
     * <p>Will create the activity and called once per life cycle</p>
     *
     * @param savedInstanceState if app is recreated, holds the share type and the share model
     */

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        AnalyticsFirebase.getInstance( this ).callLogActivity( ActivitySelectDuration.class.getSimpleName() );
        // After recreation, the type and model come from the keys written in onSaveInstanceState;
        // on a fresh start they come from extras "14" (default 1, records) and "13".
        if ( savedInstanceState != null ) {
            shareType = savedInstanceState.getInt( "3" + ActivitySelectDuration.class.getSimpleName() );
            shareModel = savedInstanceState.getParcelable( "S" + ActivitySelectDuration.class.getSimpleName() );
        }
        else {
            shareType = getIntent().getIntExtra( "14", 1 );
            shareModel = getIntent().getParcelableExtra( "13" );
        }
        // Without a share model, the screen shows a toast and finishes before any layout or views
        // are set up.
        if ( shareModel != null ) {
            utility = new UtilityClass( this );
            setContentView( R.layout.main_activity_select_duration );
            setupToolbar();
            initViews();
            findViewById( R.id.id_linear_home ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    new UtilityClass( ActivitySelectDuration.this ).onClickHome();
                }
            } );
        }
        else {
            L.toastSom( this );
            finish();
        }
    }


    /**
     * <p>Cancels all the requests. Because, it's destroyed this time.</p>
     */

    @Override
    protected void onDestroy () {
        // Destroying the screen also cancels requests, covering exits that do not go through
        // onBackPressed.
        cancelRequests(); // Cancels requests
        super.onDestroy();
    }


    /**
     * <p>Detects and action on item click</p>
     *
     * @param item selected item back press
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen without calling cancelRequests here;
        // onDestroy does that.
        if ( item.getItemId() == android.R.id.home ) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * <p>Saves the share type and the share model.</p>
     *
     * @param outState Bundle to be saved
     */

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Keys are the class simple name prefixed with "3" and "S", and onCreate reads exactly
        // these back.
        outState.putInt( "3" + ActivitySelectDuration.class.getSimpleName(), shareType );
        outState.putParcelable( "S" + ActivitySelectDuration.class.getSimpleName(), shareModel );
    }


    // ----------------------------------------------------------- <Activity Essentials/> ----------------------------------------------------------- //



}
