/*
 * Touch listener for a thumbnail strip. While the strip is dragged, it turns the scroll offset
 * into a photo index by dividing by the thumbnail stride and moves the selected-photo marker when
 * that index changes.
 */
package app.route.ui;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

/**
 * In mode 0, target must be a RoutePhotoActivity2; other modes do nothing. A
 * mismatch throws ClassCastException.
 */
final public class ScrollOrTapTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public ScrollOrTapTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    final public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                //for RoutePhotoActivity2
                RoutePhotoActivity2 activity = (RoutePhotoActivity2) target;
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && (activity.photoPosition != view.getScrollX() / activity.thumbnailStride)) {
                    activity.photoPosition = view.getScrollX() / activity.thumbnailStride;
                    activity.updateSelectedPhotoMarker();
                }
                break;
        }
        // Returning false in every mode leaves the event unconsumed, so the strip still scrolls.
        return false;
    }
}
