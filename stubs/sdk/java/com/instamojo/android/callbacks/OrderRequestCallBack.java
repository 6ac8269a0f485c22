/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * Receives the outcome of network.Request: the order with its id, or the error.
 */
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

public interface OrderRequestCallBack {

    /** Exactly one of the two is meaningful: error is null when the order was created. */
    void onFinish(Order order, Exception error);
}
