/*
 * Handles a choice from the import file-type popup. GPX goes to importGpx, while KML and KMZ go to
 * importByType with a lower-case type name. Each choice logs its own event first, and all of them
 * use the Uri the import screen already holds as selectedUri.
 */
package app.sync;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.io.ImportActivity;

public final class ImportMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ImportActivity importActivity;

    public ImportMenuListener(ImportActivity importActivity) {
        this.importActivity = importActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.miGpx) {
            importActivity.logImportEvent("ImportSelectedGpx");
            importActivity.importGpx(importActivity.selectedUri);
        } else {
            Uri uri;
            String type;
            if (itemId == R.id.miKml) {
                importActivity.logImportEvent("ImportSelectedKml");
                uri = importActivity.selectedUri;
                type = "kml";
            } else {
                // An item other than the three types does nothing, but the method still returns
                // true, so the click counts as handled.
                if (itemId != R.id.miKmz) {
                    return true;
                }
                importActivity.logImportEvent("ImportSelectedKmz");
                uri = importActivity.selectedUri;
                type = "kmz";
            }
            importActivity.importByType(uri, type);
        }
        return true;
    }
}
