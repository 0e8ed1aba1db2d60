/*
 * Handles a dialog click for one of two screens, chosen by kind. Kind 0 starts a restore on the
 * backup screen. Any other kind applies the province picked from a list on the route list screen
 * and reloads its routes.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.privilia.android.myglocations.BackupActivity;
import com.privilia.android.myglocations.routelist.RouteListFragment;

public final class RestoreOrProvinceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public RestoreOrProvinceListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int import_select) {
        switch (kind) {
            case 0:
                BackupActivity ba = (BackupActivity) target;
                ba.analytics.logEvent("Action_restore", null);
                // A file already handed to the activity is restored at once. Otherwise the user
                // first picks a file in a content picker.
                if (ba.intentUri != null) {
                    ba.restoreUri = ba.intentUri;
                    ba.new RestoreTask().execute(new Integer[]{0});
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    ba.createFileLauncher.launch(intent);
                }
                return;
            default:
                RouteListFragment rlf = (RouteListFragment) target;
                // The clicked item index is used directly as a position in provinceNames, so the
                // dialog's items must be in that array's order.
                rlf.currentRegion = rlf.provinceNames[import_select];
                rlf.countryRoutesView.setText(rlf.currentRegion);
                AppUtils.putStringPref(rlf.activity, "PREF_PROVINCE_OF_SELECTED_ROUTE", rlf.currentRegion);
                rlf.loadRoutes(rlf.currentTab, rlf.selectedTypeIndex);
                return;
        }
    }
}
