/*
 * List adapter that draws one row per period, with a label and two horizontal bars for distance
 * and duration. The constructor finds the largest distance and duration among the items, and
 * getView scales each row's bars so the period holding the maximum spans the full available width.
 * Each item map must hold a String under yearMonth, a Long under duration and a Float under
 * distance. The row at selectedPosition is highlighted.
 */
package app.route.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilia.android.myglocations.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class StatTimelineAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * The maxima are computed only in the constructor, so replacing this list afterwards keeps the
     * old bar scale.
     */
    public ArrayList<HashMap<String, Object>> items;

    /**
     * Defaults to 0, so the first row is highlighted until another position is set.
     */
    public int selectedPosition;

    final public boolean weekMode;
    public long maxDuration;
    public float maxDistance;
    public float availableWidth;

    public StatTimelineAdapter(Activity context, ArrayList<HashMap<String, Object>> items, String mode) {
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        // mode must be non-null; only the exact value week turns on week-number label conversion.
        weekMode = mode.equals("week");

        //calculate max length of a bar according to screen size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width minus 140 dp in pixels; for example, 1080 px at density 3 gives 1080 - 420
        // = 660 px.
        availableWidth = (float) displaymetrics.widthPixels - 140f * displaymetrics.density;

        //find the max duration and distance over all periods.
        maxDuration = 0;
        maxDistance = 0;
        for (HashMap<String, Object> map : this.items) {
            long duration = (Long) map.get("duration");
            if (duration > maxDuration) {
                maxDuration = duration;
            }
            float distance = (Float) map.get("distance");
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_stat_timeline, null);

            //here is where findViewById is used.
            holder.label = (TextView) convertView.findViewById(R.id.tvYearMonthWeek);
            holder.durationBar = convertView.findViewById(R.id.vDuration);
            holder.distanceBar = convertView.findViewById(R.id.vDistance);
            // Cache the children
            convertView.setTag(holder);
        } else {
            // Recycle ViewHolder's items
            holder = (ViewHolder) convertView.getTag();
        }
        //set label text
        HashMap<String, Object> map = items.get(position);
        String yearMonth = (String) map.get("yearMonth");

        if (weekMode) {
            //turn week from internal position into ui start as 1
            String[] parts = yearMonth.split("-");
            if (parts.length == 2) {
                try {
                    // One is added and the week is padded to two digits, so X-4 shows as X-05 and
                    // X-11 as X-12; labels that do not split into exactly two parts are left as
                    // they are.
                    int week = Integer.parseInt(parts[1]) + 1;
                    yearMonth = parts[0] + ((week < 10) ? "-0" : "-") + week;
                } catch (NumberFormatException e) {
                    Log.e("MyGLocations", "StatTimeLineAdapter:NumberFormatException:",e);
                }
            }
        }
        holder.label.setText(yearMonth);

        //distance
        float distance = ((Float) map.get("distance")) * availableWidth / maxDistance;
        LinearLayout.LayoutParams lpDistance = (LinearLayout.LayoutParams) holder.distanceBar.getLayoutParams();
        // Only the width changes; the height is kept, and the margins of the new params start at
        // zero.
        LinearLayout.LayoutParams lpDistance2 = new LinearLayout.LayoutParams((int) distance, lpDistance.height);
        holder.distanceBar.setLayoutParams(lpDistance2);

        //duration
        long duration = ((Long) map.get("duration"));
        // Same scaling as distance: a duration of 30 against a maximum of 60 on 660 px gives 330
        // px, and a zero maximum also gives a 0 px bar.
        float durationLength = availableWidth * duration / maxDuration;

        LinearLayout.LayoutParams lpDuration = (LinearLayout.LayoutParams) holder.durationBar.getLayoutParams();
        LinearLayout.LayoutParams lpDuration2 = new LinearLayout.LayoutParams((int) durationLength, lpDuration.height);
        // Copies the top margin so the duration bar keeps its gap; the other margins become zero.
        lpDuration2.setMargins(0, lpDuration.topMargin, 0, 0);
        holder.durationBar.setLayoutParams(lpDuration2);

        if (position == selectedPosition) {
            //set background
            convertView.setBackgroundResource(R.color.timeline_clicked_background);
        } else {
            //clear background of recycled rows
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * ViewHolder caches references to children views.
     */

    final public static class ViewHolder {
        public TextView label;
        public View durationBar;
        public View distanceBar;
    }


}
