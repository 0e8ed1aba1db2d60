/*
 * Connects to Google Play Billing for the subscribe screen, lists the app's products, starts the
 * annual-subscription purchase and handles the purchases that come back. Building the manager
 * starts the connection; onBillingSetupFinished then queries product details and owned purchases,
 * and their asynchronous replies arrive in onProductDetailsResponse and a PurchasesQueryListener.
 * skuDetailsMap is shared state: it stays null until a successful product reply, so
 * initiatePurchaseFlow fails until then. Completed purchases reach onPurchasesUpdated, which
 * acknowledges them, stores order ids and tokens in preferences, consumes the geocoding product,
 * uploads a payment record over HTTP and notifies the SubscribeActivity.
 */
package com.privilia.android.myglocations.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.ui.AppUtils;
import app.ui.GroupRouteClient;
import app.ui.PaymentUploadCallback;

import listeners.PurchasesQueryListener;


import okhttp3.Request;


public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final Activity activity;
    public final BillingListener listener;
    public GroupRouteClient paymentHelper;
    public BillingClient billingClient;
    /** The setup's response code; 3 (billing unavailable) until the connection answers. */
    public int responseCode;
    /**
     * Set to "subs" in the constructor; it picks which products onBillingSetupFinished asks for
     * and which purchases queryPurchases asks for.
     */
    public String productType;
    /**
     * Maps product id to ProductDetails; it is rebuilt from scratch on each successful product
     * reply, so ids absent from the latest reply are dropped.
     */
    public HashMap skuDetailsMap;

    /**
     * The GroupRouteClient is built from the activity before the null check, and the
     * IllegalArgumentException for a null activity is thrown before any billing client exists.
     */
    public BillingManager(SubscribeActivity activity, SubscribeActivity.BillingListener listener) {
        GroupRouteClient helper = new GroupRouteClient(activity);
        responseCode = 3;
        Log.d("MyGLocations", "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        FirebaseAnalytics.getInstance(activity);
        productType = "subs";
        this.paymentHelper = helper;
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // enablePendingPurchases lets the library deliver purchases still awaiting payment; this
        // manager skips those until they complete.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        Log.d("MyGLocations","BillingClient: Start connection...");
        // The outcome arrives later in onBillingSetupFinished or onBillingServiceDisconnected, so
        // nothing may query the client straight after construction.
        billingClient.startConnection(this);
    }

    /**
     * Joins tag, response code and debug message; tag "launchBillingFlow: " with code 0 and an
     * empty message logs "launchBillingFlow: 0 ".
     */
    public static void logResult(BillingResult billingResult, String tag) {
        String result = billingResult.getResponseCode() + " " + billingResult.getDebugMessage();
        Log.d("MyGLocations", tag + result);
    }

    private static boolean isPending(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }

    /**
     * A null token is rejected before any call to the library; the reply goes to
     * onAcknowledgePurchaseResponse, which only logs it.
     */
    public final void acknowledgePurchase(final String purchaseToken) {
        Log.d("MyGLocations", "Acknowledge Purchase, token:" + purchaseToken);
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), this);
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        logResult(result, "Result of acknowledgePurchase: ");
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Nothing reconnects here, so later calls run on a client that is not ready.
        Log.d("MyGLocations", "Billing service disconnected.");
    }

    /** When the connection is set up, the products of productType are asked for, then the purchases. */
    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        logResult(billingResult, "onBillingSetupFinished:");
        responseCode = billingResult.getResponseCode();
        // Only response code 0 (OK) goes on to query; any other code is passed to the listener
        // instead.
        if (responseCode == 0) {
            String productType = this.productType;
            Log.d("MyGLocations", "querySkuDetails");
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // With productType "subs" one subscription id is requested; any other value requests
            // the two one-time ("inapp") products.
            if (productType.equals("subs")) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("myglocations_annual_subs_1").setProductType("subs").build());
            } else {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("myglocations_no_ads_1").setProductType("inapp").build());
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("myglocations_geocoding_planning_2").setProductType("inapp").build());
            }
            Log.i("MyGLocations", "querySkuDetailsAsync");
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), this);
            // Sent right after the product query without waiting for it, so both replies can
            // arrive in either order.
            queryPurchases();
        } else {
            if (listener != null) {
                // The error name carries the code, for example code 3 gives "BillingSetUp_3".
                String varName = "BillingSetUp_" + responseCode;
                listener.onBillingError(varName, responseCode);
            }
        }
    }

    /**
     * Codes grouped in the second case are logged with Log.wtf and those in the third with Log.e;
     * both report "BillingProduct_" plus the code, while unlisted codes are ignored without a log.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int code = billingResult.getResponseCode();
        String result = billingResult.getDebugMessage();
        String varName;
        switch (code) {
            case 0:
                Log.i("MyGLocations", "onSkuDetailsResponse: " + code + " " + result);
                skuDetailsMap = new HashMap<>();
                // Later ids overwrite earlier ones with the same key, so each product id keeps one
                // entry.
                Iterator<ProductDetails> iterator = skuDetailsList.iterator();
                while (iterator.hasNext()) {
                    ProductDetails skuDetails = iterator.next();
                    skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
                }
                Log.i("MyGLocations", "onProductDetailsResponse: count:" + skuDetailsList.size());
                break;
            case -2:
            case 1:
            case 7:
            case 8:
                Log.wtf("MyGLocations", "onSkuDetailsResponse: " + code + " " + result);
                if (listener != null) {
                    varName = "BillingProduct_" + code;
                    listener.onBillingError(varName, code);
                }
                break;
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e("MyGLocations", "onSkuDetailsResponse: " + code + " " + result);
                if (listener != null) {
                    varName = "BillingProduct_" + code;
                    listener.onBillingError(varName, code);
                }
                break;
            default:
                break;
        }
    }

    /** Opens Google Play's purchase screen for the annual subscription. */
    public final void initiatePurchaseFlow() {
        // The map is null before a successful product reply, and the id is missing if the store
        // did not return it; both report ITEM_UNAVAILABLE.
        ProductDetails details = skuDetailsMap == null ? null : (ProductDetails) skuDetailsMap.get("myglocations_annual_subs_1");
        if (details == null) {
            if (listener != null) {
                listener.onBillingError("BillingProduct_unavailable", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            }
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
        products.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        // The returned result only says whether the purchase screen opened; the purchase itself
        // arrives in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build());
        logResult(result, "launchBillingFlow: ");
    }

    /** Releases the connection to the billing service. */
    public final void destroy() {
        Log.d("MyGLocations", "Destroying the manager.");
        // Ending the connection is skipped when the client never became ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult uResult, List<Purchase> purchases) {
        logResult(uResult, "onPurchasesUpdated: ");
        // This local shadows the field, so the setup code kept in the field is left unchanged.
        int responseCode = uResult.getResponseCode();
        switch (responseCode) {
            case 0:
                // A null list with code 0 ends the method after processPurchases logs it, so the
                // listener gets no event.
                if (purchases == null) {
                    Log.d("MyGLocations", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                    return;
                } else {
                    // processPurchases already requests acknowledgement for each unacknowledged
                    // completed purchase, and the loop below requests it again for the same
                    // purchases.
                    processPurchases(purchases);
                }
                List<Purchase> plist = purchases;
                for (Purchase purchase : plist) {
                    // Pending purchases are skipped entirely: no acknowledgement, no preferences,
                    // no upload.
                    if (isPending(purchase)) {
                        Log.d("MyGLocations", "onPurchasesUpdated: purchase is pending");
                        continue;
                    }
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        acknowledgePurchase(token);
                    }
                    // Only the first product id of a purchase is used to pick the branch.
                    String varName = purchase.getProducts().get(0);
                    switch (varName) {
                        case "myglocations_geocoding_planning_2":
                            String tokens = AppUtils.getStringPref(activity, "pref_token_for_inapp_geocoding", "");
                            // Pairs are appended to a comma list; with "A,T1" stored, order B and
                            // token T2 give "A,T1,B,T2", and with nothing stored they give "B,T2".
                            String str = tokens.equals("") ? "" : tokens + ",";
                            str = str + purchase.getOrderId() + "," + purchase.getPurchaseToken();
                            AppUtils.putStringPref(activity, "pref_token_for_inapp_geocoding", str);
                            String varName2 = purchase.getPurchaseToken();
                            Log.d("MyGLocations", "Consume Purchase---");
                            if (varName2 == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            } else {
                                // Consuming the one-time product lets it be bought again; the
                                // reply goes to onConsumeResponse.
                                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(varName2).build(), this);
                            }
                            break;
                        case "myglocations_no_ads_1":
                            // Only the latest no-ads order and token are kept, replacing any
                            // earlier value.
                            AppUtils.putStringPref(activity, "pref_token_for_inapp_noads", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                            long time_ = purchase.getPurchaseTime();
                            AppUtils.putLongPref(activity, "PREF_TIME_PAID_NOADS_SERVICE", time_);
                            break;
                        case "myglocations_annual_subs_1":
                            AppUtils.putStringPref(activity, "pref_token_for_sub_yearly_features",
                                    purchase.getOrderId() + "," + purchase.getPurchaseToken());
                            time_ = purchase.getPurchaseTime();
                            AppUtils.putLongPref(activity, "pref_annual_feature_permission_purchase_time", time_);
                            // Adds 365 days in milliseconds (365 × 86,400,000); a purchase time of
                            // 1,000 gives a deadline of 31,536,001,000.
                            time_ = time_ + 31536000000L;
                            AppUtils.putLongPref(activity, "PREF_DEADLINE", time_);
                            break;
                        default:
                            break;
                    }
                    // The upload runs for every completed purchase, including products that
                    // matched no case above.
                    GroupRouteClient appHelper = this.paymentHelper;
                    String userId = MyApp.userId;
                    String origin_nm = activity.getString(R.string.app_name_en);
                    String vsn = activity.getString(R.string.app_version);
                    String orderId = purchase.getOrderId();
                    String token = purchase.getPurchaseToken();
                    float paidPrice = 0.0f;
                    Request.Builder requestBuilder = new Request.Builder();
                    // The query sends user id, app name, version, product id, price, an empty acc,
                    // order id and token; the price is 0.0, so "p=0.0" is sent.
                    requestBuilder.url(AppUtils.getStringPref(activity, "PREF_PAYMENTS_URL", "https://payments.example") + "/mt/jspp/uploadPayment.jsp" + "?ai=" + userId
                            + "&nm=" + origin_nm + "&vsn=" + vsn + "&sku=" + varName + "&p=" + paidPrice
                            + "&acc=" + "" + "&oid=" + orderId + "&tkn=" + token);
                    Request request = requestBuilder.build();
                    // enqueue sends the request off the calling thread, and its result goes to
                    // PaymentUploadCallback.
                    GroupRouteClient.httpClient.newCall(request).enqueue(new PaymentUploadCallback(appHelper));
                }
                if (listener != null) {
                    SubscribeActivity.BillingListener callback = (SubscribeActivity.BillingListener) listener;
                    SubscribeActivity outer = (SubscribeActivity) activity;
                    // The count includes pending purchases, so two purchases give
                    // "PurchasesUpdated_SUBS: 2".
                    String eventName = "PurchasesUpdated_SUBS: " + plist.size();
                    outer.logEvent(eventName);
                    for (Purchase purchase : plist) {
                        // The permission message is shown once for each completed annual purchase
                        // in the list.
                        if (!isPending(purchase) && purchase.getProducts().get(0).equals("myglocations_annual_subs_1")) {
                            Log.d("MyGLocations","You have got annual feature permission! ");
                            outer.logEvent("PurchasesUpdated_feature_permission");
                            outer.showMessage(outer.getString(R.string.feature_permission_period));
                        }
                    }
                }
                break;
            // Cancelled, already-owned and developer-error results are only logged; the listener
            // is not told.
            case 1:
                Log.i("MyGLocations", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7:
                Log.i("MyGLocations", "onPurchasesUpdated: The user already owns this item");
                break;
            case 5:
                Log.e("MyGLocations", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                break;
        }
    }

    /**
     * Acknowledges completed purchases and stores order id and token for the no-ads and annual
     * products. Unlike onPurchasesUpdated it consumes nothing, uploads nothing, ignores the
     * geocoding product and writes no annual purchase time or deadline.
     */
    public final void processPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            Log.e("MyGLocations","processPurchases: Null");
            return;
        } else {
            Log.d("MyGLocations","processPurchases: Total " + purchases.size() + " purchase(s)");
            // These counts feed the log line only and do not affect the loop below.
            int ackTrue = 0;
            int ackFalse = 0;
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    ackFalse++;
                } else {
                    ackTrue++;
                }
            }
            Log.d("MyGLocations","logAcknowledgementStatus: acknowledged=" + ackTrue + ", unacknowledged=" + ackFalse);
            for (Purchase purchase : purchases) {
                if (isPending(purchase)) {
                    continue;
                }
                if (!purchase.isAcknowledged()) {
                    String token = purchase.getPurchaseToken();
                    acknowledgePurchase(token);
                }
                String varName = purchase.getProducts().get(0);
                switch (varName) {
                    case "myglocations_no_ads_1":
                        AppUtils.putStringPref(activity, "pref_token_for_inapp_noads", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                        AppUtils.putLongPref(activity, "PREF_TIME_PAID_NOADS_SERVICE", purchase.getPurchaseTime());
                        break;
                    case "myglocations_annual_subs_1":
                        AppUtils.putStringPref(activity, "pref_token_for_sub_yearly_features", purchase.getOrderId() + "," + purchase.getPurchaseToken());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void queryPurchases() {
        // Not being ready is only logged; the query is still sent.
        if (!this.billingClient.isReady()) {
            Log.e("MyGLocations","queryPurchases: BillingClient is not ready");
        }
        Log.d("MyGLocations","Now begin to queryPurchasesAsync: ");
        String productType = this.productType;
        // The constructor sets "subs", so this throws only if the public field was later set to
        // null.
        if (productType == null) {
            throw new IllegalArgumentException("Product type must be set");
        }
        // The purchases reply goes to a PurchasesQueryListener built with 0 and this manager.
        PurchasesQueryListener lastPurchase = new PurchasesQueryListener(0, this);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), lastPurchase);
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        // The result is only logged, and only when a listener is present; failures are not
        // reported.
        if (listener != null) {
            Log.d("MyGLocations", "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result.toString());
        }
    }

    /** Told of the billing errors the subscribe screen shows. */
    public interface BillingListener {
        /**
         * Message names read like "BillingSetUp_3", "BillingProduct_4" or
         * "BillingProduct_unavailable"; the code is the billing library response code.
         */
        void onBillingError(String message, int responseCode);
    }
}
