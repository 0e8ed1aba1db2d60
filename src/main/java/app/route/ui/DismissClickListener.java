/*
 * Dialog button handler that dismisses the dialog for every button, whichever one was pressed.
 */
package app.route.ui;

import android.content.DialogInterface;

final public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
