/*
 * Adapter for a route-type selector with a drop-down. It pairs each icon in route_type_icon_arrays
 * with the name at the same index in route_type_arrays. The item count comes from the icon array,
 * so the name array must be at least as long, or names[position] throws. Both the selected view
 * and the drop-down rows are built by createRowView, which inflates a new row each time and does
 * not reuse convertView.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.myglocations.R;

public final class RouteTypeAdapter extends BaseAdapter {
    public final Context context;
    public final String[] names;
    /**
     * Obtained once in the constructor and kept for the adapter's lifetime.
     */
    public final TypedArray icons;

    public RouteTypeAdapter(Context context) {
        this.context = context;
        icons = context.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
        names = context.getResources().getStringArray(R.array.route_type_arrays);
    }

    @Override
    public int getCount() {
        return this.icons.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly inflated row View rather than a data object; it is inflated with no
        // parent and built again on each call.
        View view = LayoutInflater.from(context).inflate(R.layout.row_route_type, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivRouteTypeIcon);
        // -1 is the fallback when the icon array has no resource at this position.
        imageView.setImageResource(this.icons.getResourceId(position, -1));
        TextView textView = (TextView) view.findViewById(R.id.tvRouteType);
        textView.setText(this.names[position]);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names the same route type only while both arrays
        // stay unchanged.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, parent);
    }

    public final View createRowView(int position, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the row to it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_route_type, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivRouteTypeIcon);
        imageView.setImageResource(this.icons.getResourceId(position, -1));
        TextView textView = (TextView) view.findViewById(R.id.tvRouteType);
        textView.setText(this.names[position]);
        return view;
    }
}
