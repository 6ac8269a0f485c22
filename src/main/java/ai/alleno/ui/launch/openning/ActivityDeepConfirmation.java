/*
 * Confirms access to a shared record opened from a link, then opens the shared records screen once
 * the server accepts it. onCreate splits the incoming extra "1" on "/". A lone id goes straight to
 * ActivitySharedParent; an id and token instead show this confirmation layout. Submitting posts
 * both parts, with a progress dialog open until the response or error arrives. The pending request
 * is kept in a field so that onDestroy and onBackPressed can cancel it.
 */
package ai.alleno.ui.launch.openning;

import ai.alleno.R;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityDeepConfirmation extends AppCompatActivity {

    private VolleyJsonObjectRequest request;
    private UtilityClass utility;
    private String []shareParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to confirm, so the activity closes before inflating a
        // layout; utility stays null on this path, which is why onDestroy checks it.
        if (getIntent().getStringExtra("1") == null) {
            finish();
            return;
        }
        utility = new UtilityClass(this);
        setContentView(R.layout.launch_activity_deep_confirmation);
        // "shareId/token"; a lone id opens the shared records directly
         shareParams = getIntent().getStringExtra("1").split("/");
        // For example, "42" gives one part and goes straight through with 42 as a long, while
        // "42/abc" gives two parts and waits for submit; a lone non-numeric part makes parseLong
        // throw.
        if(shareParams.length == 1){
            startActivity(new Intent(ActivityDeepConfirmation.this, ActivitySharedParent.class).putExtra("1", Long.parseLong(shareParams[0])).putExtra("35", true));
            finish();
            return;
        }
        findViewById(R.id.id_linear_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UtilityClass(ActivityDeepConfirmation.this).onClickHome();
            }
        });
    }

    /**
     * True only when the key exists and is not JSON null, so the getBoolean and getString calls
     * that follow don't fail on an absent or null field.
     */
    private boolean dataCheck(JSONObject response, String key) {
        return response != null && response.has(key) && !response.isNull(key);
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickSubmit(View view) {
        submitAccessRequest();
    }

    /**
     * Sends shareParams[0] as shareId and shareParams[1] as token, so this relies on onCreate
     * having found at least two parts.
     */
    private void submitAccessRequest() {

        JSONObject body = new JSONObject();

        try {
            body.put("shareId", shareParams[0]);
            body.put("token", shareParams[1]);
        } catch (JSONException e) {

        }
        utility.showProgressDialog();
        request = new VolleyJsonObjectRequest(Request.Method.POST, "https://api.app.example/user/api/postaccessrecordbylink", body.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                utility.closeProgressDialog();
                if (response != null) {
                    try {
                        // Success needs a status that is present, non-null and true; the shared
                        // screen then opens 100 ms later through a Handler, with the userId taken
                        // from the response.
                        if (response != null && dataCheck(response, "status") && response.getBoolean("status")) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        // If userId is missing, the JSONException is only printed
                                        // and this activity stays open.
                                        startActivity(new Intent(ActivityDeepConfirmation.this, ActivitySharedParent.class).putExtra("1", response.getLong("userId")).putExtra("35", true));
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        } else {
                            // On failure the server's message is shown when it has one; otherwise
                            // a generic connection error string is shown.
                            if (dataCheck(response, "message"))
                                MySnackBar.showSnackBarForMessage(ActivityDeepConfirmation.this, response.getString("message"));
                            else
                                MySnackBar.showSnackBarForMessage(ActivityDeepConfirmation.this, R.string.connection_something_went_wrong);
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int status, String message) {
                // The dialog is closed on this path too, so it never stays up after a failed call.
                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityDeepConfirmation.this, status, message);
            }
        });
        // Hands the request to the shared Volley queue; because it was assigned to the field
        // first, cancelRequest can reach it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    protected void onDestroy() {
        // Cancels any in-flight request and closes the dialog so that neither outlives the
        // activity.
        cancelRequest();
        if (utility != null)
            utility.closeProgressDialog();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        cancelRequest();
        super.onBackPressed();
    }
}
