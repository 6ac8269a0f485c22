/*
 * Downloads the user's chat history on an IntentService worker thread, converts each server
 * message into a ModelChatParent, bulk-inserts the rows into the local database, and reports 1
 * (rows stored) or 2 (anything else) through the ResultReceiver passed under "RECEIVER". start
 * queues the intent and onHandleIntent calls fetchChatConversation. That method parses the
 * response body in parseChatMessages, which calls the static parseMessage once per list entry.
 * parseMessage keeps no state and can be called on its own. The only instance state is the
 * stopRequested flag, which close sets and onHandleIntent checks before replying.
 */
package ai.alleno.services.get;

import ai.alleno.models.ModelAbout;
import ai.alleno.models.ModelAdvise;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelImage;
import ai.alleno.models.ModelImageResponse;
import ai.alleno.models.ModelImageUploadResponse;
import ai.alleno.models.ModelUrl;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperRemoveDust;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.L;

import android.app.Activity;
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

public class ServiceGetChatConversation extends IntentService {
    /**
     * Checked only after the fetch and the database insert have finished, so setting it suppresses
     * the reply but not the stored rows; nothing in this class clears it.
     */
    private boolean stopRequested;

    public ServiceGetChatConversation() {
        super(ServiceGetChatConversation.class.getSimpleName());
    }

