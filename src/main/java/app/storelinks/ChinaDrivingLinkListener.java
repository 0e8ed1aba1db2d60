/*
 * Handles a view's clicks for the fragment. Each click writes one of two web addresses into the
 * fragment's shared viewIntent, which overwrites any earlier data, and then asks the fragment to
 * start that intent.
 */
package app.storelinks;

import android.net.Uri;
import android.view.View;

import com.obvarex.android.libcommonsv7.AllAppsFragment;

public final class ChinaDrivingLinkListener implements View.OnClickListener {
    public final AllAppsFragment fragment;

    public ChinaDrivingLinkListener(AllAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // When isChinese is true, the direct package download address is used; otherwise the store
        // details address is used.
        if (fragment.isChinese) {
            fragment.viewIntent.setData(Uri.parse("https://dl.apps.example/ChinaDriving.apk"));
            AllAppsFragment allAppsFragment = fragment;
            allAppsFragment.startActivity(allAppsFragment.viewIntent);
        } else {
            fragment.viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sample.android.mytracks"));
            AllAppsFragment allAppsFragment2 = fragment;
            allAppsFragment2.startActivity(allAppsFragment2.viewIntent);
        }
    }
}
