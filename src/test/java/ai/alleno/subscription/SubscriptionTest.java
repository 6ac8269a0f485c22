/*
 * Robolectric tests drive the subscription screens from sign-in through payment, against the
 * backend that TestSupport.call reaches. Signing in stores the token and profile. The subscription
 * activity is then polled until its summary fills, and the first pack is tapped to capture the
 * intent for the payment activity. That intent drives the payment activity and the billing
 * activity, whose result is relayed back by hand. buyPack chains these steps and is public static
 * so a test can set up a paid account; it needs a stored session first. Tests check the outcome
 * both on screen and through direct history calls that carry the stored token.
 */
package ai.alleno.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.instamojo.android.activities.PaymentDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.subscription.ModelSubscription;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.subscription.ActivityPayment;
import ai.alleno.ui.main.subscription.ActivitySubscription;
import ai.alleno.ui.main.subscription.FragmentSubscription;
import ai.alleno.ui.main.subscription.FragmentSubscriptionHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscription status and history, packs with the payable total, paying for a pack, the gate's dialog. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * The second element of the stored header pair is passed as the token to TestSupport.call, so
     * this only works after signIn.
     */
    private static String token() {
        return ClassSharedPreference.getInstance().getVolleyHeader()[1];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in and stores the profile as the app does after login (ServiceProfile). */
    private static void signIn(String name) throws Exception {
        TestSupport.signIn(name);
        Robolectric.buildIntentService(ServiceProfile.class, new Intent()).create().handleIntent();
    }

    private static View tab(ActivitySubscription screen, Class<? extends Fragment> type) {
        // A one-element array lets the lambda store the found view, since a captured local must be
        // effectively final.
        View[] view = new View[1];
        TestSupport.waitUntil("the tab " + type.getSimpleName(), () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // A fragment's view stays null until it is created, so the wait goes on until the
                // tab is laid out; if several fragments match, the last one wins.
                if (type.isInstance(f) && f.getView() != null) view[0] = f.getView();
            }
            return view[0] != null;
        }, 10);
        return view[0];
    }

    private static ActivitySubscription openSubscription() {
        ActivitySubscription screen = Robolectric.buildActivity(ActivitySubscription.class).setup().get();
        // The validity text stays empty until the summary reply is shown, so a non-empty text
        // marks the data as loaded.
        TestSupport.waitUntil("the summary", () -> !text(screen, R.id.id_text_validity).isEmpty(), 20);
        return screen;
    }

    /** Opens the packs tab, touches the first pack's title and returns the payment screen's intent. */
    private static ShadowActivity.IntentForResult tapFirstPack(ActivitySubscription screen) {
        RecyclerView packs = tab(screen, FragmentSubscription.class).findViewById(R.id.id_recycler_view);
        // Rows appear only after the pack list arrives, so tapping earlier would find no child.
        TestSupport.waitUntil("the packs", () -> packs.getChildCount() > 0, 20);
        TestSupport.tap(packs.getChildAt(0).findViewById(R.id.id_text_title));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns, so the intent is captured
        // once into the array.
        TestSupport.waitUntil("the payment screen", () -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null, 20);
        return started[0];
    }

    @Test
    public void statusAndHistoryOfABoughtPack() throws Exception {
        signIn("Mira Das");
        buyPack();

        // opened on History, as a push opens it, with the reply in before the screen is first laid out
        org.robolectric.android.controller.ActivityController<ActivitySubscription> opening = Robolectric.buildActivity(ActivitySubscription.class, new Intent().putExtra("14", 1)).create().start().resume();
        // The controller is kept rather than calling setup, so visible() can be delayed until
        // after the summary is filled.
        ActivitySubscription screen = opening.get();
        TestSupport.waitUntil("the summary", () -> !text(screen, R.id.id_text_validity).isEmpty(), 20);
        opening.visible();
        assertTrue(text(screen, R.id.id_text_validity).matches("(29|30) Days Left")); // 30 days, counted in whole days
        assertEquals("5 Ass.", text(screen, R.id.id_text_assessment));
        // Page index 1 is the history tab, selected here by the extra in the opening intent.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.id_view_pager)).getCurrentItem());
        RecyclerView history = tab(screen, FragmentSubscriptionHistory.class).findViewById(R.id.id_recycler_view);
        // Exactly one row is expected because this user has made only the single purchase from
        // buyPack.
        TestSupport.waitUntil("the history row", () -> history.getChildCount() == 1, 5);
        assertEquals("199 Rs.", ((TextView) history.getChildAt(0).findViewById(R.id.id_text_price)).getText().toString());
    }

    @Test
    public void packTotalIncludesTax() throws Exception {
        signIn("Ravi Kumar");
        ActivitySubscription screen = openSubscription();
        ShadowActivity.IntentForResult pay = tapFirstPack(screen);
        assertEquals(ActivityPayment.class.getName(), pay.intent.getComponent().getClassName());
        ModelSubscription pack = pay.intent.getParcelableExtra("13");
        // The base amount travels in the parcelled pack along with the payable total.
        assertEquals("199.00", pack.getAmount());
        // The total is the amount times 1.18: 199.00 × 1.18 = 234.82.
        assertEquals("234.82", pack.getTotalAmount());
        ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, pay.intent).setup().get();
        // The submit button shows the payable total, not the base amount.
        assertTrue(text(payment, R.id.id_button_submit).contains("234.82"));
    }

    /** Runs "Pay Now" through the billing stand-in and returns the payment screen. */
    private static ActivityPayment pay(Intent intent) {
        ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, intent).setup().get();
        // Submitting starts the billing activity for a result instead of paying inline.
        payment.findViewById(R.id.id_button_submit).performClick();
        ShadowActivity.IntentForResult[] billing = new ShadowActivity.IntentForResult[1];
        // peek leaves the entry queued, so a caller can still take it afterwards, as
        // payForAPackThroughTheBillingScreen does.
        TestSupport.waitUntil("the billing screen", () -> (billing[0] = shadowOf(payment).peekNextStartedActivityForResult()) != null, 20);
        assertEquals(PaymentDetailsActivity.class.getName(), billing[0].intent.getComponent().getClassName());
        PaymentDetailsActivity paid = Robolectric.buildActivity(PaymentDetailsActivity.class, billing[0].intent).setup().get();
        // The billing activity finishes itself once it has set its result, so isFinishing signals
        // that the result is ready.
        TestSupport.waitUntil("the billing screen's result", paid::isFinishing, 20);
        // Robolectric does not carry results between activities built separately, so the result is
        // handed to the payment activity with the original request intent.
        shadowOf(payment).receiveResult(billing[0].intent, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        return payment;
    }

    /**
     * Buys the first pack as a user does: the packs tab, the payment screen, and a payment that the billing
     * stand-in lets succeed (its test hook); the profile is stored first, as after login, for the order's buyer.
     */
    public static void buyPack() {
        Robolectric.buildIntentService(ServiceProfile.class, new Intent()).create().handleIntent();
        ShadowActivity.IntentForResult pack = tapFirstPack(openSubscription());
        // This must be set before pay; without it the billing activity cancels, as in the unpaid
        // case of payForAPackThroughTheBillingScreen.
        PaymentDetailsActivity.setNextPaymentSucceeds(true);
        ActivityPayment payment = pay(pack.intent);
        // The check for the send button tells the status dialog apart from any other dialog that
        // may be showing.
        TestSupport.waitUntil("the status dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_button_send) != null, 20);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_button_send).performClick();
        // Confirming the status dialog finishes the payment activity with RESULT_OK for the screen
        // that started it.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    @Test
    public void payForAPackThroughTheBillingScreen() throws Exception {
        signIn("Nila Sen");
        ShadowActivity.IntentForResult pack = tapFirstPack(openSubscription());

        // unpaid: the stand-in cancels, nothing is confirmed and the screen stays open
        ActivityPayment unpaid = pay(pack.intent);
        TestSupport.waitUntil("a quiet second", () -> true, 1);
        // The ternary turns a showing dialog into a non-null value, so a failure reports "dialog".
        assertNull(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "dialog" : null);
        assertFalse(unpaid.isFinishing());
        // The server's history is checked directly, so the result does not depend on what the
        // screen shows.
        assertFalse(TestSupport.call("GET", "getusersubscriptionhistory/0/10", token(), null).getBoolean("hasSubscription"));

        // a paid result with a payment id that the gateway never recorded: the server refuses it
        ShadowActivity.IntentForResult billing = shadowOf(unpaid).getNextStartedActivityForResult();
        com.instamojo.android.models.Order order = billing.intent.getParcelableExtra("order");
        // The real order and transaction ids are reused, so only the payment id is unknown to the
        // gateway.
        shadowOf(unpaid).receiveResult(billing.intent, Activity.RESULT_OK, new Intent().putExtra("orderId", order.getId())
                .putExtra("transactionID", order.getTransactionID()).putExtra("paymentID", "made-up-by-client"));
        TestSupport.waitUntil("the failed dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_title) != null, 20);
        // Comparing against the string resource keeps the check independent of the locale.
        assertEquals(unpaid.getString(R.string.string_label_dialog_payment_transaction_failed_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_button_send).performClick();
        // Dismissing the failure dialog must leave the account without a subscription.
        assertFalse(TestSupport.call("GET", "getusersubscriptionhistory/0/10", token(), null).getBoolean("hasSubscription"));

        // A real purchase on the same session follows the refused one.
        buyPack();
        JSONObject now = TestSupport.call("GET", "getusersubscriptionhistory/0/10", token(), null);
        assertTrue(now.getBoolean("hasSubscription"));
        // A bought pack grants 5 assessments, the same count the summary shows as "5 Ass.".
        assertEquals(5, now.getInt("assessment"));
    }

    @Test
    public void gateShowsTheSubscriptionDialogBelowTheSpaceLimit() throws Exception {
        signIn("Omar Ali");
        ActivityRecordAttachement attach = Robolectric.buildActivity(ActivityRecordAttachement.class).setup().get();
        // The handler is called directly without a view; a freshly signed-in user gets the gate
        // dialog rather than a file picker.
        attach.onClickFile(null);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.id_image_cancel).performClick();
        assertFalse(gate.isShowing());
        // Cancelling the gate starts no activity.
        assertNull(shadowOf(attach).getNextStartedActivity());

        // The camera entry point shows the same gate, and its subscription link closes it and
        // opens the subscription screen.
        attach.onClickCamera(null);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.id_text_subscription).performClick();
        assertFalse(again.isShowing());
        assertEquals(ActivitySubscription.class.getName(), shadowOf(attach).getNextStartedActivity().getComponent().getClassName());
    }
}
