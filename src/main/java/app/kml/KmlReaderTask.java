/*
 * Imports a KML or KMZ file chosen by a content Uri on a background thread and reports the outcome
 * on the activity. The constructor builds a KmlImporter that holds the Uri, the source type and
 * the counters. doInBackground opens the stream and either parses it whole as KML or walks the ZIP
 * entries of a KMZ, parsing KML entries and saving photos found under images/. Any exception turns
 * into result -1, with its text kept in errorMessage. onPostExecute then picks an error,
 * nothing-imported or success message from the importer's savedCount and the photo count, and
 * flags the imported routes as changed.
 */
package app.kml;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.io.ImportActivity;

import app.ui.RouteDatabase;

import util.FileNameUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class KmlReaderTask extends AsyncTask<Void, String, Integer> {
    public final ImportActivity activity;
    public final Uri uri;
    public final String fileName;
    public final KmlImporter reader;

    /**
     * Stays -1 when doInBackground fails, because the exception skips the copy from the importer's
     * insertCount; otherwise it holds that count, which the KMZ loop raises once per non-KML
     * entry.
     */
    public int photoCount = -1;
    /**
     * Set only when doInBackground catches an exception, to its toString text, which onPostExecute
     * appends to the error message.
     */
    public String errorMessage;

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The display name comes from the Uri; sourceName goes to the importer and decides whether the
     * stream is parsed as kml or unpacked as kmz, while any other value reads nothing and still
     * returns 1.
     */
    public KmlReaderTask(final ImportActivity activity, final RouteDatabase database, final Uri uri, final String sourceName) {
        this.activity = activity;
        this.uri = uri;
        this.fileName = FileNameUtil.getFileName(activity, uri);
        this.reader = new KmlImporter(activity, database, uri, sourceName);
    }

    @Override
    public final Integer doInBackground(final Void... voids) {
        Log.d("MyGLocations", "Begin to read kml/kmz: " + (this.fileName == null ? "" : this.fileName));
        try {
            // a missing uri is reported as an import error
            Objects.requireNonNull(this.uri);
            final KmlImporter reader = this.reader;
            // The importer keeps its own Uri; when it or the opened stream is null the task only
            // logs and still returns 1.
            if (reader.uri != null) {
                final InputStream stream = reader.activity.getContentResolver().openInputStream(reader.uri);
                if (stream != null) {
                    if ("kml".equals(reader.sourceName)) {
                        reader.showMessage("Parsing kml...");
                        // Closed once parsing ends, even on failure. A parse failure goes to the
                        // outer catch and the task reports -1.
                        try {
                            reader.parseStream(stream);
                        } finally {
                            try {
                                stream.close();
                            } catch (final IOException ignored) {
                            }
                        }
                    } else if ("kmz".equals(reader.sourceName)) {
                        // Closing zipStream in the finally below also closes the content stream it
                        // wraps.
                        final ZipInputStream zipStream = new ZipInputStream(stream);
                        try {
                            Log.d("MyGLocations", "Begin to parse kmz---");
                            ZipEntry entry;
                            while ((entry = zipStream.getNextEntry()) != null) {
                                final String name = entry.getName();
                                reader.showMessage("Parsing kml: " + name);
                                Log.d("MyGLocations", "Parsing: " + name);
                                // Any entry whose name ends in kml, in any folder, is parsed, and
                                // several such entries all go through the same importer.
                                if (name.endsWith("kml")) {
                                    // The entry is copied into memory first, so closing this byte
                                    // stream at the end of the block leaves zipStream open for the
                                    // next entries.
                                    try (ByteArrayInputStream kmlStream = new ByteArrayInputStream(KmlImporter.readAllBytes(zipStream))) {
                                        reader.parseStream(kmlStream);
                                    }
                                    continue;
                                }
                                // every other entry is counted as a photo, only those under images/ are saved
                                reader.showMessage("Reading photo-" + ++reader.insertCount + ": " + name);
                                final String imageDir = "images" + File.separatorChar;
                                if (name.startsWith(imageDir)) {
                                    // Strips the folder prefix, so images/p1.jpg is saved as
                                    // p1.jpg; images/../x.jpg leaves ../x.jpg, which
                                    // isContainedPath rejects.
                                    final String photoName = name.substring(imageDir.length());
                                    if (isContainedPath(photoName)) {
                                        reader.savePhoto(zipStream, photoName);
                                    } else {
                                        Log.d("MyGLocations", "Skipping entry outside images: " + name);
                                    }
                                }
                            }
                        } catch (final IOException e) {
                            // Both this handler and the RuntimeException one only log and rethrow,
                            // so the outer catch still records errorMessage and returns -1.
                            Log.e("MyGLocations", "KmlReader1: unable to import file", e);
                            throw e;
                        } catch (final RuntimeException e) {
                            Log.e("MyGLocations", "KmlReader11: unable to import file", e);
                            throw e;
                        } finally {
                            try {
                                zipStream.close();
                            } catch (final IOException e) {
                                Log.e("MyGLocations", "", e);
                            }
                        }
                    }
                } else {
                    Log.d("MyGLocations", "inputStream null when importing kml/kmz");
                }
            } else {
                Log.d("MyGLocations", "uri null when importing");
            }
            this.photoCount = this.reader.insertCount;
        } catch (final Exception e) {
            Log.e("MyGLocations", "parse kml/kmz error", e);
            this.errorMessage = e.toString();
            return -1;
        }

        return 1;
    }

    @Override
    public final void onProgressUpdate(final String... values) {
        // Only the first published value is shown, and nothing is shown once the activity is
        // finishing.
        Log.d("MyGLocations", "KmlReaderTask: onProgressUpdate:" + values[0]);
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.showStatus(values[0]);
        }
    }

    /* finish reading the kml/kmz files and check the result */
    @Override
    public final void onPostExecute(final Integer result) {
        Log.d("MyGLocations", "---onPostExecute--- ");
        // On failure the status is the import error text followed by errorMessage, and the
        // send-mail button is made visible.
        if (result == -1) {
            if (this.activity != null) { this.activity.logImportEvent("Import_kml_error"); }
            final String error = this.activity.getString(R.string.error_gpx_import) + this.errorMessage;
            if (this.activity != null && !this.activity.isFinishing()) {
                this.activity.showStatus(error);
            }
            this.activity.sendMailButton.setVisibility(View.VISIBLE);
        } else {
            final String eventLabel = this.reader.savedCount <= 0 ? "Import_kml_nothing" : "Import_kml_success";
            if (this.activity != null) {
                this.activity.logImportEvent(eventLabel);
            }
            if (this.reader.savedCount < 1) {
                final String nothing = this.activity.getString(R.string.gpx_import_no_locations);
                if (this.activity != null && !this.activity.isFinishing()) {
                    this.activity.showStatus(nothing);
                }
                this.activity.sendMailButton.setVisibility(View.VISIBLE);
            } else {
                // A photoCount below 1 gives the shorter text with the route name and saved count;
                // otherwise the KMZ text adds the photo count.
                final String success = this.photoCount < 1 ? this.activity.getString(R.string.hint_gpx_import, this.reader.routeName, this.reader.savedCount)
                        : this.activity.getString(R.string.hint_kmz_import, this.reader.routeName, this.reader.savedCount, this.photoCount);
                if (this.activity != null && !this.activity.isFinishing()) {
                    this.activity.showStatus(success);
                }
            }
        }
        // Set after every outcome, failure included.
        MyApp.importedRoutesChanged = true;
    }

    /**
     * publishProgress is protected in AsyncTask; this public wrapper lets code outside the task
     * send status text, which then reaches onProgressUpdate on the main thread.
     */
    public final void reportProgress(final String message) {
        this.publishProgress(message);
    }

    /* a relative entry path must not step up out of its folder */
    private static boolean isContainedPath(final String relativePath) {
        // Splits on both slash and backslash: photos\..\x.jpg and a/../b.jpg give false, while
        // trip/p1.jpg and p..1.jpg give true, since only a whole .. segment counts.
        for (final String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }
}
