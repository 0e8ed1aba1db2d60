/*
 * Binds MyRouteBean rows into row_myroute_list views for a ListView, reusing row views through a
 * ViewHolder kept in each view's tag. Each bind fills date and time, name, description, a type
 * icon, duration, distance, photo count and a selection checkbox whose tag carries the route's lid
 * for the ActionClickListener built with this adapter. The list passed in is kept by reference and
 * handed to the RouteFilter that getFilter returns.
 */
package com.privilia.android.myglocations.routelist;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MyRouteBean;

import java.util.List;

import app.ui.AppUtils;
import app.route.ui.ActionClickListener;
import app.route.ui.RouteFilter;

public final class RouteListAdapter2 extends BaseAdapter implements Filterable {
    public final LayoutInflater inflater;

    public static final int DEFAULT_ICON = 0;
    public final TypedArray iconArray;
    /**
     * iconCount bounds which route types get an icon; photoCount holds the last bound row's photo
     * count.
     */
    public int iconCount, photoCount;
    public final View.OnClickListener iconClickListener;
    public final RouteFilter routeFilter;

    /**
     * These text fields and currentRoute are scratch values overwritten by every getView call,
     * holding only the last bound row's data.
     */
    public int routeTypeIndex; // route type index
    public String startTimeText; // route time
    public String routeNameText; // route name
    public String routeDescText; //route desc
    // all listMyRoute
    public List<MyRouteBean> routes = null;
    public MyRouteBean currentRoute;
    public final RouteListActivity.RouteCallback selectionListener;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder {
        public TextView beginDateView;
        public TextView beginTimeView;
        public TextView routeNameView;
        public TextView routeDescView;
        public ImageView typeIconView;     // route type
        public ImageView overflowView;     // overflow
        public TextView durationView;
        public TextView distanceView;
        public TextView photoHintView;
        public TextView photoInfoView;
        public CheckBox selectCheckBox;
    }

    /**
     * rowActionListener may be null, which hides the overflow icon on every row.
     */
    public RouteListAdapter2(RouteListActivity activity, List routes, View.OnClickListener rowActionListener, RouteListActivity.RouteCallback listener) {
        // set inflater
        inflater = LayoutInflater.from(activity);
        // get list of myRoutesList
        this.routes = routes;

        // get route type icon arrays
        iconArray = activity.getResources().obtainTypedArray(
                R.array.route_type_icon_arrays);
        iconCount = iconArray.length();
        // The filter gets the same list reference that the adapter displays.
        routeFilter = new RouteFilter(this, this.routes);

        this.iconClickListener = rowActionListener;
        this.selectionListener = listener;
    }

    public int getCount() {
        return routes.size();
    }

    public Object getItem(int position) {
        return routes.get(position);
    }

    /**
     * Ids are positions, not route ids; the checkbox tag carries the route's lid instead.
     */
    public long getItemId(int position) {
        return position;
    }

    // build convertView as a ViewHolder instance
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        // build a ViewHolder instance
        if(convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null root, so the layout's root layout attributes are not resolved
            // against the list.
            view = inflater.inflate(R.layout.row_myroute_list, null);

            viewHolder.routeNameView = (TextView) view.findViewById(R.id.tvRouteName);
            viewHolder.routeDescView = (TextView) view.findViewById(R.id.tvRouteDesc);
            viewHolder.typeIconView = (ImageView) view
                    .findViewById(R.id.ivRouteType);
            viewHolder.overflowView = (ImageView) view.findViewById(R.id.ivOverflow);
            viewHolder.beginDateView = (TextView) view.findViewById(R.id.tvBeginDate);
            viewHolder.beginTimeView = (TextView) view.findViewById(R.id.tvBeginTime);
            viewHolder.durationView = (TextView) view.findViewById(R.id.tvDurationInfo);
            viewHolder.distanceView = (TextView) view.findViewById(R.id.tvDistanceInfo);
            viewHolder.photoHintView = (TextView) view.findViewById(R.id.tvPhotoHint);
            viewHolder.photoInfoView = (TextView) view.findViewById(R.id.tvPhotoInfo);
            viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.cbxRoute);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // populate currentRoute with the state of the myRouteList
        currentRoute = routes.get(position);
        // Start times below 1000 are treated as unset and shown as blank date and time.
        if (currentRoute.getStartTime() < 1000) {
            viewHolder.beginDateView.setText("");
            viewHolder.beginTimeView.setText("");
        } else {
            startTimeText = AppUtils.formatTimestampPrefix(
                    19, currentRoute.getStartTime());
            // The first 10 characters go to the date view and characters 11 to 18 to the time
            // view, so the formatted prefix must be at least 19 characters long.
            viewHolder.beginDateView.setText(startTimeText.substring(0, 10));
            viewHolder.beginTimeView.setText(startTimeText.substring(11, 19));
        }

