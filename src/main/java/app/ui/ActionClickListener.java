/*
 * Routes a view click to one of four actions chosen by kind. Each action casts target to the type
 * that kind expects. Kind 0 opens the subscribe screen from a BackupActivity, and kind 1 cancels
 * and closes a ReplayDialogActivity. Kind 2 slides in a SettingsPanel only when it is already
 * open, and any other kind hides the progress overlay of an ImportedRouteDetailActivity. A kind
 * paired with a target of the wrong type fails with a ClassCastException at click time.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.privilia.android.myglocations.BackupActivity;
import com.privilia.android.myglocations.ReplayDialogActivity;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BackupActivity activity = (BackupActivity) target;
                Log.e("MyGLocations", "unlock pressed---");
                activity.permissionLauncher.launch(new Intent(activity.self, SubscribeActivity.class));
                break;
            case 1:
                ReplayDialogActivity activity1 = (ReplayDialogActivity) target;
                // 0 is Activity.RESULT_CANCELED, so the caller gets a cancelled result.
                activity1.setResult(0);
                activity1.finish();
                break;
            case 2:
                SettingsPanel overlay = (SettingsPanel) target;
                if (overlay.open) {
                    overlay.slideIn();
                    break;
                }
                break;
            default:
                ImportedRouteDetailActivity activity2 = (ImportedRouteDetailActivity) target;
                Log.d("MyGLocations", "IRDA: flProgress.onClick()===");
                activity2.progressOverlay.setVisibility(View.GONE);
                // Clearing the flag keeps the activity's record in step with the overlay that was
                // just hidden.
                activity2.progressShowing = false;
                break;
        }
    }
}
