/*
 * Wraps an Android ResultReceiver so a caller can tell apart results from several services it
 * started. Each instance carries a fixed request code and forwards every result to the Receiver
 * callback with that code attached, on the given handler's thread.
 */
package ai.alleno.utils.resultreceivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Travels to a service as the "RECEIVER" extra and hands each result back together with the
 * request code given here (0 when none is given).
 */
public class ResultReceiverFromService extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int requestCode, int resultCode, Bundle resultData);
    }

    private final Receiver receiver;
    private final int requestCode;

    public ResultReceiverFromService(Handler handler, Receiver receiver) {
        // Every receiver built this way shares request code 0, so a caller starting several
        // services should pass its own codes.
        this(handler, receiver, 0);
    }

    public ResultReceiverFromService(Handler handler, Receiver receiver, int requestCode) {
        super(handler);
        this.receiver = receiver;
        this.requestCode = requestCode;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no callback the result is dropped.
        if (receiver != null) {
            receiver.onReceiveResult(requestCode, resultCode, resultData);
        }
    }
}
