/*
 * Gives a view a click handler that ignores every click, so clicking the view has no effect.
 */
package app.route.ui;

import android.view.View;

import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListener implements android.view.View.OnClickListener {
	@Override
	public final void onClick(View view) {
	}
}
