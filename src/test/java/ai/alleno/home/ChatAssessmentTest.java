/*
 * Drives the home screen's assistant chat end to end under Robolectric, against the server that
 * TestSupport reaches. Accounts are signed in, packs bought and earlier chat posted straight to
 * the server. Then ActivityMain is built, and the history service it starts is run by hand on this
 * thread. Helpers lay the RecyclerView out at a fixed size so its holders exist, then read row
 * types from the adapter, where position 0 is the newest row. Order matters: signIn must come
 * before anything that calls token(), and buyPack and say must come before home() so that the
 * restored history includes them.
 */
package ai.alleno.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBMonster;
import ai.alleno.keys.Constants;
import ai.alleno.models.ModelChatParent;
import ai.alleno.services.get.ServiceGetChatConversation;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.services.post.ServiceUploadImage;
import ai.alleno.ui.common.ActivityChatViewImage;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.custom.CustomArrayAdapterForChat;
import ai.alleno.utils.custom.CustomAutoCompleteTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The assistant chat and symptom assessments on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatAssessmentTest {

    /**
     * Reads the access token from the app's private preferences and returns null when none is
     * stored, so every server call here only works after signIn.
     */
    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TC_ZINI_APPS", Context.MODE_PRIVATE).getString("accessToken", null);
    }

    /** A fresh account signed in, with its profile stored by ServiceProfile as login does. */
    static void signIn(String name) throws Exception {
        // Robolectric does not run started services, so the profile service is built and its
        // handleIntent runs synchronously, storing the profile before signIn returns.
        TestSupport.signIn(name);
        Robolectric.buildIntentService(ServiceProfile.class, new Intent(RuntimeEnvironment.getApplication(), ServiceProfile.class)).create().handleIntent();
    }

    /** Buys the first pack through the app's payment screen, so the account has assessments left. */
    static void buyPack() {
        // Shares the purchase flow with SubscriptionTest rather than repeating it here.
        ai.alleno.subscription.SubscriptionTest.buyPack();
    }

    /** The user's own chat through the server, as on another phone (test set-up). */
    static void say(String... texts) throws Exception {
        // Each text goes to the server as its own message, in the given order; the server's
        // replies to them become part of the history that home() restores.
        for (String t : texts) TestSupport.call("POST", "postnewmessage", token(), new JSONObject().put("message", t));
    }

    /** An assessment answered up to its last question; home then shows it from the restored history. */
    static ActivityMain homeAtLastQuestion() throws Exception {
        // An assessment needs assessments left, so the pack is bought before anything is said.
        buyPack();
        // The request, age, gender, symptom and extra symptoms "None" answer every question but
        // the duration.
        say("I want a symptom check", "34", "Male", "Cough", "None");
        ActivityMain main = home();
        // The newest restored row must be the duration question, or tapOption would search the
        // wrong row's chips.
        assertEquals(Constants.CHAT_TYPE_OPTIONAL_NONE_SINGLE, newestType(main));
        tapOption(main, "4 to 7 days");
        // The report adds the save row on top, so SAVE as the newest type marks the end of the
        // assessment.
        TestSupport.waitUntil("report with save and rating rows", () -> newestType(main) == Constants.CHAT_TYPE_SAVE, 15);
        return main;
    }

    static View row(ActivityMain main, int position) {
        // Only rows that fit in list()'s 8000-pixel layout have holders; for any other position
        // findViewHolderForAdapterPosition returns null.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row where the screen shows it, the list laid out in its window, for a tap. */
    static View shown(ActivityMain main, int position) {
        // Unlike row(), this leaves sizing to the window's own layout pass, so the returned row
        // sits where the screen would draw it and a tap at its coordinates lands on it.
        RecyclerView list = main.findViewById(R.id.id_recycler_view);
        list.scrollToPosition(position);
        list.requestLayout();
        // Idling the main looper runs the scroll and the requested layout before the holder is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The argument is one of DialogInterface's BUTTON_ constants; the cast holds only while the
     * newest dialog is an androidx AlertDialog.
     */
    static void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Home as after login: the history service it starts runs as the system would. */
    public static ActivityMain home() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("14", true)).setup().get();
        // The activity only queues the history service; running it here stores the history before
        // the screen is used.
        Robolectric.buildIntentService(ServiceGetChatConversation.class, started(ServiceGetChatConversation.class)).create().handleIntent();
        TestSupport.waitUntil("common data", () -> true, 1);
        return main;
    }

    /** The last intent that started the given service (earlier ones of other services are skipped). */
    static Intent started(Class<?> service) {
        // The loop drains the whole queue of started services and keeps the last match, so the
        // queue is empty afterwards and earlier starts of the same service are dropped too.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(service.getName())) found = i;
        // Failing here names the missing service, instead of a NullPointerException later in
        // buildIntentService.
        if (found == null) throw new AssertionError(service.getSimpleName() + " was not started");
        return found;
    }

    static RecyclerView list(ActivityMain main) {
        // With no window, the list is measured and laid out at an exact 1080 by 8000 pixels so
        // that it binds holders for the rows that fit. Every call repeats this, so rows added
        // since the last call are bound as well.
        RecyclerView list = main.findViewById(R.id.id_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    static int newestType(ActivityMain main) {
        RecyclerView.Adapter<?> a = list(main).getAdapter();
        // Returns -1 for an empty list; otherwise it returns the type of position 0, the newest
        // row.
        return a.getItemCount() == 0 ? -1 : a.getItemViewType(0);
    }

    /** Types the text, sends it and waits for the reply whose newest row has the given type. */
    static void send(ActivityMain main, String text, int expect) {
        ((TextView) main.findViewById(R.id.id_edit_message)).setText(text);
        // Each reply comes from the server asynchronously, so the method polls for up to 15
        // seconds until the newest row has the expected type.
        main.findViewById(R.id.id_image_submit).performClick();
        TestSupport.waitUntil("reply of type " + expect + " to " + text, () -> newestType(main) == expect, 15);
    }

    static void tapOption(ActivityMain main, String option) {
        // The chips are the nested RecyclerView inside the newest row. They get their own exact
        // 1000 by 2000 layout so that each option becomes a child view.
        RecyclerView chips = list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_recycler_view);
        chips.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 1000, 2000);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = chips.getChildAt(i).findViewById(R.id.id_text_message);
            // The label must match exactly, and only the first match is clicked.
            if (t.getText().toString().equals(option)) {
                chips.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no laid-out chip carries the label, including when the newest row has no
        // options.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void assessmentRunsFromTypedTextThroughOptionsToTheReport() throws Exception {
        signIn("Ravi Kumar");
        buyPack();
        ActivityMain main = home();
        // A fresh account's history holds only these four rows, so any extra would come from
        // leftover state.
        assertEquals(4, list(main).getAdapter().getItemCount()); // the welcome rows

        send(main, "I want a symptom check", Constants.CHAT_TYPE_AGE);
        send(main, "34", Constants.CHAT_TYPE_OPTIONAL_SINGLE);
        tapOption(main, "Female");
        TestSupport.waitUntil("searchable question", () -> newestType(main) == Constants.CHAT_TYPE_SEARCHABLE, 15);

        CustomAutoCompleteTextView composer = main.findViewById(R.id.id_edit_message);
        // On the searchable question the composer carries the chat's own suggestion adapter.
        // Typing "head" then fills it asynchronously, and "Headache" comes first.
        assertTrue(composer.getAdapter() instanceof CustomArrayAdapterForChat);
        composer.setText("head");
        TestSupport.waitUntil("symptom suggestions", () -> composer.getAdapter().getCount() > 0, 15);
        assertEquals("Headache", composer.getAdapter().getItem(0));
        send(main, "Headache", Constants.CHAT_TYPE_OPTIONAL_NONE_MULTIPLE);

        // On a multiple-choice question the chips are not sent; they write their labels into the
        // composer, joined by ", " in tap order, and the submit button sends them.
        tapOption(main, "Fever");
        tapOption(main, "Nausea");
        assertEquals("Fever, Nausea", composer.getText().toString());
        main.findViewById(R.id.id_image_submit).performClick();
        TestSupport.waitUntil("duration question", () -> newestType(main) == Constants.CHAT_TYPE_OPTIONAL_NONE_SINGLE, 15);
        tapOption(main, "1 to 3 days");
        TestSupport.waitUntil("report with save and rating rows", () -> newestType(main) == Constants.CHAT_TYPE_SAVE, 15);

        RecyclerView.Adapter<?> a = list(main).getAdapter();
        // the user's messages and the assistant's are set apart by side and colour; a question reads question, chips, time
        View answer = row(main, 5).findViewById(R.id.id_text_message), question = row(main, 6).findViewById(R.id.id_text_message);
        assertEquals("1 to 3 days", ((TextView) answer).getText().toString());
        // The user's bubble lies further right on both edges than the assistant's question.
        assertTrue(answer.getRight() > question.getRight() && answer.getLeft() > question.getLeft());
        // The cast assumes both bubbles have ColorDrawable backgrounds; any other drawable fails
        // the test with a ClassCastException.
        assertNotEquals(((android.graphics.drawable.ColorDrawable) answer.getBackground()).getColor(), ((android.graphics.drawable.ColorDrawable) question.getBackground()).getColor());
        View options = row(main, 6);
        // Inside the question row the text, the chip list and the time are stacked top to bottom
        // without overlap.
        assertTrue(question.getBottom() <= options.findViewById(R.id.id_recycler_view).getTop()
                && options.findViewById(R.id.id_recycler_view).getBottom() <= options.findViewById(R.id.id_text_time).getTop());
        int[] expected = {Constants.CHAT_TYPE_SAVE, Constants.CHAT_TYPE_FEEDBACK, Constants.CHAT_TYPE_MESSAGE_SPECIALIST, Constants.CHAT_TYPE_GMAS, Constants.CHAT_TYPE_ASSESSMENT_REPORT};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], a.getItemViewType(i));

        ArrayList<ModelChatParent> stored = new ArrayList<>();
        // The stored rows are newest first. The save and rating rows are not among them, so the
        // specialist row is at index 0 and the answer, shown at position 5, is at stored index 3.
        new DBMonster(main).selectAllRows(stored, 0, 100);
        assertEquals(Constants.CHAT_TYPE_MESSAGE_SPECIALIST, stored.get(0).getType());
        assertEquals(Constants.STATUS_SENT, stored.get(3).getStatus());
        assertEquals("1 to 3 days", stored.get(3).getMessage());
    }

    @Test
    public void ratingAMessageAndTheAssessmentReachesTheServer() throws Exception {
        signIn("Meera Das");
        ActivityMain main = homeAtLastQuestion();
        // the report's rating row: four stars and a note
        View rating = row(main, 1);
        rating.findViewById(R.id.id_star_large_four).performClick();
        ((TextView) rating.findViewById(R.id.id_edit_note)).setText("Clear questions");
        rating.findViewById(R.id.id_button_submit).performClick();
        // After the submit, position 1 must stop being the rating row while the save row stays
        // newest.
        TestSupport.waitUntil("rating row gone", () -> newestType(main) == Constants.CHAT_TYPE_SAVE && list(main).getAdapter().getItemViewType(1) != Constants.CHAT_TYPE_FEEDBACK, 15);

        // a long press on an answer of the assistant asks whether it helped
        int p = 0;
        while (list(main).getAdapter().getItemViewType(p) != Constants.CHAT_TYPE_NORMAL_FEMALE) p++;
        row(main, p).performLongClick();
        // The negative button records a dislike, stored as feedback value 2 on the assistant's
        // "Let's check" message.
        clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        ArrayList<ModelChatParent> stored = new ArrayList<>();
        TestSupport.waitUntil("dislike stored", () -> {
            // The list is cleared on every poll so rows read on earlier polls do not pile up.
            stored.clear();
            new DBMonster(main).selectAllRows(stored, 0, 100);
            return stored.stream().anyMatch(m -> m.getMessage().startsWith("Let's check") && m.getFeedback() == 2);
        }, 15);
        JSONObject history = TestSupport.call("GET", "getchatdata", token(), null);
        boolean disliked = false;
        for (int i = 0; i < history.getJSONArray("messageList").length(); i++)
            disliked |= history.getJSONArray("messageList").getJSONObject(i).optInt("Review") == 2;
        assertTrue(disliked);
    }

    @Test
    public void savingAnAssessmentNamesItOnTheServerAndKeepsItOnThePhone() throws Exception {
        signIn("Kiran Shah");
        ActivityMain main = homeAtLastQuestion();
        View save = row(main, 0);
        ((TextView) save.findViewById(R.id.id_edit_name)).setText("Winter cough");
        save.findViewById(R.id.id_button_submit).performClick();
        // Once the save row is gone, the rating row beneath it becomes the newest.
        TestSupport.waitUntil("save row gone", () -> newestType(main) == Constants.CHAT_TYPE_FEEDBACK, 15);
        ArrayList<ai.alleno.models.ui.chat.ModelAssessment> kept = new ArrayList<>();
        new DBMonster(main).selectDataFromAssessment(kept);
        // Exactly one assessment is kept locally, and its id must equal the id the server gives
        // the saved one.
        assertEquals(1, kept.size());
        assertEquals("Winter cough", kept.get(0).getName());
        JSONObject row = TestSupport.call("GET", "getuserassessment/0/10", token(), null).getJSONArray("assessmentList").getJSONObject(0);
        assertEquals("Winter cough", row.getString("nameByAI"));
        assertEquals(row.getLong("id"), kept.get(0).getAssessmentId());

        // left unrated, the rating row gives way to the next assessment, whose options take answers
        send(main, "I want a symptom check", Constants.CHAT_TYPE_AGE);
        send(main, "41", Constants.CHAT_TYPE_OPTIONAL_SINGLE);
        tapOption(main, "Male");
        TestSupport.waitUntil("searchable question", () -> newestType(main) == Constants.CHAT_TYPE_SEARCHABLE, 15);
        boolean rating = false; // and stays, below the new messages, to be sent later
        // The scan starts at 1 because position 0 holds the new searchable question; the rating
        // row must still sit somewhere below it.
        for (int i = 1; i < list(main).getAdapter().getItemCount(); i++)
            rating |= list(main).getAdapter().getItemViewType(i) == Constants.CHAT_TYPE_FEEDBACK;
        assertTrue(rating);
    }

    @Test
    public void whatIsTypedIntoTheSaveAndRatingRowsStaysWhenAnotherReplyReloadsTheChat() throws Exception {
        signIn("Leela Iyer");
        ActivityMain main = homeAtLastQuestion();
        TextView name = shown(main, 0).findViewById(R.id.id_edit_name);
        // Each field is tapped before typing so that it holds focus, as it would on the device.
        TestSupport.tap(name);
        name.setText("Cough and fever");
        TestSupport.tap(shown(main, 1).findViewById(R.id.id_star_large_four));
        TextView note = shown(main, 1).findViewById(R.id.id_edit_note);
        TestSupport.tap(note);
        note.setText("quick enough");
        // The new reply reloads the chat while the save and rating rows are still unsent.
        send(main, "show my vitals", Constants.CHAT_TYPE_NORMAL_FEMALE);

        int save = 0;
        while (list(main).getAdapter().getItemViewType(save) != Constants.CHAT_TYPE_SAVE) save++;
        View rating = shown(main, save + 1);
        assertEquals("quick enough", ((TextView) rating.findViewById(R.id.id_edit_note)).getText().toString());
        // A filled fourth star shows the chosen rating survived the reload, because the image was
        // created from the filled drawable.
        assertEquals(R.drawable.icon_vd_star_fill, shadowOf(((android.widget.ImageView) rating.findViewById(R.id.id_star_large_four)).getDrawable()).getCreatedFromResId());
        assertEquals("Cough and fever", ((TextView) shown(main, save).findViewById(R.id.id_edit_name)).getText().toString());
        TestSupport.tap(shown(main, save).findViewById(R.id.id_button_submit));
        TestSupport.waitUntil("the saved name", () -> {
            try {
                // A lambda passed to waitUntil cannot throw checked exceptions, so server failures
                // are rethrown as AssertionError.
                return TestSupport.call("GET", "getuserassessment/0/10", token(), null).getJSONArray("assessmentList").getJSONObject(0).getString("nameByAI").equals("Cough and fever");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15);
    }

    @Test
    public void theNextAssessmentKeepsItsOwnFirstMessageAndStartsWithBlankPrompts() throws Exception {
        signIn("Harpreet Gill");
        ActivityMain main = homeAtLastQuestion();
        list(main).setItemAnimator(null); // a removed row's holder is free at once for the next rows
        ArrayList<ModelChatParent> stored = new ArrayList<>();
        new DBMonster(main).selectAllRows(stored, 0, 100);
        // Before any save, the newest stored row belongs to the first assessment, so its parent id
        // identifies that assessment.
        long first = stored.get(0).getParentId();
        ((TextView) shown(main, 0).findViewById(R.id.id_edit_name)).setText("Left ear");
        TestSupport.tap(shown(main, 0).findViewById(R.id.id_button_submit));
        TestSupport.waitUntil("saved", () -> newestType(main) == Constants.CHAT_TYPE_FEEDBACK, 15);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // the "saved" bar leaves the screen
        // With the save row gone, the rating row is at position 0.
        TestSupport.tap(shown(main, 0).findViewById(R.id.id_star_large_three));
        ((TextView) shown(main, 0).findViewById(R.id.id_edit_note)).setText("ok but long");
        TestSupport.tap(shown(main, 0).findViewById(R.id.id_button_submit));
        // The specialist row becomes the newest only once both the save and rating rows have left.
        TestSupport.waitUntil("rated", () -> newestType(main) == Constants.CHAT_TYPE_MESSAGE_SPECIALIST, 15);

        send(main, "check symptoms again", Constants.CHAT_TYPE_AGE);
        stored.clear();
        new DBMonster(main).selectAllRows(stored, 0, 100);
        ModelChatParent sent = stored.stream().filter(m -> m.getMessage().equals("check symptoms again")).findFirst().get();
        // The new message must carry the parent id of the newest stored row, which belongs to the
        // new assessment, and not the first one's.
        assertEquals(stored.get(0).getParentId(), sent.getParentId()); // filed with the new assessment
        assertNotEquals(first, sent.getParentId());

        send(main, "30", Constants.CHAT_TYPE_OPTIONAL_SINGLE);
        tapOption(main, "Female");
        TestSupport.waitUntil("searchable question", () -> newestType(main) == Constants.CHAT_TYPE_SEARCHABLE, 15);
        send(main, "Cough", Constants.CHAT_TYPE_OPTIONAL_NONE_MULTIPLE);
        send(main, "None", Constants.CHAT_TYPE_OPTIONAL_NONE_SINGLE);
        tapOption(main, "1 to 3 days");
        TestSupport.waitUntil("report with save and rating rows", () -> newestType(main) == Constants.CHAT_TYPE_SAVE, 15);
        // the new rows show nothing of the previous assessment's
        assertEquals("", ((TextView) row(main, 0).findViewById(R.id.id_edit_name)).getText().toString());
        assertEquals("", ((TextView) row(main, 1).findViewById(R.id.id_edit_note)).getText().toString());
        assertEquals(R.drawable.icon_vd_star, shadowOf(((android.widget.ImageView) row(main, 1).findViewById(R.id.id_star_large_three)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAssessmentLeftPastItsExpiryIsClosedSoLaterMessagesAreNotItsAnswers() throws Exception {
        signIn("Sunita Rao");
        buyPack();
        say("I want a symptom check", "29"); // left at the gender question
        // The server marks the assessment as past its expiry before home loads, so it must be
        // closed on the next load.
        TestSupport.server().expireOpenAssessment(token());
        ActivityMain main = home();
        TestSupport.waitUntil("assessment closed", () -> {
            try {
                // An assessment id of 0 in the common data signals that the server has closed the
                // assessment.
                return TestSupport.call("GET", "getusercommondata/86", token(), null).getInt("assessmentId") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15);
        int rows = list(main).getAdapter().getItemCount();
        // The restored gender question still shows its chips. A tap that adds no row shows they no
        // longer answer anything.
        tapOption(main, "Female"); // the closed assessment's question takes no answer
        TestSupport.waitUntil("a moment", () -> true, 1);
        assertEquals(rows, list(main).getAdapter().getItemCount());
        send(main, "show my vitals", Constants.CHAT_TYPE_NORMAL_FEMALE);
        // The reply to a plain message is an ordinary assistant answer rather than an assessment
        // step.
        assertEquals("Opening your daily vitals.", ((TextView) row(main, 0).findViewById(R.id.id_text_message)).getText().toString());
    }

    @Test
    public void historyIsRestoredWithEachServerTypeMapped() throws Exception {
        signIn("Anil Verma");
        buyPack();
        say("hello", "check my symptoms", "40", "Other", "Back pain", "Fever, Fatigue", "More than a week", "open my emergency profile");
        ActivityMain main = home();
        ArrayList<ModelChatParent> rows = new ArrayList<>();
        new DBMonster(main).selectAllRows(rows, 0, 100);
        StringBuilder types = new StringBuilder();
        // Each type is followed by a space, so the expected string below ends with one; it lists
        // 24 rows.
        for (ModelChatParent m : rows) types.append(m.getType()).append(' ');
        // newest first: emergency text (the app command is not kept), specialists, advice, report,
        // answers and questions (none-single, none-multi, searchable, single, age), the help options, welcome rows
        assertEquals("4 5 20 19 2 5 14 5 13 5 15 5 12 5 16 4 5 12 4 5 4 4 4 4 ", types.toString());
        // Stored index 4 is the row carrying the report's PDF link and its list of conditions.
        ModelChatParent report = rows.get(4);
        assertTrue(report.getUrl().endsWith(".pdf"));
        assertEquals("Muscle Strain", report.getModelDiseaseArrayList().get(0).getTitle());
        // Stored index 17 holds the help options, kept as one comma-joined string.
        assertEquals("How can I help you today?", rows.get(17).getMessage());
        assertEquals("Start a symptom assessment,Open my emergency profile,Find a hospital nearby,Show my vitals", rows.get(17).getOptions());
        // Every stored row is shown, with none dropped or duplicated.
        assertEquals(rows.size(), list(main).getAdapter().getItemCount());
    }

    @Test
    public void anXrayFromTheCameraIsUploadedAndAnswered() throws Exception {
        signIn("Farah Ali");
        ActivityMain main = home();
        main.findViewById(R.id.id_image_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityCustomCamera.class.getName(), camera.intent.getComponent().getClassName());
        // The camera is opened for a result with the boolean extra "15" set.
        assertTrue(camera.intent.getBooleanExtra("15", false)); // the x-ray info dialog
        java.io.File shot = new java.io.File(main.getCacheDir(), "zini-xray.jpg");
        java.awt.image.BufferedImage grey = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // A uniform 0x808080 grey gives every pixel channels of 128, which is where the expected
        // "128 of 255 (50%)" below comes from.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++) grey.setRGB(x, y, 0x808080);
        javax.imageio.ImageIO.write(grey, "jpg", shot);
        // The result hands back only the file path under extra "15"; the app takes the image from
        // that file.
        shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("15", shot.getPath()));
        // The image row appears as soon as the result arrives, before anything is uploaded.
        assertEquals(Constants.CHAT_TYPE_XRAY, newestType(main));

        // Robolectric's ResultReceiver calls back on the sending thread, not through its Handler, so the
        // service's task runs on the main thread here, where the real receiver would deliver it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The upload service is run by hand, using the intent the activity queued for it.
        Robolectric.buildIntentService(ServiceUploadImage.class, started(ServiceUploadImage.class)).create().handleIntent();
        TestSupport.waitUntil("the answer", () -> newestType(main) == Constants.CHAT_TYPE_XRAY_RESPONSE, 20);
        // the stand-in describes the image itself and makes no diagnosis
        assertEquals("Image received", ((TextView) row(main, 0).findViewById(R.id.id_text_title)).getText().toString());
        assertTrue(((TextView) row(main, 0).findViewById(R.id.id_text_message)).getText().toString().startsWith("No diagnosis is made here"));
        assertEquals("Format\nJPEG\n\nSize\n40 x 30 pixels\n\nMean brightness\n128 of 255 (50%)",
                ((TextView) row(main, 0).findViewById(R.id.id_text_desc)).getText().toString());
        ArrayList<ModelChatParent> stored = new ArrayList<>();
        new DBMonster(main).selectAllRows(stored, 0, 100);
        // kept in the order home reads after a restart: the answer, then the image, above the welcome rows
        assertEquals(((TextView) row(main, 0).findViewById(R.id.id_text_message)).getText().toString(), stored.get(0).getMessage());
        ModelChatParent image = stored.get(1);
        assertEquals(Constants.CHAT_TYPE_XRAY, image.getType());
        // The image row keeps the upload's progress status, and the server's history must mention
        // the uploaded file's name.
        assertEquals(2, image.getModelImage().getProgressStatus());
        String name = image.getModelImage().getImage();
        assertTrue(TestSupport.call("GET", "getchatdata", token(), null).toString().contains(name));

        while (shadowOf(main).getNextStartedActivity() != null) ; // the camera
        // the answer's report is downloaded and opened in a PDF viewer, as a saved assessment's is
        TestSupport.forgetFileProviderRoots();
        AssessmentHistoryTest.installPdfViewer();
        TestSupport.tap(shown(main, 0));
        // Tapping the answer card queues the PDF download service with the report's URL; the
        // service is then run by hand.
        Intent download = started(ai.alleno.services.get.ServiceDownloadPDF.class);
        assertTrue(download.getStringExtra("url").endsWith(".pdf"));
        Robolectric.buildIntentService(ai.alleno.services.get.ServiceDownloadPDF.class, download).create().handleIntent();
        TestSupport.waitUntil("the viewer", () -> shadowOf(main).peekNextStartedActivity() != null, 15);
        // The viewer is started through a wrapper intent whose EXTRA_INTENT carries the real one.
        // Its data comes from the app's own file provider.
        Intent report = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ai.alleno.fileprovider", report.getData().getAuthority());
        TestSupport.tap(shown(main, 1)); // the uploaded image opens full size
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChatViewImage.class.getName(), view.getComponent().getClassName());
        // Extra "13" carries the ModelImage; its name must match the uploaded one.
        assertEquals(name, ((ai.alleno.models.ModelImage) view.getParcelableExtra("13")).getImage());
        // its download button saves the full image once it has arrived
        ActivityChatViewImage viewer = Robolectric.buildActivity(ActivityChatViewImage.class, view).setup().get();
        // The target file is created before the tap, so a length above zero shows the download
        // wrote into it.
        java.io.File saved = new ai.alleno.utils.helpers.StoragePath().createFileForExtra(viewer, name);
        TestSupport.tap(viewer.findViewById(R.id.id_image_download));
        // (the loader hands its answers on in 100 ms batches)
        TestSupport.waitUntil("the saved image", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return saved.length() > 0;
        }, 15);

        // the restored history shows the same card
        ActivityMain again = home();
        // A second home restores the answer card from the stored history, with the same title.
        assertEquals(Constants.CHAT_TYPE_XRAY_RESPONSE, newestType(again));
        assertEquals("Image received", ((TextView) row(again, 0).findViewById(R.id.id_text_title)).getText().toString());
    }
}
