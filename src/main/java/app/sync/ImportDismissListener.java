/*
 * Whenever the file-type popup menu is dismissed, the import screen's status line is set to report
 * an unknown file type.
 */
package app.sync;

import android.widget.PopupMenu;

import com.privilia.android.myglocations.io.ImportActivity;

public final class ImportDismissListener implements PopupMenu.OnDismissListener {
    public final ImportActivity importActivity;

    public ImportDismissListener(ImportActivity importActivity) {
        this.importActivity = importActivity;
    }

    @Override
    public void onDismiss(PopupMenu popupMenu) {
        importActivity.statusView.setText("Unknown file type.");
    }
}
