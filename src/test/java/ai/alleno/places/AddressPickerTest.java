/*
 * Drives the address picker: on setup it asks for fine location with request code 121 and hides
 * manual entry until that is granted. After the grant, the search field opens the place search
 * screen, and manual entry shows a form whose submit returns a ModelAddress under key "13" only
 * once a street is given. An address passed in under the same key fills the form when the picker
 * opens.
 */
package ai.alleno.places;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.utils.lib.ActivityAddressPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking an address (location permission first, place search, manual entry). */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest {

    /**
     * Sets the text of an EditText by id on the given screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addressIsPickedAfterTheLocationPermission() {
        TestSupport.server();
        ActivityController<ActivityAddressPicker> controller = Robolectric.buildActivity(ActivityAddressPicker.class).setup();
        ActivityAddressPicker picker = controller.get();
        assertEquals(121, shadowOf(picker).getLastRequestedPermission().requestCode);
        // Until permission is granted the manual entry button is not in the view tree at all.
        assertNull(picker.findViewById(R.id.id_button_manually));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the grant is set on the app and the
        // result is delivered to the picker by hand.
        picker.onRequestPermissionsResult(121, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.tap(picker.findViewById(R.id.id_text_search));
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ActivitySearch.class.getName(), search.intent.getComponent().getClassName());
        // The search screen is opened for a result with 1 under key "14".
        assertEquals(1, search.intent.getIntExtra("14", 0));

        assertTrue(picker.findViewById(R.id.id_text_my_location).isShown());
        TestSupport.tap(picker.findViewById(R.id.id_button_manually));
        assertTrue(picker.findViewById(R.id.id_button_submit).isShown());
        assertFalse(picker.findViewById(R.id.id_text_my_location).isShown()); // the word goes with its button
        type(picker, R.id.id_edit_city, "Pune");
        TestSupport.tap(picker.findViewById(R.id.id_button_submit));
        // With a city but no street, submit sets no result.
        assertNull(shadowOf(picker).getResultIntent()); // a street is required
        type(picker, R.id.id_edit_street, "7 Hill Road");
        type(picker, R.id.id_edit_state, "Maharashtra");
        type(picker, R.id.id_edit_country, "India");
        type(picker, R.id.id_edit_pincode, "411001");
        TestSupport.tap(picker.findViewById(R.id.id_button_submit));
        // With every field filled, the picker returns RESULT_OK and the typed address.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ModelAddress address = shadowOf(picker).getResultIntent().getParcelableExtra("13");
        assertEquals("7 Hill Road", address.getStreet());
        assertEquals("411001", address.getPinCode());

        // an address given by the caller fills the form
        ModelAddress known = new ModelAddress(0, "Home", "1 Lake Road", "", "Pune", "Maharashtra", "India", "411002");
        Activity edit = Robolectric.buildActivity(ActivityAddressPicker.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAddressPicker.class).putExtra("13", known)).setup().get();
        assertEquals("1 Lake Road", ((EditText) edit.findViewById(R.id.id_edit_street)).getText().toString());
    }
}
