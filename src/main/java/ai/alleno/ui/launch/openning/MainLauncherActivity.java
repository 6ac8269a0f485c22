/*
 * Shows the launch screen, sometimes first routing the user through a language picker, then runs a
 * timed intro animation and, when it ends, moves on to the next screen and finishes. onCreate
 * either starts the picker, whose return in onActivityResult starts the animation, or applies the
 * stored language and starts the animation at once. On a first launch the animation is a chain
 * that shrinks and lifts the icon and then fades in the head and title texts; otherwise a short
 * fade comes before navigation. The exiting flag is set on back press or destroy and is checked at
 * each animation end, so a leaving screen does not navigate.
 */
package ai.alleno.ui.launch.openning;

import ai.alleno.R;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.LanguageActivity;
import ai.alleno.ui.launch.others.ActivityLaunch;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.notification.CreateNotificationChannel;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.myapplication.MyApplication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class MainLauncherActivity extends AppCompatActivity {

    /**
     * These view fields are assigned only inside startIntroAnimation, so they stay null while the
     * language picker is open; clearAnimations relies on that.
     */
    private FrameLayout iconFrame;
    private CustomTextView headText, titleText;
    /**
     * Set once the screen is leaving; every animation end callback checks it before chaining the
     * next stage or calling navigateNext.
     */
    private boolean exiting;

    private void clearAnimations() {
        // The three views are assigned together, so checking iconFrame alone covers the case where
        // back or destroy happens before startIntroAnimation has run.
        if (iconFrame == null) {
            return;
        }
        iconFrame.clearAnimation();
        headText.clearAnimation();
        titleText.clearAnimation();
    }

    //if already logged in, direct the user to dashboard home.
    private void navigateNext() {
        // A logged-in user goes to ActivityMain even on a first launch; otherwise a first launch
        // goes to ActivitySlider and any later launch goes to ActivityLaunch.
        if (MyApplication.isLoggedIn()) {
            startActivity(new Intent(MainLauncherActivity.this, ActivityMain.class));
        } else {
            if (FcmSharedPreference.getInstance(MainLauncherActivity.this).isFirstTimeLaunch()) {
                startActivity(new Intent(MainLauncherActivity.this, ActivitySlider.class));
            } else {
                startActivity(new Intent(MainLauncherActivity.this, ActivityLaunch.class));
            }
        }
        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish();
    }

    private void startLanguagePicker() {
        // onActivityResult matches only this request code and ignores the result code and data, so
        // any return from the picker starts the animation.
        startActivityForResult(new Intent(this, LanguageActivity.class), 99);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyLanguage(int languageId) {
        Resources res = getBaseContext().getResources();

        Configuration conf = new Configuration();

        Locale loc;
        // Id 4 maps to "bn", 3 to "pa" and 1 to "hi"; any other id, such as 0 or 2, falls back to
        // English.
        switch (languageId) {
            case 4:
                loc = new Locale("bn");
                break;
            case 3:
                loc = new Locale("pa");
                break;
            case 1:
                loc = new Locale("hi");
                break;
            default:
                loc = Locale.ENGLISH;
                break;
        }

        // loc is the new configuration Locale
        Locale.setDefault(loc);
        conf.setLocale(loc);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        conf.locale = loc;
        createConfigurationContext(conf);

    }

    private void startIntroAnimation() {

        iconFrame = findViewById(R.id.id_frame_icon);
        headText = findViewById(R.id.id_text_head);
        titleText = findViewById(R.id.id_text_title);

        final int size, translation;
        // These values go straight into layout params and translationY, so they are pixels; API 21
        // and lower use a smaller target size and a shorter lift.
        if (Build.VERSION.SDK_INT <= 21) {
            translation = 350;
            size = 200;
        } else {
            translation = 460;
            size = 270;
        }

        // Only the first-launch branch creates the notification channel and plays the long
        // animation.
        if (FcmSharedPreference.getInstance(MainLauncherActivity.this).isFirstTimeLaunch()) {

            new CreateNotificationChannel(MainLauncherActivity.this);

            // Each stage starts from the previous stage's end callback, so the steps run strictly
            // one after another, beginning with this 1000 ms icon fade.
            iconFrame.animate().alphaBy(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    iconFrame.clearAnimation();
                    if (!exiting) {
                        // Width and height both take the same animated value, so the icon stays
                        // square. For example, a measured height of 400 shrinks to 270 on newer
                        // SDKs over 2000 ms after a 950 ms delay, ending about 2950 ms after this
                        // point.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(iconFrame.getMeasuredHeight(), size);
                        valueAnimator.setInterpolator(new DecelerateInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                iconFrame.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                                iconFrame.getLayoutParams().width = (Integer) valueAnimator.getAnimatedValue();
                                iconFrame.requestLayout();
                            }
                        });
                        valueAnimator.setInterpolator(new DecelerateInterpolator());
                        valueAnimator.setDuration(2000);
                        valueAnimator.setStartDelay(950);
                        valueAnimator.start();

                        //display text head with layout moving
                        iconFrame.animate().translationY(-translation).setStartDelay(1000).setInterpolator(new AccelerateInterpolator()).setDuration(1700).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                iconFrame.clearAnimation();
                                if (!exiting) {
                                    // The text container is revealed first, then the head text
                                    // fades in over 1000 ms after a 1000 ms delay.
                                    findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
                                    headText.animate().alphaBy(1f).setStartDelay(1000).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            if (!exiting) {
                                                //display title
                                                titleText.setVisibility(View.VISIBLE);
                                                // The title's 2000 ms fade is the last stage, so a
                                                // first launch reaches navigateNext about 1000 +
                                                // 2700 + 2000 + 2000 = 7700 ms after the animation
                                                // starts.
                                                titleText.animate().alphaBy(1f).setDuration(2000).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        if (!exiting) {
                                                            titleText.clearAnimation();
                                                            //call for next
                                                            navigateNext();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Later launches set the icon straight to a fixed 240 px square, with no resize or
            // lift.
            iconFrame.getLayoutParams().height = 240;
            iconFrame.getLayoutParams().width = 240;

            iconFrame.animate().alphaBy(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    iconFrame.clearAnimation();
                    if (!exiting) {
                        //call for next
                        iconFrame.animate().setDuration(200).alphaBy(1f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (!exiting) {
                                    navigateNext();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the picker path this is the first call to startIntroAnimation, which also assigns the
        // view fields; the layout is inflated again before it runs.
        if (requestCode == 99) {
            setContentView(R.layout.launch_activity_main_launcher);
            startIntroAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before clearing, so animation end callbacks that fire afterwards do not
        // navigate.
        exiting = true;
        clearAnimations();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(MainLauncherActivity.this).callLogActivity(MainLauncherActivity.class.getSimpleName());
        setContentView(R.layout.launch_activity_main_launcher);

        // On the picker path the stored language is not applied here; the animation waits for
        // onActivityResult.
        if (FcmSharedPreference.getInstance(this).getLanguagePicker()) {
            startLanguagePicker();
            FcmSharedPreference.getInstance(this).setLanguagePicker();
        } else {
            // applyLanguage is annotated as needing API 17, so older devices keep the system
            // language.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                applyLanguage(FcmSharedPreference.getInstance(this).getLanguageId());
            }
            startIntroAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Same teardown as back press, so a destroyed activity's pending callbacks do not start
        // another activity.
        exiting = true;
        clearAnimations();
        super.onDestroy();
    }
}
