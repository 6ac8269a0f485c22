package ai.alleno.utils.helpers;

import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.database.DBRecentSearched;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/*
 * Departure Class - HelperLogout
 * ACTIVITY - Activity{@link Activity} is Context for most of the classes
 * PROGRESS-DIALOG - To show the user the request is going to take time
 *  getLoginRes - Success response listener from the server if success -> {@link #logoutUser()}
 * else {@link #dismissDialog()} to open the dialog and let the user know something went wrong
 * NETWORK REQUEST - {@link VolleyNetworkRequest} is to make the request with the server
 * */

public class HelperLogout {

    /**
     * Package-private so LogoutResponseListener can show its snackbar on this activity.
     */
    Activity activity;

    private ProgressDialog progressDialog;
    private VolleyNetworkRequest networkRequest;


    public HelperLogout(Activity activity) {
        this.activity = activity;
    }

    /*
    * Progress Dialog to accept the user cancel the progress
    * */
    private void showProgressDialog() {
        // A new dialog on every call; the field holds only the latest one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Processing..");
        progressDialog.show();
        // Back press cancels the dialog, which closes the pending logout request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
            }
        });
    }

    /*
    * To cancel the request i have made to the server
    * */
    private void cancelRequest() {
        VolleyCancel.closeDefaultObject(networkRequest);
    }


    /*
    * @param localLogout value 1 to log out on the server as well,
    *                    any other value logs out locally only
    * */
    public void logMeOut(int localLogout) {

        // 1 means also log out on the server; the dialog and request exist only on this branch.
        if (localLogout == 1) {
            showProgressDialog();
            // method 1 is POST
            networkRequest = new VolleyNetworkRequest(1, "https://api.service.example/user/api/logout", null,
                    new LogoutResponseListener(this, localLogout),
                    new VolleyResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(int code, String message) {
                            // On a network error local data is kept and the user stays logged in;
                            // only the dialog closes.
                            UtilityVolley.setVolleyErrorSnack(activity, code, message);
                            dismissDialog();
                        }
                    });
            // The response goes to LogoutResponseListener, which logs out locally on success.
            VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
        } else {
            logoutUser();
        }

    }


    /*
    * Progress dialog dismiss
    * */

    final void dismissDialog() {
        // Needs showProgressDialog to have run, i.e. the server branch of logMeOut; otherwise
        // progressDialog is null.
        progressDialog.dismiss();
    }

    /*
    * After  success full logout close
    * */
    private void clearLocalData(Context context) {

        MyApplication.getWritableDbMonster().deleteAllRows(); //delete all the rows from monster
        new DBDownloadingFiles(context).deleteAll();//delete all the downloading files
        new DBRecentSearched(context).deleteAll(); //delete all the recent searches
        new DBRecordAttachment(context).deleteAll();
        // Shortcut removal needs API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            new SetShortcuts().removeShorcutsAll(activity);
        }
    }

    /*
    * Local details bellow which our app need to function are erased and its logged completely
    * */

    final void logoutUser() {

        // Preferences are cleared before the headers are refreshed, so the rebuilt headers carry
        // no tokens.
        ClassSharedPreference.getInstance().logout();//delete all the local saved details.
        MyApplication.checkForLogin();
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();//to remove the tokens added in headers
        Intent intent = new Intent(activity, ActivityLogin.class);
        // The login screen is started before local tables are wiped and this activity finishes.
        activity.startActivity(intent);
        clearLocalData(activity);
        activity.finish();
    }
}
