/*
 * Tracks horizontal dragging of the thumbnail strip. It derives the current photo index from the
 * scroll offset divided by the thumbnail width and shows that photo when the index changes.
 */
package app.route.ui;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

//------photo scroll
final public class PhotoScrollTouchListener implements View.OnTouchListener {

    public final RoutePhotoActivity32 activity;

    public PhotoScrollTouchListener(RoutePhotoActivity32 activity){
        this.activity=activity;
    }

    final public boolean onTouch(View view, android.view.MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && (activity.currentPhotoIndex != view.getScrollX() / activity.smallPhotoWidth)) {
            activity.currentPhotoIndex = view.getScrollX() / activity.smallPhotoWidth;

            activity.showCurrentPhoto();
        }
        // Returning false leaves the event unconsumed, so the strip keeps scrolling normally.
        return false;
    }
}
