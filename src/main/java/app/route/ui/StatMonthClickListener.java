/*
 * Fills the statistics detail panel when a period row is tapped. It marks the row as the adapter's
 * selection, reads that row's map of totals, splits its period label into the two header fields
 * according to the selected period tab, then writes the track count, the distance in the unit
 * chosen by MyApp.distanceUnitValue, the total time and the maximum and average speeds.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.StatActivity2;

import java.util.HashMap;

import app.ui.AppUtils;

public final class StatMonthClickListener implements AdapterView.OnItemClickListener {
    public final StatActivity2 activity;

    public StatMonthClickListener(StatActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        StatActivity2 activity = this.activity;
        // Storing the position and notifying lets the adapter redraw with the tapped row as its
        // selected position.
        activity.adapter.selectedPosition = position;
        activity.adapter.notifyDataSetChanged();
        // The row map must hold yearMonth as a String, tracks as an Integer, duration as a Long
        // and distance and maxSpeed as Floats; a missing key or another type fails on the cast or
        // unboxing.
        HashMap<String, Object> routeRow = activity.routeRows.get(position);
        String date = (String) routeRow.get("yearMonth");
        int tracks = (Integer) routeRow.get("tracks");
        long duration = (Long) routeRow.get("duration");
        float distance = (Float) routeRow.get("distance");
        float maxSpeed = (Float) routeRow.get("maxSpeed");
        // The daily label is split by character position: from index 5 on goes to the month field
        // and the first four characters to the year field, so a YYYY-MM-DD label gives MM-DD and
        // YYYY; with no matching tab the headers keep their old text.
        if (this.activity.selectedPeriodId == R.id.tvDaily) {
            ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText(date.substring(5));
            ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(date.substring(0, 4));
        } else if (this.activity.selectedPeriodId == R.id.tvWeek) {
            // Week labels split on hyphens: exactly two parts put the second in the month field
            // and the first in the year field, any other count clears the month field and shows
            // the whole label as the year.
            String[] weekYear = date.split("-");
            if (weekYear.length != 2) {
                ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText("");
                ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(date);
            } else {
                ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText(weekYear[1]);
                ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(weekYear[0]);
            }
        } else if (this.activity.selectedPeriodId == R.id.tvMonth) {
            // Month labels follow the same two-part rule as week labels.
            String[] monthYear = date.split("-");
            if (monthYear.length != 2) {
                ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText("");
                ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(date);
            } else {
                ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText(monthYear[1]);
                ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(monthYear[0]);
            }
        } else if (this.activity.selectedPeriodId == R.id.tvYear) {
            ((TextView) this.activity.findViewById(R.id.tvMonthDetail)).setText(date);
            ((TextView) this.activity.findViewById(R.id.tvYearDetail)).setText(R.string.title_year);
        }
        ((TextView) this.activity.findViewById(R.id.tvTracks)).setText(String.valueOf(tracks));
        // The distance value is treated as metres and converted into the chosen unit below.
        String distanceStr;
        final TextView distanceView = (TextView)this.activity.findViewById(R.id.tvDistance);
        // Distance text stays empty unless one of the unit codes below matches.
        String emptyDistance = "";
        // Unit code 1 selects metres and kilometres, 2 miles and 3 nautical miles.
        if ("1".equals(MyApp.distanceUnitValue)) {
            // Under 1000 shows whole metres, under 10000 kilometres through the two-decimal
            // format, otherwise through the one-decimal format; 2500 becomes 2.5 passed to
            // twoDecimalFormat.
            if (distance < 1000.0f) {
                final StringBuilder sb = new StringBuilder();
                sb.append(this.activity.wholeNumberFormat.format(distance));
                sb.append("m");
                distanceStr = sb.toString();
            }
            else if (distance < 10000.0f) {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.activity.twoDecimalFormat.format(distance / 1000.0f));
                sb2.append("km");
                distanceStr = sb2.toString();
            }
            else {
                final StringBuilder sb3 = new StringBuilder();
                sb3.append(this.activity.oneDecimalFormat.format(distance / 1000.0f));
                sb3.append("km");
                distanceStr = sb3.toString();
            }
        }
        else if ("2".equals(MyApp.distanceUnitValue)) {
            // 16093.4 metres is ten miles, so shorter distances get two decimals; multiplying
            // kilometres by 0.621371 gives miles.
            if (distance < 16093.4f) {
                final StringBuilder sb4 = new StringBuilder();
                sb4.append(this.activity.twoDecimalFormat.format(distance / 1000.0f * 0.621371f));
                sb4.append("mi");
                distanceStr = sb4.toString();
            }
            else {
                final StringBuilder sb5 = new StringBuilder();
                sb5.append(this.activity.oneDecimalFormat.format(distance / 1000.0f * 0.621371f));
                sb5.append("mi");
                distanceStr = sb5.toString();
            }
        }
        else {
            // Starts from the empty string so codes other than 3 display nothing.
            distanceStr = emptyDistance;
            if ("3".equals(MyApp.distanceUnitValue)) {
                // 18520 metres is ten nautical miles, so shorter distances get two decimals;
                // multiplying kilometres by 0.5399568 gives nautical miles.
                if (distance < 18520.0f) {
                    final StringBuilder sb6 = new StringBuilder();
                    sb6.append(this.activity.twoDecimalFormat.format(distance / 1000.0f * 0.5399568f));
                    sb6.append("nm");
                    distanceStr = sb6.toString();
                }
                else {
                    final StringBuilder sb7 = new StringBuilder();
                    sb7.append(this.activity.oneDecimalFormat.format(distance / 1000.0f * 0.5399568f));
                    sb7.append("nm");
                    distanceStr = sb7.toString();
                }
            }
        }
        distanceView.setText(distanceStr);
        ((TextView)this.activity.findViewById(R.id.tvTotalTime)).setText(AppUtils.formatDuration(duration));
        final TextView maxSpeedView = (TextView)this.activity.findViewById(R.id.tvMaxSpeed);
        String text;
        // A duration under 1000 shows "-" for both speeds; otherwise the average is distance times
        // 3600 over duration, so distance 5000 and duration 1800000 give 10.0 for
        // formatSpeedWithUnit.
        if (duration < 1000L) {
            text = "-";
        }
        else {
            text = this.activity.formatSpeedWithUnit(maxSpeed);
        }
        maxSpeedView.setText(text);
        ((TextView)this.activity.findViewById(R.id.tvAvgSpeed)).setText((duration < 1000L) ? "-" : this.activity.formatSpeedWithUnit(distance * 3600.0f / duration));
    }
}
