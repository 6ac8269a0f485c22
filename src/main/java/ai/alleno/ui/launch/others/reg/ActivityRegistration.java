/*
 * Runs a three-step sign-up flow in a ViewPager, with one fragment per step, and keeps a step
 * indicator, the toolbar and back handling in line with the visible page. Each step fragment gets
 * the same registrationCallback and drives the flow by calling goForward or goHome. Those calls
 * switch pages and restyle the indicator, and past the last step they mark the user registered and
 * open ActivityWelcome. The intent extra "14" picks the starting page and also lets back leave
 * directly from later pages, while extras "17" and "18" go only to the second-step fragment.
 * setupToolbar must run before view(), since view() uses the toolbar, app bar and arrow icon that
 * it sets.
 */
package ai.alleno.ui.launch.others.reg;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.launch.others.ActivityWelcome;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationOne;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationThree;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationTwo;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

public class ActivityRegistration extends AppCompatActivity {

    private CustomTextView textOne;
    private CustomTextView textRegister,textVerification,textDetails,textRegisterTitle;
    private View viewTwo;
    private View viewThree;
    private CustomTextView textThree;
    private CustomTextView textTwo;
    private ViewPager viewPager;
    private Drawable backArrowIcon;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    /**
     * Static, so one value is shared by every instance. This class only reads it, and when it is
     * true a back press on the first page asks for confirmation before finishing.
     */
    public static boolean freeToGoBack;

