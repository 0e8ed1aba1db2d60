/*
 * Robolectric tests of backup and restore through BackupActivity. Before each test the app's
 * database is reopened with three tLocation rows, and the deadline preference is set one day
 * ahead. The confirm dialog is answered and the file-picker result is fed back directly to the
 * activity. waitUntilDone then polls until the backup button is enabled again, because the work
 * finishes off the click. The tests cover a round trip into an emptied database, a restore from an
 * opened file with no picker, and the unlock hint shown after the deadline.
 */
package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.ui.RouteDatabase;

import com.privilia.android.myglocations.billing.SubscribeActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void openThisInstallsDatabase() {
        // The helper is process-wide; as in the app, this install's own file is the only opener.
        if (RouteDatabase.openCount > 0) {
            // Whatever open count earlier tests left is set to one before closing.
            RouteDatabase.openCount = 1;
            RouteDatabase.closeDatabase();
        }
        // Clearing the helper singleton makes openDatabase build a new helper instead of reusing a
        // closed one.
        RouteDatabase.DatabaseHelper.instance = null;
        MyApp.openDatabase();
        RouteDatabase.db.delete("tLocation", null, null);
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("lat", 41.0 + i);
            values.put("lng", 2.0);
            // Three rows one minute apart: 41.0, 42.0 and 43.0 latitude at the same longitude.
            values.put("location_time", 1600000000000L + i * 60000L);
            RouteDatabase.db.insert("tLocation", "_id", values);
        }
        // A deadline one day ahead keeps backup available. The unlock test overrides it with 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PREF_DEADLINE", System.currentTimeMillis() + 86400000L).commit();
    }

    @Test
    public void backupRestoredIntoAFreshInstallBringsBackTheSameRows() throws Exception {
        // The id is kept before backing up, because saveUuid("FRESH") later overwrites it and the
        // restore must bring the original back.
        String userId = MyApp.userId = RouteDatabase.getUuid();
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "MyFootprint.crd");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

        activity.findViewById(R.id.btnBackup).performClick();
        // btnBackup asks for confirmation first; answerDialog confirms it and returns the target
        // file as the picker's answer.
        answerDialog(activity, Uri.fromFile(backup));
        waitUntilDone(activity);
        assertTrue(backup.length() > 0);
        // After a backup, hint2 offers to share the file through a chooser.
        activity.hint2.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A fresh install: a new, empty database file.
        RouteDatabase.closeDatabase();
        // Closing, deleting the file and clearing the singleton leaves an empty database, as on a
        // new device.
        new File(RouteDatabase.dbPath).delete();
        RouteDatabase.DatabaseHelper.instance = null;
        MyApp.openDatabase();
        RouteDatabase.saveUuid("FRESH");
        assertEquals(0, countLocations());

        activity.findViewById(R.id.btnRestore).performClick();
        answerDialog(activity, Uri.fromFile(backup));
        waitUntilDone(activity);
        assertEquals(3, countLocations());
        assertEquals(userId, MyApp.userId);
        // Besides the rows and the id, a completed restore sets result code 17.
        assertEquals(17, shadowOf(activity).getResultCode());
    }

    @Test
    public void aBackupFileOpenedWithTheAppIsRestoredWithoutPicking() throws Exception {
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Opened.crd");
        BackupActivity first = Robolectric.buildActivity(BackupActivity.class).setup().get();
        first.findViewById(R.id.btnBackup).performClick();
        answerDialog(first, Uri.fromFile(backup));
        waitUntilDone(first);
        RouteDatabase.db.delete("tLocation", null, null);

        // A file opened with the app arrives as an ACTION_VIEW intent carrying its Uri. The screen
        // shows message_backup_2, and restore asks only for confirmation.
        BackupActivity opened = Robolectric.buildActivity(BackupActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup))).setup().get();
        assertEquals(opened.getString(R.string.message_backup_2), opened.hint1.getText().toString());
        opened.findViewById(R.id.btnRestore).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null here shows that no picker was started for a file already given by the intent.
        assertNull(shadowOf(opened).getNextStartedActivityForResult());
        waitUntilDone(opened);
        assertEquals(3, countLocations());
    }

    @Test
    public void pastTheDeadlineBackupShowsTheUnlockHint() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("PREF_DEADLINE", 1L).commit();
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

        activity.findViewById(R.id.btnBackup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Past the deadline no confirm dialog opens; an unlock button appears instead and leads to
        // SubscribeActivity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View unlock = Screen.findText(activity.getWindow().getDecorView(), activity.getString(R.string.button_unlock));
        assertTrue(unlock.isShown());
        unlock.performClick();
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void answerDialog(Activity activity, Uri file) {
        // The latest dialog is taken to be the one just opened by the click.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked Uri is handed back as an OK result, as if the document picker had returned
        // it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
    }

    private static void waitUntilDone(BackupActivity activity) throws InterruptedException {
        // It waits at least one 10 ms round and at most 20 seconds, idling the looper each time so
        // results posted back to the main thread run. On a timeout the loop ends, and the
        // progress-bar assertion still runs.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!activity.findViewById(R.id.btnBackup).isEnabled() && System.currentTimeMillis() < deadline);
        assertFalse(activity.progressBar.getVisibility() == View.VISIBLE);
    }

    private static int countLocations() {
        // queryNumEntries returns a long; three rows fit easily in an int.
        return (int) android.database.DatabaseUtils.queryNumEntries(RouteDatabase.db, "tLocation");
    }
}
