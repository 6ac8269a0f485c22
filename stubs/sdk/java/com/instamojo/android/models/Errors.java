/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * The error kinds an order request can end with. The local Request only ever reports
 * ValidationError; the others exist because the app tells them apart.
 */
package com.instamojo.android.models;

public final class Errors {

    private Errors() {
    }

    public static class ConnectionError extends Exception {
        public ConnectionError(String message) {
            super(message);
        }
    }

    public static class ServerError extends Exception {
        public ServerError(String message) {
            super(message);
        }
    }

    public static class AuthenticationError extends Exception {
        public AuthenticationError(String message) {
            super(message);
        }
    }

    /** Says which of the order's checks failed. */
    public static class ValidationError extends Exception {
        private final boolean validTransactionID;
        private final boolean validRedirectURL;
        private final boolean validWebhook;

        public ValidationError(boolean validTransactionID, boolean validRedirectURL, boolean validWebhook) {
            super("Order is not valid");
            this.validTransactionID = validTransactionID;
            this.validRedirectURL = validRedirectURL;
            this.validWebhook = validWebhook;
        }

        public boolean isValidTransactionID() {
            return validTransactionID;
        }

        public boolean isValidRedirectURL() {
            return validRedirectURL;
        }

        public boolean isValidWebhook() {
            return validWebhook;
        }
    }
}
