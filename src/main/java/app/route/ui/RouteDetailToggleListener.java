/*
 * A click handler that shows or hides the description, altitude and details views of the chart
 * screen together. It uses the activity's chartsReady flag as the current shown or hidden state.
 */
package app.route.ui;

import android.view.View;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;

/**
 * 切换路线描述、海拔与详情的显示状态
 */
public final class RouteDetailToggleListener implements View.OnClickListener {
    public final SpeedAltitudeChartActivity activity;
    /**
     * Fixed at construction; the toggle tests this string, not the current text of the view.
     */
    public final String routeDesc;

    public RouteDetailToggleListener(SpeedAltitudeChartActivity activity, String routeDesc) {
        this.activity = activity;
        this.routeDesc = routeDesc;
    }

    @Override
    public final void onClick(View v) {
        SpeedAltitudeChartActivity act = activity;

        // When the flag is true, all three views are hidden and the flag is cleared; otherwise the
        // flag is set and the views are shown.
        if (act.chartsReady) {
            act.chartsReady = false;
            act.findViewById(R.id.tvRouteDesc).setVisibility(View.GONE);
            act.findViewById(R.id.tvRouteAltitude).setVisibility(View.GONE);
            act.findViewById(R.id.tlDetails).setVisibility(View.GONE);
        } else {
            act.chartsReady = true;
            // The description appears only if routeDesc is non-null and non-blank after trim, so "
            // " keeps it hidden while altitude and details still show.
            act.findViewById(R.id.tvRouteDesc).setVisibility(
                    (routeDesc != null && !"".equals(routeDesc.trim())) ? View.VISIBLE : View.GONE);
            act.findViewById(R.id.tvRouteAltitude).setVisibility(View.VISIBLE);
            act.findViewById(R.id.tlDetails).setVisibility(View.VISIBLE);
        }
    }
}
