/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * The payment screen. No billing service can be had, so every payment ends unpaid: the screen
 * finishes at once with RESULT_CANCELED and no data. Only a test may make the next payment
 * succeed, through setNextPaymentSucceeds(true) (no app code calls it); that payment is recorded
 * for the order with the gateway at Instamojo's base URL (the replacement server's gateway part),
 * with the order's token, and finishes with RESULT_OK and the extras "orderId", "transactionID"
 * and the gateway's "paymentID" (RESULT_CANCELED when the gateway refuses it).
 *
 * Reads: the Order under the extra "order".
 */
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.instamojo.android.Instamojo;
import com.instamojo.android.models.Order;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        final Order order = getIntent().getParcelableExtra(EXTRA_ORDER);
        boolean paid = nextPaymentSucceeds && order != null && order.getId() != null;
        nextPaymentSucceeds = false;
        if (!paid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String paymentId = record(order);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paymentId != null) {
                            Intent data = new Intent();
                            data.putExtra(RESULT_ORDER_ID, order.getId());
                            data.putExtra(RESULT_TRANSACTION_ID, order.getTransactionID());
                            data.putExtra(RESULT_PAYMENT_ID, paymentId);
                            setResult(RESULT_OK, data);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Records the payment of the order with the gateway; its payment id, or null when refused or unreachable. */
    private static String record(Order order) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Instamojo.getBaseUrl() + "v2/payments/").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", "Bearer " + order.getAuthToken());
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            JSONObject body = new JSONObject().put("orderId", order.getId())
                    .put("transactionId", order.getTransactionID()).put("amount", order.getAmount());
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("paymentId", null);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