    /**
     * Treats a key mapped to JSON null like a missing key, and a null object as having no keys, so
     * callers can chain checks without separate null tests.
     */
    private static boolean hasNonNullKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * Turns one server message into a chat row with the client's type. Returns null for the server types that
     * are never stored and for an entry that lacks a key; ActivityMain reads its new replies with it too.
     */
    public static ModelChatParent parseMessage(JSONObject temp) throws JSONException {
        int jsonType, type = 0;
        // The type is read before the key check below, so server types 3, 5 and 10 are dropped
        // even when other keys are missing. An entry whose type is missing or not a number throws
        // JSONException here instead of returning null.
        jsonType = temp.getInt("type");
        if (jsonType == 5 || jsonType == 10 || jsonType == 3) {
            return null;
        }
        // All five keys must hold non-null values; if any is absent the entry is skipped, and
        // parseChatMessages treats it the same as a dropped type.
        if (!(hasNonNullKey(temp, "id") && hasNonNullKey(temp, "data") && hasNonNullKey(temp, "type") && hasNonNullKey(temp, "sendBy") && hasNonNullKey(temp, "timeStamp"))) {
            return null;
        }
        ModelChatParent messageParent;
        // map the server message type to the client message type
        switch (jsonType) {
            case 2:
                type = 12;
                break;

            case 4:
                type = 2;
                break;

            case 6:
                type = 8;
                break;

            case 7:
                type = 11;
                break;

            case 8:
                type = 13;
                break;

            case 9:
                type = 15;
                break;

            case 11:
                type = 16;
                break;

            case 12:
                // Server type 12 depends on the sender: sendBy 1 becomes client type 9, whose data
                // is handled below as an image address, and any other sender becomes 10, whose
                // data is parsed below as a JSON upload response.
                if (temp.getInt("sendBy") == 1) {
                    type = 9;
                } else {
                    type = 10;
                }
                break;

            case 13:
                type = 14;
                break;

            case 14:
                type = 19;
                break;

            case 15:
                type = 20;
                break;

            default:
                // Server type 1, type 0 and any type not listed above land here as plain text: 5
                // when sendBy is 1 and 4 otherwise.
                if (temp.getInt("sendBy") == 1) {
                    type = 5;
                } else {
                    type = 4;
                }
                break;
        }
        // The row is built with the mapped type and the timestamp converted by HelperTime. The
        // branches below then rework the message text, and only some of them change the stored
        // type again.
        messageParent = new ModelChatParent(temp.getLong("id"), hasNonNullKey(temp, "data") ? temp.getString("data") : "", type, temp.getInt("sendBy"), HelperTime.getInstance().getLocaleTimeStamp(temp.getString("timeStamp")), 1);

        // The three optional fields are copied only when present; an absent one leaves the model's
        // own default.
        if (hasNonNullKey(temp, "assessmentId"))
            messageParent.setParentId(temp.getLong("assessmentId"));

        if (hasNonNullKey(temp, "Review"))
            messageParent.setFeedback(temp.getInt("Review"));

        if (hasNonNullKey(temp, "reportPdf"))
            messageParent.setUrl(temp.getString("reportPdf"));

        // messages carrying a "Read more at:" suffix are handled as links
        if (messageParent.getMessage().contains("Read more at:"))
            type = 18;

        // The image address held in data is moved into a ModelImage and the text is cleared, so
        // the row carries only the image.
        if (type == 9) {
            ModelImage modelImage = new ModelImage();
            modelImage.setImage(messageParent.getMessage());
            messageParent.setModelImage(modelImage);
            messageParent.setMessage("");
        } else if (type == 11 || type == 12 || type == 14 || type == 13) {
            // "$#" is escaped because split takes a regex. The text before the first separator
            // stays as the message and the second piece becomes the options, so "Pick one$#Yes,No"
            // gives message "Pick one" and options "Yes,No"; any further pieces are dropped.
            String[] str = messageParent.getMessage().split("\\$#");
            messageParent.setMessage(str[0]);
            if (str.length > 1) {
                messageParent.setOptions(str[1]);
            }
        } else if (type == 10) {
            ModelImageUploadResponse temp3 = new ModelImageUploadResponse();
            // Data that is not a JSON object throws JSONException out of this method, which makes
            // parseChatMessages abandon the whole list.
            JSONObject temp2 = new JSONObject(messageParent.getMessage());
            // Only a true status fills the upload response. A missing or false status keeps the
            // server's message, or a fixed fallback text, and re-types the row as 4.
            if (hasNonNullKey(temp2, "status") && temp2.getBoolean("status")) {
                JSONObject tempData = temp2.getJSONObject("data");
                if (hasNonNullKey(tempData, "title"))
                    temp3.setTitle(tempData.getString("title"));
                if (hasNonNullKey(tempData, "message"))
                    messageParent.setMessage(tempData.getString("message"));
                if (hasNonNullKey(tempData, "attribute")) {
                    JSONArray temp4 = tempData.getJSONArray("attribute");
                    ArrayList<ModelImageResponse> responseArray = new ArrayList<>();
                    for (int temp5 = 0; temp5 < temp4.length(); temp5++) {
                        JSONObject temp7 = temp4.getJSONObject(temp5);
                        ModelImageResponse responsePOJO = new ModelImageResponse();
                        if (hasNonNullKey(temp7, "title"))
                            responsePOJO.setTitle(temp7.getString("title"));
                        if (hasNonNullKey(temp7, "description"))
                            responsePOJO.setDescription(temp7.getString("description"));
                        if (hasNonNullKey(temp7, "link"))
                            responsePOJO.setUrl(temp7.getString("link"));
                        responseArray.add(responsePOJO);
                    }
                    temp3.setResponseArrayList(responseArray);
                }
                // pdfLink is read from the outer object, not from data, and replaces any reportPdf
                // URL set earlier.
                if (hasNonNullKey(temp2, "pdfLink"))
                    messageParent.setUrl(temp2.getString("pdfLink"));
                messageParent.setModelImageUploadResponse(temp3);
            } else {
                if (hasNonNullKey(temp2, "message")) {
                    messageParent.setMessage(temp2.getString("message"));
                } else {
                    messageParent.setMessage("Service not Available");
                }
                messageParent.setType(4);
            }

        } else if (type == 2) {
            // The data is split on "$&" into a URL, a JSON array of diseases and a specialist. For
            // example, "link$&[...]$&Cardio" gives URL "link", the parsed disease list and
            // specialist "Cardio"; with no separator the whole text becomes the URL.
            String[] str = messageParent.getMessage().split("\\$&");
            if (str.length > 1) {
                JSONArray tempArray = new JSONArray(str[1]);
                // The list is created only for a non-empty array, and only then does the loop
                // below add to it. Every entry must carry disease, about and url, or getString
                // throws.
                if (tempArray.length() > 0)
                    messageParent.setModelDiseaseArrayList(new ArrayList<>());
                for (int i1 = 0; i1 < tempArray.length(); i1++) {
                    ModelAbout postTitle = new ModelAbout();
                    JSONObject jsonObject = tempArray.getJSONObject(i1);
                    postTitle.setTitle(jsonObject.getString("disease"));
                    postTitle.setDesc(jsonObject.getString("about"));
                    postTitle.setUrl(jsonObject.getString("url"));
                    postTitle.setAppAttribute(104);
                    messageParent.getModelDiseaseArrayList().add(postTitle);
                }
                // The raw array text is kept alongside the parsed list.
                messageParent.setDiseaseList(str[1]);
            }
            if (str.length > 2)
                messageParent.setSpecialist(str[2]);
            messageParent.setUrl(str[0]);
            messageParent.setMessage("");
        } else if (type == 8 || type == 18) {
            ModelUrl modelUrl = new ModelUrl();
            JSONObject temp2;
            if (type == 18) { // split the message into its text and its "Read more at:" link
                temp2 = new JSONObject();
                // The -1 limit keeps a trailing empty piece, so a message ending in "Read more
                // at:" still yields str[1] as an empty link. If the phrase occurs twice, only the
                // text between the first and second occurrence becomes the link.
                String[] str = messageParent.getMessage().split("Read more at:", -1);
                temp2.put("message", str[0]);
                temp2.put("link", str[1]);
            } else {
                // For client type 8 the data is itself a JSON object with optional title and
                // message and a required link.
                temp2 = new JSONObject(messageParent.getMessage());
            }
            if (hasNonNullKey(temp2, "title"))
                modelUrl.setTitle(temp2.getString("title").toString());
            if (hasNonNullKey(temp2, "message"))
                messageParent.setMessage(HelperRemoveDust.handleToSaveIntoDB(temp2.getString("message")));
            else messageParent.setMessage("");
            // getString throws when "link" is missing, and that abandons the whole list in
            // parseChatMessages.
            modelUrl.setUrl(temp2.getString("link"));
            // The link branch and the "Read more at:" case are both stored as 8.
            messageParent.setType(8);
            messageParent.setModelUrl(modelUrl);
        } else if (messageParent.getType() == 19) {
            // Advice data is a JSON object; each entry of its "message" array must have question
            // and answer, or getString throws.
            JSONObject tempAdvice = new JSONObject(messageParent.getMessage());
            ModelAdvise modelAdvise = new ModelAdvise();
            if (hasNonNullKey(tempAdvice, "firstMessage"))
                modelAdvise.setTitle(tempAdvice.getString("firstMessage"));
            if (hasNonNullKey(tempAdvice, "specialistMessage"))
                modelAdvise.setSpecialistMessage(tempAdvice.getString("specialistMessage"));
            if (hasNonNullKey(tempAdvice, "lastMessage"))
                modelAdvise.setLastMessage(tempAdvice.getString("lastMessage"));
            if (hasNonNullKey(tempAdvice, "message")) {
                JSONArray tempAdviseArray = tempAdvice.getJSONArray("message");
                ArrayList<ModelAbout> modelAboutArrayList = new ArrayList<>();
                for (int i1 = 0; i1 < tempAdviseArray.length(); i1++) {
                    JSONObject tempLoop = tempAdviseArray.getJSONObject(i1);
                    ModelAbout postTitle = new ModelAbout();
                    postTitle.setTitle(tempLoop.getString("question"));
                    postTitle.setDesc(tempLoop.getString("answer"));
                    modelAboutArrayList.add(postTitle);
                }
                modelAdvise.setAboutArrayList(modelAboutArrayList);
            }
            messageParent.setModelAdvise(modelAdvise);
        } else if (messageParent.getType() == 20) {
            // The text before the first "$#" is kept, and every later piece is packed into a JSON
            // array stored as the specialist. For example, "Consult$#A$#B" gives message "Consult"
            // and specialist ["A","B"].
            String str[] = messageParent.getMessage().split("\\$#");
            messageParent.setMessage(str[0]);
            if (str.length > 1) {
                JSONArray tempArray = new JSONArray();
                for (int i1 = 1; i1 < str.length; i1++) {
                    tempArray.put(str[i1]);
                }
                messageParent.setSpecialist(tempArray.toString());
            }
        }


        // A leading "@#" is removed from whatever text the branches above left, including text
        // taken from JSON.
        if (messageParent.getMessage().startsWith("@#"))
            messageParent.setMessage(messageParent.getMessage().substring(2));
        else
            messageParent.setMessage(messageParent.getMessage());

        return messageParent;
    }

