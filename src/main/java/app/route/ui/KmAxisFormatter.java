/*
 * Formats chart axis values by dividing them by 1000, rounding, and passing the result to
 * SpeedAltitudeChartActivity.formatSeconds.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * 坐标轴数值格式化（数值除以 1000 后交给页面格式化）
 */
public final class KmAxisFormatter extends ValueFormatter {
  public final SpeedAltitudeChartActivity activity;

  public KmAxisFormatter(SpeedAltitudeChartActivity act) {
    activity = act;
  }

  @Override
  public final String getFormattedValue(float value) {
    // The division is float division, so 2500f gives 2.5, which Math.round(float) turns into the
    // int 3.
    return SpeedAltitudeChartActivity.formatSeconds(Math.round(value / 1000));
  }
}
