/*
 * The export runs in steps joined by callbacks. queryDriveFolder builds a Drive session from the
 * signed-in account and looks up the folder, passing the result to SignInResultHandler or
 * FolderRefreshListener. writeFile writes the route into the cache file. uploadFile sends that
 * file on the session's executor, with listeners for success and failure. session exists only
 * after queryDriveFolder, so uploadFile must come later, and folderRefId becomes the upload's
 * parent. Every failure ends with showMessage and hideProgressLater.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.Log;

import csv.CsvExporter;
import app.gpx.GpxExporter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import app.ui.ActivityCallbackListener;
import app.ui.AppUtils;
import app.ui.BackupEventListener;
import app.ui.FolderRefreshListener;
import app.ui.RouteDatabase;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import app.ui.SignInResultHandler;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;



// Exports a route to a .gpx/.kml/.csv/.kmz file in the external cache dir
// and uploads this file to Google Drive.
public final class RouteExporter {
    public final RoutePhotoActivity2 activity;
    public final RouteDatabase routeDatabase;
    /**
     * Lower-case extension; writeFile knows gpx, csv, kml and kmz, and it also picks the MIME type
     * and the file suffix.
     */
    public final String format;
    /**
     * Route name, then the route's start time as _yyyyMMddHHmmss, then a dot and the format. For
     * example, route Hike in kml gives Hike_, the fourteen start-time digits, then .kml.
     */
    public final String fileName;
    /**
     * Ends in a slash, so directoryPath plus fileName is the local file path; requireNonNull
     * throws when the external cache dir is unavailable.
     */
    public final String directoryPath;

    /**
     * Set only by queryDriveFolder; uploadFile reads its client and executor.
     */
    public DriveSession session;
    /**
     * Drive id of the parent folder for the upload; null after construction and not assigned in
     * this class.
     */
    public String folderRefId;
    /**
     * Set by writeFile for kmz output and used by KmzWriteTask on its worker thread.
     */
    public KmzWriter kmzWriter;

    public RouteExporter(RoutePhotoActivity2 activity, RouteDatabase routeDatabase, String format) {
        this.activity = activity;
        this.routeDatabase = routeDatabase;
        this.format = format;

        fileName = new StringBuilder(MyApp.currentRoute.getRouteName() + new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date(MyApp.currentRoute.getStartTime()))).append(".").append(format).toString();
        directoryPath = Objects.requireNonNull(activity.getExternalCacheDir()).getPath() + "/";
        Log.d("MyGLocations", "write a file: " + directoryPath + fileName);
        folderRefId = null;
    }

    public void uploadFile() {
        String mimeType;
        // For example, kmz maps to application/vnd.google-earth.kmz; any format not listed, csv
        // included, is sent as text/csv.
        switch (format) {
            case "kml":
                mimeType = "application/vnd.google-earth.kml+xml";
                break;
            case "kmz":
                mimeType = "application/vnd.google-earth.kmz";
                break;
            case "gpx":
                mimeType = "text/xml";
                break;
            default:
                mimeType = "text/csv";
        }
        Log.d("MyGLocations", "Creating " + fileName + " with " + mimeType);
        DriveSession session = this.session;
        ExecutorService executor = session.executor;
        // The upload runs on the session's single thread. Both listeners run on the main thread:
        // BackupEventListener on success and ActivityCallbackListener on failure.
        Task<Void> task = Tasks.call(executor, new WriteFileTask(session, fileName, folderRefId, directoryPath, mimeType));
        BackupEventListener successListener = new BackupEventListener(this);
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ActivityCallbackListener(this));
    }

    public void hideProgressLater() {
        // Message 129 reaches the activity's handler after 800 ms and hides the progress. Failed
        // and finished exports both end here.
        activity.uiHandler.sendEmptyMessageDelayed(129, 800);
    }

    public void queryDriveFolder(GoogleSignInAccount signInAccount) {
        // The drive.file scope limits the credential to files the app opens or creates.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity,
                Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        // Without an email no account is chosen, and the credential holds none.
        credential.setSelectedAccountName(signInAccount.getEmail());
        this.session = new DriveSession(new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName("MyTracks")
                // The PREF_DRIVE_URL setting replaces Drive's address (it ends in "/").
                .setRootUrl(AppUtils.getStringPref(activity, "PREF_DRIVE_URL", Drive.DEFAULT_ROOT_URL))
                .build());
        Log.d("MyGLocations", "Query mytracks Folder.");
        DriveSession session = this.session;
        ExecutorService executor = session.executor;
        // The lookup runs on the new session's executor. SignInResultHandler with kind 1 gets the
        // folder id and FolderRefreshListener gets any failure, both on the main thread.
        Task<String> task = Tasks.call(executor, new RemoteLookupTask(session));
        SignInResultHandler successListener = new SignInResultHandler(1, this);
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new FolderRefreshListener(this));
    }

    public void showMessage(String message) {
        Log.d("MyGLocations", message);
        activity.showMessage(message);
    }

    public void writeFile() {
        final FileOutputStream stream;
        try {
            // If the cache file cannot be opened, an error is reported, hiding the progress is
            // scheduled, and the method stops before any writer or upload runs.
            File outputFile = new File(directoryPath + fileName);
            stream = new FileOutputStream(outputFile);
        } catch (Exception e) {
            Log.e("MyGLocations", "Exception:" + fileName, e);
            showMessage("Error: unable to write local file.");
            hideProgressLater();
            return;
        }

        // GPX, CSV and KML are written on the calling thread and then uploaded. KMZ is handed to
        // KmzWriteTask, which uploads on its own. Any other format writes nothing and uploads
        // nothing.
        switch (format) {
            case "gpx":
                GpxExporter.writeGpx(routeDatabase, stream);
                break;
            case "csv":
                CsvExporter writer = new CsvExporter(activity, routeDatabase, stream);
                writer.export();
                writer.close();
                break;
            case "kml":
                KmlWriter2 kmlWriter2 = new KmlWriter2(activity, routeDatabase, stream);
                kmlWriter2.writeDocument();
                kmlWriter2.close();
                break;
            case "kmz":
                kmzWriter = new KmzWriter(activity, routeDatabase, stream);
                // A one-thread executor for this single task; shutdown still lets the queued task
                // run, then ends the thread.
                ThreadPoolExecutor kmzExecutor = new ThreadPoolExecutor(1, 1,
                        0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>());
                new KmzWriteTask().executeOnExecutor(kmzExecutor);
                kmzExecutor.shutdown();
                return;
            default:
                return;
        }

        uploadFile();
    }

    /**
     * Writes the KMZ in the background: doc.kml first, then every photo from the route's time
     * range, sending progress text to the UI.
     */
    public final class KmzWriteTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute to choose between uploading and hiding
         * the progress.
         */
        public boolean success = false;

        @Override
        public void onPreExecute() {
            Log.d("MyGLocations", "---onPreExecute:");
        }

        @Override
        public String doInBackground(String... args) {
            try {
                publishProgress("writing kmz file.");

                ContentResolver cr = activity.getContentResolver();
                // Photos are found by the writer's start and end times and given positions from
                // the route before writeKml, which needs them in its list.
                ArrayList<PhotoBean> mList = AppUtils.queryPhotosInRange(cr, kmzWriter.startTime, kmzWriter.endTime);
                routeDatabase.assignPhotoLatLng(kmzWriter.startTime, kmzWriter.endTime, mList);

                String nickName = AppUtils.getStringPref(activity, "PREF_MY_NICKNAME", "");

                // begin to write kml document...
                ZipEntry startKmlEntry = new ZipEntry("doc.kml");
                // doc.kml must be the open zip entry before the PrintWriter writes, so the KML
                // lands inside that entry.
                kmzWriter.zipStream.putNextEntry(startKmlEntry);
                kmzWriter.writer = new PrintWriter(kmzWriter.zipStream);
                kmzWriter.writeKml(nickName, mList);

                // begin to write photo files ...
                Log.d("MyGLocations", "begin to write photo files ");
                int listSize = mList.size();
                Log.d("MyGLocations", "photo count=" + listSize);
                for (int i = 0; i < listSize; i++) {
                    PhotoBean photo = mList.get(i);
                    String filePath = photo.getPath();
                    // The count is 1-based; for example, the third of five photos shows "3 /5: "
                    // followed by its path.
                    publishProgress((i + 1) + " /" + listSize + ": " + filePath);
                    KmzWriter.writePhoto(kmzWriter.zipStream, filePath);
                }

                success = true;
                publishProgress("Done: \n" + kmzWriter.fileName);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("MyGLocations", "IO Exception when writing kmz file", e);
                success = false;
                publishProgress("Error: IO Exception when writing kmz file");
            } finally {
                // The zip stream is closed on success and failure alike. A failed close is
                // logged and marks the write as failed.
                if (kmzWriter.zipStream != null) {
                    try {
                        kmzWriter.zipStream.close();
                    } catch (IOException e) {
                        Log.e("MyGLocations", "unable to close kmz output stream.");
                        success = false;
                    }
                }
            }
            return "";
        }


        @Override
        public void onProgressUpdate(String... values) {
            // Runs on the UI thread and shows only the first value; each publishProgress call here
            // passes exactly one.
            Log.d("MyGLocations", "---onProgressUpdate:" + values[0]);
            showMessage(values[0]);
        }


        @Override
        public void onPostExecute(String result) {
            Log.d("MyGLocations", "---onPostExecute:");
            // Runs on the UI thread. A complete KMZ write leads to an upload; anything else gets
            // the same delayed progress hiding as a failed local write.
            if (success) {
                uploadFile();
            } else {
                hideProgressLater();
            }
        }
    }
}
