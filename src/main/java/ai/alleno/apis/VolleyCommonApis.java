/*
 * Builds JSON request bodies for sharing records or vitals with another user, deleting items,
 * sending an email verification, syncing the device location and posting a hospital picked from a
 * place search. Each public starter fills a body from its model, wraps it in a
 * VolleyJsonObjectRequest or VolleyNetworkRequest with inline listeners, and hands it to the
 * shared VolleyNeeds instance. Results go back through caller-supplied interfaces, while failures
 * show snack bars on the held Activity, some with a retry that calls the same starter again. Some
 * requests are kept in fields so closeEverything can cancel them later.
 */
package ai.alleno.apis;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.ActivityExploreMoreUsers;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class VolleyCommonApis {

    Activity activity;
    /**
     * Each starter overwrites its field on every call, so the cancel helpers reach only the most
     * recent request of each kind.
     */
    private VolleyNetworkRequest deleteRequest, hospitalRequest;
    VolleyJsonObjectRequest commonRequest;
    private VolleyJsonObjectRequest emailVerifyRequest, shareRequest;

    public VolleyCommonApis(Activity sActivity) {
        this.activity = sActivity;
    }

    /**
     * The three cancel helpers pass the current field to VolleyCancel, so they only act on
     * requests started through this instance.
     */
    private void cancelEmailVerifyRequest() {
        VolleyCancel.closeDefaultObject(emailVerifyRequest);
    }

    private void cancelHospitalRequest() {
        VolleyCancel.closeDefaultObject(hospitalRequest);
    }

    private void cancelShareRequest() {
        VolleyCancel.closeDefaultObject(shareRequest);
    }

    /**
     * Shared by both share flows: the two flags choose how the "status" value is read and which
     * starter a retry calls. internalCall is true only for record shares; permanentCall mirrors
     * isPermanent for vital shares.
     */
    private void postShareRequest(String url, JSONObject jsonRequest, final int position, final ModelSharedParent parent,
                                  final ModelShareRecords shareRecords, final ActivityExploreMoreUsers.InterfaceShareUser user, final boolean permanentCall, final boolean internalCall) {
        AnalyticsFirebase.getInstance(activity).callShareModuleMode("InApp");
        shareRequest = new VolleyJsonObjectRequest(1, url,
                jsonRequest.toString(),
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body, or a "status" that is missing or JSON null, counts as a
                        // failure: the listener gets sendError and a snack bar offers a retry.
                        if (response != null && hasValue(response, "status")) {
                            try {
                                // Record shares expect a number and treat only 1 as success, so
                                // {"status":1} gives true and {"status":0} gives false. Both vital
                                // paths read a boolean, and a type mismatch falls into the catch
                                // and reports sendError.
                                if (permanentCall) {
                                    user.getResponse(response.getBoolean("status"), position, parent, shareRecords);
                                } else if (internalCall) {
                                    user.getResponse((response.getInt("status") == 1), position, parent, shareRecords);
                                } else {
                                    user.getResponse(response.getBoolean("status"), position, parent, shareRecords);
                                }

                            } catch (JSONException e) {
                                user.sendError();
                                e.printStackTrace();
                            }
                        } else {
                            user.sendError();
                            // Retrying goes through the public starter rather than reposting this
                            // body, so the request is rebuilt from shareRecords and parent as they
                            // are at click time.
                            MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    if (internalCall) {
                                        startVolleyPostRecordsShare(position, parent, shareRecords, user);
                                    } else {
                                        startVolleyPostVitalShare(position, parent, shareRecords, user);
                                    }
                                }
                            });
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // The restart callback uses the same internalCall choice as the snack-bar retry
                // above, so a network error and a bad body both resend to the same endpoint.
                UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, commonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        if (internalCall) {
                            startVolleyPostRecordsShare(position, parent, shareRecords, user);
                        } else {
                            startVolleyPostVitalShare(position, parent, shareRecords, user);
                        }
                    }
                });
            }
        });
        // Stored in shareRequest before handing over, which lets cancelShareRequest reach this
        // request later.
        VolleyNeeds.getInstance().setVolleyExtraCalls(shareRequest);
    }

    /**
     * True only when the key exists and is not JSON null, so callers can read the value without it
     * throwing for absence or null.
     */
    final boolean hasValue(final JSONObject response, final String key) {
        return (response != null && response.has(key) && !response.isNull(key));
    }

    /**
     * Cancels commonRequest and the email, hospital and share requests. Delete and location-sync
     * requests are not touched.
     */
    public void closeEverything() {
        VolleyCancel.closeDefaultObject(commonRequest);
        cancelEmailVerifyRequest();
        cancelHospitalRequest();
        cancelShareRequest();
    }

    /**
     * Body keys are isAllRecords, sharedUserId, expireDays and recordIds. A JSONException is
     * swallowed and whatever keys were already set are still sent.
     */
    public void startVolleyPostRecordsShare(final int position, final ModelSharedParent parent, final ModelShareRecords shareRecords, final ActivityExploreMoreUsers.InterfaceShareUser user) {
        String url = "https://api.records.example/user/api/postrecordsharesingleuser";
        JSONObject jsonRequest = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        try {
            jsonRequest.put("isAllRecords", shareRecords.isAllRecords());
            jsonRequest.put("sharedUserId", parent.getUserId());
            jsonRequest.put("expireDays", shareRecords.getExpireDays());
            // An empty list still sends "recordIds" as an empty array.
            for (Long record : shareRecords.getArrayList()) {
                jsonArray.put(record);
            }
            jsonRequest.put("recordIds", jsonArray);
        } catch (JSONException ignored) {
        }
        // permanentCall false and internalCall true select the numeric status check and make
        // retries come back here.
        postShareRequest(url, jsonRequest, position, parent, shareRecords, user, false, true);
    }

    /**
     * A permanent share sends only attributes, expireDays and shareTo. A limited share also sends
     * from and to and uses a different endpoint. The recipient key here is shareTo, while record
     * shares use sharedUserId.
     */
    public void startVolleyPostVitalShare(final int position, final ModelSharedParent parent, final ModelShareRecords shareRecords, final ActivityExploreMoreUsers.InterfaceShareUser user) {
        AnalyticsFirebase.getInstance(activity).callShareModuleMode("InApp");
        String url = null;
        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject();

            // url is assigned only inside this branch, so the endpoint always matches whether
            // from/to were added.
            if (shareRecords.isPermanent()) {
                url = "https://api.records.example/user/api/postvitalsharepermanent";
            } else {
                jsonRequest.put("from", shareRecords.getFrom());
                jsonRequest.put("to", shareRecords.getTo());
                url = "https://api.records.example/user/api/postvitalsharelimited";
            }
            JSONArray jsonArray = new JSONArray();
            for (Long attribute : shareRecords.getArrayList()) {
                jsonArray.put(attribute.longValue());
            }
            jsonRequest.put("attributes", jsonArray);
            jsonRequest.put("expireDays", shareRecords.getExpireDays());
            jsonRequest.put("shareTo", parent.getUserId());
        } catch (JSONException ignored) {
        }
        // internalCall is false, so a failure retries through this method and re-reads
        // isPermanent.
        postShareRequest(url, jsonRequest, position, parent, shareRecords, user, shareRecords.isPermanent(), false);
    }

    /**
     * The caller gets 1 on success and 0 otherwise. The JSON array is sent as the raw request
     * body.
     */
    public void startVolleyToDeleteSingle(final String url, final JSONArray jsonArray, final InterfaceParentApi.InterfaceGetResponse response) {
        deleteRequest = new VolleyNetworkRequest(3, url, jsonArray.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response1) {
                // Only a code that VolleyNeeds accepts reports 1 and shows the deleted message.
                // Any other code reports 0 with no snack bar.
                if (VolleyNeeds.getInstance().checkResponseCode(response1)) {
                    response.getResponse(1);
                    MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_success_deleted);
                } else {
                    response.getResponse(0);
                }

            }
        }, new VolleyResponse.ErrorListener() {

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, commonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        startVolleyToDeleteSingle(url, jsonArray, response);
                    }
                });
                // Reports 0 right after the error snack bar is shown, so a user who retries can
                // later get a second callback with 1 for the same item.
                response.getResponse(0);
            }

        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }

    /**
     * Sends no body. The caller gets 1 only when "status" is present and true, and 0 on failure or
     * error. A null body or a parse error ends with no callback.
     */
    public void startVolleyToEmailVerify(final InterfaceParentApi.SetEmailApiResponse response) {
        String url = "https://api.records.example/user/api/putuseremailverification";
        emailVerifyRequest = new VolleyJsonObjectRequest(2, url, null, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response1) {
                if (response1 != null) {
                    try {
                        // Parses a fresh copy from the string form, so the checks below read a
                        // separate object from the one the listener received.
                        JSONObject jsonObject = new JSONObject(response1.toString());
                        // hasValue runs first, so a missing or null status goes to the else branch
                        // instead of throwing.
                        if (hasValue(jsonObject, "status") && jsonObject.getBoolean("status")) {
                            response.getEmailApiResponse(1);
                            MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_verification_email_sent);
                        } else {
                            // A server "message", when present, is shown instead of the generic
                            // text.
                            if (hasValue(jsonObject, "message"))
                                MySnackBar.showSnackBarForMessage(activity, jsonObject.getString("message"));
                            else
                                MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong);

                            response.getEmailApiResponse(0);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // Unlike the other error handlers, this one offers no retry and only reports 0 and
                // shows the error.
                response.getEmailApiResponse(0);
                UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage);
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(emailVerifyRequest);
    }

    /**
     * Fire-and-forget: both listeners are empty and the request lives in a local variable, so
     * closeEverything cannot cancel it.
     */
    public void startVolleyToLocation(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        String url = "https://api.records.example/user/api/synclocation/2";
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("latitude", lat);
            jsonRequest.put("longitude", lng);
        } catch (JSONException ignored) {
        }
        // Saved before the request is built, so the stored coordinates update even if the sync
        // fails.
        ClassSharedPreference.getInstance().saveLocation(lat, lng);
        // Latitude and longitude go in as doubles.
        VolleyNetworkRequest syncRequest = new VolleyNetworkRequest(1, url, jsonRequest.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response1) {
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(syncRequest);
    }

    /**
     * Posts a place-search result with empty listeners, so nothing is reported back to the caller.
     */
    public void startVolleyToPostHospital(ModelGoogleSearch searchPoint) {
        String url = "https://api.records.example/user/api/postsearchhostpital";

        JSONObject jsonRequest = new JSONObject();
        try {
            ModelAddress modelAddress = searchPoint.getModelAddress();
            jsonRequest.put("placeId", searchPoint.getPlaceId());
            jsonRequest.put("fullName", searchPoint.getFullName());
            // Spaces become hyphens, e.g. "12 34 56" is sent as "12-34-56". A null number, website
            // or city is sent as an empty string, so those keys are always present.
            if (searchPoint.getContactNumber() != null)
                jsonRequest.put("contact", searchPoint.getContactNumber().replaceAll(" ", "-"));
            else
                jsonRequest.put("contact", "");
            if (searchPoint.getUrl() != null) {
                jsonRequest.put("website", searchPoint.getUrl());
            } else
                jsonRequest.put("website", "");
            jsonRequest.put("longitude", searchPoint.getLongitude());
            jsonRequest.put("latitude", searchPoint.getLatitude());
            if (modelAddress.getCity() == null)
                jsonRequest.put("city", "");
            else
                jsonRequest.put("city", modelAddress.getCity());
            // These fields are put as they are, and JSONObject.put with a null value removes the
            // name, so a null state, street, country or pincode leaves that key out of the body.
            jsonRequest.put("state", modelAddress.getState());
            jsonRequest.put("streetName", modelAddress.getStreet());
            jsonRequest.put("country", modelAddress.getCountry());
            jsonRequest.put("pincode", modelAddress.getPinCode());

        } catch (JSONException ignored) {
        }
        // Kept in hospitalRequest so cancelHospitalRequest can reach it.
        hospitalRequest = new VolleyNetworkRequest(1, url, jsonRequest.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response1) {

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(hospitalRequest);
    }


}
