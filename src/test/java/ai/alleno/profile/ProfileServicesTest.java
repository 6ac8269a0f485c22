/*
 * Runs ServiceProfile and ServiceUtilityList synchronously with handleIntent and catches their
 * answers through a ResultReceiverFromService. The receiver stores each answer's Bundle in the
 * results map under its result code. Tests clear the map before each run, so a lookup reads only
 * that run's answer.
 */
package ai.alleno.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ai.alleno.TestSupport;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stored profile refreshed by ServiceProfile and the drop-down lists of ServiceUtilityList. */
@RunWith(RobolectricTestRunner.class)
public class ProfileServicesTest {

    /**
     * Answers keyed by result code. A later answer with the same code replaces the earlier one.
     */
    private final Map<Integer, Bundle> results = new HashMap<>();

    private Intent withReceiver(Class<?> service) {
        // The receiver's Handler is on the main looper, so answers arrive only when the test idles
        // that looper after handleIntent.
        ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(Looper.getMainLooper()),
                (request, code, data) -> results.put(code, data));
        // The service is named by explicit package and class, and the receiver is passed in the
        // "RECEIVER" extra the services read.
        return new Intent(Intent.ACTION_SYNC).setClassName("ai.alleno", service.getName()).putExtra("RECEIVER", receiver);
    }

    @Test
    public void storedProfileIsRefreshedOnlyForASignedInUser() throws Exception {
        String mobile = TestSupport.signIn("Sunil Rao");
        Robolectric.buildIntentService(ServiceProfile.class, withReceiver(ServiceProfile.class)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Result code 1 carries the profile, which must match both the signed-in user and the copy
        // saved in ClassSharedPreference.
        ModelProfile profile = results.get(1).getParcelable("13");
        assertEquals("Sunil Rao", profile.getName());
        assertEquals(mobile, profile.getNumber());
        assertEquals(profile.getUhid(), ClassSharedPreference.getInstance().getUHID());
        assertEquals("Sunil Rao", ClassSharedPreference.getInstance().getName());

        // signed out: no call and no answer
        results.clear();
        ClassSharedPreference.getInstance().logout();
        // checkForLogin is called after logout so the app's signed-in state matches the cleared
        // preferences before the service runs again.
        MyApplication.checkForLogin();
        Robolectric.buildIntentService(ServiceProfile.class, withReceiver(ServiceProfile.class)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty map shows that the signed-out run sent no answer. The empty UHID shows that
        // nothing was stored either.
        assertTrue(results.isEmpty());
        assertEquals("", ClassSharedPreference.getInstance().getUHID());
    }

    @Test
    public void everyDropDownListComesFromTheServer() throws Exception {
        TestSupport.signIn("Sunil Rao");
        int[] types = {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // Each listed type is requested in turn, and the answer under code 1 must hold a non-empty
        // list.
        for (int type : types) {
            results.clear();
            Robolectric.buildIntentService(ServiceUtilityList.class, withReceiver(ServiceUtilityList.class).putExtra("14", type)).handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<ModelMyDropDown> list = results.get(1).getParcelableArrayList("13");
            assertFalse("list " + type, list.isEmpty());
        }
        results.clear();
        // Type 0 is fetched once more to check the first entry's title and id exactly.
        Robolectric.buildIntentService(ServiceUtilityList.class, withReceiver(ServiceUtilityList.class).putExtra("14", 0)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A+", ((ModelMyDropDown) results.get(1).getParcelableArrayList("13").get(0)).getTitle());
        assertEquals(1, ((ModelMyDropDown) results.get(1).getParcelableArrayList("13").get(0)).getId());
    }
}
