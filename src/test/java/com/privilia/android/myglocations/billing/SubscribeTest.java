/*
 * Tests SubscribeActivity's billing flow against the local HTTP server that StandIn starts, with
 * the routes and payments URLs pointed at it. Each test opens the screen in trial with a new
 * random user id, so the backend holds no earlier payment for it. One test shows that an unpaid
 * subscribe tap leaves PREF_DEADLINE unchanged. The other hands a purchase straight to the billing
 * manager's listener and checks that the deadline moves a year ahead, then follows the expiry the
 * backend returns.
 */
package com.privilia.android.myglocations.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ui.AppUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.StandIn;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * A 365-day year in milliseconds, 365 × 24 × 3600 × 1000 = 31,536,000,000; the L keeps the
     * product out of int overflow.
     */
    private static final long YEAR = 365L * 24 * 3600 * 1000;
    @ClassRule
    public static final StandIn server = new StandIn();
    private SubscribeActivity subscribe;
    private long trialDeadline;

    @Before
    public void openTheSubscribeScreenInTrial() {
        // Each test is another install, so the backend knows no payment of its user.
        MyApp.userId = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_ROUTES_URL", server.base);
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_PAYMENTS_URL", server.base);
        // Read before the screen opens, as the baseline the unpaid test compares against.
        trialDeadline = AppUtils.getLongPref(RuntimeEnvironment.getApplication(), "PREF_DEADLINE");
        subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Runs what setup posted to the main looper before any test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidTheProductIsOfferedAndTheTrialDeadlineStays() throws Exception {
        // The annual product must already be in skuDetailsMap after setup.
        assertTrue(subscribe.billingManager.skuDetailsMap.containsKey("myglocations_annual_subs_1"));
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        waitForTheExpiryAnswer();
        assertEquals(trialDeadline, AppUtils.getLongPref(subscribe, "PREF_DEADLINE"));
    }

    @Test
    public void aPurchaseSetsTheDeadlineAYearOnAndIsUploaded() throws Exception {
        long purchaseTime = System.currentTimeMillis();
        // Google Play's answer to a completed purchase, which the stand-in never gives.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"myglocations_annual_subs_1\","
                + "\"purchaseTime\":" + purchaseTime + ",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
        // Response code 0 is the billing library's OK, so the purchase is handled as successful.
        subscribe.billingManager.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase));
        // The deadline is set at once, before any server answer, to purchaseTime + YEAR.
        assertEquals(purchaseTime + YEAR, AppUtils.getLongPref(subscribe, "PREF_DEADLINE"));

        // The backend's expiry comes from the uploaded payment.
        waitForTheExpiryAnswer();
        long expiry = AppUtils.getLongPref(subscribe, "pref_annual_feature_permission_expiry_time");
        // The backend's expiry must be at least a year after the purchase, and PREF_DEADLINE must
        // then equal it, so the server's value replaces the local one.
        assertTrue(expiry >= purchaseTime + YEAR);
        assertEquals(expiry, AppUtils.getLongPref(subscribe, "PREF_DEADLINE"));
    }

    /** The expiry query runs 4 s after the screen resumes; its answer is shown as a message. */
    private void waitForTheExpiryAnswer() throws InterruptedException {
        // Advances the looper clock 4 s so the delayed query runs, then polls up to 500 × 10 ms
        // for an "ExpiryDate: " text anywhere in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Screen.waitFor(() -> Screen.findText(subscribe.getWindow().getDecorView(), "ExpiryDate: ") != null, 500);
    }
}
