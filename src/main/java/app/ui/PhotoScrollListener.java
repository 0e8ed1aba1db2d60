/*
 * Keeps the map in step with a horizontally scrolled photo strip in PhotoGallery. Each move event
 * whose scroll position lands in a new thumbnail slot selects the photo at that index. If the
 * photo has a usable position, a single marker is placed or moved to show the photo's time and
 * coordinates, and the camera animates to it. The marker is kept in the gallery's loadTask field,
 * created once and then reused. MyApp.locationCallbackHolder is pointed at it on each update.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class PhotoScrollListener implements View.OnTouchListener {
    public final PhotoGallery gallery;

    public PhotoScrollListener(PhotoGallery gallery) {
        this.gallery = gallery;
    }

    // While scrolling, moves the marker and the camera to the photo now in view.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PhotoGallery photoGallery = gallery;
        // Action 2 is ACTION_MOVE. The index is the scroll offset divided by the slot width, so
        // scrollX 450 with a 200 px slot gives index 2, and nothing happens until the strip
        // crosses into a new slot. thumbSlot must not be zero.
        if (motionEvent.getAction() == 2 && (photoGallery.index != view.getScrollX() / photoGallery.thumbSlot)) {
            int scrollX = view.getScrollX();
            // The index is stored before the range check, so an out-of-range slot is not retried
            // until the strip moves to another slot.
            photoGallery.index = scrollX / photoGallery.thumbSlot;
            int size = photoGallery.photos.size();
            int i = photoGallery.index;
            // This check skips a scroll past the last photo or an empty list.
            if (i >= 0 && i < size) {
                PhotoBean photoBean = photoGallery.photos.get(photoGallery.index);
                double latitude = photoBean.getLatitude();
                double longitude = photoBean.getLongitude();
                // A photo is skipped only when both coordinates are within 0.00001 of zero, so a
                // position at 0,0 counts as having no position.
                if (!(Math.abs(latitude) < 1.0E-5d) || !(Math.abs(longitude) < 1.0E-5d)) {
                    long takeTime = photoBean.getTakeTime();
                    LatLng newLatLng = new LatLng(latitude, longitude);
                    // The first usable photo creates the marker and later ones move it. If the map
                    // is still null, no marker is made, and a later slot change tries again.
                    if (photoGallery.loadTask == null) {
                        com.google.android.gms.maps.GoogleMap map = photoGallery.mapHelper;
                        if (map != null) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(newLatLng);
                            // Uses the default pin tinted to hue 210 on the color wheel.
                            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210.0f));
                            options.title(AppUtils.formatTimestampPrefix(19, takeTime));
                            options.snippet(AppUtils.formatLatLng(latitude, longitude));
                            photoGallery.loadTask = map.addMarker(options);
                            photoGallery.loadTask.showInfoWindow();
                            MyApp.locationCallbackHolder = photoGallery.loadTask;
                        }
                    } else {
                        // Hiding and then showing the info window redraws it, because an open
                        // window does not refresh by itself after the title and snippet change.
                        photoGallery.loadTask.hideInfoWindow();
                        photoGallery.loadTask.setPosition(newLatLng);
                        photoGallery.loadTask.setTitle(AppUtils.formatTimestampPrefix(19, takeTime));
                        photoGallery.loadTask.setSnippet(AppUtils.formatLatLng(latitude, longitude));
                        photoGallery.loadTask.showInfoWindow();
                        MyApp.locationCallbackHolder = photoGallery.loadTask;
                    }
                    com.google.android.gms.maps.GoogleMap map2 = photoGallery.mapHelper;
                    if (map2 != null) {
                        map2.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(newLatLng));
                    }
                }
            }
        }
        // Returning false leaves the touch to the view, so the strip still scrolls.
        return false;
    }
}
