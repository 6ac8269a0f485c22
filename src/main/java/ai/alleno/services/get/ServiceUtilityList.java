/*
 * Loads one server drop-down list per intent and sends it back through the receiver: code 1 with
 * the list under key "13", or code 2 with an empty bundle when the list is missing or has no
 * usable entries. onHandleIntent stores the intent's "14" extra in dropDownType and then calls
 * getResponse. getResponse calls VolleyAttack, which picks the endpoint from that type and returns
 * the body as a JSON array, and then parseDropDownList, which reads the same type to decide how to
 * build each entry. dropDownType must therefore be set before getResponse runs.
 */
package ai.alleno.services.get;

import ai.alleno.models.utility.ModelMyDropDown;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyBackgroundServices;

/**
 * Fetches drop-down lists (blood groups and others) from the server.
 */

public class ServiceUtilityList extends IntentService {

    /**
     * Becomes 0, the blood group list, when the intent carries no "14" extra.
     */
    private int dropDownType;

    public ServiceUtilityList() {
        super(ServiceUtilityList.class.getSimpleName());
    }

    private boolean hasNonNullKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    private void parseDropDownList(JSONArray bloodGroupJSONArray, ArrayList<ModelMyDropDown> bloodGroups) {
        JSONObject tempJSONObject;
        if (bloodGroupJSONArray != null) {
            try {
                for (int i = 0; i < bloodGroupJSONArray.length(); i++) {
                    tempJSONObject = bloodGroupJSONArray.getJSONObject(i);
                    // Entries missing value or text are skipped rather than failing the list.
                    if (hasNonNullKey(tempJSONObject, "value") && hasNonNullKey(tempJSONObject, "text")) {
                        ModelMyDropDown tempDropDown = null;
                        // Type 0 reads value as an int and passes it first; every other type
                        // passes text first and value as a string. Under type 0 a value that is
                        // not a number throws, and the catch ends the loop while keeping the
                        // entries already added.
                        if (dropDownType == 0) {
                            tempDropDown = new ModelMyDropDown(tempJSONObject.getInt("value"), tempJSONObject.getString("text"));
                        } else {
                            tempDropDown = new ModelMyDropDown(tempJSONObject.getString("text"), tempJSONObject.getString("value"));
                        }
                        if (hasNonNullKey(tempJSONObject, "info"))
                            tempDropDown.setInfo(tempJSONObject.getString("info"));
                        bloodGroups.add(tempDropDown);
                    }

                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Any type not listed, such as 1, falls through to the final else and uses the health care
     * visit type endpoint.
     */
    public JSONArray VolleyAttack() {
        String url = "";
        if (dropDownType == 0)
            url = "https://api.backend.example/user/api/getbloodgroup";
        else if (dropDownType == 7)
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata/";
        else if (dropDownType == 2)
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata/2";
        else if (dropDownType == 5)
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata/3";
        else if (dropDownType == 3)
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata/1";
        else if (dropDownType == 4)
            url = "https://api.backend.example/user/api/getchronicmedicationdropdowndata";
        else if (dropDownType == 9)
            url = "https://api.backend.example/user/api/getdoctortypes";
        else if (dropDownType == 6)
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata/4";
        else if (dropDownType == 10)
            url = "https://api.backend.example/user/api/gethealthrecordtype";
        else if (dropDownType == 8) {
            url = "https://api.backend.example/user/api/getemergencyprofiledropdowndata";
        } else
            url = "https://api.backend.example/user/api/gethealthcarevisittype";


        String responseBloodGroup;
        JSONArray bloodGroupJSONArray = null;
        try {
            responseBloodGroup = VolleyBackgroundServices.getInstance().volleyToGetData(url, null);
            // A null response is treated as an empty array, which getResponse turns into null. A
            // body that is not a JSON array makes this method return null.
            if (responseBloodGroup == null) {
                responseBloodGroup = "[]";
            }
            bloodGroupJSONArray = new JSONArray(responseBloodGroup);
        } catch (JSONException e) {
        }
        return bloodGroupJSONArray;
    }

    /**
     * Returns null rather than an empty list, so callers see either at least one entry or nothing.
     */
    public ArrayList<ModelMyDropDown> getResponse() {

        JSONArray dropDownJSONArray = VolleyAttack();
        if (dropDownJSONArray != null) {
            ArrayList<ModelMyDropDown> bloodGroups = new ArrayList<>();
            parseDropDownList(dropDownJSONArray, bloodGroups);
            if (!bloodGroups.isEmpty())
                return bloodGroups;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background Volley services once the queued intents are handled.
        VolleyBackgroundServices.getInstance().stopServices();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent != null) {
            final ResultReceiver receiver = intent.getParcelableExtra("RECEIVER");
            Bundle bundle = new Bundle();
            dropDownType = intent.getIntExtra("14", 0);
            ArrayList<ModelMyDropDown> drop = getResponse();
            // The list is fetched even when no receiver was passed; the result is then dropped.
            if (receiver != null) {
                if (drop != null) {
                    bundle.putParcelableArrayList("13", drop);
                    receiver.send(1, bundle);
                } else {
                    receiver.send(2, bundle);
                }
            }
        }
    }
}
