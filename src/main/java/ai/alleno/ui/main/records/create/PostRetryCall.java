/*
 * Retry action for a failed create: restartCall sends the stored JSON body again through the
 * activity's postRecord, so the retry carries exactly the failed request's data.
 */
package ai.alleno.ui.main.records.create;

import ai.alleno.interfaces.InterfaceParentApi;

import org.json.JSONObject;

class PostRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {

    private final ActivityRecordCreate activity;
    private final JSONObject requestBody;

    PostRetryCall(ActivityRecordCreate activity, JSONObject requestBody) {
        this.activity = activity;
        this.requestBody = requestBody;
    }

    @Override
    public void restartCall() {
        activity.postRecord(requestBody);
    }
}
