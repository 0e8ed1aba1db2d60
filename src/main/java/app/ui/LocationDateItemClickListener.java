/*
 * Handles a tap on a date row: it marks the tapped row as selected, replays that day's locations
 * on the main screen and switches to the map tab.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public final class LocationDateItemClickListener implements AdapterView.OnItemClickListener {
    public final LocationDateController listState;
    public final MainActivity activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id) {
        LocationDateController state = this.listState;
        MainActivity activity = this.activity;
        int previousIndex = state.selectedIndex;
        // The previous index may be -1 or stale, so it is checked against itemCount before use.
        // The old row goes back to state 1 and the tapped row becomes state 3 before the adapter
        // redraws.
        if (previousIndex >= 0 && previousIndex < state.itemCount) {
            state.items.get(previousIndex).state = 1;
        }
        state.items.get(index).state = 3;
        state.adapter.notifyDataSetChanged();
        state.selectedIndex = index;
        LocationDate locationDate = state.items.get(index);
        long startTime = locationDate.dayStart;
        String date = locationDate.date;
        activity.messagesPanel.setVisibility(View.VISIBLE);
        activity.locationDateText.setVisibility(View.VISIBLE);
        activity.locationDateText.setText(date);
        // The window is one day: 86,400,000 ms is 24 hours. A day starting at t replays from t to
        // t + 86,400,000.
        activity.replayLocations(startTime, 86400000 + startTime);
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    public LocationDateItemClickListener(LocationDateController listState, MainActivity activity) {
        this.listState = listState;
        this.activity = activity;
    }
}
