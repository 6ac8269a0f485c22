/*
 * Checks ActivityMain's navigation drawer and toolbar after home has loaded. The drawer fragment
 * holds a RecyclerView of groups, each with a nested RecyclerView of rows. entry() lays both out
 * at fixed sizes so their children exist, and finds a row by its label; flag() reads that row's
 * badge. One test checks the subscription values stored in ClassSharedPreference and the badges
 * that home data sets. The other clicks every entry and menu item and checks the activity each one
 * starts.
 */
package ai.alleno.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityContactUs;
import ai.alleno.ui.common.ActivityReferral;
import ai.alleno.ui.common.ActivityWebView;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.common.ActivityChangePassword;
import ai.alleno.ui.main.assessment.ActivityAssessments;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.noti.ActivityNotification;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home data with the drawer's badges, and the drawer's entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Without a window, an exact 900-pixel width and the given height make the list bind holders
     * for the rows that fit.
     */
    private static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, height);
        return list;
    }

    /** The drawer row with the given label. */
    private static View entry(ActivityMain main, String name) {
        // The outer list gets 6000 pixels so that every group is laid out. Each group's own list
        // then gets 2000 pixels.
        RecyclerView groups = laidOut(main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_navigation).getView().findViewById(R.id.id_recycler_view), 6000);
        for (int g = 0; g < groups.getChildCount(); g++) {
            RecyclerView rows = laidOut(groups.getChildAt(g).findViewById(R.id.id_recycler_view), 2000);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (((TextView) rows.getChildAt(i).findViewById(R.id.id_text_name)).getText().toString().equals(name)) return rows.getChildAt(i);
        }
        // Reached when no laid-out row carries the exact label.
        throw new AssertionError("no drawer entry " + name);
    }

    private static String flag(ActivityMain main, String name) {
        TextView flag = entry(main, name).findViewById(R.id.id_text_flag);
        // A hidden badge yields null, which keeps it apart from a badge showing empty text.
        return flag.getVisibility() == View.VISIBLE ? flag.getText().toString() : null;
    }

    @Test
    public void homeDataSetsTheSubscriptionAndTheDrawerBadges() throws Exception {
        ChatAssessmentTest.signIn("Lata Iyer");
        ChatAssessmentTest.buyPack();
        ActivityMain main = ChatAssessmentTest.home();
        // The subscription arrives with the home data asynchronously, so the test waits until the
        // stored count reads 5 before checking the other values.
        TestSupport.waitUntil("subscription stored", () -> ClassSharedPreference.getInstance().getAssessmentCount() == 5, 15);
        assertTrue(ClassSharedPreference.getInstance().hasAssessment());
        assertEquals(1048576, ClassSharedPreference.getInstance().getAssessmentSpace());
        assertEquals("Set Profile Picture", flag(main, main.getString(R.string.string_activity_name_my_profile)));
        assertEquals("Add Vitals", flag(main, main.getString(R.string.string_activity_name_daily_vitals)));
        assertEquals("Attention", flag(main, main.getString(R.string.string_activity_name_search_hospital))); // no hospital search yet
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        ChatAssessmentTest.signIn("Vikram Rao");
        ActivityMain main = ChatAssessmentTest.home();
        // Each drawer label is paired with the activity its click must start, in drawer order.
        Object[][] entries = {
                {R.string.string_activity_name_my_profile, ActivityProfilePublic.class},
                {R.string.string_activity_name_profile_emergency, ActivityProfileEmergency.class},
                {R.string.string_activity_name_daily_health_reports, ActivityRecordParent.class},
                {R.string.string_activity_name_share_records, ActivitySharedParent.class},
                {R.string.string_activity_name_daily_vitals, ActivityCreateVitals.class}, // no vitals yet
                {R.string.string_activity_name_share_vitals, ActivitySharedVitalsParent.class},
                {R.string.string_activity_name_search_user, ActivitySearchUsers.class},
                {R.string.string_activity_name_search_hospital, ActivitySearchHospital.class},
                {R.string.string_activity_name_share, ActivityReferral.class},
                {R.string.string_activity_name_setting, ActivitySettingParent.class},
                {R.string.string_activity_name_feedback, ActivityContactUs.class},
                {R.string.string_activity_name_change_password, ActivityChangePassword.class},
                {R.string.string_activity_name_about, ActivityWebView.class},
                {R.string.string_activity_name_privacy_policy, ActivityWebView.class},
                {R.string.string_activity_name_terms, ActivityWebView.class}};
        // The three web-view entries, about, privacy policy and terms, must pass 2, 0 and 1 under
        // extra "14" in that order.
        int[] pages = {2, 0, 1};
        int page = 0;
        for (Object[] e : entries) {
            entry(main, main.getString((Integer) e[0])).performClick();
            // Taking the next started activity also removes it from the queue, so each entry is
            // checked against its own start.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            if (e[1] == ActivityWebView.class) assertEquals(pages[page++], started.getIntExtra("14", -1));
        }
        // Rate us: the store's page when an app handles market links
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        // A resolver for market links is registered, so the app finds a handler and opens the
        // store page rather than another target.
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://search?q=foo")), store);
        entry(main, main.getString(R.string.string_profile_rate_us)).performClick();
        // The store page opened must be the details page for the app's id.
        assertEquals("market://details?id=ai.alleno", shadowOf(main).getNextStartedActivity().getDataString());
        // the toolbar: the bell and the assessment history
        shadowOf(main).clickMenuItem(R.id.id_menu_notification);
        assertEquals(ActivityNotification.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.id_menu_assessments);
        assertEquals(ActivityAssessments.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // and the saved assessments, none yet: home's snackbar tells so
        shadowOf(main).clickMenuItem(R.id.id_menu_saved_assessments);
        // The snackbar is shown through the main looper, so pending work runs before its text is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.string_home_saved_empty), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