        routeNameText = currentRoute.getRouteName();
        // hide the route name when it is empty
        if ((routeNameText == null)||("".equals(routeNameText))) {
            viewHolder.routeNameView.setVisibility(View.GONE);
        } else {
            viewHolder.routeNameView.setVisibility(View.VISIBLE);
            viewHolder.routeNameView.setText(routeNameText);
        }

        routeDescText = currentRoute.getRouteDesc();
        // hide the route desc when it is empty
        if ((routeDescText == null) || "".equals(routeDescText.trim())) {
            viewHolder.routeDescView.setVisibility(View.GONE);
        } else {
            viewHolder.routeDescView.setVisibility(View.VISIBLE);
            viewHolder.routeDescView.setText(routeDescText);
        }

        // route types start at 2001
        routeTypeIndex = currentRoute.getRouteType()
                - 2001;

        // when route type is an valid value
        if ((routeTypeIndex >= 0) && (routeTypeIndex < iconCount)) {
            // Example: type 2001 gives index 0 and the first icon; with an array of 8 icons, type
            // 2009 gives index 8 and the icon is hidden, as for any type below 2001.
            viewHolder.typeIconView.setVisibility(View.VISIBLE);
            viewHolder.typeIconView.setImageResource(iconArray.getResourceId(routeTypeIndex, -1));
        } else { // when route type is not known
            viewHolder.typeIconView.setVisibility(View.GONE);
        }

        // listen for clicks on the overflow icon
        if (iconClickListener == null) {
            // The listener is fixed for the adapter, so every row takes the same branch and a
            // recycled row never needs its visibility restored.
            viewHolder.overflowView.setVisibility(View.GONE);
        } else {
            viewHolder.overflowView.setOnClickListener(iconClickListener);
            // The position tag lets the shared listener tell which row's overflow was tapped.
            viewHolder.overflowView.setTag(position);
        }

        // The checkbox is reset from the bean on every bind so recycled rows show the right state,
        // and a new ActionClickListener is attached each time.
        boolean isChecked = currentRoute.getSelected();
        viewHolder.selectCheckBox.setChecked(isChecked);
        viewHolder.selectCheckBox.setTag(Long.valueOf(currentRoute.getLid()));
        viewHolder.selectCheckBox.setOnClickListener(new ActionClickListener(1, this));

        String durationText = AppUtils.formatDuration(currentRoute.getDuration());
        viewHolder.durationView.setText(durationText);

        String distanceText = AppUtils.formatDistanceShort(currentRoute.getDistance());
        viewHolder.distanceView.setText(distanceText);

        photoCount = currentRoute.getPhotos();
        // INVISIBLE rather than GONE keeps the photo area's space, so rows with and without photos
        // keep the same layout.
        if (photoCount == 0) {
            viewHolder.photoHintView.setVisibility(View.INVISIBLE);
            viewHolder.photoInfoView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.photoHintView.setVisibility(View.VISIBLE);
            viewHolder.photoInfoView.setVisibility(View.VISIBLE);
            viewHolder.photoInfoView.setText(String.valueOf(photoCount));
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Returns the single filter built in the constructor, which holds the list reference given
        // at construction.
        return routeFilter;
    }
}
