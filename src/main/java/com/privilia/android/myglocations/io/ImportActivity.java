/*
 * Lets the user pick a file through the system document picker, works out whether it is GPX, KML
 * or KMZ, and starts a background import task for it. onCreate wires the Select button to
 * filePickerLauncher, whose results are routed through an ActivityResultDispatcher.
 * handleSelectedFile stores the chosen Uri in selectedUri and posts message 12 to an ImportHandler
 * on the main looper. The handler tries the file name's extension first, then the MIME type for
 * content uris, and otherwise shows a popup menu so the user can choose the type.
 */
package com.privilia.android.myglocations.io;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import gpx.GpxImportTask;
import app.kml.KmlReaderTask;
import app.sync.ImportDismissListener;
import app.sync.ImportMenuListener;
import app.ui.ActivityResultDispatcher;
import app.ui.RouteDatabase;
import util.FileNameUtil;

/**
 * Import activity, GPX file or KML file or KMZ file from Google drive, or local file.
 * Use the Storage Access Framework, nothing directly with Google Drive at all!
 */
public class ImportActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int defaultValue = 0;
	/**
	 * Created in onCreate on the main looper, so message 12 is always handled on the UI thread
	 * after handleSelectedFile has returned.
	 */
	public ImportHandler handler;
    public ContentResolver contentResolver;
	/**
	 * Set to this in onCreate; ImportHandler uses it as the Context for the file-name lookup and
	 * for the popup menu.
	 */
	public ImportActivity selfActivity;

	public TextView pathView;
	public Button sendMailButton;
	public TextView statusView;
	public RouteDatabase appConfig;

	/**
	 * Replaced on every GPX import; the field keeps only the latest task.
	 */
	public GpxImportTask importTask = null;
	public KmlReaderTask kmlImportTask = null;
    public FirebaseAnalytics analytics;
	/**
	 * Written by handleSelectedFile before message 12 is posted, and may be null when the picker
	 * returned no data; the handler reads it and the mail intent attaches it.
	 */
	public Uri selectedUri;
    /**
     * Registered in onCreate, because the Activity Result API only accepts registration before the
     * activity is started.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> filePickerLauncher;

    @Override
	public void onClick(final View v) {
        if (v.getId() == R.id.btnSelect) {
			final Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
			chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
			chooseFile.setType("*/*");
            filePickerLauncher.launch(chooseFile);

		} else if (v.getId() == R.id.btnSendMail) {
			// setType replaces any earlier type, so the chooser is offered message/rfc822 with the
			// selected file attached as the stream.
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			sendIntent.setType("message/rfc822");
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					"A file which was imported error.");

			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					getString(R.string.hint_reply_back));
			sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, selectedUri);
			startActivity(Intent.createChooser(sendIntent,
					"Choose an Email Client"));
		}
	}
    /**
     * Activity created: sets up the views, the file picker and the message handler.
     *
     * @param savedInstanceState
     *            the saved bundle
     */
    @Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);

		selfActivity = this;
        contentResolver = getContentResolver();
        handler = new ImportHandler(this.getMainLooper(), this);

        analytics = FirebaseAnalytics.getInstance(this);
        // The status bar can only be coloured from API 21 on; older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final var window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The shared database object is passed to both import tasks.
		appConfig = MyApp.database;

		((TextView) findViewById(R.id.tvHint1)).setVisibility(View.GONE);

		pathView = (TextView) findViewById(R.id.tvHint2);
		statusView = (TextView) findViewById(R.id.tvHint3);

		findViewById(R.id.btnSelect).setOnClickListener(this);

		sendMailButton = (Button) findViewById(R.id.btnSendMail);
		// The mail button starts hidden and is only wired up here.
		sendMailButton.setVisibility(View.GONE);
		sendMailButton.setOnClickListener(this);

        final androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult launchContract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        // The launcher's result goes to the dispatcher; the number and this activity are passed to
        // it as they stand.
        filePickerLauncher = registerForActivityResult(launchContract, new ActivityResultDispatcher(1, this));
	}
	/**
	 * GPX file import.
	 * @param uri selected file
	 */
	public final void importGpx(final Uri uri) {
		// Each import gets its own single-thread executor with an unbounded queue, so it runs off
		// the UI thread.
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, workQueue);

		importTask = new GpxImportTask(this, appConfig, uri);
		importTask.executeOnExecutor(executor);
		// shutdown lets the task already submitted run to the end, then lets the thread exit; the
		// executor takes no further work.
		executor.shutdown();
	}
	/**
	 * KML or KMZ file import.
	 * @param uri selected file
	 * @param type file type, only support kml/kmz
	 */
    public final void importByType(final Uri uri, final String type) {
		// Same one-shot executor pattern as importGpx, with the type string ("kml" or "kmz")
		// passed through to the reader task.
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, workQueue);

		kmlImportTask = new KmlReaderTask(this, appConfig, uri, type);
		kmlImportTask.executeOnExecutor(executor);
		executor.shutdown();
	}

    /**
     * Logs a Firebase Analytics event with an empty parameter bundle; the event name alone tells
     * the source and format.
     */
    public final void logImportEvent(final String event) {
        final Bundle params = new Bundle();

        analytics.logEvent(event, params);
    }
    /**
	 * Checks the intent received from the file picker and starts the import.
	 * @param intent selected intent by user
	 */
	public final void handleSelectedFile(final Intent intent) {
		// A null intent leaves selectedUri as it was and only shows the failure text.
		if (intent == null) {
			pathView.setText(R.string.fail_select);
			return;
		}
		final Uri uri = intent.getData();
		// Assigned before the null check, so a result without data clears the previous selection.
		selectedUri = uri;
		if (uri == null) {
			pathView.setText(R.string.fail_select);
		} else {
			pathView.setText(uri.toString());
			// Posting instead of calling directly defers type detection until the current
			// main-thread work has finished.
			handler.sendEmptyMessage(12);
		}
	}

	public final void showStatus(final String s) {
		statusView.setText(s);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 133 is handled here; both text views are cleared first, so an old path
		// or status never stays next to a new result.
		if (requestCode == 133) {
			pathView.setText(R.string.empty);
			statusView.setText(R.string.empty);

			if (resultCode == Activity.RESULT_OK) {

				handleSelectedFile(data);

			} else {
				/*
				 * No file chosen.
				 */
				pathView.setText(R.string.fail_select);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The toolbar's home arrow closes the activity instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			Log.d("MyGLocations", "Import:home pressed---");
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	/**
	 * Static, holding the activity only through a WeakReference, so a queued message does not keep
	 * a destroyed activity in memory.
	 */
	public static final class ImportHandler extends Handler {
        public final WeakReference<ImportActivity> activityRef;

        public ImportHandler(final Looper mainLooper, final ImportActivity importActivity) {
            super(mainLooper);

            activityRef = new WeakReference<>(importActivity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final var myActivity = activityRef.get();
            // If the activity has already been collected, the message is dropped after logging.
            if (myActivity == null) {
                Log.e("MyGLocations", "IMA: WeakReference is GCed====");
            } else {
                // 1) file name extension first
                // 2) guessed from the mime type for content uris
                // 3) manual select
                if (msg.what == 12) {
                    final Uri uri = myActivity.selectedUri;
                    // Holds whatever FileNameUtil.getFileName returns, matched by suffix; the
                    // match is case-sensitive, so "track.GPX" fails these checks and falls through
                    // to the MIME or manual path.
                    var guessedType = FileNameUtil.getFileName(myActivity.selfActivity, uri);
                    String event;
                    if (guessedType != null) {
                        if (guessedType.endsWith(".gpx")) {
                            event = ("ImportLocalGpx");
                            myActivity.logImportEvent(event);
                            myActivity.importGpx(uri);
                            return;
                        } else if (guessedType.endsWith(".kml")) {
                            event = ("ImportLocalKml");
                            myActivity.logImportEvent(event);
                            myActivity.importByType(uri, "kml");
                            return;
                        } else if (guessedType.endsWith(".kmz")) {
                            event = ("ImportLocalKmz");
                            myActivity.logImportEvent(event);
                            myActivity.importByType(uri, "kmz");
                            return;
                        }
                    }
                    // Only content uris have a resolver-supplied MIME type; a file uri without a
                    // known extension goes straight to the popup.
                    if (Objects.equals(uri.getScheme(), "content")) {
                        // Content uri, the extension may not be included in the uri string.
                        // Guess from mime type.
                        final var mime = MimeTypeMap.getSingleton();
                        final var type = myActivity.contentResolver.getType(uri);

                        // Reuses guessedType for the extension derived from the resolver's MIME
                        // type; it is compared in lower case below.
                        guessedType = mime.getExtensionFromMimeType(type);
                        Log.d("MyGLocations", "type:" + type + ", extension:" + guessedType);
                        if (guessedType != null) {
                            switch (guessedType.toLowerCase()) {
                                case "kml" -> {
                                    event = ("ImportDriveKml");
                                    myActivity.logImportEvent(event);
                                    myActivity.importByType(uri, "kml");
                                    return;
                                }
                                case "kmz" -> {
                                    event = ("ImportDriveKmz");
                                    myActivity.logImportEvent(event);
                                    myActivity.importByType(uri, "kmz");
                                    return;
                                }
                                // An extension of xml is imported as GPX, since GPX files are XML
                                // documents.
                                case "xml" -> {
                                    event = ("ImportDriveGpx");
                                    myActivity.logImportEvent(event);
                                    myActivity.importGpx(uri);
                                    return;
                                }
                            }
                        }
                    }
                    // Let user selects.
                    final var popup = new PopupMenu(myActivity.selfActivity, myActivity.pathView);
                    popup.inflate(R.menu.menu_select_file_type);
                    popup.show();
                    // The listeners are attached right after show in the same main-thread call, so
                    // they are in place before any click or dismiss can be delivered.
                    popup.setOnMenuItemClickListener(new ImportMenuListener(myActivity));
                    popup.setOnDismissListener(new ImportDismissListener(myActivity));
                } else {
                    // Only message 12 is handled; any other code is logged and ignored.
                    Log.v("MyGLocations", "Unhandled message: " + msg.what);
                }
            }
        }
    }
}
