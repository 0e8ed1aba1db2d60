package com.privilia.android.myglocations.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c0_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e0_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.g0_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.x_2;
import com.android.billingclient.api.y_2;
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

import n5.i_2;
import n5.r_2;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import z9.e_2;

public final class BillingManager implements k_2, h_2, d_2, j_2, b_2 {
    public final Activity activity;
    public final BillingListener listener;
    public GroupRouteClient paymentHelper;
    public c_2 billingClient;
    public int responseCode;
    public String productType;
    public HashMap skuDetailsMap;

    public BillingManager(SubscribeActivity activity, SubscribeActivity.BillingCallback listener) {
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
        billingClient = new c_2(true, activity, this);
        Log.d("MyGLocations","BillingClient: Start connection...");
        c_2 client = billingClient;
        f result;
        if (client.V()) {
            i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = y_2.i;
            c(result);
        } else if (client.f == 1) {
            i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
            result = y_2.d;
            c(result);
        } else if (client.f == 3) {
            i_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            result = y_2.j;
            c(result);
        } else {
            client.f = 1;
            d0_2 broadcastHelper = client.y;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            c0_2 receiverHolder = (c0_2) broadcastHelper.x;
            Context context = (Context) broadcastHelper.w;
            if (!receiverHolder.b) {
                context.registerReceiver((c0_2) receiverHolder.c.x, filter);
                receiverHolder.b = true;
            }
            i_2.e("BillingClient", "Starting in-app billing setup.");
            client.B = new x_2(client, this);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> queryIntentServices = client.z.getPackageManager().queryIntentServices(intent, 0);
            boolean bound = false;
            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                ResolveInfo resolveInfo = queryIntentServices.get(0);
                if (resolveInfo.serviceInfo != null) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    if (!"com.android.vending".equals(packageName) || className == null) {
                        bound = false;
                        i_2.f("BillingClient", "The device doesn't have valid Play Store.");
                    } else {
                        ComponentName componentName = new ComponentName(packageName, className);
                        Intent serviceIntent = new Intent(intent);
                        serviceIntent.setComponent(componentName);
                        serviceIntent.putExtra("playBillingLibraryVersion", client.w);
                        if (!client.z.bindService(serviceIntent, client.B, Context.BIND_AUTO_CREATE)) {
                            bound = false;
                            i_2.f("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            bound = true;
                            i_2.e("BillingClient", "Service was bonded successfully.");
                        }
                    }
                }
            }
            if (!bound) {
                client.f = 0;
                i_2.e("BillingClient", "Billing service unavailable on device.");
                result = y_2.c;
                c(result);
            } else {
                return;
            }
        }
    }

    public static void logResult(f billingResult, String tag) {
        String result = billingResult.a + " " + billingResult.b;
        Log.d("MyGLocations", tag + result);
    }

    private static boolean isPending(Purchase purchase) {
        return purchase.c.optInt("purchaseState", 1) == 4;
    }

    // call after purchase
    public final void acknowledgePurchase(final String purchaseToken) {
        Log.d("MyGLocations", "Acknowledge Purchase, token:" + purchaseToken);

        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        a_2 params = new a_2();
        params.a = purchaseToken;
        c_2 client = billingClient;
        f result;
        if (!client.V()) {
            result = y_2.j;
        } else if (TextUtils.isEmpty(params.a)) {
            i_2.f("BillingClient", "Please provide a valid purchase token.");
            result = y_2.g;
        } else if (!client.F) {
            result = y_2.b;
        } else {
            if (client.Y(new m_2(client, params, this), 30000L, new n_2(0, this), client.W()) != null) {
                return;
            }
            result = client.X();
        }
        logResult(result, "Result of acknowledgePurchase: ");
    }

    // Billing setup result: on success loads the product details and the purchases
    public final void c(f billingResult) {
        logResult(billingResult, "onBillingSetupFinished:");
        responseCode = billingResult.a;
        if (responseCode == 0) {
            String productType = this.productType;

            // querySkuDetails
            Log.d("MyGLocations", "querySkuDetails");
            l_2.a_2 newBuilder;
            n7.d_2 productList;
            if (productType.equals("subs")) {
                newBuilder = new l_2.a_2();
                l_2.b_2.a_2 paramsBuilder = new l_2.b_2.a_2();
                paramsBuilder.a = "myglocations_annual_subs_1";
                paramsBuilder.b = "subs";

                productList = n7.c_2.l(paramsBuilder.a());
            } else {
                newBuilder = new l_2.a_2();
                l_2.b_2.a_2 paramsBuilder1 = new l_2.b_2.a_2();
                paramsBuilder1.a = "myglocations_no_ads_1";
                paramsBuilder1.b = "inapp";
                l_2.b_2 noAdsProduct = paramsBuilder1.a();

                l_2.b_2.a_2 paramsBuilder2 = new l_2.b_2.a_2();
                paramsBuilder2.a = "myglocations_geocoding_planning_2";
                paramsBuilder2.b = "inapp";
                l_2.b_2 geocodingProduct = paramsBuilder2.a();

                productList = n7.c_2.l(noAdsProduct, geocodingProduct);
            }

            if (productList != null && !productList.isEmpty()) {
                HashSet productTypes = new HashSet();
                n7.a_2 iterator = productList.listIterator(0);
                while (iterator.hasNext()) {
                    l_2.b_2 productParams = (l_2.b_2) iterator.next();
                    String productType1 = productParams.b;
                    if (!"play_pass_subs".equals(productType1)) {
                        productTypes.add(productType1);
                    }
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                } else {
                    newBuilder.a = r_2.p(productList);
                    l_2 _queryProductDetailsParams = new l_2(newBuilder);

                    Log.i("MyGLocations", "querySkuDetailsAsync");

                    c_2 client = this.billingClient;
                    f result;
                    ArrayList productDetailsList;
                    if (!client.V()) {
                        result = y_2.j;
                        productDetailsList = new ArrayList();
                        this.e(result, productDetailsList);
                    } else if (!client.J) {
                        i_2.f("BillingClient", "Querying product details is not supported.");
                        result = y_2.o;
                        productDetailsList = new ArrayList();
                        this.e(result, productDetailsList);
                    } else {
                        if (client.Y(new e0_2(client, _queryProductDetailsParams,this,0),
                                30000L,new f0_2(0, this),  client.W()) == null) {
                            result = client.X();
                            productDetailsList = new ArrayList();
                            this.e(result, productDetailsList);
                        }
                    }

                    // queryPurchases
                    queryPurchases();
                }
            } else {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
        } else {
            // billing client has error.
            if (listener != null) {
                String varName = "BillingSetUp_" + responseCode;
                ((SubscribeActivity.BillingCallback) listener).onBillingError(varName, responseCode);
            }
        }
    }

    // Product details result: keeps the details by product id
    public final void e(f billingResult, ArrayList skuDetailsList) {
        int code = billingResult.a;
        String result = billingResult.b;
        String varName;
        switch (code) {
            case 0:
                Log.i("MyGLocations", "onSkuDetailsResponse: " + code + " " + result);
                skuDetailsMap = new HashMap<>();
                Iterator iterator = skuDetailsList.iterator();
                while (iterator.hasNext()) {
                    com.android.billingclient.api.i_2 skuDetails = (com.android.billingclient.api.i_2) iterator.next();
                    skuDetailsMap.put(skuDetails.c, skuDetails);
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
                    ((SubscribeActivity.BillingCallback) listener).onBillingError(varName, code);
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
                    ((SubscribeActivity.BillingCallback) listener).onBillingError(varName, code);
                }
                break;
            default:
                break;
        }
    }

    // Purchase updates from Google Play
    public final void f(f uResult, List<Purchase> purchases) {
        logResult(uResult, "onPurchasesUpdated: ");
        int responseCode = uResult.a;
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Log.d("MyGLocations", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                    return;
                } else {
                    processPurchases(purchases);
                }
                List<Purchase> plist = purchases;
                for (Purchase purchase : plist) {
                    if (isPending(purchase)) {
                        Log.d("MyGLocations", "onPurchasesUpdated: purchase is pending");
                        continue;
                    }
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        // call acknowledgePurchase
                        String token = purchase.d();
                        acknowledgePurchase(token);
                    }
                    String varName = (String) purchase.b().get(0);
                    switch (varName) {
                        case "myglocations_geocoding_planning_2":
                            String tokens = AppUtils.getStringPref(activity, "pref_token_for_inapp_geocoding", "");
                            String str = tokens.equals("") ? "" : tokens + ",";
                            str = str + purchase.a() + "," + purchase.d();
                            AppUtils.putStringPref(activity, "pref_token_for_inapp_geocoding", str);
                            String varName2 = purchase.d();
                            Log.d("MyGLocations", "Consume Purchase---");
                            if (varName2 == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            } else {
                                g_2 consumeParams = new g_2();
                                consumeParams.a = (varName2);
                                c_2 client = this.billingClient;
                                f consumeResult;
                                if (!client.V()) {
                                    f result = y_2.j;
                                    this.d(result, consumeParams.a);
                                } else {
                                    if (client.Y(new p_2(client, consumeParams, this, 1),
                                            30000L, new g0_2(consumeParams, this), client.W()) == null) {
                                        consumeResult = client.X();
                                        this.d(consumeResult, consumeParams.a);
                                    }
                                }
                            }
                            break;
                        case "myglocations_no_ads_1":
                            AppUtils.putStringPref(activity, "pref_token_for_inapp_noads", purchase.a() + "," + purchase.d());
                            long time_ = purchase.c();
                            AppUtils.putLongPref(activity, "PREF_TIME_PAID_NOADS_SERVICE", time_);
                            break;
                        case "myglocations_annual_subs_1":
                            AppUtils.putStringPref(activity, "pref_token_for_sub_yearly_features",
                                    purchase.a() + "," + purchase.d());
                            time_ = purchase.c();
                            AppUtils.putLongPref(activity, "pref_annual_feature_permission_purchase_time", time_);
                            time_ = time_ + 31536000000L;
                            AppUtils.putLongPref(activity, "PREF_DEADLINE", time_);
                            break;
                        default:
                            break;
                    }

                    // upload purchase info to server
                    GroupRouteClient appHelper = this.paymentHelper;
                    String userId = MyApp.userId;
                    String origin_nm = activity.getString(R.string.app_name_en);
                    String vsn = activity.getString(R.string.app_version);
                    String orderId = purchase.a();
                    String token = purchase.d();
                    float paidPrice = 0.0f;
                    w_2.a_2 requestBuilder = new w_2.a_2();
                    requestBuilder.f("https://payments.example/mt/jspp/uploadPayment.jsp" + "?ai=" + userId
                            + "&nm=" + origin_nm + "&vsn=" + vsn + "&sku=" + varName + "&p=" + paidPrice
                            + "&acc=" + "" + "&oid=" + orderId + "&tkn=" + token);
                    w_2 request = requestBuilder.a();
                    u_2 httpClient = GroupRouteClient.httpClient;
                    new e_2(httpClient, request, false).d(new PaymentUploadCallback(appHelper));
                }
                if (listener != null) {
                    // purchase summary
                    SubscribeActivity.BillingCallback callback = (SubscribeActivity.BillingCallback) listener;

                    SubscribeActivity outer = callback.outer;
                    String eventName = "PurchasesUpdated_SUBS: " + plist.size();
                    outer.logEvent(eventName);
                    for (Purchase purchase : plist) {
                        if (!isPending(purchase) && ((String) purchase.b().get(0)).equals("myglocations_annual_subs_1")) {
                            Log.d("MyGLocations","You have got annual feature permission! ");
                            callback.outer.logEvent("PurchasesUpdated_feature_permission");
                            SubscribeActivity messageTarget = callback.outer;
                            messageTarget.showMessage(messageTarget.getString(R.string.feature_permission_period));
                        }
                    }
                }
                break;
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

    public final void processPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            Log.e("MyGLocations","processPurchases: Null");
            return;
        } else {
            Log.d("MyGLocations","processPurchases: Total " + purchases.size() + " purchase(s)");
            int ackTrue = 0;
            int ackFalse = 0;

            for (Purchase purchase : purchases) {
                if (!purchase.c.optBoolean("acknowledged", true)) {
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
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    String token = purchase.d();
                    acknowledgePurchase(token);
                }

                String varName = (String) purchase.b().get(0);
                switch (varName) {
                    case "myglocations_no_ads_1":
                        AppUtils.putStringPref(activity, "pref_token_for_inapp_noads", purchase.a() + "," + purchase.d());
                        AppUtils.putLongPref(activity, "PREF_TIME_PAID_NOADS_SERVICE", purchase.c());
                        break;
                    case "myglocations_annual_subs_1":
                        AppUtils.putStringPref(activity, "pref_token_for_sub_yearly_features", purchase.a() + "," + purchase.d());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void queryPurchases() {
        if (!this.billingClient.V()) {
            Log.e("MyGLocations","queryPurchases: BillingClient is not ready");
        }
        Log.d("MyGLocations","Now begin to queryPurchasesAsync: ");

        String productType = this.productType;
        PurchasesQueryListener lastPurchase = new PurchasesQueryListener(0, this);
        c_2 client = this.billingClient;

        n5.p_2 plist;
        f result;
        if (productType == null) {
            throw new IllegalArgumentException("Product type must be set");
        }
        if (!client.V()) {
            result = y_2.j;
            plist = r_2.w;
            lastPurchase.a(result, n5.b_2.z);
            return;
        }
        if (TextUtils.isEmpty(productType)) {
            i_2.f("BillingClient", "Please provide a valid product type.");
            result = y_2.e;
            plist = r_2.w;
            lastPurchase.a(result, n5.b_2.z);
            return;
        }
        if (client.Y(new t_2(client, productType, lastPurchase), 30000L, new q_2(0, lastPurchase), client.W()) == null) {
            result = client.X();
            plist = r_2.w;
            lastPurchase.a(result, n5.b_2.z);
        }
    }

    // Consumption result
    public final void d(f result, String purchaseToken) {
        if (listener != null) {
            Log.d("MyGLocations", "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result.toString());
        }
    }

    // Receiver of the billing events
    public interface BillingListener {}
}
