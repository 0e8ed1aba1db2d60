/*
 * Dialog button listener where kind 0 does nothing and any other kind dismisses the dialog it was
 * clicked in.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
