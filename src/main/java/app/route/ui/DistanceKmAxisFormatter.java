/*
 * Formats chart axis values as durations by scaling each value down by 1000 and handing it to the
 * activity's static formatSeconds.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class DistanceKmAxisFormatter extends ValueFormatter {
    public final SpeedAltitudeChartActivity activity;

    public DistanceKmAxisFormatter(SpeedAltitudeChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getFormattedValue(float value) {
        // Divides by 1000 and rounds to the nearest whole number first, so a value of 90400
        // becomes 90 before formatting.
        return SpeedAltitudeChartActivity.formatSeconds(Math.round(value / 1000.0f));
    }
}
