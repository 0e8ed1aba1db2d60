/*
 * List adapter that shows each LocationDate as a row with its one-based position and date, a
 * period text and a photo count. getView reuses recycled rows through a ViewHolder stored in the
 * row's tag, so findViewById runs only when a row is first inflated. currentDate,
 * currentDateString and photoCount are overwritten on every getView call and hold the values of
 * the last row bound. The list is kept by reference, so the data is changed in place and
 * notifyDataSetChanged is called to redraw it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

import java.util.ArrayList;
import java.util.List;

public class LocationDateAdapter extends BaseAdapter {
    public List<LocationDate> dates;
    public LayoutInflater inflater;
    public Context context;
    public int photoCount;
    public LocationDate currentDate;
    public String currentDateString;

    /**
     * Caches a row's child views so a recycled row skips the lookups.
     */
    public final class ViewHolder {
        public TextView dateView;
        public TextView periodView;
        public ImageView photoIcon;
        public TextView photoCountView;
    }

    public LocationDateAdapter(MainActivity act, ArrayList<LocationDate> dateList) {
        this.context = act;
        this.inflater = LayoutInflater.from(act);
        this.dates = dateList;
    }

    @Override
    public final int getCount() {
        return this.dates.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.dates.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = this.inflater.inflate(R.layout.row_location_date, null);
            holder = new ViewHolder();
            holder.dateView = convertView.findViewById(R.id.tvDate);
            holder.periodView = convertView.findViewById(R.id.tvPeriod);
            holder.photoIcon = convertView.findViewById(R.id.ivPhotoCount);
            holder.photoCountView = convertView.findViewById(R.id.tvPhotoCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        this.currentDate = this.dates.get(position);
        this.currentDateString = this.currentDate.date;
        // Position is shifted by one so the first row reads as item 1.
        holder.dateView.setText(this.context.getString(R.string.message_location_date, (position + 1), this.currentDateString));
        // The timestamp is divided by 1000 and cast to int before formatting; for example,
        // 3,661,000 ms gives 3661 seconds.
        holder.periodView.setText(AppUtils.formatHms((int) (this.currentDate.timestamp / 1000)));
        this.photoCount = this.currentDate.photoCount;
        // With no photos, the icon is hidden and the count cleared, so a recycled row never keeps
        // another day's count.
        if (this.photoCount == 0) {
            holder.photoIcon.setVisibility(View.GONE);
            holder.photoCountView.setText("");
        } else {
            holder.photoIcon.setVisibility(View.VISIBLE);
            holder.photoCountView.setText(String.valueOf(this.photoCount));
        }
        return convertView;
    }
}