    /**
     * Returns 1 only when at least one row was inserted. A missing list, a list that is empty
     * after filtering, or a JSONException from any entry gives 2.
     */
    private int parseChatMessages(JSONObject response) {
        try {
            if (response != null && hasNonNullKey(response, "messageList")) {
                JSONArray messageJSONArray = response.getJSONArray("messageList");
                ArrayList<ModelChatParent> modelMessageArrayList = new ArrayList<>();
                for (int i = 0; i < messageJSONArray.length(); i++) {
                    // One malformed entry throws out of the loop, so none of the rows parsed so
                    // far are inserted and the backup flag below is not set.
                    ModelChatParent messageParent = parseMessage(messageJSONArray.getJSONObject(i));
                    if (messageParent != null) {
                        modelMessageArrayList.add(messageParent);
                    }
                }

                // Set once the whole list has parsed, even when every entry was filtered out and
                // nothing is inserted.
                ClassSharedPreference.getInstance().setDataBackupDone();
                if (modelMessageArrayList.size() > 0) {
                    // All rows go in one bulk call after the loop, in the order the server listed
                    // them.
                    MyApplication.getWritableDbMonster().insertIntoChildBulk(modelMessageArrayList);
                    return 1;
                }

            }
        } catch (JSONException e) {
            L.log(e.getMessage());
        }
        return 2;
    }

