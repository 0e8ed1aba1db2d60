/*
 * Bundles four unrelated callbacks into one object that holds a single untyped target and casts it
 * to the class the invoked callback belongs to. Each instance therefore serves only the callback
 * that matches the object it was built with, and any other call throws ClassCastException. The
 * callbacks restyle a route line on opacity change, report a Drive write failure to the exporter,
 * show a tapped marker's info window, and label the privacy and agreement tabs.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import android.util.Log;

import app.sync.RouteExporter;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obvarex.android.libcommonsv7.PrivacyAndAgreementActivity;
import com.larswerkman.holocolorpicker.OpacityBar;

public final class ActivityCallbackListener implements OpacityBar.OnOpacityChangedListener, com.google.android.gms.tasks.OnFailureListener, GoogleMap.OnMarkerClickListener,
        TabLayoutMediator.TabConfigurationStrategy {

    private final Object target;

    public ActivityCallbackListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onOpacityChanged(int i) {
        RouteStyleFragment thisActivity = (RouteStyleFragment) target;
        // Reads the color back from the picker rather than using the opacity value passed in, then
        // restyles the line with the unchanged current width.
        thisActivity.currentColor = thisActivity.currentPicker.getColor();
        thisActivity.setCurrentLineStyle(thisActivity.currentColor, thisActivity.currentWidth);
    }

    @Override
    public final void onFailure(Exception ex) {
        RouteExporter thisObj = (RouteExporter) target;
        Log.e("MyGLocations", "Couldn't write to Drive.", ex);
        thisObj.showMessage("Error: unable to write to Drive.");
        // After reporting the Drive write failure, the progress is hidden.
        thisObj.hideProgressLater();
    }

    @Override
    public final boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        ((MyRouteDetailActivity) target).replayAnimator = marker;
        ((MyRouteDetailActivity) target).replayAnimator.showInfoWindow();
        // Returning true consumes the click, so the map skips its default camera move and
        // info-window handling; the info window is shown explicitly above.
        return true;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        PrivacyAndAgreementActivity thisActivity = (PrivacyAndAgreementActivity) target;
        int resId = R.string.tab_privacy;
        // Positions other than 0 and 1 leave the tab's text unset.
        switch (position) {
            case 0:
                resId = R.string.tab_privacy;
                tab.setText(thisActivity.getString(resId).toUpperCase());
                break;
            case 1:
                resId = R.string.tab_agreement;
                tab.setText(thisActivity.getString(resId).toUpperCase());
                break;
        }
    }
}
