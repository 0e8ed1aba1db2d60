/*
 * Shows inAppShareHint2 on LongPressRouteListActivity while the button is checked and sets it to
 * GONE when unchecked, so the hint takes up no space while hidden.
 */
package app.route.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		activity.inAppShareHint2.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
	public VisibilityToggleListener(LongPressRouteListActivity activity) {
		this.activity = activity;
	}

	public final LongPressRouteListActivity activity;
}
