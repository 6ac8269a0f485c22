/*
 * Entry point for deep links and share intents. onCreate logs the screen and checks connectivity.
 * With no connection, an error panel with a retry button is shown. A logged-out user is sent to
 * login for a result, while a logged-in user (or one whose login returns OK) reaches handleIntent.
 * handleIntent maps the link path to a destination screen and finishes; otherwise it collects the
 * paths of shared files and plays a chained intro animation whose end schedules openNextScreen.
 */
package ai.alleno.ui.launch.openning;

import ai.alleno.R;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityRecordDirectFileAttachment;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import java.io.File;
import java.util.ArrayList;

public class ActivityDeepLauncher extends AppCompatActivity {

    /**
     * Created in playIntroAnimation and nulled by cancelPendingLaunch; together with
     * launchRunnable it identifies the one delayed launch that may be pending.
     */
    private Handler handler;
    /**
     * Absolute paths of files received by share or view intents. handleIntent fills the list, and
     * it is passed to the next screen as extra "15".
     */
    private ArrayList<String> sharedFilePaths = new ArrayList<>();

    /**
     * Does nothing until the intro animation has posted the launch; after that it removes the post
     * so that backing out does not open the next screen.
     */
    private void cancelPendingLaunch() {
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
            handler = null;
            launchRunnable = null;
        }
    }

    private Runnable launchRunnable;

    /**
     * Logged-out users go to login carrying the file paths, and this activity stays open;
     * logged-in users go straight to the attachment screen, and this activity finishes.
     */
    private void openNextScreen() {
        if (!MyApplication.isLoggedIn()) {
            startActivity(new Intent(this, ActivityLogin.class).putExtra("14", 2).putStringArrayListExtra("15",sharedFilePaths));
        } else {
            startActivity(new Intent(this, ActivityRecordDirectFileAttachment.class).putStringArrayListExtra("15",sharedFilePaths));
            finish();
        }
    }


    /**
     * Rebuilds a link from the fixed host plus the incoming URI's path, so only the path decides
     * the destination. Branch order matters: the more specific emergency/0 prefix is tested before
     * the general emergency prefix, which would also match it. Each matched link starts its screen
     * and finishes this activity.
     */
    private boolean handleIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String stringUri = "https://app.example" + uri.getPath();
            if (stringUri.startsWith("https://app.example/app/profile/emergency/0")) {
                startActivity(new Intent(this, ActivityProfilePublic.class));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/profile/emergency/")) {
                startActivity(new Intent(this, ActivityProfileEmergency.class));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/vital/explore/")) {
                startActivity(new Intent(this, ActivityVitals.class));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/record/explore/")) {
                // The last path segment is parsed as an int; a path ending in /record/explore/15
                // passes 15, while a non-numeric segment makes parseInt throw.
                startActivity(new Intent(this, ActivityRecordExplore.class).putExtra("14", true).putExtra("1", Integer.parseInt(stringUri.substring(stringUri.lastIndexOf("/") + 1))));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/hospital/search/")) {
                // The last path segment is passed on unchanged as a string.
                startActivity(new Intent(this, ActivitySearchHospital.class).putExtra("1", stringUri.substring(stringUri.lastIndexOf("/") + 1)));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/sharedrecord/")) {
                // everything after the "/app/sharedrecord/" prefix
                startActivity(new Intent(this, ActivityDeepConfirmation.class).putExtra("1", stringUri.substring(37, stringUri.length())));
                finish();
                return true;
            } else if (stringUri.startsWith("https://app.example/app/sharevital/") || stringUri.startsWith("https://app.example/app/sharedvital/")) {
                // everything after the "/app/sharevital/" or "/app/sharedvital/" prefix
                startActivity(new Intent(this, ActivitySharedVitalsParent.class).putExtra("1", stringUri.substring(stringUri.indexOf("vital/") + 6)));
                finish();
                return true;
            }
        }

        // No link matched, so file shares are read instead. A single share adds its stream if one
        // is present, and a multiple share adds each stream in order. A plain view intent adds its
        // data only for the file scheme; anything else leaves the list empty.
        ShareCompat.IntentReader reader = ShareCompat.IntentReader.from(this);
        if (reader.isShareIntent()) {
            if (reader.isSingleShare()) {
                Uri uriString = reader.getStream();
                if (uriString != null) {
                    sharedFilePaths.add(handleFileUri(uriString));

                }
            } else if (reader.isMultipleShare()) {
                int size = reader.getStreamCount();
                for (int index = 0; index < size; index++) {
                    Uri uriString = reader.getStream(index);
                    sharedFilePaths.add(handleFileUri(uriString));
                }
            }
        } else if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)) {
            Uri sharedUri = getIntent().getData();
            if (sharedUri != null && TextUtils.equals(sharedUri.getScheme(), "file")) {
                sharedFilePaths.add(handleFileUri(sharedUri));
            }
        }
        // Every path that is not a link ends in the intro animation and then openNextScreen, even
        // when no files were collected.
        playIntroAnimation();
        return true;
    }


    /**
     * Retry re-enters this method, so each press checks the connection again; setOnClickListener
     * replaces the previous listener rather than adding another.
     */
    private void checkConnectionAndLaunch() {
        if (CheckConnection.checkConnection(this)) {
            if (MyApplication.isLoggedIn()) {
                handleIntent();
            } else {
                // Request code 127 is matched in onActivityResult, where only RESULT_OK continues
                // to handleIntent; a cancelled login leaves this screen as it is.
                startActivityForResult(new Intent(ActivityDeepLauncher.this, ActivityLogin.class).putExtra("35", true), 127);
            }
        } else {
            findViewById(R.id.id_linear_error).setVisibility(View.VISIBLE);
            findViewById(R.id.id_button_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnectionAndLaunch();
                }
            });
        }
    }

    /**
     * Fades in the icon, then hides it and fades in the title, then the subtitle, each over 1500
     * ms, chained through onAnimationEnd. The launch runs 300 ms after the subtitle finishes, so
     * about 4800 ms after the chain starts.
     */
    private void playIntroAnimation() {
        FrameLayout idFrameIcon = findViewById(R.id.id_frame_icon);
        CustomTextView idTextTitle = findViewById(R.id.id_text_title);
        CustomTextView idTextSub = findViewById(R.id.id_text_sub);
        final CustomTextView titleText = idTextTitle;
        final CustomTextView subText = idTextSub;
        // The handler exists from here on, but launchRunnable is set only in the last callback, so
        // cancelPendingLaunch has nothing to remove before then.
        handler = new Handler();
        final FrameLayout frameIcon = idFrameIcon;
        idFrameIcon.animate().alphaBy(1.0F).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                titleText.setVisibility(View.VISIBLE);
                frameIcon.clearAnimation();
                frameIcon.setVisibility(View.GONE);
                titleText.animate().alphaBy(1.0F).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        titleText.clearAnimation();
                        subText.setVisibility(View.VISIBLE);
                        subText.animate().alphaBy(1.0F).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                subText.clearAnimation();
                                launchRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        openNextScreen();
                                    }
                                };
                                handler.postDelayed(launchRunnable, 300);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity_share_launcher);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityDeepLauncher.class.getSimpleName());
        checkConnectionAndLaunch();
    }

    /**
     * Resolves the URI to a path through HelperFileFormat and returns that path in absolute form.
     */
    public String handleFileUri(Uri uri) {
        HelperFileFormat fileFormat = new HelperFileFormat();
        String filePath = fileFormat.getPath(ActivityDeepLauncher.this, uri);
        File file = new File(filePath);
        return file.getAbsolutePath();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 127) {
            if (resultCode == Activity.RESULT_OK) {
                handleIntent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Removes the posted launch so that leaving during the 300 ms delay does not open the next
        // screen.
        cancelPendingLaunch();
        super.onBackPressed();
    }
}
