/*
 * Switches RoutePhotoActivity32 from its route info and thumbnail strip to the full photo pager at
 * the clicked position. It then updates the index label and the photo time and shows that photo.
 */
package app.route.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

import app.ui.AppUtils;

public final class PhotoItemClickListener2 implements AdapterView.OnItemClickListener {
    public PhotoItemClickListener2(RoutePhotoActivity32 activity) {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("MyGLocations", (new StringBuilder()).append("photo:").append(position).append(" clicked---").toString());
        activity.rlRouteInfo.setVisibility(View.GONE);
        activity.smallPhotoScroll.setVisibility(View.GONE);
        activity.rlPhotos.setVisibility(View.VISIBLE);
        // The stored index and the pager page are set together, so the field matches the page that
        // is shown.
        activity.currentPhotoIndex = position;
        activity.vpPhoto.setCurrentItem(position);
        // The label is one-based: clicking position 0 of 5 photos shows 1 and 5.
        activity.tvPhotoIndex
                .setText(activity.getString(R.string.photo_index, new Object[]{
                        Integer.valueOf(position + 1), Integer.valueOf(activity.photoCount)
                }));
        activity.tvPhotoTime.setText(
                AppUtils.formatTimestampPrefix(
                        19, activity.photoList.get(position).getTakeTime()));
        activity.showCurrentPhoto();
    }

    public final RoutePhotoActivity32 activity;
}
