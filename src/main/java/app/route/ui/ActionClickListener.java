/*
 * Dispatches a view click by the integer actionType fixed at construction, and casts the stored
 * target to the object that case expects. Type 0 switches a LongPressRouteListActivity into its
 * route-adjust panel and loads the current route's marker settings into the controls. Type 1
 * passes a route-row checkbox toggle to a RouteListAdapter2. Any other value opens the
 * subscription screen from a RouteShareActivity. The target must match the type, or the cast
 * throws ClassCastException.
 */
package app.route.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.RouteListAdapter2;
import com.privilia.android.myglocations.routelist.RouteShareActivity;

/**
 * Click listener shared by several screens; the action type selects the behaviour.
 */
public final class ActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (actionType) {
            case 0: {
                // Highlights the adjust tab and hides every other panel before the route is read,
                // so the layout has already switched even when the activity then finishes.
                LongPressRouteListActivity activity = (LongPressRouteListActivity) target;
                int markDuration;
                int candidateDuration;
                Bundle bundle = new Bundle();
                activity.analytics.logEvent("AdjustRoute", bundle);
                activity.findViewById(R.id.lineAdjust)
                        .setBackgroundResource(R.color.dialog_title_color);
                activity.adjustLabel.setTextColor(
                        activity.getResources().getColor(R.color.dialog_title_color));
                activity.editLayout.setVisibility(View.GONE);
                activity.deleteLayout.setVisibility(View.GONE);
                activity.navigateLayout.setVisibility(View.GONE);
                activity.navigationModeLayout.setVisibility(View.GONE);
                activity.shareLayout.setVisibility(View.GONE);
                activity.followLayout.setVisibility(View.GONE);
                activity.speedChartLayout.setVisibility(View.GONE);
                activity.outputLayout.setVisibility(View.GONE);
                activity.contentLayout.setVisibility(View.VISIBLE);
                activity.hintText.setVisibility(View.GONE);
                activity.nameInput.setVisibility(View.GONE);
                activity.findViewById(R.id.tlAdjust2).setVisibility(View.VISIBLE);
                // With no current route there is nothing to adjust, so the activity closes instead
                // of showing empty controls.
                if (MyApp.currentRoute == null) {
                    activity.finish();
                    return;
                }
                markDuration = MyApp.currentRoute.getMarkDuration();
                // Maps the stored mark duration to a spinner position by looking up its value;
                // index 3 is the fallback when no array entry matches. For example, with an array
                // of {5, 10, 30}, a duration of 10 selects 1 and a duration of 7 selects 3.
                int[] markDurations = activity.getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
                candidateDuration = 3;
                for (int index = 0; index < markDurations.length; index++) {
                    if (markDuration == markDurations[index]) {
                        candidateDuration = index;
                        break;
                    }
                }
                activity.arrowFrequencySpinner.setSelection(candidateDuration);
                // Only a stored value of exactly 1 checks the box; any other value, including 2,
                // leaves it unchecked.
                markDuration = MyApp.currentRoute.getMarkStop();
                CheckBox checkbox = activity.autoMarkStopCheckBox;
                int markStopFlag;
                if (markDuration == 1) {
                    markStopFlag = 1;
                } else {
                    markStopFlag = 0;
                }
                checkbox.setChecked(markStopFlag == 0 ? false : true);
                markDuration = MyApp.currentRoute.getMarkDistance();
                candidateDuration = 0;
                checkbox = activity.mark1kmCheckBox;
                // The same rule applies to mark distance: only 1 checks the 1 km box.
                if (markDuration == 1) {
                    candidateDuration = 1;
                }
                checkbox.setChecked(candidateDuration == 0 ? false : true);
                activity.confirmButton.setText(R.string.confirm);
                // Records adjust mode in the activity's shared editMode field after all controls
                // are filled.
                activity.editMode = "adjust";
                break;
            }

            case 1: {
                RouteListAdapter2 adapter = (RouteListAdapter2) target;
                int defaultIcon = RouteListAdapter2.DEFAULT_ICON;
                // The row's tag must hold the route id as a Long, and the clicked view must be the
                // CheckBox itself; both casts are checked only at run time.
                long routeId = ((Long) view.getTag()).longValue();
                boolean isChecked = ((CheckBox) view).isChecked();
                // The adapter's current route is updated before the listener is notified, so the
                // listener runs after the new selection state is stored.
                adapter.currentRoute.setSelected(isChecked);
                adapter.selectionListener.onChanged(isChecked, routeId);
                break;
            }

            default: {
                RouteShareActivity activity = (RouteShareActivity) target;
                Log.e("MyGLocations", "unlock pressed---");
                // The launcher delivers its result to the callback it was registered with in the
                // activity.
                activity.pickImageLauncher.launch(new Intent(activity.activity,
                        SubscribeActivity.class));
                break;
            }
        }
    }
    /**
     * Both fields are final, so each instance keeps one behaviour and one target for its lifetime.
     */
    public ActionClickListener(int type, Object obj) {
        actionType = type;
        target = obj;
    }

    public final int actionType;
    public final Object target;
}
