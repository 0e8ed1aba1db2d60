/*
 * Closes the location-date list: a click empties the controller's list, hides the location-date
 * menu item and switches the bottom navigation back to the map tab.
 */
package app.ui;

import android.view.View;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

import java.util.ArrayList;

public final class CloseLocationDateListener implements View.OnClickListener {
    public final LocationDateController controller;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        // Passing an empty list rebuilds the adapter with itemCount 0, so no old rows stay on
        // screen.
        controller.setItems(new ArrayList());
        activity.locationDateItem.setVisible(false);
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    public CloseLocationDateListener(LocationDateController controller, MainActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

}
