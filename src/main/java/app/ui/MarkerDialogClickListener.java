/*
 * Dispatches view clicks by the kind given at construction, casting the untyped target to the
 * screen that kind belongs to. Kind 0 opens an end date-time picker bounded below by the replay
 * start, and kind 1 opens the route list. Kind 2 switches the marker dialog into navigate mode.
 * Kind 3 switches the long-press route dialog into delete mode, whose editMode the handler in
 * DialogActionClickListener reads later. Any other kind does nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.privilia.android.myglocations.ChooseDateActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

import datepicker.DatePickerBuilder;

import java.util.Date;

public final class MarkerDialogClickListener implements View.OnClickListener {

    private final int kind;
    private final Object target;

    public MarkerDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ChooseDateActivity thisActivity = (ChooseDateActivity) target;
                FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
                EndDateCallback callback = new EndDateCallback(thisActivity);
                Date initialDate = new Date(thisActivity.replayEnd);
                // minDate stops an end earlier than the replay start from being picked; no upper
                // bound is set.
                Date minDate = new Date(thisActivity.replayStart);
                DatePickerBuilder picker = new DatePickerBuilder(fragmentManager);
                picker.listener = callback;
                picker.initialDate = initialDate;
                picker.minDate = minDate;
                picker.maxDate = null;
                picker.pickTime = true;
                picker.use24HourTime = true;
                picker.theme = 0;
                picker.indicatorColor = 0;
                picker.show();
                break;
            }
            case 1: {
                MainActivity thisActivity = (MainActivity) target;
                thisActivity.openRouteList();
                break;
            }
            case 2: {
                MarkerDialogActivity thisActivity = (MarkerDialogActivity) target;
                thisActivity.findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.navigateLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));
                thisActivity.deleteLayout.setVisibility(View.GONE);
                thisActivity.editLayout.setVisibility(View.GONE);
                thisActivity.startAndEndLayout.setVisibility(View.GONE);
                thisActivity.startEndSettingLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.hintView.setVisibility(View.GONE);
                thisActivity.nameEdit.setVisibility(View.GONE);
                thisActivity.confirmButton.setText(R.string.confirm);
                thisActivity.mode = "navigate";
                // performClick runs the drive icon's own click listener as though it were tapped,
                // so navigate mode opens with that option already chosen.
                thisActivity.driveIcon.performClick();
                break;
            }
            case 3: {
                LongPressRouteListActivity thisActivity = (LongPressRouteListActivity) target;

                Bundle bundle = new Bundle();
                thisActivity.analytics.logEvent("DeleteRoute", bundle);
                thisActivity.findViewById(R.id.lineDelete).setBackgroundResource(R.color.dialog_title_color);
                thisActivity.deleteLabel.setTextColor(thisActivity.getResources().getColor(R.color.dialog_title_color));

                // The hint depends on how the dialog was opened: a route-list long press gets the
                // route hint, info-window or marker-overflow clicks get the marker hint, and any
                // other action keeps the label's current text.
                if ("ACTION_LONGPRESS_ROUTELIST".equals(thisActivity.action))
                    thisActivity.deleteLabel.setText(R.string.deleteRouteHint);
                else if ("ACTION_CLICK_INFOWINDOW".equals(thisActivity.action)
                        || "ACTION_CLICK_MARKER_OVERFLOW".equals(thisActivity.action))
                    thisActivity.deleteLabel.setText(R.string.deleteMarkerHint);

                // Every other section of the dialog is hidden, so only the delete content and its
                // button remain.
                thisActivity.shareLayout.setVisibility(View.GONE);
                thisActivity.followLayout.setVisibility(View.GONE);
                thisActivity.editLayout.setVisibility(View.GONE);
                thisActivity.speedChartLayout.setVisibility(View.GONE);
                thisActivity.outputLayout.setVisibility(View.GONE);
                thisActivity.navigateLayout.setVisibility(View.GONE);
                thisActivity.navigationModeLayout.setVisibility(View.GONE);
                thisActivity.adjustLayout.setVisibility(View.GONE);
                thisActivity.contentLayout.setVisibility(View.VISIBLE);
                thisActivity.nameInput.setVisibility(View.GONE);
                thisActivity.confirmButton.setText(R.string.delete);
                // This value makes the click handled by DialogActionClickListener kind 1 set
                // result code 3 and finish.
                thisActivity.editMode = "delete";
                break;
            }
        }
    }
}
