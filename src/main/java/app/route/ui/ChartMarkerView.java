/*
 * Shows a popup marker on a speed or altitude chart. The constructor picks the background by chart
 * kind. refreshContent fills a time label and a value label from the highlighted entry, and
 * getOffset places the popup above the touched point. Formatting, units and screen density come
 * from the owning SpeedAltitudeChartActivity.
 */
package app.route.ui;

import android.view.View;
import android.widget.TextView;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.SpeedAltitudeChartActivity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public final class ChartMarkerView extends MarkerView {
    public ChartMarkerView(SpeedAltitudeChartActivity chartActivity, boolean speed) {
        super(chartActivity, com.privilia.android.myglocations.R.layout.view_chart_marker);
        activity = chartActivity;
        isSpeed = speed;
        timeText = (TextView) findViewById(com.privilia.android.myglocations.R.id.tvXAxis);
        valueText = (TextView) findViewById(com.privilia.android.myglocations.R.id.tvYAxis);
        View markerLayout = findViewById(com.privilia.android.myglocations.R.id.layoutMarker);
        markerLayout.setBackgroundResource(speed ? com.privilia.android.myglocations.R.drawable.background_speed_chart_marker : com.privilia.android.myglocations.R.drawable.background_altitude_chart_marker);
    }

    @Override
    public final void refreshContent(Entry entry, Highlight highlight) {
        // The x value is divided by 1000 and rounded to whole seconds, so an x of 65400 becomes
        // formatSeconds(65).
        timeText.setText(SpeedAltitudeChartActivity.formatSeconds(Math.round(entry.getX() / 1000F)));
        android.widget.TextView textview = valueText;
        String text;
        // Speed goes through the activity's formatter, while altitude is only rounded, so 1234.6
        // shows as 1235 followed by the altitude unit.
        if (isSpeed) {
            text = (new StringBuilder()).append(activity.formatValue(entry.getY(), false)).append(activity.speedUnit).toString();
        } else {
            text = (new StringBuilder()).append(Math.round(entry.getY())).append(activity.altitudeUnit).toString();
        }
        textview.setText(text);
        // Called after both texts are set, so the base marker works with the new content.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally and lifts its bottom 12 dp above the point. With width
        // 200, height 80 and density 2 the offset is (-100, -104).
        return new MPPointF((float) (-getWidth()) / 2.0F, (float) (-getHeight()) - 12F * activity.screenDensity);
    }
    public final SpeedAltitudeChartActivity activity;

    public final boolean isSpeed;

    public final TextView timeText;

    public final TextView valueText;
}
