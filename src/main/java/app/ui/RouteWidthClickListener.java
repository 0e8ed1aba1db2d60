/*
 * When clicked, opens a RouteStyleFragment dialog through the owner panel's activity fragment
 * manager, under the tag "routeColorWidthSettingDialog".
 */
package app.ui;

import android.view.View;

public final class RouteWidthClickListener implements View.OnClickListener {


    public final SettingsPanel owner;

    @Override
    public final void onClick(View view) {

        RouteStyleFragment fragment = new RouteStyleFragment();

        fragment.show(
                owner.activity.getSupportFragmentManager(),
                "routeColorWidthSettingDialog");
    }


    public RouteWidthClickListener(SettingsPanel owner) {
        this.owner = owner;
    }

}
