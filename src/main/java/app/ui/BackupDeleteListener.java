/*
 * Handles a dialog button for one of two screens, chosen by kind. Kind 0 treats target as the
 * backup screen and opens the system create-document picker with a suggested, timestamped file
 * name. Any other kind treats target as the imported route list: it deletes every selected route
 * from storage and from both in-memory lists, then refreshes the list adapter.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.privilia.android.myglocations.BackupActivity;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class BackupDeleteListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 means backup and every other value means delete, so target
     * must be of the matching type or the cast fails.
     */
    public final int kind;
    public final Object target;

    public BackupDeleteListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int executeBackup) {
        switch (kind) {
            case 0:
                BackupActivity ba = (BackupActivity) target;
                ba.analytics.logEvent("Action_backup", null);
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The fixed US locale keeps the digits ASCII on any device, so the suggested name
                // is the prefix, then a yyyyMMdd-HHmmss stamp, then the .crd extension.
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                intent.putExtra(Intent.EXTRA_TITLE, "MyFootprint-" + time + ".crd");
                // The initial-folder hint is only understood from API 26, so older devices open
                // the picker at its default location.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(ba.downloadDir));
                }
                ba.pickFileLauncher.launch(intent);
                return;
            default:
                ImportedRouteListFragment irlf = (ImportedRouteListFragment) target;
                Iterator<MyRouteBean> iterator = irlf.routes.iterator();
                // Removing through the iterator lets routes shrink while it is walked without
                // disturbing the iteration.
                while (iterator.hasNext()) {
                    MyRouteBean r = iterator.next();
                    if (r.getSelected()) {
                        RouteDatabase.deleteImportedRoute(r.getLid());
                        iterator.remove();
                        irlf.displayedRoutes.remove(r);
                    }
                }
                // One refresh after the loop covers every removal, and it still runs when nothing
                // was selected.
                irlf.routeAdapter.notifyDataSetChanged();
                return;
        }
    }
}
