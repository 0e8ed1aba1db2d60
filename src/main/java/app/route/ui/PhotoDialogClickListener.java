/*
 * Dialog button listener that takes no action when clicked, leaving the dialog to close on its
 * own.
 */
package app.route.ui;

import android.content.DialogInterface;

public final class PhotoDialogClickListener implements DialogInterface.OnClickListener {
    public PhotoDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // No action; the dialog closes itself.
    }
}
