/*
 * Runs a subscription screen. onCreate builds an ExpiryHandler on the main looper, hands it to a
 * GroupRouteClient, and creates a BillingManager whose errors come back through the inner
 * BillingListener. Each onResume logs an analytics event and schedules the one-time expiry lookup
 * four seconds later. It then queries purchases only when the billing manager reports response
 * code zero, and the subscribe button checks the same code before starting the purchase flow.
 * Handler messages end as Snackbar texts, and a successful expiry lookup stores the returned time
 * under two preference keys.
 */
package com.privilia.android.myglocations.billing;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

import app.ui.AppUtils;
import app.ui.GroupRouteClient;

public class SubscribeActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Billing response code that counts as ready; any other value in billingManager.responseCode
     * blocks both purchase queries and the purchase flow.
     */
    public static final int ZERO_CODE = 0;

    public BillingManager billingManager;

    public FirebaseAnalytics analytics;
    /**
     * Dispatches messages on the main looper by their what code. It holds the activity through a
     * WeakReference so a delayed message, such as the one onResume posts, does not keep a finished
     * activity alive; if the activity has been collected, the message is only logged.
     */
    public static final class ExpiryHandler extends Handler {

        public final WeakReference<SubscribeActivity> activityRef;

        public ExpiryHandler(Looper looper, SubscribeActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            SubscribeActivity activity = activityRef.get();
            if (activity != null) {
                int what=msg.what;
                switch (what) {
                    // query the subscription expiry time once
                    case 127:
                        // expiryQueried is reset only in onCreate, so although every onResume
                        // posts 127, the lookup runs at most once per activity instance and later
                        // 127 messages return here.
                        if (activity.expiryQueried) {
                            return;
                        } else {
                            activity.expiryQueried=true;
                        }
                        // The helper is passed the same handler that onCreate already gave it
                        // through setHandler.
                        activity.subscriptionHelper.queryExpiryTime(activity.expiryHandler);
                        break;
                    // result of the expiry time query
                    case 128:
                        // msg.obj is cast without a check, so any sender of what 128 must attach a
                        // ResponseBean.
                        ResponseBean responseBean= (ResponseBean) msg.obj;

                        String msgStr;
                        if(responseBean.getErrorCode()==0){

                            long latestTimestamp=responseBean.getLatestTime();
                            // A zero error code with a time of 10,000 or less is reported as
                            // having no expiry and nothing is stored; for example, a time of 0
                            // shows "ExpiryDate: nothing.".
                            if(latestTimestamp>10_000){

                                // The same timestamp is written under both keys, so readers of
                                // either key see one value.
                                AppUtils.putLongPref(activity.activity,
                                        "pref_annual_feature_permission_expiry_time", latestTimestamp);
                                AppUtils.putLongPref(activity.activity, "PREF_DEADLINE", latestTimestamp);

                                msgStr="ExpiryDate: "+AppUtils.formatTimestampPrefix(19,latestTimestamp);
                            }else
                                msgStr="ExpiryDate: nothing.";
                        }else{
                            msgStr="QueryExpiryTime:"+responseBean.getMessage();
                        }
                        activity.showMessage(msgStr);
                        break;
                    // messages carrying a text to show
                    case 126:
                    // These codes carry the text itself in msg.obj, which must be a String.
                    case 198:
                    case 199:
                        activity.showMessage((String) msg.obj);
                        break;
                    default:
                        Log.v("MyGLocations","Unhandled message: "+msg.what);
                }
            } else {
                Log.e("MyGLocations","Reward: WeakReference is GCed---");
            }
        }

    }

    public GroupRouteClient subscriptionHelper;
    /**
     * Guards the one-time expiry query; see case 127.
     */
    public boolean expiryQueried;
    public ExpiryHandler expiryHandler;
    /**
     * Self-reference read by ExpiryHandler for preference writes and passed to BillingManager, so
     * it must be set before either runs.
     */
    public SubscribeActivity activity;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity=this;
        analytics = FirebaseAnalytics.getInstance(this);
        // The handler is bound to the main looper so its Snackbar calls run on the UI thread.
        expiryHandler=new ExpiryHandler(getMainLooper(),this);
        subscriptionHelper=new GroupRouteClient(this);
        subscriptionHelper.setHandler(expiryHandler);

        findViewById(R.id.btnSubscribe).setOnClickListener(this);
        billingManager = new BillingManager(activity, new BillingListener());

        expiryQueried=false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnSubscribe)
        {
            logEvent("Action_Subscribe");
            if (billingManager == null) {
                showMessage("Please connect to Google Play first. ");
                return;
            } else if (billingManager.responseCode != ZERO_CODE) {
                Bundle bundle = new Bundle();
                bundle.putInt("responseCode", billingManager.responseCode);
                analytics.logEvent("Billing_response_NOT_ok_SUBS", bundle);
                showMessage(billingManager.responseCode + ". Billing not ok, please send this screenshot to support@example.com.");
                return;
            } else {
                logEvent("BillingClient_response_ok_SUBS");
            }

            // Reached only when the manager exists and its code equals ZERO_CODE.
            billingManager.initiatePurchaseFlow();
        }
    }

    public final class BillingListener implements BillingManager.BillingListener {

        @Override
        public final void onBillingError(final String message, final int responseCode) {
            Log.e("MyGLocations", "ResponseCode: " + responseCode + ". " + message);
            // Billing errors are both shown and logged as an analytics event named by the message
            // text.
            showMessage(message);
            logEvent(message);
        }
    }

    @Override
    public final void onDestroy() {
        // destroy is called only on an existing manager, and before super.onDestroy.
        if (billingManager != null) {
            Log.d("MyGLocations", "Destroying billing manager.");
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        logEvent("resume_subscribe");

        // Posted on every resume; the flag checked in case 127 stops repeats from querying again.
        expiryHandler.sendEmptyMessageDelayed(127,4000);

        String resultMsg = null;
        if (billingManager == null) {
            resultMsg = "Please connect to Google Play first. ";
            showMessage(resultMsg);
            return;
        } else if (billingManager.responseCode != ZERO_CODE) {
            resultMsg = billingManager.responseCode + ". Billing unavailable, please send this screenshot to support@example.com.";
            showMessage(resultMsg);
            return;
        }
        // Query purchases

        billingManager.queryPurchases();
    }

    public final void logEvent(final String message) {
        // Passing a null Bundle logs the event without parameters.
        analytics.logEvent(message, null);
    }

    public final void showMessage(final String msg) {
        // The Snackbar attaches to the view with id constraintLayout, so the layout set in
        // onCreate must contain it.
        Snackbar snackBar = Snackbar.make(findViewById(R.id.constraintLayout), msg, BaseTransientBottomBar.LENGTH_SHORT);
        snackBar.show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button closes the screen instead of using default handling.
        if (id == android.R.id.home) {
            Log.d("MyGLocations", "Reward:home pressed---");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
