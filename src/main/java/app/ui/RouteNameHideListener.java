package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.privilia.android.myglocations.MarkerDialogActivity;

/** Choosing "start" in the marker dialog hides the route-name field: a route gets its name at its end. */
public final class RouteNameHideListener implements CompoundButton.OnCheckedChangeListener {
    public final MarkerDialogActivity activity;

    public RouteNameHideListener(MarkerDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.routeNameEdit.setVisibility(View.GONE);
        }
    }
}
