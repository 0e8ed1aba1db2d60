/*
 * Switches MyRouteDetailActivity from the route info and small photo strip to the photo pager at
 * the clicked grid position. It then refreshes the photo details and moves to that photo.
 */
package app.route.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

/**
 * Opens the detail-page photo browser from the small photo grid.
 */
public final class RouteDetailPhotoClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MyRouteDetailActivity activity = this.activity;
        android.util.Log.d("MyGLocations", (new StringBuilder()).append("photo:").append(position).append(" clicked---").toString());
        activity.routeInfoLayout.setVisibility(View.GONE);
        activity.smallPhotoScroll.setVisibility(View.GONE);
        activity.photoLayout.setVisibility(View.VISIBLE);
        // The index and pager page are set first, so both calls below run after the new position
        // is stored.
        activity.photoIndex = position;
        activity.photoPager.setCurrentItem(position);
        activity.updatePhotoInfo();
        activity.moveToPhoto();
    }

    public RouteDetailPhotoClickListener(MyRouteDetailActivity activity) {
        this.activity = activity;
    }

    public final MyRouteDetailActivity activity;
}
