/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry serves:
 * a billing service is not rebuilt. The client connects at once, lists the products asked for
 * and answers unpaid: the user owns nothing, and a purchase flow ends without a purchase.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
