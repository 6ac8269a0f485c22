/*
 * Sends an FCM token to the token-refresh endpoint through VolleyBackgroundServices and parses the
 * reply as JSON in VolleyAttack, while onHandleIntent only stores the "RECEIVER" extra.
 */
package ai.alleno.services.post;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyBackgroundServices;

public class PostFcmService extends IntentService {
    private ResultReceiver resultReceiver;

    public PostFcmService() {
        super(PostFcmService.class.getName());
    }


    /**
     * Returns the parsed reply, or null when the request or the parsing throws any exception.
     */
    public JSONObject VolleyAttack(String token) {
        // The result is not used: the request is sent for every token
        token.equals("N/A");
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(VolleyBackgroundServices.getInstance().volleyToSendData("https://backend.healthapp.example/user/api/refreshfcmtoken?token=" + token, null, null));
        } catch (Exception e) {

        }
        return responseObject;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            resultReceiver = intent.getParcelableExtra("RECEIVER");
        }
    }
}
