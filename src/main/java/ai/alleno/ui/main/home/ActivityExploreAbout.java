/*
 * Shows one ModelAbout item from the launching intent as an HTML-rendered title and description,
 * plus an action button and a toolbar title. onCreate sets the layout, then setupActionBar and
 * bindAbout both branch on the item's getAppAttribute code. The toolbar takes its title from that
 * code, and the button takes its label and target screen from the same code. A button tap starts
 * the target activity and finishes this one, so going back from the target skips this screen.
 */
package ai.alleno.ui.main.home;

import ai.alleno.R;
import ai.alleno.models.ModelAbout;
import ai.alleno.ui.common.ActivityBrowser;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.helpers.HelperActionBar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityExploreAbout extends AppCompatActivity {
    /**
     * Attribute codes compared against getAppAttribute. Codes 101 to 103 and 105 only change the
     * toolbar title and leave the button hidden. ABOUT_DISEASE (104) also gets a button that opens
     * the item's URL.
     */
    protected static final int ABOUT_TOPICS = 101;
    protected static final int ABOUT_EMFRIEND = 102;
    protected static final int ABOUT_SPECIALIST = 103;
    public static final int ABOUT_DISEASE = 104;
    public static final int ABOUT_ADVISE = 105;

    /**
     * Fills the title, description and button from the item. The label and the click target come
     * from two separate if-chains on the same attribute code, so a new code must be added to both.
     * Any code not listed, such as 0 or 101, hides the button.
     */
    private void bindAbout(final ModelAbout about) {
        TextView mTextTitle = findViewById(R.id.id_text_title);
        TextView mTextDesc = findViewById(R.id.id_text_desc);
        // Html.fromHtml with a mode flag exists only from API 24. Older releases use the
        // single-argument form, which parses the same markup in legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTextDesc.setText(Html.fromHtml(about.getDesc(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            mTextTitle.setText(Html.fromHtml(about.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            mTextDesc.setText(Html.fromHtml(about.getDesc()), TextView.BufferType.SPANNABLE);
            mTextTitle.setText(Html.fromHtml(about.getTitle()), TextView.BufferType.SPANNABLE);
        }
        Button mButtonSubmit = findViewById(R.id.id_button_submit);
        // Example: code 31 labels the button for health records, and the matching branch in the
        // click handler opens ActivityRecordParent.
        if (about.getAppAttribute() == 1) {
            mButtonSubmit.setText("Explore Basic Profile");
        } else if (about.getAppAttribute() == 11) {
            mButtonSubmit.setText("Explore Emergency Profile");
        } else if (about.getAppAttribute() == 31) {
            mButtonSubmit.setText("Explore Health Records");
        } else if (about.getAppAttribute() == 14) {
            mButtonSubmit.setText("Explore Daily Vitals");
        } else if (about.getAppAttribute() == 15) {
            mButtonSubmit.setText("Find Near by Hospitals");
        } else if (about.getAppAttribute() == ABOUT_DISEASE) {
            mButtonSubmit.setText("Click to know more");
        } else {
            mButtonSubmit.setVisibility(View.GONE);
        }
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null for codes without a target, so the tap does nothing. The button is
                // already hidden for exactly those codes.
                Intent intent = null;
                if (about.getAppAttribute() == 1) {
                    intent = new Intent(ActivityExploreAbout.this, ActivityProfilePublic.class);
                } else if (about.getAppAttribute() == 11) {
                    intent = new Intent(ActivityExploreAbout.this, ActivityProfileEmergency.class);
                } else if (about.getAppAttribute() == 31) {
                    intent = new Intent(ActivityExploreAbout.this, ActivityRecordParent.class);
                } else if (about.getAppAttribute() == 14) {
                    intent = new Intent(ActivityExploreAbout.this, ActivityVitals.class);
                } else if (about.getAppAttribute() == 15) {
                    intent = new Intent(ActivityExploreAbout.this, ActivitySearchHospital.class);
                } else if (about.getAppAttribute() == ABOUT_DISEASE) {
                    // Only the disease code passes data on: the item's URL goes to ActivityBrowser
                    // under the "url" extra key.
                    intent = new Intent(ActivityExploreAbout.this, ActivityBrowser.class).putExtra("url", about.getUrl());
                }

                if (intent != null) {
                    startActivity(intent);
                    // Finishing here takes this screen off the back stack, so leaving the target
                    // screen does not return to it.
                    finish();
                }
            }
        });
    }

    /**
     * Installs the toolbar as the support action bar and chooses its title from the attribute
     * code. Code 0 gets only an up arrow with no title. ABOUT_ADVISE gets an empty title through
     * the helper. The final else covers ABOUT_DISEASE and every unlisted code with a fixed disease
     * title.
     */
    private void setupActionBar(ModelAbout about) {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        if (about.getAppAttribute() == 0) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else if (about.getAppAttribute() == 1) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature : " + "GHID ");
        } else if (about.getAppAttribute() == 11) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature : " + getString(R.string.string_activity_name_profile_emergency));
        } else if (about.getAppAttribute() == 31) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature :  " + getString(R.string.string_activity_name_daily_health_reports));
        } else if (about.getAppAttribute() == 14) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature : " + getString(R.string.string_activity_name_daily_vitals));
        } else if (about.getAppAttribute() == ABOUT_SPECIALIST) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature : HealthCare Specialist");
        } else if (about.getAppAttribute() == ABOUT_EMFRIEND) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Zini an Empathic friend");
        } else if (about.getAppAttribute() == ABOUT_TOPICS) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Feature : Health topics");
        } else if (about.getAppAttribute() == 15) {
            HelperActionBar.getActionBar(getSupportActionBar(), "Find Hospitals & Clinics");
        } else if (about.getAppAttribute() == ABOUT_ADVISE) {
            HelperActionBar.getActionBar(getSupportActionBar(), "");
        } else {
            HelperActionBar.getActionBar(getSupportActionBar(), "Know about Disease");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_explore_about);
        // Both setup methods dereference this item straight away, so the launching intent must
        // carry it under this key.
        final ModelAbout about = getIntent().getParcelableExtra("13");
        setupActionBar(about);
        bindAbout(about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, shown only for code 0, arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
