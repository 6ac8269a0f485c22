/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * An order: who pays, how much, for what, under which transaction id. Parcelable because the
 * app hands it to PaymentDetailsActivity under the extra "order". The id is set by
 * network.Request when the order is created (locally).
 */
package com.instamojo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

public class Order implements Parcelable {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{7,15}$");

    private String id;
    private final String authToken;
    private final String transactionID;
    private final String buyerName;
    private final String buyerEmail;
    private final String buyerPhone;
    private final String amount;
    private final String description;

    public Order(String authToken, String transactionID, String buyerName, String buyerEmail,
                 String buyerPhone, String amount, String description) {
        this.authToken = authToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
    }

    protected Order(Parcel in) {
        id = in.readString();
        authToken = in.readString();
        transactionID = in.readString();
        buyerName = in.readString();
        buyerEmail = in.readString();
        buyerPhone = in.readString();
        amount = in.readString();
        description = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(authToken);
        dest.writeString(transactionID);
        dest.writeString(buyerName);
        dest.writeString(buyerEmail);
        dest.writeString(buyerPhone);
        dest.writeString(amount);
        dest.writeString(description);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getAmount() {
        return amount;
    }

    /** All checks below pass. */
    public boolean isValid() {
        return isValidName() && isValidEmail() && isValidPhone() && isValidAmount()
                && isValidDescription() && isValidTransactionID() && isValidRedirectURL() && isValidWebhook();
    }

    public boolean isValidName() {
        return notBlank(buyerName) && buyerName.trim().length() <= 100;
    }

    public boolean isValidEmail() {
        return buyerEmail != null && EMAIL.matcher(buyerEmail.trim()).matches();
    }

    /** Digits only (7 to 15), with an optional leading "+". */
    public boolean isValidPhone() {
        return buyerPhone != null && PHONE.matcher(buyerPhone.trim()).matches();
    }

    /** A positive number, for example "499" or "499.00". */
    public boolean isValidAmount() {
        if (!notBlank(amount)) {
            return false;
        }
        try {
            return Double.parseDouble(amount.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isValidDescription() {
        return notBlank(description);
    }

    public boolean isValidTransactionID() {
        return notBlank(transactionID);
    }

    /** This order form carries no redirect URL, so there is nothing that can be wrong. */
    public boolean isValidRedirectURL() {
        return true;
    }

    /** This order form carries no webhook, so there is nothing that can be wrong. */
    public boolean isValidWebhook() {
        return true;
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
