/*
 * Joins the text of an incoming SMS and hands the first run of 4 to 6 digits to one static
 * listener. setUpEverything has to run before the message arrives: it stores the listener and
 * turns the receiver component back on. When no listener is set, a code is still matched but is
 * dropped.
 */
package ai.alleno.receivers;

import ai.alleno.interfaces.InterfaceParentHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manifest receiver for SMS_RECEIVED. It hands the OTP digits of an incoming message to the
 * listener set through setUpEverything. The OTP screens disable the component when they close,
 * so setUpEverything enables it again for the next OTP.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Unanchored and greedy, so it also matches inside a longer number: "1234567" yields "123456".
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\d{4,6}");

    private static SmsListener listener;

    public static void setUpEverything(SmsListener smsListener) {
        listener = smsListener;
        new StartAndStopReceivers().enableBroadcastReceiver(SMSReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast that reaches this receiver is ignored.
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        // A long SMS arrives as several parts. They are joined in order before matching, so a code
        // split across two parts is still found.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        // Only the first run of 4 to 6 digits is passed on, never the whole text.
        Matcher matcher = OTP_PATTERN.matcher(body);
        if (matcher.find() && listener != null) {
            listener.messageReceived(matcher.group());
        }
    }

    public interface SmsListener extends InterfaceParentHelpers.SmsListener {
    }
}
