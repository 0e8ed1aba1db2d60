package app.route.ui;

import android.util.Log;

/**
 * Only a load failure and a successful load are logged. All other callbacks are left empty on
 * purpose.
 */
final public class BannerAdListener extends com.google.android.gms.ads.AdListener {

    @Override
    final public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
        // Code to be executed when an ad request fails.
        Log.e("MyGLocations", "onAdFailedToLoad:" + error.getMessage());
    }

    @Override
    final public void onAdClicked() {
    }

    @Override
    final public void onAdClosed() {
    }

    @Override
    final public void onAdImpression() {
    }

    @Override
    final public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        Log.d("MyGLocations", "onAdLoaded()---");
    }

    @Override
    final public void onAdOpened() {
    }
}
