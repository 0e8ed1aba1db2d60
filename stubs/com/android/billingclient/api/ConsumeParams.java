/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry serves:
 * a billing service is not rebuilt. The client connects at once, lists the products asked for
 * and answers unpaid: the user owns nothing, and a purchase flow ends without a purchase.
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
