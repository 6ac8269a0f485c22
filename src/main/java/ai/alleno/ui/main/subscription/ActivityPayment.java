/*
 * Shows a subscription's price breakdown and the user's stored contact details, then runs a
 * three-step purchase. First a POST fetches an access token and transaction id for the
 * subscription. Then the Instamojo SDK builds an order and opens its payment screen, and the ids
 * that screen returns are POSTed back to confirm the transaction. The confirmation response picks
 * a success or failure dialog whose button finishes the activity. A progress dialog is shown at
 * the start of each POST, and the requests are kept in fields so back and cancel can close them.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ui.subscription.ModelSubscription;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.instamojo.android.Instamojo;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityPayment extends AppCompatActivity {
    /*
     * Declaration of Global Variable
     */
    private boolean isNougat = HelperCheckOs.checkForNougat();
    /*
     * Declaration of Volley Variable
     */

    VolleyJsonObjectRequest retryRequest;
    /**
     * Hold the latest confirmation and token requests so cancelRequests can close them; each new
     * call replaces the stored one.
     */
    private VolleyJsonObjectRequest transactionRequest, tokenRequest;
    /*
     * Declaration of Other Classes Variable
     */
    private ModelSubscription subscription;
    /**
     * Package-private so PaymentErrorListener can close the progress dialog; onCreate creates it
     * before showSubscriptionDetails, which formats amounts with it.
     */
    UtilityClass utility;

    /**
     * NewApi is suppressed because the flagged Html.fromHtml call is reached only when isNougat is
     * true, while older versions get the single-argument form.
     */
    @SuppressLint("NewApi")
    private void showSubscriptionDetails() {
        TextView titleTextView = findViewById(R.id.id_text_title);
        if (isNougat) {
            titleTextView.setText(Html.fromHtml(subscription.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            titleTextView.setText(Html.fromHtml(subscription.getTitle()), TextView.BufferType.SPANNABLE);
        }

        TextView assessmentTextView = findViewById(R.id.id_text_assessment);
        TextView amountTextView = findViewById(R.id.id_text_amount);
        TextView spaceTextView = findViewById(R.id.id_text_space);
        TextView validityTextView = findViewById(R.id.id_text_validity);
        TextView totalAmountTextView = findViewById(R.id.id_text_total_amount);
        Button submitButton = findViewById(R.id.id_button_submit);

        // Amounts pass through handleStringFormation and get " Rs." appended, so the button and
        // the total label show the same formatted total.
        submitButton.setText("Pay Now " + utility.handleStringFormation(subscription.getTotalAmount()) + " Rs.");
        // A zero count is shown as "N/A"; otherwise, for example, 5 becomes "5 Ass.".
        assessmentTextView.setText(subscription.getAssessment() == 0 ? "N/A" : subscription.getAssessment() + " Ass.");
        amountTextView.setText(utility.handleStringFormation(subscription.getAmount()) + " Rs.");
        totalAmountTextView.setText(utility.handleStringFormation(subscription.getTotalAmount()) + " Rs.");
        spaceTextView.setText(subscription.getSpace());
        TextView first_tax_tv = findViewById(R.id.id_text_first_tax);
        first_tax_tv.setText("GST");
        TextView taxOne = findViewById(R.id.id_text_cgst);
        // Only the first tax rate is shown, labelled GST, with a percent sign appended.
        taxOne.setText(subscription.getTaxOne() + "%");
        // Same zero rule as the assessment: 30 becomes "30 Days" and 0 becomes "N/A".
        validityTextView.setText(subscription.getValidity() == 0 ? "N/A" : subscription.getValidity() + " Days");

        TextView nameTv = findViewById(R.id.id_text_name);
        nameTv.setText(ClassSharedPreference.getInstance().getName());

        // Built from up to three parts, each added only when its data exists; when the contact is
        // empty, the text starts with the newline placed before the email.
        String contactDetails = "";

        if (!ClassSharedPreference.getInstance().getContact().equals("")) {
            // For example, country code 91 and contact 98765 give "+91 - 98765".
            contactDetails += "+" + ClassSharedPreference.getInstance().getCountryCode() + " - " + ClassSharedPreference.getInstance().getContact();
        }

        String email = ClassSharedPreference.getInstance().getUserEmail();

        if (email != null) {
            contactDetails += "\n" + email;
        }

        HashMap<String, String> map = ClassSharedPreference.getInstance().getAdd();
        // The address block needs a non-empty address line and a non-null city; state, country and
        // pincode are appended as stored.
        if (map.get("addressline") != null && !map.get("addressline").equals("")) {
            if (map.get("city") != null) {
                contactDetails += "\n" + map.get("addressline") + ", " + map.get("city") + "\n" + map.get("state") + ", " + map.get("country") + " (" + map.get("pincode") + ")";
            }
        }

        // When there are no details at all, the view keeps the text its layout gives it.
        if (!contactDetails.equals("")) {
            TextView detailsTv = findViewById(R.id.id_text_details);
            detailsTv.setText(contactDetails);
        }

    }

    /*
     * Volley related code.
     */
    /**
     * This method will be called to cancel all running requests.
     */
    private void cancelRequests() {
        // Called from onBackPressed and onClickCancel, just before the activity finishes.
        VolleyCancel.closeDefaultObject(transactionRequest);
        VolleyCancel.closeDefaultObject(retryRequest);
        VolleyCancel.closeDefaultObject(tokenRequest);
    }

    /**
     * Handles the confirmation response. A response without a usable "status" shows nothing here,
     * and completeTransaction closes the progress dialog afterwards in every case.
     */
    private void handlePaymentResponse(JSONObject response) {
        try {
            if (response != null && dataCheck(response, "status")) {
                boolean status = response.getBoolean("status");
                if (status) {
                    if (dataCheck(response, "message")) {
                        // The server's message is preferred; when "message" is missing or JSON
                        // null, dataCheck fails and a fixed text is used.
                        L.toast(this, response.getString("message"), Toast.LENGTH_LONG);
                    } else {
                        L.toast(this, "Successfully Purchased", Toast.LENGTH_LONG);
                    }
                    // Status code 0 selects the success dialog, whose button also sets RESULT_OK.
                    showPaymentStatusDialog(0, subscription.getTotalAmount());
                } else {
                    // Status code 2 selects the failure dialog, and the toast appears over it.
                    showPaymentStatusDialog(2, subscription.getTotalAmount());
                    if (dataCheck(response, "message")) {
                        L.toast(this, response.getString("message"), Toast.LENGTH_SHORT);
                    } else {
                        L.toast(this, "Transaction Failed", Toast.LENGTH_SHORT);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    private void handleTokenResponse(JSONObject response) {
        // Both keys must be present and non-null before the SDK is started; the server's
        // transaction id becomes the order's transaction id.
        if (response != null && dataCheck(response, "accessToken") && dataCheck(response, "transactionId")) {
            try {
                startInstamojoPayment(response.getString("accessToken"), response.getString("transactionId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        HelperActionBar.getActionBar(actionBar, R.string.string_activity_name_payment, this);
    }

    private void startInstamojoPayment(String accessToken, String orderId) {
        // The order needs an email, so when none is stored one is built from the contact number
        // plus a fixed domain.
        String email = ClassSharedPreference.getInstance().getUserEmail();
        if (email == null) {
            email = ClassSharedPreference.getInstance().getContact() + "@app.example";
        }
        // initialize and setBaseUrl both run before any Request is built and executed.
        Instamojo.initialize(this);

        Order order = new Order(accessToken,
                orderId,
                ClassSharedPreference.getInstance().getName(),
                email,
                ClassSharedPreference.getInstance().getContact(),
                subscription.getTotalAmount(),
                "Purchase Subscription"
        );

        Instamojo.setBaseUrl("https://api.instamojo.com/");
        // An invalid order sends no request; if any single field check fails, the progress dialog
        // opened by requestPaymentToken is closed and a toast is shown.
        if (!order.isValid()) {
            if (!order.isValidName() || !order.isValidEmail() || !order.isValidPhone() || !order.isValidAmount()
                    || !order.isValidDescription() || !order.isValidTransactionID() || !order.isValidRedirectURL()
                    || !order.isValidWebhook()) {
                utility.closeProgressDialog();
                L.toast(this, "Invalid Credentials");
            }
        } else {
            Request request = new Request(order, new OrderRequestCallBack() {
                @Override
                public void onFinish(final Order order, final Exception error) {
                    // Every error branch ends by closing the progress dialog, either inside a
                    // ValidationError check before returning or at the shared call below; other
                    // error types are only logged.
                    if (error != null) {
                        if (error instanceof Errors.ConnectionError) {
                            L.log("SConnectionErrorzed");
                        } else if (error instanceof Errors.ServerError) {
                            L.log("ServerError");
                        } else if (error instanceof Errors.AuthenticationError) {
                            L.log("Session expired or Unauthorized");
                        } else if (error instanceof Errors.ValidationError) {
                            Errors.ValidationError validationError = (Errors.ValidationError) error;
                            if (!validationError.isValidTransactionID()) {
                                utility.closeProgressDialog();
                                return;
                            }
                            if (!validationError.isValidRedirectURL()) {
                                utility.closeProgressDialog();
                                return;
                            }
                            if (!validationError.isValidWebhook()) {
                                utility.closeProgressDialog();
                                return;
                            }
                        }
                        utility.closeProgressDialog();
                    } else {
                        // On success, the order handed back by the SDK callback, which shadows the
                        // local one, is passed to the payment screen.
                        openPaymentDetails(order);
                    }
                }
            });
            request.execute();
        }
    }

    private void openPaymentDetails(Order order) {
        // The order travels as the "order" extra, and the progress dialog is closed just before
        // the screen opens; request code 9 is the one onActivityResult checks.
        Intent intent = new Intent(getBaseContext(), PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        utility.closeProgressDialog();
        startActivityForResult(intent, 9);
    }

    /**
     * Package-private and final so RestartCallback can repeat the confirmation with the same ids.
     * It shows the progress dialog and POSTs a body of the form {"paymentId": …, "transactionId":
     * …}.
     */
    final void completeTransaction(String transactionID, String paymentID) {
        utility.showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("paymentId", paymentID);
            json.put("transactionId", transactionID);
        } catch (JSONException e) {

        }
        // method 1 = POST
        transactionRequest = new VolleyJsonObjectRequest(1,
                "https://api.app.example/user/api/posttransactioncomplete",
                json.toString(),
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handlePaymentResponse(response);
                        // The progress dialog is closed whatever handlePaymentResponse decided,
                        // including when it showed nothing.
                        utility.closeProgressDialog();
                    }
                },
                new PaymentErrorListener(this, transactionID, paymentID)
        );
        VolleyNeeds.getInstance().setVolleyExtraCalls(transactionRequest);
    }

    /**
     * Starts the purchase: it shows the progress dialog and POSTs with no body to a path ending in
     * the subscription id. On success the response goes to handleTokenResponse. On error the
     * dialog is closed and a snackbar offers a retry that calls this method again, which shows a
     * new dialog and replaces tokenRequest.
     */
    private void requestPaymentToken() {
        utility.showProgressDialog();
        // method 1 = POST
        tokenRequest = new VolleyJsonObjectRequest(1,
                "https://api.app.example/user/api/getpackagepaymenttoken/" + subscription.getId(),
                null,
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleTokenResponse(response);
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int statusCode, String errorMsg) {
                        utility.closeProgressDialog();
                        UtilityVolley.setVolleyErrorSnack(
                                ActivityPayment.this,
                                statusCode,
                                errorMsg,
                                retryRequest,
                                new InterfaceParentApi.InterfaceGetRestartCall() {
                                    @Override
                                    public void restartCall() {
                                        requestPaymentToken();
                                    }
                                }
                        );
                    }
                }
        );

        VolleyNeeds.getInstance().setVolleyExtraCalls(tokenRequest);
    }

    /**
     * Status 2 means failure, 1 means pending and any other value means success. For pending and
     * success, the amount sits between two string resources, so "499" gives desc_one + "499" +
     * desc_two.
     */
    private void showPaymentStatusDialog(int status, String amount) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        // When no inflater is available, no dialog is shown.
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.dialog_payment_status, null);

            TextView title = dialogView.findViewById(R.id.id_title);
            TextView description = dialogView.findViewById(R.id.id_description);
            Button sendEmailBtn = dialogView.findViewById(R.id.id_button_send);

            if (status == 2) {
                title.setTextColor(getResources().getColor(R.color.colorFailed));
                description.setText(R.string.string_label_dialog_payment_transaction_failed);
                title.setText(R.string.string_label_dialog_payment_transaction_failed_title);
            } else if (status == 1) {
                sendEmailBtn.setText(getString(R.string.string_label_dialog_payment_transaction_history));
                title.setTextColor(getResources().getColor(R.color.colorFailed));
                description.setText(
                        getString(R.string.string_label_dialog_payment_transaction_pending_desc_one) +
                                amount +
                                getString(R.string.string_label_dialog_payment_transaction_pending_desc_two));
                title.setText(getString(R.string.string_label_dialog_payment_transaction_pending_title));
            } else {
                title.setTextColor(getResources().getColor(R.color.colorSuccess));
                description.setText(
                        getString(R.string.string_label_dialog_payment_transaction_success_desc_one) +
                                amount +
                                getString(R.string.string_label_dialog_payment_transaction_success_desc_two));
                title.setText(getString(R.string.string_label_dialog_payment_transaction_success_title));
            }

            // Neither back nor an outside touch dismisses the dialog, so its button is the only
            // way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sendEmailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Only success reports RESULT_OK; pending and failure finish without setting a
                    // result.
                    if (status == 0) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            });

            dialog.setView(dialogView);
            dialog.show();
        }
    }

    /*
     * Utility Methods
     */
    public boolean dataCheck(JSONObject jsonObject, String key) {
        // True only for a non-null object whose key exists with a non-null value; for example,
        // {"message": null} gives false.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }
    /*
     * Overriden Methods
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 matches openPaymentDetails. A screen that returns without RESULT_OK or
        // without data does nothing here.
        if (requestCode == 9) {
            if (data != null && resultCode == RESULT_OK) {
                String orderId = data.getStringExtra("orderId");
                String transactionId = data.getStringExtra("transactionID");
                String paymentId = data.getStringExtra("paymentID");

                // All three extras must be present, although orderId is not sent on.
                if (orderId != null && transactionId != null && paymentId != null) {
                    completeTransaction(transactionId, paymentId);
                } else {
                    L.toast(this, "Failed", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes pending requests before the default back handling finishes the activity.
        cancelRequests();
        super.onBackPressed();
    }

    public void onClickCancel(View view) {
        // Pending requests are closed before finishing, as on back.
        cancelRequests();
        finish();
    }

    public void onClickSubmit(View view) {
        // Each tap starts a new token request and replaces the stored one.
        requestPaymentToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription comes from the extra under key "13". Without it the activity finishes
        // before any layout is set, so no view code runs.
        subscription = getIntent().getParcelableExtra("13");
        if (subscription != null) {
            setContentView(R.layout.main_activity_payment);
            utility = new UtilityClass(ActivityPayment.this);
            showSubscriptionDetails();
            setupActionBar();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button finishes the activity, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
