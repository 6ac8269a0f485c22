/*
 * Robolectric tests for the assessment history list, the report PDF download, deletion, a saved
 * conversation reopened from home (its rows, search, export and Back), and the condition and
 * advice cards. Most setup comes from the ChatAssessmentTest helpers (signIn, buyPack, say, home,
 * row, started). The lists are laid out by hand at a fixed size so rows bind, and laid out again
 * in the window before taps. The FileProvider cache is cleared where a test writes files, so URIs
 * point into that test's storage folder.
 */
package ai.alleno.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.keys.Constants;
import ai.alleno.models.ModelAbout;
import ai.alleno.services.get.ServiceDownloadPDF;
import ai.alleno.ui.common.ActivityBrowser;
import ai.alleno.ui.main.assessment.ActivityAssessmentChat;
import ai.alleno.ui.main.assessment.ActivityAssessments;
import ai.alleno.ui.main.home.ActivityExploreAbout;
import ai.alleno.ui.main.home.ActivityExploreAdvise;
import ai.alleno.ui.main.home.ActivityMain;

import static ai.alleno.home.ChatAssessmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assessment history and reports, a past conversation, explainer and advice cards. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentHistoryTest {

    /**
     * Buys a pack and answers a scripted symptom chat, which leaves exactly one saved assessment
     * for the history screen.
     */
    private static void finishedAssessment() throws Exception {
        buyPack();
        say("check my symptoms", "52", "Female", "Chest pain", "Fatigue", "1 to 3 days");
    }

    /**
     * Measures and lays out the list at exactly 1080 by 6000 pixels, so its adapter binds enough
     * rows for child indices and holders to be read without scrolling.
     */
    private static RecyclerView laidOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.id_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** FileProvider keeps its roots in a static cache; each test has its own external storage folder. */
    private static void freshFileProvider() throws Exception {
        // Reads the private static sCache field by reflection. Clearing it makes the next URI
        // request rebuild the provider's roots from this test's storage folder instead of reusing
        // a folder from an earlier test.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The list laid out in its window again, so that a tap lands where the screen shows a row. */
    private static RecyclerView onScreen(Activity a) {
        RecyclerView list = a.findViewById(R.id.id_recycler_view);
        // Requests a fresh layout and idles, so the list takes its real size in the window rather
        // than laidOut's fixed one, and tap coordinates match where the rows are drawn.
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Clicks the list entry at index which of the latest alert dialog, passing the index as both
     * position and id, with no item view.
     */
    private static void pickFromLatestDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** A PDF viewer app on the phone, for the report's chooser. */
    static void installPdfViewer() {
        // Registers a resolvable activity for the chooser action, so the report's chooser has a
        // target when it is started.
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), viewer);
    }

    @Test
    public void theReportPdfIsDownloadedAndOpenedInAViewer() throws Exception {
        signIn("Nisha Paul");
        freshFileProvider();
        finishedAssessment();
        installPdfViewer();
        ActivityAssessments history = Robolectric.buildActivity(ActivityAssessments.class).setup().get();
        TestSupport.waitUntil("history", () -> laidOut(history).getAdapter().getItemCount() == 1, 15);
        assertTrue(((TextView) laidOut(history).getChildAt(0).findViewById(R.id.id_text_pdf)).getText().length() > 0);
        // Tapping the row starts the PDF download service instead of opening anything directly.
        TestSupport.tap(onScreen(history).getChildAt(0).findViewById(R.id.id_linear_parent)); // the saved assessment's row
        Intent download = started(ServiceDownloadPDF.class);
        // The service is run synchronously; when it finishes, it asks for the viewer.
        Robolectric.buildIntentService(ServiceDownloadPDF.class, download).create().handleIntent();
        TestSupport.waitUntil("viewer", () -> shadowOf(history).peekNextStartedActivity() != null, 15);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        // The chooser wraps the real view intent, whose URI must come from the app's file
        // provider.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("ai.alleno.fileprovider", view.getData().getAuthority());
        // The saved file name is the part of the url extra after the last slash. For example, a
        // url ending "/r/a1.pdf" is saved as "a1.pdf" in the reports folder.
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/AssessmentReports/" + download.getStringExtra("url").substring(download.getStringExtra("url").lastIndexOf('/') + 1));
        // ISO-8859-1 maps every byte to one character, so binary content cannot break the "%PDF"
        // signature check.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void deletingAnAssessmentRemovesItOnTheServer() throws Exception {
        signIn("Joseph Mathew");
        finishedAssessment();
        ActivityAssessments history = Robolectric.buildActivity(ActivityAssessments.class).setup().get();
        TestSupport.waitUntil("history", () -> laidOut(history).getAdapter().getItemCount() == 1, 15);
        // The remove control must carry visible text as well as being tappable.
        View remove = onScreen(history).getChildAt(0).findViewById(R.id.id_linear_remove);
        assertTrue(((TextView) remove).getText().length() > 0); // a control with its word
        TestSupport.tap(remove);
        // Deletion waits for confirmation; the dialog's positive button carries it out.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The row disappears locally first; the server's list is polled separately after that.
        TestSupport.waitUntil("row removed", () -> laidOut(history).getAdapter().getItemCount() == 0, 5);
        TestSupport.waitUntil("deleted on the server", () -> {
            try {
                // Fetches the first page of up to 10 assessments straight from the server; an
                // empty list means the delete reached it. Exceptions are rethrown as
                // AssertionError so the lambda can be polled.
                return TestSupport.call("GET", "getuserassessment/0/10", token(), null).getJSONArray("assessmentList").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15);
    }

    @Test
    public void aSavedConversationIsReadSearchedAndExported() throws Exception {
        signIn("Gita Bose");
        freshFileProvider();
        ActivityMain main = homeAtLastQuestion();
        ((TextView) row(main, 0).findViewById(R.id.id_edit_name)).setText("Cough in May");
        row(main, 0).findViewById(R.id.id_button_submit).performClick();
        // A feedback row appears as the newest row only after the save is accepted.
        TestSupport.waitUntil("saved", () -> newestType(main) == Constants.CHAT_TYPE_FEEDBACK, 15);
        shadowOf(main).clickMenuItem(R.id.id_menu_saved_assessments);
        pickFromLatestDialog(0);
        // The dialog's first entry opens the saved conversation for a result; the test builds that
        // screen from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAssessmentChat.class.getName(), open.getComponent().getClassName());

        // The storage permissions are granted before the screen is built, so the later export can
        // write its file.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityAssessmentChat chat = Robolectric.buildActivity(ActivityAssessmentChat.class, open).setup().get();
        int all = laidOut(chat).getAdapter().getItemCount();
        assertTrue(all >= 10); // the questions and answers of this assessment only, no welcome rows
        int d = 0, g = 0;
        while (laidOut(chat).getAdapter().getItemViewType(d) != Constants.CHAT_TYPE_OPTIONAL_NONE_SINGLE) d++;
        // An answer sits at the position just before its question's row, here the duration chosen
        // from a chip.
        assertEquals("4 to 7 days", ((TextView) laidOut(chat).findViewHolderForAdapterPosition(d - 1).itemView.findViewById(R.id.id_text_message)).getText().toString()); // sent from its chip
        while (laidOut(chat).getAdapter().getItemViewType(g) != Constants.CHAT_TYPE_GMAS) g++;
        assertEquals("Here is what may help with cough.", ((TextView) laidOut(chat).findViewHolderForAdapterPosition(g).itemView.findViewById(R.id.id_text_title)).getText().toString());
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the opening of this screen
        laidOut(chat).scrollToPosition(g);
        // The row is scrolled into view, then laid out in the window, so the tap reaches its
        // button.
        TestSupport.tap(onScreen(chat).findViewHolderForAdapterPosition(g).itemView.findViewById(R.id.id_button_explore));
        assertEquals(ai.alleno.ui.main.home.ActivityExploreAdvise.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName()); // the whole advice
        int p = 0;
        while (laidOut(chat).getAdapter().getItemViewType(p) != Constants.CHAT_TYPE_OPTIONAL_SINGLE) p++;
        laidOut(chat).scrollToPosition(p);
        // The gender question is bound as on home: it has a time and its 3 option chips.
        View gender = laidOut(chat).findViewHolderForAdapterPosition(p).itemView; // bound as on home: time and options
        assertTrue(((TextView) gender.findViewById(R.id.id_text_time)).getText().length() > 0);
        assertEquals(3, ((RecyclerView) gender.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount());
        View answer = laidOut(chat).findViewHolderForAdapterPosition(p - 1).itemView;
        // The answer row before the gender question holds the choice made in the scripted chat.
        assertEquals("Male", ((TextView) answer.findViewById(R.id.id_text_message)).getText().toString());
        // A stored answer shows its real time, not the placeholder shown while a message is being
        // sent.
        assertNotEquals(chat.getString(R.string.string_home_sending), ((TextView) answer.findViewById(R.id.id_text_time)).getText().toString()); // its time
        int r = 0, s = 0, a = 0;
        while (laidOut(chat).getAdapter().getItemViewType(r) != Constants.CHAT_TYPE_ASSESSMENT_REPORT) r++;
        laidOut(chat).scrollToPosition(r);
        View report = laidOut(chat).findViewHolderForAdapterPosition(r).itemView; // what the server found for cough
        assertTrue(((TextView) report.findViewById(R.id.id_text_suggestions)).getText().toString().contains("Common Cold"));
        assertTrue(((TextView) report.findViewById(R.id.id_text_medications)).getText().toString().contains("ENT Specialist"));
        while (laidOut(chat).getAdapter().getItemViewType(s) != Constants.CHAT_TYPE_MESSAGE_SPECIALIST) s++;
        laidOut(chat).scrollToPosition(s);
        assertTrue(((TextView) laidOut(chat).findViewHolderForAdapterPosition(s).itemView.findViewById(R.id.id_text_message)).getText().toString().contains("ENT Specialist"));
        while (laidOut(chat).getAdapter().getItemViewType(a) != Constants.CHAT_TYPE_AGE) a++;
        laidOut(chat).scrollToPosition(a);
        assertNull(laidOut(chat).findViewHolderForAdapterPosition(a).itemView.findViewById(R.id.id_recycler_view)); // a text row as on home, no option grid
        androidx.appcompat.widget.SearchView find = (androidx.appcompat.widget.SearchView) shadowOf(chat).getOptionsMenu().findItem(R.id.id_menu_search).getActionView();
        // Tapping the search word opens the SearchView that the query is set on next.
        TestSupport.tap(chat.findViewById(R.id.id_text_word_search));
        find.setQuery("cough", false);
        // The filter must shrink the list without emptying it.
        TestSupport.waitUntil("filtered", () -> laidOut(chat).getAdapter().getItemCount() < all && laidOut(chat).getAdapter().getItemCount() > 0, 5);
        int c = 0;
        while (laidOut(chat).getAdapter().getItemViewType(c) != Constants.CHAT_TYPE_NORMAL_MALE) c++;
        assertNotEquals(chat.getString(R.string.string_home_sending), ((TextView) laidOut(chat).findViewHolderForAdapterPosition(c).itemView.findViewById(R.id.id_text_time)).getText().toString()); // a found answer keeps its time
        // home's search finds the specialist row with its list, and a found answer with its time, all dark on the white bar
        TestSupport.tap(((android.view.ViewGroup) main.findViewById(R.id.id_linear_menu_words)).getChildAt(0));
        androidx.appcompat.widget.SearchView homeFind = (androidx.appcompat.widget.SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.id_menu_search).getActionView();
        homeFind.setQuery("consult", false);
        int h = 0;
        while (list(main).getAdapter().getItemViewType(h) != Constants.CHAT_TYPE_MESSAGE_SPECIALIST) h++;
        assertTrue(((TextView) row(main, h).findViewById(R.id.id_text_message)).getText().toString().contains("ENT Specialist"));
        homeFind.setQuery("cough", false);
        h = 0;
        while (list(main).getAdapter().getItemViewType(h) != Constants.CHAT_TYPE_NORMAL_MALE) h++;
        assertNotEquals(main.getString(R.string.string_home_sending), ((TextView) row(main, h).findViewById(R.id.id_text_time)).getText().toString());
        // The query text is black.
        assertEquals(main.getColor(R.color.colorTextBlack), ((TextView) homeFind.findViewById(R.id.search_src_text)).getCurrentTextColor());

        while (shadowOf(chat).getNextStartedActivity() != null) ; // the opening of this screen
        // The started activities are drained again, so the next one read is the email intent.
        shadowOf(chat).clickMenuItem(R.id.id_menu_email);
        Intent mail = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ai.alleno.fileprovider", mail.getData().getAuthority());
        // The export file is named from the assessment title in extra "13", that is, the name
        // typed at the start, followed by ".txt".
        File export = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/Extra/MedoraAssessment_" + open.<ai.alleno.models.ui.chat.ModelAssessment>getParcelableExtra("13").getTitle() + ".txt");
        String exported = new String(Files.readAllBytes(export.toPath()));
        assertTrue(exported.contains("Media type : Report"));
        assertTrue(exported.contains("Media type : Selection, Message : Male")); // the answer to the gender question
        // the toolbar's Back, touched on its word, does what the up arrow does: with the search open it closes the
        // search; then it leaves the chat
        View back = ((android.view.ViewGroup) chat.findViewById(R.id.id_text_word_search).getParent()).getChildAt(0);
        assertFalse(find.isIconified()); // the search opened above
        TestSupport.tap(back);
        assertTrue(find.isIconified());
        assertTrue(chat.findViewById(R.id.id_text_word_search).isShown()); // the word comes back with its mark
        assertFalse(chat.isFinishing());
        TestSupport.tap(back);
        // With the search already closed, the second Back ends the screen.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void reportConditionsAndAdviceOpenTheirCards() throws Exception {
        signIn("Salma Khan");
        finishedAssessment();
        ActivityMain main = home();
        RecyclerView list = list(main);
        int report = 0, advice = 0;
        // Keeps the last index of each row type, so the newest report and advice rows are tapped
        // if several exist.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == Constants.CHAT_TYPE_ASSESSMENT_REPORT) report = i;
            if (list.getAdapter().getItemViewType(i) == Constants.CHAT_TYPE_GMAS) advice = i;
        }
        // A possible condition, its card, and the page about it
        TestSupport.tap(shown(main, report).findViewById(R.id.id_linear_suggestions));
        // The first possible condition in the dialog opens its card.
        pickFromLatestDialog(0);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityExploreAbout.class.getName(), card.getComponent().getClassName());
        ActivityExploreAbout about = Robolectric.buildActivity(ActivityExploreAbout.class, card).setup().get();
        assertEquals("Angina", ((TextView) about.findViewById(R.id.id_text_title)).getText().toString());
        TestSupport.tap(about.findViewById(R.id.id_button_submit));
        Intent page = shadowOf(about).getNextStartedActivity();
        // The card's button passes the page address as the url extra, and the browser loads that
        // same address unchanged.
        assertEquals("https://home.example/conditions/angina", page.getStringExtra("url"));
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, page).setup().get();
        assertEquals("https://home.example/conditions/angina", shadowOf((android.webkit.WebView) browser.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());

        // The advice card and one of its questions
        TestSupport.tap(shown(main, advice).findViewById(R.id.id_button_explore));
        Intent adviseIntent = shadowOf(main).getNextStartedActivity();
        ActivityExploreAdvise advise = Robolectric.buildActivity(ActivityExploreAdvise.class, adviseIntent).setup().get();
        // Laid out in the window, so the tap below hits the first question's row.
        RecyclerView questions = onScreen(advise);
        assertEquals(2, questions.getAdapter().getItemCount());
        TestSupport.tap(questions.getChildAt(0).findViewById(R.id.id_linear_parent));
        // The question opens a screen whose extra "13" carries it as a ModelAbout.
        ModelAbout question = shadowOf(advise).getNextStartedActivity().getParcelableExtra("13");
        assertEquals("When should I see a doctor?", question.getTitle());
    }
}
