/*
 * Lets a view inside a FrameLayout be dragged. A down event stores the touch point in
 * MainActivity. Each later move event shifts the view's left and top margins by the distance from
 * that stored point.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privilia.android.myglocations.MainActivity;

public final class DragTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public DragTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    // Moves the touched view by the distance dragged since the touch went down.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int action = motionEvent.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN and 2 is ACTION_MOVE; any other action is consumed
        // with no effect.
        if (action != 0) {
            if (action == 2) {
                int deltaX = x - activity.touchDownX;
                int deltaY = y - activity.touchDownY;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // The new params keep width and height but set the right and bottom margins to
                // zero and leave gravity unspecified.
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                layoutParams2.setMargins(layoutParams.leftMargin + deltaX, layoutParams.topMargin + deltaY, 0, 0);
                view.setLayoutParams(layoutParams2);
            }
        } else {
            this.activity.touchDownX = x;
            this.activity.touchDownY = y;
        }
        // Returning true consumes every event, which is what keeps the move events coming after a
        // down.
        return true;
    }
}
