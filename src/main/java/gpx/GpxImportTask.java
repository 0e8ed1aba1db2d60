/*
 * Runs a GPX import off the UI thread. doInBackground calls the parser's parseUri and turns a
 * normal return into the Integer 1 and any exception into -1, keeping the exception text in
 * errorMessage. onPostExecute combines that code with the parser's pointCount and routeName to
 * choose a status message and an import event name for the activity, then sets
 * MyApp.importedRoutesChanged. While parsing, the parser can call reportDuplicateRoute, which
 * publishes a string that onProgressUpdate shows on the activity.
 */
package gpx;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.io.ImportActivity;

import app.ui.RouteDatabase;

/** Imports a GPX file in the background and reports the result to the activity. */
public final class GpxImportTask extends AsyncTask {

    /** Calling activity; may be null. */
    public final ImportActivity activity;

    /** Parser that reads the GPX file. */
    public GpxParser parser;

    /** Assign parser */
    public GpxImportTask(ImportActivity context, RouteDatabase store, Uri uri) {
        activity = context;
        // The parser gets the same activity and reaches back to this task through the activity's
        // importTask field to report a duplicate route.
        parser = new GpxParser(context, store, uri);
    }

    /**
     * Set only by doInBackground when parsing throws; onPostExecute appends it to the error hint.
     */
    public String errorMessage;

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] sParam) {
        Object result;
        Log.d("MyGLocations", "Begin to read gpx: ");

        // Any exception ends the import with -1, including the unchecked SQLException the parser
        // throws for a duplicate route.
        try {
            parser.parseUri();
            result = Integer.valueOf(1);
        } catch (Exception e) {
            errorMessage = e.toString();
            Log.e("MyGLocations", "Exception:", e);
            result = Integer.valueOf(-1);
        }
        return result;
    }

    /** Shows a progress message. */
    @Override
    public final void onProgressUpdate(Object[] sValue) {
        String v = (String) sValue[0];
        if (activity != null && !activity.isFinishing()) {
            activity.showStatus(v);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // 1 means parseUri returned normally, -1 means it threw.
        int res = ((Integer) result).intValue();

        String hint = null;
        boolean imported = false;
        if (res == -1) {
            if (activity != null) {
                activity.logImportEvent("Import_gpx_error");
            }
            hint = activity.getString(R.string.error_gpx_import) + errorMessage;
        } else {
            // A parse that kept no track or route points counts as nothing imported, so a file
            // holding only waypoints gets the no-locations message.
            if (parser.pointCount > 0) {
                if (activity != null) {
                    activity.logImportEvent("Import_gpx_success");
                }
                hint = activity.getString(R.string.hint_gpx_import, parser.routeName,
                                          parser.pointCount);
                imported = true;
            }else{
                if (activity != null) {
                    activity.logImportEvent("Import_gpx_nothing");
                }
                hint = activity.getString(R.string.gpx_import_no_locations);
            }
        }
        if (activity != null && !activity.isFinishing()) {
            activity.showStatus(hint);
        }
        // the button is shown only when nothing was imported
        if (!imported) {
            activity.sendMailButton.setVisibility(View.VISIBLE);
        }
        // Set on every outcome, errors included.
        MyApp.importedRoutesChanged = true;
    }

    public final void reportDuplicateRoute() {
        // Runs on the parser's background thread; publishProgress hands the string to
        // onProgressUpdate on the UI thread.
        String[] prog = new String[1];
        prog[0] = "Maybe the same route is existed.";
        publishProgress(prog);
    }
}