    /**
     * Any JSONException or RuntimeException raised by the request or by parsing its body becomes
     * 2, so this returns only 1 or 2.
     */
    private int fetchChatConversation() {
        JSONObject response;
        try {
            String responseString = VolleyBackgroundServices.getInstance().volleyToGetData("https://api.backend.example/user/api/getchatdata", null);
            response = new JSONObject(responseString);
            return parseChatMessages(response);
        } catch (JSONException | RuntimeException e) {
        }
        return 2;
    }

    public void close() {
        stopRequested = true;
    }

    /**
     * Any result other than 1, including a failed request, sends 2, and both codes carry an empty
     * bundle. An exception thrown while replying is swallowed, so nothing is sent in that case.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {


        if (intent != null) {
            final ResultReceiver receiver = intent.getParcelableExtra("RECEIVER");
            int result = 0;
            try {
                result = fetchChatConversation();
                if (!stopRequested) {
                    Bundle bundle = new Bundle();
                    if (result == 1) {
                        receiver.send(1, bundle);
                    } else {
                        receiver.send(2, bundle);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the receiver under the same "RECEIVER" key that onHandleIntent reads; the system
     * queues the intent and handles it on the service's worker thread.
     */
    public void start(Activity activity, ResultReceiverFromService resultReceiver) {
        activity.startService(new Intent(Intent.ACTION_SYNC, null, activity, ServiceGetChatConversation.class).putExtra("RECEIVER", resultReceiver));

    }
}
