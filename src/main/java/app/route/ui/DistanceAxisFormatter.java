/*
 * Formats chart axis values by passing each value, with the flag set to false, to the chart
 * activity's formatValue.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class DistanceAxisFormatter extends ValueFormatter {
    public final SpeedAltitudeChartActivity activity;

    public DistanceAxisFormatter(SpeedAltitudeChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value) {
        // The false flag differs from the altitude and speed formatters, which call the same
        // method with true.
        return activity.formatValue(value, false);
    }
}
