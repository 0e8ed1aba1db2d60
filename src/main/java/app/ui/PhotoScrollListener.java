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
        // Only move events (action 2) that cross into another thumb slot do work. With thumbSlot
        // 200, scrollX 450 gives index 2.
        if (motionEvent.getAction() == 2 && (photoGallery.index != view.getScrollX() / photoGallery.thumbSlot)) {
            int scrollX = view.getScrollX();
            photoGallery.index = scrollX / photoGallery.thumbSlot;
            int size = photoGallery.photos.size();
            int i = photoGallery.index;
            // Guards the list lookup when the view is scrolled past the last photo.
            if (i >= 0 && i < size) {
                PhotoBean photoBean = photoGallery.photos.get(photoGallery.index);
                double latitude = photoBean.getLatitude();
                double longitude = photoBean.getLongitude();
                // Photos with both coordinates within 1e-5 of zero are skipped; one nonzero
                // coordinate is enough to keep them.
                if (!(Math.abs(latitude) < 1.0E-5d) || !(Math.abs(longitude) < 1.0E-5d)) {
                    long takeTime = photoBean.getTakeTime();
                    LatLng newLatLng = new LatLng(latitude, longitude);
                    // The first located photo creates the marker; later ones move and relabel that
                    // same marker.
                    if (photoGallery.loadTask == null) {
                        q5.a_2 map = photoGallery.mapHelper;
                        // Without a map no marker is made and loadTask stays null, so the next
                        // move tries again.
                        if (map != null) {
                            MarkerOptions options = new MarkerOptions();
                            options.R(newLatLng);
                            options.y = androidx.activity.o_2.g(210.0f);
                            options.w = AppUtils.formatTimestampPrefix(19, takeTime);
                            options.x = AppUtils.formatLatLng(latitude, longitude);
                            photoGallery.loadTask = map.a(options);
                            photoGallery.loadTask.j();
                            MyApp.locationCallbackHolder = photoGallery.loadTask;
                        }
                    } else {
                        photoGallery.loadTask.d();
                        photoGallery.loadTask.g(newLatLng);
                        photoGallery.loadTask.i(AppUtils.formatTimestampPrefix(19, takeTime));
                        photoGallery.loadTask.h(AppUtils.formatLatLng(latitude, longitude));
                        photoGallery.loadTask.j();
                        // Reassigned after every update so the holder points at the gallery's
                        // marker.
                        MyApp.locationCallbackHolder = photoGallery.loadTask;
                    }
                    q5.a_2 map2 = photoGallery.mapHelper;
                    if (map2 != null) {
                        map2.c(q7.a_2.t(newLatLng));
                    }
                }
            }
        }
        // Returning false leaves the touch to the scrolling view's own handling.
        return false;
    }
}
