/*
 * Runs one of two click actions chosen by kind. Kind 0 flips MainActivity's PREF_CENTERED
 * preference, updates the tracker's centred icon, applies follow mode and shows a short Snackbar.
 * Any other kind copies a route checkbox's state into its SharedRouteBean and reports it to the
 * RouteListAdapter's routeListener.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.RouteListAdapter;
import com.google.android.material.snackbar.Snackbar;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public ToggleClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.owner;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                RouteTracker routeTracker = (RouteTracker) obj;
                MainActivity mainActivity = (MainActivity) obj2;
                // A missing preference reads as false, so the first click turns centring on: z
                // becomes true, and the black icon and message_centered are shown.
                boolean z = !PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("PREF_CENTERED", false);
                AppUtils.putBooleanPref(mainActivity, "PREF_CENTERED", z);
                routeTracker.centeredIcon.setImageResource(z ? R.drawable.ic_my_location_black_24dp : R.drawable.ic_my_location_grey600_24dp);
                mainActivity.setFollowLocation(z);
                // -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(mainActivity.findViewById(R.id.container), mainActivity.getString(z ? R.string.message_centered : R.string.message_centered_not), -1).show();
                break;
            default:
                RouteListAdapter routeListAdapter = (RouteListAdapter) obj;
                SharedRouteBean sharedRouteBean = (SharedRouteBean) obj2;
                // The checkbox tag must be a Long route id; the bean is updated before the
                // listener is called.
                long routeId = (Long) view.getTag();
                boolean checked = ((CheckBox) view).isChecked();
                sharedRouteBean.setSelected(checked);
                routeListAdapter.routeListener.onChanged(checked, routeId);
                break;
        }
    }

    public final Object payload;
}
