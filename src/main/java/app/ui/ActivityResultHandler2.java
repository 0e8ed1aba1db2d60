/*
 * Handles results from activities that return a document Uri in their result Intent, and writes
 * exported data to that Uri. The kind given at construction picks the branch. Kind 0 treats the
 * host as a MainActivity and writes its marker list as KML. Any other kind treats the host as a
 * MyRouteDetailActivity and dispatches on its exportType string to a GPX, KML, KMZ or CSV writer.
 * Both branches act only when the result code is RESULT_OK and an Intent came back; any other
 * result is dropped without a message.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import csv.CsvExporter;
import app.gpx.GpxExporter;
import app.kml.KmlWriter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import util.FileNameUtil;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

public final class ActivityResultHandler2 implements ActivityResultCallback {
    /**
     * Selects the branch in onActivityResult; it must match the host's real class, because each
     * branch casts host and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final AppCompatActivity host;

    public ActivityResultHandler2(AppCompatActivity host0, int kind0) {
        kind = kind0;
        this.host = host0;
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
                MainActivity a = (MainActivity) this.host;
                ActivityResult result = (ActivityResult) o;
                int requestCode = MainActivity.REQUEST_EXPORT_MARKERS;
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri docUri = data.getData();
                    KmlWriter kmlWriter = new KmlWriter(a, a.markerListController.markers, docUri);
                    kmlWriter.writeKml();
                    String format = "";
                    // markerCount is read only after writeKml has returned, so the snackbar
                    // reports the writer's count for this export.
                    a.showSnackbar(a.getString(R.string.message_export_markers, kmlWriter.markerCount, format));
                }
                break;
            }
            default: {
                // Every kind other than 0 lands here, so host must be a MyRouteDetailActivity for
                // those kinds.
                MyRouteDetailActivity a = (MyRouteDetailActivity) this.host;
                ActivityResult result = (ActivityResult) o;
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri docUri = data.getData();
                    // The display name resolved from the Uri goes to the GPX, KML and CSV writers;
                    // the KMZ writer gets only the Uri.
                    String exFileName = FileNameUtil.getFileName(a.context, docUri);
                    Log.d("MyGLocations", "export uri:" + docUri.toString());
                    // Comparing the literal against exportType means a null or unknown type
                    // matches no branch, and nothing is written.
                    if ("GPX".equals(a.exportType)) {
                        a.logEvent("ExportGpxToLocal");
                        GpxExporter.exportToUri(a, a.routeDb, docUri, exFileName);
                    } else if ("KML".equals(a.exportType)) {
                        a.logEvent("ExportKmlToLocal");
                        KmlWriter2 km = new KmlWriter2(a, a.routeDb, docUri, exFileName);
                        km.writeDocument();
                        // close follows writeDocument directly, as it does for the CSV exporter
                        // below.
                        km.close();
                    } else if ("KMZ".equals(a.exportType)) {
                        a.logEvent("ExportKmzToLocal");
                        // KmzWriter receives a.host rather than the activity itself, and is
                        // started with startWriteTask instead of being written and closed here.
                        KmzWriter kmzWriter = new KmzWriter(a.host, a.routeDb, docUri);
                        kmzWriter.startWriteTask();
                    } else if ("CSV".equals(a.exportType)) {
                        a.logEvent("ExportCsvToLocal");
                        CsvExporter csvExporter = new CsvExporter(a, a.routeDb, docUri, exFileName);
                        csvExporter.export();
                        csvExporter.close();
                    }
                }
                break;
            }
        }
    }
}
