/*
 * Formats a chart value as the nearest whole number, so 2.5 shows as 3 and -2.5 as -2.
 */
package app.route.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class RoundedValueFormatter extends ValueFormatter {
    @Override
    public final String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
