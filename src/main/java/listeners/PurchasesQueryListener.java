/*
 * Takes the result of a query for the purchases the user owns. It logs the result through
 * BillingManager.logResult, passes the list to the manager's processPurchases only when the query
 * succeeded, and otherwise logs the debug message.
 */
package listeners;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.privilia.android.myglocations.billing.BillingManager;

import java.util.List;

/** Takes the purchases the user already owns into BillingManager (kind 0). */
public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final int kind;
    public final BillingManager manager;

    public PurchasesQueryListener(int kind, BillingManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        BillingManager.logResult(billingResult, "onQueryPurchasesResponse: ");
        // 0 is BillingResponseCode.OK; on any other code the list is left unprocessed.
        if (billingResult.getResponseCode() == 0) {
            manager.processPurchases(purchases);
        } else {
            Log.e("MyGLocations", "queryPurchases failed: " + billingResult.getDebugMessage());
        }
    }
}
