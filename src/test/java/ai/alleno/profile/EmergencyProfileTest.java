/*
 * Drives the emergency profile screen end to end against a live server, with Robolectric hosting
 * the activity and its dialogs. Each test signs in, seeds or edits data, opens the screen and
 * waits until it has rendered. It then checks both the shown text and the server's stored copy,
 * which it reads back through emergency(). Dialogs are reached by idling the main looper and
 * taking the latest one shown, so every tap that opens a dialog must be followed by dialog()
 * before that dialog's views are used.
 */
package ai.alleno.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;

import static ai.alleno.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emergency profile, its refresh, another user's read-only view, addresses and contacts. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyProfileTest {

    private static String token() {
        // Takes the value of the credential at index 1 and drops its first seven characters, the
        // length of the "Bearer " prefix, so callers can add the prefix back themselves.
        return ClassSharedPreference.getInstance().getHeaderCredentials().get(1).getValue().substring("Bearer ".length());
    }

    /** A set-up call whose body may be a JSON array. */
    private static void send(String method, String path, String body) throws Exception {
        // The body is written raw, so an empty string or a JSON array can be sent where
        // TestSupport.call takes a JSONObject.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.app.example/user/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token());
        // Output is always enabled, so even an empty body opens the request stream before the
        // response is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode is what sends the request and waits for the reply, so any status other
        // than 200 fails the seeding step at once.
        assertEquals(200, c.getResponseCode());
    }

    private static JSONObject emergency() throws Exception {
        // Reads the stored profile back from the server, so assertions check what was kept rather
        // than only what the screen shows.
        return TestSupport.call("GET", "getemergencyprofile", token(), null);
    }

    private static ActivityProfileEmergency open(Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent, so
        // extras such as the other user's id must already be set.
        ActivityProfileEmergency screen = Robolectric.buildActivity(ActivityProfileEmergency.class, intent).setup().get();
        // Both conditions are needed: the scroll view turns visible and the name gets filled, and
        // reading any field before both hold could see an unfilled screen.
        waitUntil("the emergency profile", () -> screen.findViewById(R.id.id_scroll_view).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.id_text_name)).getText().length() > 0, 15);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Runs the work posted to the main thread, including the show of any dialog a tap
        // requested, before asking which dialog is latest.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void fillProfile() throws Exception {
        // The basic answers travel as path segments with an empty body, which is why this goes
        // through send rather than TestSupport.call.
        send("PUT", "putemergencyprofilebasic/3/2/3/4", "");
        send("PUT", "putemergencyprofilemedicalinfo1/1", "[\"Asthma\"]");
        send("PUT", "putemergencyprofilemedicalinfonotes", "{\"note\":\"Carries an inhaler\"}");
        // The contact's relation is sent as "type"; the contact tests read the same field back to
        // find the name entered in the dialog.
        TestSupport.call("POST", "postemergencyprofilecontact/", token(),
                new JSONObject().put("countryCode", 91).put("contact", "9876543210").put("type", "Brother"));
        // addressId 0 is sent for a new address, and only street, city, state, country and pincode
        // are filled here.
        TestSupport.call("POST", "postemergencyprofileaddress", token(), new JSONObject().put("addressId", 0).put("addressType", 2)
                .put("address", new JSONObject().put("streetName", "12 Park Street").put("city", "Kolkata").put("state", "West Bengal")
                        .put("country", "India").put("pincode", "700016")));
    }

    @Test
    public void myEmergencyProfileShowsWhatIsStoredAndRefreshConfirmsIt() throws Exception {
        TestSupport.signIn("Kavya Menon");
        fillProfile();
        ActivityProfileEmergency screen = open(new Intent());
        assertEquals("B+", text(screen, R.id.id_text_blood));
        assertEquals(screen.getString(R.string.string_button_name_yes), text(screen, R.id.id_text_diabetics));
        assertEquals(screen.getString(R.string.string_button_name_no), text(screen, R.id.id_text_hp));
        assertEquals(screen.getString(R.string.string_button_naem_do_not_know), text(screen, R.id.id_text_tuberculosis));
        assertEquals("+91-9876543210", text(screen, R.id.id_text_contact_one));
        assertEquals("Brother", text(screen, R.id.id_text_contact_type_one));
        // The full address joins the parts with ", " and adds the pincode in brackets after a
        // double space. Compare the shorter expected form in the address test, which has no state
        // or pincode.
        assertEquals("12 Park Street, Kolkata, West Bengal, India,  (700016)", text(screen, R.id.id_text_address_one));
        assertEquals("Carries an inhaler", text(screen, R.id.id_edit_details));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.id_recycler_view_chronic_medical)).getAdapter().getItemCount());

        // Confirm it is up to date
        screen.findViewById(R.id.id_button_refresh).performClick();
        // The refresh button's own label changing to "Profile Updated" is the only sign that the
        // refresh finished.
        waitUntil("the refresh", () -> text(screen, R.id.id_button_refresh).equals("Profile Updated"), 15);
    }

    @Test
    public void anotherUsersProfileByGhidIsReadOnly() throws Exception {
        TestSupport.signIn("Kavya Menon");
        fillProfile();
        // Handling the profile service's intent fills in the signed-in user's UHID in shared
        // preferences, which is read on the next line.
        Robolectric.buildIntentService(ServiceProfile.class, new Intent()).handleIntent();
        String uhid = ClassSharedPreference.getInstance().getUHID();

        // Signing in as a second user means the screen opened below shows a profile that is not
        // the viewer's own.
        TestSupport.signIn("Dev Patel");
        // The extra under key "1" carries the first user's UHID, and its presence is what makes
        // the screen load that user's profile in view-only form.
        ActivityProfileEmergency screen = open(new Intent().putExtra("1", uhid));
        assertEquals("Kavya Menon", text(screen, R.id.id_text_name));
        assertEquals("B+", text(screen, R.id.id_text_blood));
        assertEquals("+91-9876543210", text(screen, R.id.id_text_contact_one));
        // Calling a listed contact stays possible even when all editing controls are hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_image_contact_call_one).getVisibility());
        for (int hidden : new int[]{R.id.id_button_refresh, R.id.id_linear_address_add, R.id.id_linear_contact_add,
                R.id.id_button_edit_chronic_medical, R.id.id_image_contact_edit_one}) {
            // The resource entry name is the failure message, so a failing check names the control
            // that was still shown.
            assertFalse(screen.getResources().getResourceEntryName(hidden), screen.findViewById(hidden).isShown());
        }
    }

    @Test
    public void atMostTwoAddressesAddedEditedAndDeleted() throws Exception {
        TestSupport.signIn("Kavya Menon");
        ActivityProfileEmergency screen = open(new Intent());
        String[] streets = {"12 Park Street", "44 Lake Road"};
        for (int i = 0; i < 2; i++) {
            // The add row must be shown before each of the two adds; the loop stops at two because
            // the screen allows no third.
            assertTrue(screen.findViewById(R.id.id_linear_address_add).isShown());
            TestSupport.tap(screen.findViewById(R.id.id_linear_address_add));
            // Spinner position i + 1 is picked, so the first address is saved with spinner
            // position 1, and the server later reports typeint 1 for it.
            Dialog d = dialog();
            ((Spinner) d.findViewById(R.id.id_spinner_address)).setSelection(i + 1);
            ((EditText) d.findViewById(R.id.id_edit_address)).setText(streets[i]);
            ((EditText) d.findViewById(R.id.id_text_city)).setText("Kolkata");
            ((EditText) d.findViewById(R.id.id_text_country)).setText("India");
            // Idling here lets the spinner and text changes settle before submit reads them.
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.tap(d.findViewById(R.id.id_button_submit));
            // The dialog closing is taken as the sign that the save finished.
            waitUntil("the saved address", () -> !d.isShowing(), 15);
        }
        // the add row is gone once two addresses are kept
        assertFalse(screen.findViewById(R.id.id_linear_address_add).isShown());
        JSONArray stored = emergency().getJSONArray("addresses");
        assertEquals(2, stored.length());
        // Worked example: the first pass set spinner position 1, and the first stored address
        // comes back with typeint 1.
        assertEquals(1, stored.getJSONObject(0).getInt("typeint"));
        // With no state or pincode the shown text is street, city and country, each followed by ",
        // ", so it ends in a trailing comma and space.
        assertEquals("44 Lake Road, Kolkata, India, ", text(screen, R.id.id_text_address_two));

        // edit the second, then delete it
        TestSupport.tap(screen.findViewById(R.id.id_image_address_edit_two));
        // The edit dialog opens filled with the second address, so only the street is changed.
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.id_edit_address)).setText("45 Lake Road");
        edit.findViewById(R.id.id_button_submit).performClick();
        waitUntil("the updated address", () -> !edit.isShowing(), 15);
        // Index 1 is the second address, which shows the edit changed the existing entry and did
        // not add a new one.
        assertEquals("45 Lake Road", emergency().getJSONArray("addresses").getJSONObject(1).getString("streetName"));
        TestSupport.tap(screen.findViewById(R.id.id_image_address_edit_two));
        Dialog delete = dialog();
        // Delete is reached from the same dialog that the edit icon opens.
        TestSupport.tap(delete.findViewById(R.id.id_linear_delete));
        waitUntil("the deleted address", () -> !delete.isShowing(), 15);
        assertEquals(1, emergency().getJSONArray("addresses").length());
        assertTrue(screen.findViewById(R.id.id_linear_address_add).isShown());
        // With one address left, the add row's prompt switches to the text for a second address.
        assertEquals(screen.getString(R.string.string_texy_add_your_second_address), text(screen, R.id.id_text_address_add));
    }

    /** The phone's contacts app, answering the picked row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever columns the caller asked for, but the row below has
            // exactly two values. A query with a projection of any other length makes addRow
            // throw.
            MatrixCursor c = new MatrixCursor(projection);
            // The values are in the order number then name, whatever the URI or selection; only
            // the name is asserted in the test.
            c.addRow(new Object[]{"+91 98300 12345", "Asha Sen"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing, since the screen only reads the picked row.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void atMostThreeContactsOnePickedFromThePhone() throws Exception {
        TestSupport.signIn("Kavya Menon");
        // Granting the contacts permission up front lets the phonebook button go straight to the
        // pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under the contacts authority routes the screen's contact queries to the
        // Contacts provider defined above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityProfileEmergency screen = open(new Intent());
        for (int i = 0; i < 3; i++) {
            assertTrue(screen.findViewById(R.id.id_linear_contact_add).isShown());
            TestSupport.tap(screen.findViewById(R.id.id_linear_contact_add));
            Dialog d = dialog();
            if (i == 0) {
                d.findViewById(R.id.id_image_phonebook).performClick();
                // The pick is not run; its result is handed straight back to the activity below.
                ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                // The row id in the returned URI is arbitrary, since Contacts answers every query
                // with the same row.
                shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
                // The picked contact's name lands in the name field, and it is later stored as the
                // contact's "type".
                assertEquals("Asha Sen", ((EditText) d.findViewById(R.id.id_edit_name)).getText().toString());
            } else {
                // A contact typed in by hand starts with +91 as its code.
                assertEquals("+91", ((TextView) d.findViewById(R.id.id_country_code)).getText().toString()); // a new contact's code
                if (i == 2) { // a friend abroad
                    // Only the third contact gets a foreign code. Worked example: "981234567" + 2
                    // with +44 is shown as "+44-9812345672".
                    pickCountry(d, "United K");
                }
                ((EditText) d.findViewById(R.id.id_edit_name)).setText("Friend " + i);
                ((EditText) d.findViewById(R.id.id_edit_number)).setText("981234567" + i);
            }
            // Each dialog is submitted and must close before the next pass, so the three saves
            // happen in order.
            TestSupport.tap(d.findViewById(R.id.id_button_submit));
            waitUntil("the saved contact", () -> !d.isShowing(), 15);
        }
        assertFalse(screen.findViewById(R.id.id_linear_contact_add).isShown());
        JSONArray stored = emergency().getJSONArray("contacts");
        assertEquals(3, stored.length());
        assertEquals("Asha Sen", stored.getJSONObject(0).getString("type"));
        // Row three shows the code and number joined by a hyphen.
        assertEquals("+44-9812345672", text(screen, R.id.id_text_contact_three));

        TestSupport.tap(screen.findViewById(R.id.id_image_contact_edit_two));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.id_edit_name)).setText("Neighbour");
        edit.findViewById(R.id.id_button_submit).performClick();
        waitUntil("the updated contact", () -> !edit.isShowing(), 15);
        // The edit rewrote the second stored contact's "type" in place, leaving three contacts.
        assertEquals("Neighbour", emergency().getJSONArray("contacts").getJSONObject(1).getString("type"));
        TestSupport.tap(screen.findViewById(R.id.id_image_contact_edit_two));
        Dialog delete = dialog();
        TestSupport.tap(delete.findViewById(R.id.id_linear_delete));
        waitUntil("the deleted contact", () -> !delete.isShowing(), 15);
        assertEquals(2, emergency().getJSONArray("contacts").length());
        assertTrue(screen.findViewById(R.id.id_linear_contact_add).isShown());
        // the third contact moves up to row two, and editing it edits it, with its own code
        assertEquals("+44-9812345672", text(screen, R.id.id_text_contact_two));
        assertFalse(screen.findViewById(R.id.id_linear_contact_three).isShown());
        TestSupport.tap(screen.findViewById(R.id.id_image_contact_edit_two));
        // The edit icon on row two now opens the moved contact's own name and code. The second
        // dialog() call only idles again and returns the same latest dialog.
        assertEquals("Friend 2", ((EditText) dialog().findViewById(R.id.id_edit_name)).getText().toString());
        assertEquals("+44", ((TextView) dialog().findViewById(R.id.id_country_code)).getText().toString());
    }

    /** On a short screen held sideways: a cancelled country pick leaves the contact's code, and Delete is in reach. */
    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void contactDialogOnAShortScreenKeepsTheCodeOnCancelAndDeletesTheSecond() throws Exception {
        TestSupport.signIn("Kavya Menon");
        // Two contacts with the same code are stored, so row two exists for editing and deleting.
        for (String number : new String[]{"9876543210", "9876543211"}) {
            TestSupport.call("POST", "postemergencyprofilecontact/", token(),
                    new JSONObject().put("countryCode", 91).put("contact", number).put("type", "Brother"));
        }
        ActivityProfileEmergency screen = open(new Intent());
        TestSupport.tap(screen.findViewById(R.id.id_image_contact_edit_two));
        Dialog edit = dialog();
        // Picking Sri Lanka changes the dialog's code to +94 before cancel is pressed.
        pickCountry(edit, "Sri L");
        assertEquals("+94", ((TextView) edit.findViewById(R.id.id_country_code)).getText().toString());
        // Cancelling must drop the unsaved code, which the next dialog proves by showing +91
        // again.
        TestSupport.tap(edit.findViewById(R.id.id_image_cancel));

        TestSupport.tap(screen.findViewById(R.id.id_image_contact_edit_two));
        Dialog delete = dialog();
        assertEquals("+91", ((TextView) delete.findViewById(R.id.id_country_code)).getText().toString());
        TestSupport.tap(delete.findViewById(R.id.id_linear_delete));
        waitUntil("the deleted contact", () -> !delete.isShowing(), 15);
        // one contact is left, so the next one added is the second
        assertEquals(screen.getString(R.string.string_texy_add_your_second_contact), text(screen, R.id.id_text_contact_add));
    }

    /** Picks, by touch, the first country whose name starts as given, from the contact dialog's country list. */
    private static void pickCountry(Dialog contact, String name) {
        // Tapping the code row opens a second dialog over the contact dialog, so the latest dialog
        // is now the country list.
        TestSupport.tap(contact.findViewById(R.id.id_linear_country_code));
        Dialog countries = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = countries.findViewById(R.id.id_dialog_recycler);
        // The list is ready once its adapter has more than one item; filtering before then could
        // match nothing.
        waitUntil("countries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20);
        ((EditText) countries.findViewById(R.id.id_edit_country)).setText(name);
        // Idling lets the filter text narrow the list before its first child is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(list.getChildAt(0));
    }
}
