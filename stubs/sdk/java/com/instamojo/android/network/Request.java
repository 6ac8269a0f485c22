/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * Creates an order locally, with no network: a valid order gets a fresh id, an invalid one
 * ends in Errors.ValidationError. The callback runs later on the main thread, as a reply from
 * a server would.
 */
package com.instamojo.android.network;

import android.os.Handler;
import android.os.Looper;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;

import java.util.UUID;

public class Request {

    private final Order order;
    private final OrderRequestCallBack callback;

    public Request(Order order, OrderRequestCallBack callback) {
        this.order = order;
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!order.isValid()) {
                    callback.onFinish(order, new Errors.ValidationError(order.isValidTransactionID(),
                            order.isValidRedirectURL(), order.isValidWebhook()));
                    return;
                }
                order.setId(UUID.randomUUID().toString().replace("-", ""));
                callback.onFinish(order, null);
            }
        });
    }
}
