package app.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Any int is accepted; no value changes what a click does.
     */
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    // Neither kind needs to do anything; the dialog closes by itself.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
