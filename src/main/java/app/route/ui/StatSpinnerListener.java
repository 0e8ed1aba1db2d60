/*
 * Spinner listener that switches the statistics screen to the route type at the chosen position
 * and refreshes its routes; routeTypes must follow the spinner's item order, and clearing the
 * selection does nothing.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.routelist.StatActivity2;

final public class StatSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final StatActivity2 activity;

    public StatSpinnerListener(StatActivity2 activity) {
        this.activity = activity;
    }

    final public void onNothingSelected(AdapterView<?> parent) {
    }

    final public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
        activity.selectedRouteType=activity.routeTypes.get(position);
        activity.refreshRoutes();
    }
}
