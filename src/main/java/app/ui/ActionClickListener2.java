/*
 * Serves as one click handler for three unrelated buttons, choosing its behavior from the action
 * code given at construction and casting target to the type that code expects.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View v) {
        // The target must match the code: 0 needs a MainActivity, 1 a SettingsPanel, and any other
        // value a RoutePhotoActivity2. A mismatch throws ClassCastException only when the click
        // happens.
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                AppUtils.putBooleanPref(mainActivity.context, "PREF_ISEE_LONGPRESS_CLEAR", true);
                return;
            case 1:
                SettingsPanel settingsPanel = (SettingsPanel) this.target;
                LocationFrequencyDialog frequencyDialog = new LocationFrequencyDialog();
                // The tag passed to show lets the fragment manager find this dialog again by that
                // name.
                frequencyDialog.show(settingsPanel.activity.getSupportFragmentManager(), "locationFrequencySettingDialog");
                return;
            default:
                RoutePhotoActivity2 routePhotoActivity2 = (RoutePhotoActivity2) this.target;
                routePhotoActivity2.startLauncher1.launch(new Intent(routePhotoActivity2.activity, SubscribeActivity.class));
                return;
        }
    }

    public ActionClickListener2(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
