/*
 * Turns incoming push-notification broadcasts into stored chat messages, but only while no
 * activity of the app is visible. onReceive reads the body, link, title and tag extras. It
 * converts the body's inline markup to HTML with convertMarkup, builds a ModelChatParent carrying
 * a ModelUrl, and inserts it through DBMonster. Any exception along the way is caught and logged,
 * so a malformed notification is dropped.
 */
package ai.alleno.receivers;

import ai.alleno.database.DBMonster;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelUrl;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.L;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

public class FirebaseDataReceiver extends BroadcastReceiver {

    /**
     * Rewrites the inline markup tokens into HTML font, bold and italic tags in one fixed colour,
     * and turns each "@*" into an apostrophe.
     */
    private String convertMarkup(String text) {

        text = text.replaceAll("\\@\\*", "'");
        text = text.replaceAll("\\|\\*\\/\\*", "</i></b></font>");
        text = text.replaceAll("\\*\\|\\*\\/", "<font color='#420e58'><b><i>");
        text = text.replaceAll("\\|\\*", "</b></font>");
        text = text.replaceAll("\\*\\|", "<font color='#420e58'><b>");
        text = text.replaceAll("\\/\\*", "</i></font>");
        text = text.replaceAll("\\*\\/", "<font color='#420e58'><i>");
        // The regex matches a literal backslash followed by n (the two-character escape in the
        // text), not a real newline character.
        text = text.replaceAll("\\\\n", "<br>");

        return text;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent == null) {
                return;
            }

            // While an activity is showing, the broadcast is ignored and nothing is stored.
            if (MyApplication.isActivityVisible()) {
                return;
            }

            if (intent.getExtras() != null) {

                Iterator<String> iterator = intent.getExtras().keySet().iterator();
                ModelUrl modelUrl = new ModelUrl();
                String body = "";
                String tag = null;

                while (iterator.hasNext()) {

                    final String key = iterator.next();
                    // getString returns null for extras that are not strings, which is why body is
                    // null-checked later.
                    final String value = intent.getExtras().getString(key);

                    switch (key) {

                        case "gcm.notification.body":
                            body = value;
                            break;
                        case "gcm.notification.link":
                            modelUrl.setUrl(value);
                            break;
                        case "gcm.notification.title":
                            modelUrl.setTitle(value);
                            break;
                        case "gcm.notification.tag":
                            tag = value;
                            break;
                    }

                }

                // A message is only stored when both a tag and a link were present.
                if (tag == null || modelUrl.getUrl() == null) {
                    return;
                }

                // A non-numeric tag makes parseLong throw; the outer catch logs it and nothing is
                // inserted.
                ModelChatParent modelChatParent = new ModelChatParent(Long.parseLong(tag), body != null ? convertMarkup(body) : "", 8, 2, HelperTime.getTimeStamp(), 1);

                modelChatParent.setModelUrl(modelUrl);
                // The row id returned by the insert is written back onto the model.
                modelChatParent.setDatabaseId(new DBMonster(context).insertIntoChildAtNewMessage(modelChatParent));

            }

        } catch (Exception ex) {
            L.log(ex.getMessage());
        }
    }
}
