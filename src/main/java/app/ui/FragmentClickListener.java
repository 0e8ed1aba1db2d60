/*
 * Handles clicks by kind on a FragmentActivity. Kind 0 opens the end-time picker of a
 * LocationPeriodActivity with the stored end hour and minute. Kind 1 cancels and closes a
 * LongPressRouteListActivity. Any other kind opens the subscribe screen from a RouteListActivity.
 * Unlike the other click listeners, this constructor takes the target before the kind.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.privilia.android.myglocations.LocationPeriodActivity;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.RouteListActivity;

public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentActivity target;

    public FragmentClickListener(FragmentActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((LocationPeriodActivity) target).showTimePicker("end", LocationPeriodActivity.endHour, LocationPeriodActivity.endMinute);
                break;
            case 1:
                LongPressRouteListActivity listActivity = (LongPressRouteListActivity) target;
                // 0 is Activity.RESULT_CANCELED, so the caller gets a cancelled result.
                listActivity.setResult(0);
                listActivity.finish();
                break;
            default:
                RouteListActivity routeListActivity = (RouteListActivity) target;
                Log.e("MyGLocations", "unlock pressed---");
                routeListActivity.resultLauncher.launch(new Intent(routeListActivity.activity, SubscribeActivity.class));
                break;
        }
    }
}
