/*
 * Applies a rename from an edit dialog: on click it reads the text field, sanitizes it, stores it
 * on the owning fragment and reports the edit to that fragment's listener.
 */
package app.route.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.privilia.android.myglocations.routelist.EditSharedRouteDialogFragment;

import app.ui.AppUtils;

public final class RenameRouteListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final EditSharedRouteDialogFragment dialogOwner;

    public RenameRouteListener(EditSharedRouteDialogFragment dialogOwner, EditText input) {
        this.dialogOwner = dialogOwner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditSharedRouteDialogFragment fragment = dialogOwner;
        EditText input = this.input;
        // The raw input goes through AppUtils.sanitizeText before it is stored or reported.
        String sanizedText = AppUtils.sanitizeText(input.getText().toString());
        fragment.routeName = sanizedText;
        // The name is stored on the fragment before notifying, and the fragment's current color
        // and width are passed unchanged, so only the name differs.
        fragment.listener.onRouteEdited(sanizedText, fragment.routeColor, fragment.routeWidth);
    }
}
