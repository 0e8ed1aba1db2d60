package app.route.ui;

import android.util.Log;

/**
 * Only a load failure and a successful load are logged. All other callbacks are left empty on
 * purpose.
 */
final public class BannerAdListener extends g3.c_2 {

    @Override
    final public void b(g3.i_2 error) {
        // Code to be executed when an ad request fails.
        Log.e("MyGLocations", "onAdFailedToLoad:" + (String) error.c);
    }

    @Override
    final public void W() {
    }

    @Override
    final public void a() {
    }

    @Override
    final public void c() {
    }

    @Override
    final public void d() {
        // Code to be executed when an ad finishes loading.
        Log.d("MyGLocations", "onAdLoaded()---");
    }

    @Override
    final public void f() {
    }
}
