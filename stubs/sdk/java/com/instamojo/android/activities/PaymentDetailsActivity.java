/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * The payment screen. No billing service can be had, so every payment ends unpaid: the screen
 * finishes at once with RESULT_CANCELED and no data. Only a test may make the next payment
 * succeed, through setNextPaymentSucceeds(true) (no app code calls it); that payment finishes
 * with RESULT_OK and the extras "orderId", "transactionID" and "paymentID".
 *
 * Reads: the Order under the extra "order".
 */
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.instamojo.android.models.Order;

import java.util.UUID;

public class PaymentDetailsActivity extends Activity {

    public static final String EXTRA_ORDER = "order";
    public static final String RESULT_ORDER_ID = "orderId";
    public static final String RESULT_TRANSACTION_ID = "transactionID";
    public static final String RESULT_PAYMENT_ID = "paymentID";

    private static volatile boolean nextPaymentSucceeds;

    /**
     * Test hook: the next payment (only that one) succeeds when true. No app code calls this.
     */
    public static void setNextPaymentSucceeds(boolean succeeds) {
        nextPaymentSucceeds = succeeds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = getIntent().getParcelableExtra(EXTRA_ORDER);
        boolean paid = nextPaymentSucceeds && order != null && order.getId() != null;
        nextPaymentSucceeds = false;
        if (paid) {
            Intent data = new Intent();
            data.putExtra(RESULT_ORDER_ID, order.getId());
            data.putExtra(RESULT_TRANSACTION_ID, order.getTransactionID());
            data.putExtra(RESULT_PAYMENT_ID, "MOJO" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
