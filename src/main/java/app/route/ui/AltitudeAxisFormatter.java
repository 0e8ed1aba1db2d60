/*
 * Formats chart axis values by passing each value, with the flag set to true, to the chart
 * activity's formatValue.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class AltitudeAxisFormatter extends ValueFormatter {
    public final SpeedAltitudeChartActivity activity;

    public AltitudeAxisFormatter(SpeedAltitudeChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value) {
        // The true flag matches SpeedAxisFormatter; DistanceAxisFormatter passes false to the same
        // method.
        return activity.formatValue(value, true);
    }
}
