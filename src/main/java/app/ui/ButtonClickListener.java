/*
 * Click handler whose action code, fixed at construction, decides which class the stored target is
 * cast to and what happens. Action 0 starts the subscription screen for a result with request code
 * 121. Action 1 dismisses the route view and then notifies its callback. Action 2 switches the
 * long-press route list to its navigate panel. Any other action hides the route detail progress
 * container.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

import replay.RouteActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Typed as Object so one class serves several screens. A target that does not match the
     * action's cast throws ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                MainActivity act = (MainActivity) this.target;
                act.startActivityForResult(new Intent(act.context, SubscribeActivity.class), 121);
                return;
            case 1:
                RouteActivity act2 = (RouteActivity) this.target;
                // dismiss runs first, so onClosed is called with the view already closed.
                act2.dismiss();
                act2.callback.onClosed();
                return;
            case 2:
                LongPressRouteListActivity act3 = (LongPressRouteListActivity) this.target;
                act3.findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
                act3.navigateLabel.setTextColor(act3.getResources().getColor(R.color.dialog_title_color));
                // 8 is View.GONE and 0 is View.VISIBLE. Every other edit panel, the hint and the
                // name input are hidden, so only the content area shows.
                act3.deleteLayout.setVisibility(8);
                act3.editLayout.setVisibility(8);
                act3.shareLayout.setVisibility(8);
                act3.followLayout.setVisibility(8);
                act3.speedChartLayout.setVisibility(8);
                act3.outputLayout.setVisibility(8);
                act3.adjustLayout.setVisibility(8);
                act3.contentLayout.setVisibility(0);
                act3.hintText.setVisibility(8);
                act3.nameInput.setVisibility(8);
                act3.confirmButton.setText(R.string.confirm);
                // editMode records that the navigate panel is active. performClick then runs
                // driveIcon's own click handler as if the user had tapped it.
                act3.editMode = "navigate";
                act3.driveIcon.performClick();
                return;
            default:
                ((MyRouteDetailActivity) this.target).progressContainer.setVisibility(8);
                return;
        }
    }

    public ButtonClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
