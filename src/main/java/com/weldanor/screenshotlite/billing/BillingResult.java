/*
 * Pairs a response code with a message; success means exactly code 0, so every other store code
 * and every negative helper code counts as failure. toString adds a readable name for the code.
 */
package com.weldanor.screenshotlite.billing;

// The outcome of a billing operation: the store's (or the helper's own) response code and a message.
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only BILLING_RESPONSE_RESULT_OK counts; HELPER_USER_CANCELLED (-1005), for example, is a
     * failure like any store error.
     */
    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: new BillingResult(7, "Unable to buy item x.") prints as BillingResult: Unable
        // to buy item x. (response 7: Item already owned).
        return "BillingResult: " + message + " (response " + response + ": " + describe(response) + ")";
    }

    /**
     * Codes 2 and 5, and any value not listed here, fall to the default name.
     */
    private static String describe(int response) {
        switch (response) {
            case BillingHelper.BILLING_RESPONSE_RESULT_OK: return "OK";
            case BillingHelper.BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
            case BillingHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
            case BillingHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BillingHelper.BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BillingHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            case BillingHelper.HELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
            case BillingHelper.HELPER_BAD_RESPONSE: return "Bad response received";
            case BillingHelper.HELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
            case BillingHelper.HELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case BillingHelper.HELPER_USER_CANCELLED: return "User cancelled";
            case BillingHelper.HELPER_UNKNOWN_ERROR: return "Unknown error";
            case BillingHelper.HELPER_SERVICE_UNAVAILABLE: return "Billing service unavailable or setup not done";
            default: return "Unknown response";
        }
    }
}
