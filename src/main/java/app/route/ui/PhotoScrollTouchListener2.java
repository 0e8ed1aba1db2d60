/*
 * Follows horizontal scrolling of the detail screen's photo strip and moves to the photo whose
 * cell sits at the scroll position.
 */
package app.route.ui;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

public final class PhotoScrollTouchListener2 implements View.OnTouchListener {
    public PhotoScrollTouchListener2(MyRouteDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        MyRouteDetailActivity activity = this.activity;
        // Action 2 is MotionEvent.ACTION_MOVE; down and up events are ignored.
        if(motionevent.getAction() == 2)
        {
            // Integer division picks the cell, so a scrollX of 250 with cells 100 wide gives index
            // 2. photoCellWidth must be non-zero.
            int newIndex = view.getScrollX() / activity.photoCellWidth;
            if(activity.photoIndex != newIndex)
            {
                activity.photoIndex = view.getScrollX() / activity.photoCellWidth;
                activity.moveToPhoto();
            }
        }
        // Returning false leaves the event unconsumed, so the view still scrolls.
        return false;
    }
    public final MyRouteDetailActivity activity;
}
