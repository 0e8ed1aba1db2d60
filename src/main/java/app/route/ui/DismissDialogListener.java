package app.route.ui;

import android.content.DialogInterface;

/**
 * Dismisses a dialog without performing any additional action.
 */
public final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only dismisses; the clicked button index is ignored.
		dialog.dismiss();
	}
}
