/*
 * Calls populateColorCircles with the position bound at construction, but only when it differs
 * from the activity's markerColorIndex. Clicking the colour that is already selected does nothing.
 */
package app.route.ui;

import android.view.View;

import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

/**
 * Switches to the clicked color when it differs from the current one.
 */
public final class PositionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (clickedPosition != activity.markerColorIndex) {
            activity.populateColorCircles(clickedPosition);
        }
    }
    public PositionClickListener(LongPressRouteListActivity activity, int position) {
        this.activity = activity;
        clickedPosition = position;
    }

    public final LongPressRouteListActivity activity;
    public final int clickedPosition;
}
