/*
 * Backs a filterable list of MarkerBean rows, each showing a colour dot, title, formatted date, a
 * selection checkbox and an optional overflow icon. getView recycles rows through a ViewHolder
 * stored in the row's tag, then rebinds every widget to the marker at that position. Checkbox
 * clicks go through a DispatchingClickListener of kind 0, which updates the bean and calls
 * checkListener. Overflow clicks go to the shared overflowListener, which can find the row from
 * the Integer position tag.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MarkerBean;

import java.util.List;

public final class MarkerListAdapter extends BaseAdapter implements Filterable {
    /**
     * Told of every checkbox change, with the marker id, the bean and the new state.
     */
    public final MarkerListController.MarkerChangeListener checkListener;

    /**
     * May be null; then the overflow icon is hidden on every row.
     */
    public final View.OnClickListener overflowListener;

    public final MarkerFilter filter;
    public int iconRes;

    public final LayoutInflater inflater;

    /**
     * Not final and may be null; getCount and getItem treat null as an empty list.
     */
    public List<MarkerBean> markers;

    public final class ViewHolder {
        public TextView date;
        public ImageView colorIcon;
        public ImageView overflowIcon;
        public CheckBox checkBox;
        public TextView title;
        public View row;
    }

    public MarkerListAdapter(AppCompatActivity appCompatActivity, List<MarkerBean> list, View.OnClickListener onClickListener, MarkerListController.MarkerChangeListener markerChangeListener) {
        this.inflater = LayoutInflater.from(appCompatActivity);
        this.markers = list;
        this.overflowListener = onClickListener;
        this.checkListener = markerChangeListener;
        this.filter = new MarkerFilter(this, list);
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        List<MarkerBean> list = this.markers;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override // android.widget.Filterable
    public final Filter getFilter() {
        return this.filter;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        List<MarkerBean> list = this.markers;
        if (list == null) {
            return null;
        }
        return list.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Ids are positions, not marker ids, so they shift whenever the list contents change.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (this.markers.size() < 1) {
            return null;
        }
        View view2 = view;
        ViewHolder viewHolder;
        // A null view means there is no recycled row: inflate one and cache its child views in a
        // ViewHolder set as its tag; otherwise reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view2 = this.inflater.inflate(R.layout.row_marker_list_2, viewGroup, false);
            viewHolder.overflowIcon = (ImageView) view2.findViewById(R.id.ivOverflow);
            viewHolder.checkBox = (CheckBox) view2.findViewById(R.id.cbxMarker);
            viewHolder.title = (TextView) view2.findViewById(R.id.tvMarkerDesc);
            viewHolder.date = (TextView) view2.findViewById(R.id.tvMarkerDate);
            viewHolder.colorIcon = (ImageView) view2.findViewById(R.id.ivMarkerColor);
            viewHolder.row = view2;
            view2.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MarkerBean markerBean = this.markers.get(i);
        int color = markerBean.getColor();
        ImageView imageView = viewHolder.colorIcon;
        // Colours 0 to 4 pick a circle drawable; anything else, such as -1 or 5, hides the dot (8
        // is View.GONE, 0 is View.VISIBLE).
        if (color < 0 || color >= 5) {
            imageView.setVisibility(8);
        } else {
            imageView.setVisibility(0);
            switch (color) {
                case 0:
                    iconRes = R.drawable.red_circle3;
                    break;
                case 1:
                    iconRes = R.drawable.green_circle3;
                    break;
                case 2:
                    iconRes = R.drawable.blue_circle3;
                    break;
                case 3:
                    iconRes = R.drawable.redblue_circle3;
                    break;
                case 4:
                    iconRes = R.drawable.greenblue_circle3;
                    break;
            }
            imageView.setImageResource(iconRes);
        }
        if (this.overflowListener == null) {
            viewHolder.overflowIcon.setVisibility(8);
        } else {
            viewHolder.overflowIcon.setVisibility(0);
            viewHolder.overflowIcon.setOnClickListener(this.overflowListener);
            // The position tag lets the single shared overflow listener tell which row was tapped.
            viewHolder.overflowIcon.setTag(Integer.valueOf(i));
        }
        // Checked state and tag are set on every bind because a recycled row still carries the
        // previous marker's values.
        viewHolder.checkBox.setChecked(markerBean.getSelected());
        viewHolder.checkBox.setTag(Long.valueOf(markerBean.getMid()));
        String title = markerBean.getTitle();
        if (title == null || "".equals(title)) {
            viewHolder.title.setVisibility(8);
        } else {
            viewHolder.title.setVisibility(0);
            viewHolder.title.setText(title);
        }
        String date = AppUtils.formatTimestampPrefix(19, markerBean.getMakeTime());
        TextView textView = viewHolder.date;
        textView.setText(date);
        // A fresh listener per bind ties the checkbox to this position's bean, not to the bean the
        // recycled row last showed.
        viewHolder.checkBox.setOnClickListener(new DispatchingClickListener(this, 0, markerBean));
        return view2;
    }
}
