package app.route.ui;

import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Formats chart axis values by passing each value, with the flag set to true, to the chart
 * activity's formatValue.
 */
public final class SpeedAxisFormatter extends ValueFormatter {
    public final SpeedAltitudeChartActivity activity;

    public SpeedAxisFormatter(SpeedAltitudeChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value) {
        // The true flag matches AltitudeAxisFormatter; DistanceAxisFormatter passes false.
        return activity.formatValue(value, true);
    }
}
