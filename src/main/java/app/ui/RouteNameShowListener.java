package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.privilia.android.myglocations.MarkerDialogActivity;

/** Choosing "end" in the marker dialog shows the route-name field for the route being closed. */
public final class RouteNameShowListener implements CompoundButton.OnCheckedChangeListener {
    public final MarkerDialogActivity activity;

    public RouteNameShowListener(MarkerDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            activity.routeNameEdit.setVisibility(View.VISIBLE);
        }
    }
}
