/*
 * Handles a tap on a photo thumbnail by switching the screen from the route info and thumbnail
 * strip to the full photo view, opened at that photo.
 */
package app.route.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

//------photo scroll
final public class PhotoItemClickListener implements AdapterView.OnItemClickListener {

    public final RoutePhotoActivity2 activity;

    public PhotoItemClickListener(RoutePhotoActivity2 activity){
        this.activity=activity;
    }

    final public void onItemClick(AdapterView parent, View v, int position, long id) {
        Log.d("MyGLocations", "photo:" + position + " clicked---");
        activity.routeInfoLayout.setVisibility(View.GONE);
        activity.smallPhotoScroll.setVisibility(View.GONE);
        activity.photosLayout.setVisibility(View.VISIBLE);
        // The tapped position is stored on the activity and the pager is moved to it before the
        // photo info and marker are refreshed.
        activity.photoPosition = position;
        activity.photoPager.setCurrentItem(position);
        activity.updatePhotoInfo();
        activity.updateSelectedPhotoMarker();
    }
}
