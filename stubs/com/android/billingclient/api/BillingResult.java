/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry serves:
 * a billing service is not rebuilt. The client connects at once, lists the products asked for
 * and answers unpaid: the user owns nothing, and a purchase flow ends without a purchase.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