    /**
     * All three step fragments share this one object through the adapter. goForward(1) shows page
     * 1, goForward(2) shows page 2, and any other value, such as 3, is treated as the end of
     * registration.
     */
    private InterfaceParentHelpers.InterfaceRegistration registrationCallback = new InterfaceParentHelpers.InterfaceRegistration() {
        @Override
        public void goForward(int type) {
            // This branch sets page 1 before restyling, while the type 2 branch restyles first;
            // both end with the page and the indicator matching.
            if (type == 1) {
                viewPager.setCurrentItem(1);
                styleVerificationStep();
            } else if (type == 2) {
                styleDetailsStep();
                viewPager.setCurrentItem(2);
            } else {
                //success - Finish the activity. Log in.
                ClassSharedPreference.getInstance().userRegisteredSuccessfully();
                // Once registration is marked done in shared preferences, the login state is
                // refreshed and RESULT_OK is returned to any caller before the welcome screen
                // opens.
                MyApplication.checkForLogin();
                setResult(Activity.RESULT_OK);
                Intent welComeActivity = new Intent(ActivityRegistration.this, ActivityWelcome.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ActivityWelcome in
                // the task, and finish() then closes this screen as well.
                welComeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(welComeActivity);
                finish();
            }
        }

        @Override
        public void goHome(int step) {
            // Step 1 means the first page is calling, so home closes the screen; any other step
            // only switches back to page 0.
            if(step == 1){
                finish();
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Paints the indicator for page 1: circles one and two filled white, the line to step two
     * filled, the line and circle for step three unfilled, and the labels dark with the details
     * label faded.
     */
    private void styleVerificationStep(){
        textOne.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle_white);
        viewThree.setBackgroundResource(R.drawable.drawable_reg_style_unfill_line_white);
        textThree.setBackgroundResource(R.drawable.drawable_reg_style_unfill_circle_white);
        viewTwo.setBackgroundResource(R.drawable.drawable_reg_style_fill_line_white);
        textTwo.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle_white);
        textTwo.setTextColor(getResources().getColor(R.color.colorWhite));
        textOne.setTextColor(getResources().getColor(R.color.colorWhite));
        textRegister.setTextColor(getResources().getColor(R.color.colorTextBlack));
        textThree.setTextColor(getResources().getColor(R.color.colorTextBlack));

        textVerification.setTextColor(getResources().getColor(R.color.colorTextBlack));
        textDetails.setTextColor(getResources().getColor(R.color.colorTextBlackAlpha));
    }
    /**
     * Paints the indicator for page 2, with every circle and both lines filled and the labels in
     * the primary text color.
     */
    private void styleDetailsStep(){
        viewThree.setBackgroundResource(R.drawable.drawable_reg_style_fill_line);
        viewTwo.setBackgroundResource(R.drawable.drawable_reg_style_fill_line);
        textTwo.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle);
        textThree.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle);
        textDetails.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        textVerification.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        textThree.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textTwo.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        textOne.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle);
        textRegister.setTextColor(getResources().getColor(R.color.colorTextPrimary));
        textOne.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }
    /**
     * Restores the page 0 look: only circle one filled, both lines and the later circles unfilled,
     * and the later labels in faded white.
     */
    private void resetStepStyles(){
        viewThree.setBackgroundResource(R.drawable.drawable_reg_style_unfill_line);
        viewTwo.setBackgroundResource(R.drawable.drawable_reg_style_unfill_line);
        textTwo.setBackgroundResource(R.drawable.drawable_reg_style_unfill_circle);
        textThree.setBackgroundResource(R.drawable.drawable_reg_style_unfill_circle);
        textDetails.setTextColor(getResources().getColor(R.color.colorWhiteAlpha));
        textVerification.setTextColor(getResources().getColor(R.color.colorWhiteAlpha));
        textThree.setTextColor(getResources().getColor(R.color.colorPrimary));
        textTwo.setTextColor(getResources().getColor(R.color.colorPrimary));

        textOne.setBackgroundResource(R.drawable.drawable_reg_style_fill_circle);
        textRegister.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textOne.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // textRegisterTitle and textRegister are the same view, so this white color replaces the
        // color set two lines above.
        textRegisterTitle.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * The arrow icon starts tinted white to suit the colored bar of page 0; view() later retints
     * it per page.
     */
    private void setupToolbar(){
        toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        backArrowIcon = getResources().getDrawable(R.drawable.icon_vd_arrow_back);
        actionBar = HelperActionBar.getActionBar(getSupportActionBar(),R.string.string_activity_name_registration,this);
        backArrowIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        // HelperActionBar may return null, so the arrow is only installed when an action bar
        // exists.
        if(actionBar!=null)  actionBar.setHomeAsUpIndicator(backArrowIcon);
        appBarLayout = findViewById(R.id.id_parent_app_bar);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Hides the soft keyboard on every touch in the window, including taps on input fields,
        // and then continues normal dispatch so the touched view still gets the event.
        UtilityClass utilityClass = new UtilityClass(this);
        utilityClass.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // On the first page, back shows a confirmation dialog when freeToGoBack is set; otherwise
        // it uses the default handling, which finishes the activity.
        if(viewPager.getCurrentItem()==0){
            if(freeToGoBack){
                new CustomAlertDialog(this)
                        .setMessage(getString(R.string.string_message_alert_are_you_sure_go_back_loose))
                        .setCancelable(true).setCancelableOnTouch(false)
                        .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.dismiss();
                                ActivityRegistration.this.finish();
                            }
                        }).setNegativeButton(getString(R.string.string_button_name_no), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else{
                super.onBackPressed();
            }
        } else {
            // Opened directly at a later step: leave without asking.
            if (getIntent().getIntExtra("14",0) != 0) {
                finish();
            }else{
                // Confirming returns to page 0 and calls resetStepStyles. The page change listener
                // only updates the toolbar, so the indicator has to be reset here.
                new CustomAlertDialog(this).setMessage(getString(R.string.string_message_alert_are_you_sure_go_back))
                        .setCancelable(true).setCancelableOnTouch(false)
                        .setPositiveButton(getString(R.string.string_button_name_yes_want), new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                viewPager.setCurrentItem(0);
                                resetStepStyles();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.string_button_name_no), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the user is already logged in, no layout is set and view() is skipped, so the view
        // fields stay null and onResume then finishes the activity.
        if (!MyApplication.isLoggedIn()) {
            setContentView(R.layout.launch_activity_registration);
            setupToolbar();
            // Reads the device id from FcmSharedPreference and saves it back through the same
            // object before the pages are built.
            FcmSharedPreference.getInstance(this).saveDeviceId(FcmSharedPreference.getInstance(this).getDeviceId(this));
            view();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item is handled the same way, including the home arrow. On page 0 the
        // activity closes, and on a later page it returns to page 0. The superclass result is
        // still returned.
        if(viewPager.getCurrentItem()==0){
            finish();
        } else {
            viewPager.setCurrentItem(0);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so the screen closes whenever isLoggedIn is true,
        // including the case where onCreate skipped the layout.
        if (MyApplication.isLoggedIn()) finish();
    }


    public void view(){
        textOne = findViewById(R.id.id_text_one);
        textRegister = findViewById(R.id.id_text_register);
        viewTwo = findViewById(R.id.id_view_two);
        viewThree = findViewById(R.id.id_view_three);
        textThree = findViewById(R.id.id_text_three);
        textTwo = findViewById(R.id.id_text_two);
        textVerification = findViewById(R.id.id_text_verification);
        // Looked up by the same id as textRegister, so both fields refer to one view.
        textRegisterTitle = findViewById(R.id.id_text_register);
        textDetails = findViewById(R.id.id_text_details);
        viewPager = findViewById(R.id.id_view_pager);
        viewPager.setAdapter(new RegistrationPagerAdapter(getSupportFragmentManager()));
        // Extra "14" picks the starting page: 0 when absent, 1 for verification, 2 for details.
        // The toolbar is styled by hand below because the page listener is added only after
        // setCurrentItem, so it does not fire for this first page.
        int selectedFragmentType = getIntent().getIntExtra("14",0);

        if(selectedFragmentType == 1){
            styleVerificationStep();
            // Page 1 has a white bar, so the title and arrow turn black, matching what
            // onPageSelected does for page 1.
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextBlack));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            backArrowIcon.setColorFilter(getResources().getColor(R.color.colorTextBlack), PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitle("Number Verification");
            if(actionBar!=null) actionBar.setHomeAsUpIndicator(backArrowIcon);
        } else if(selectedFragmentType == 2){
            // Page 2 keeps the white title and arrow from setupToolbar on the darker bar, matching
            // onPageSelected for page 2.
            styleDetailsStep();
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            toolbar.setTitle("Personal Details");
            if(actionBar!=null) actionBar.setHomeAsUpIndicator(backArrowIcon);
        }
        viewPager.setCurrentItem(selectedFragmentType);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 1 gets a white bar with a black title and arrow. Pages 2 and 0 get a
                // colored bar with a white title and arrow, and page 2 uses the darker primary
                // color. The icon is set again at the end so the action bar shows the newly tinted
                // arrow.
                if(i==1) {
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextBlack));
                    appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    backArrowIcon.setColorFilter(getResources().getColor(R.color.colorTextBlack), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setTitle("Number Verification");
                }
                else {
                    if(i==2) {
                        appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        toolbar.setTitle("Personal Details");
                    }
                    else{
                        toolbar.setTitle("Registration");
                        appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                    backArrowIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
                }
                if(actionBar!=null) actionBar.setHomeAsUpIndicator(backArrowIcon);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * FragmentStatePagerAdapter can destroy pages and call getItem again, so each call builds a
     * new fragment tied to registrationCallback.
     */
    private class RegistrationPagerAdapter extends FragmentStatePagerAdapter {
        RegistrationPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the second page receives intent data: extra "17" as an int, 91 when absent, and
            // extra "18" as a string, null when absent.
            if (position == 0) return FragRegistrationOne.getInstance(registrationCallback);
            else if (position == 1)
                return FragRegistrationTwo.getInstance(registrationCallback, getIntent().getIntExtra("17",91),getIntent().getStringExtra("18"));
            else return FragRegistrationThree.getInstance(registrationCallback);
        }

        @Override
        public int getCount() {
            // The count is fixed at three pages, so valid positions are 0 to 2, and any position
            // above 1 gets the third fragment.
            return 3;
        }
    }

}
