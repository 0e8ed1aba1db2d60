/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry serves:
 * a billing service is not rebuilt. The client connects at once, lists the products asked for
 * and answers unpaid: the user owns nothing, and a purchase flow ends without a purchase.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
