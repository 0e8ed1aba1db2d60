/*
 * Robolectric tests of MyApp startup and database upgrade. Starting the app must open the database
 * and set a 32-digit hex id, an install time and a deadline 180 days later; a second onCreate must
 * keep all three. A database file left at schema version 16 must gain tImportedLocation when
 * reopened. reset() closes and deletes the shared file so the database can be rebuilt.
 */
package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startOpensDatabaseAndSetsIdInstallTimeAndTrialDeadlineOnce() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertTrue(RouteDatabase.isDatabaseOpen());
        // The id must be exactly 32 digits from 0-9 and A-F.
        assertTrue(MyApp.userId.matches("[0-9A-F]{32}"));
        long installTime = AppUtils.getLongPref(app, "PREF_INSTALL_TIME");
        assertTrue(installTime > 0);
        // 180L * 24 * 3600 * 1000 is 180 days in milliseconds, added to the install time.
        assertEquals(installTime + 180L * 24 * 3600 * 1000, AppUtils.getLongPref(app, "PREF_DEADLINE"));
        assertFalse(AppUtils.isDeadlinePassed(app));

        // A second start keeps the stored id, install time and deadline.
        String id = MyApp.userId;
        long deadline = AppUtils.getLongPref(app, "PREF_DEADLINE");
        app.onCreate();
        assertEquals(id, MyApp.userId);
        assertEquals(installTime, AppUtils.getLongPref(app, "PREF_INSTALL_TIME"));
        assertEquals(deadline, AppUtils.getLongPref(app, "PREF_DEADLINE"));
    }

    @Test
    public void databaseFromVersion16IsUpgradedWithTheImportTables() {
        // The app's file is put back as an install at schema version 16 left it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(reset(), null);
        old.setVersion(16);
        old.close();
        MyApp.openDatabase();
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?",
                new String[]{"tImportedLocation"})) {
            assertTrue(c.moveToFirst());
        } finally {
            // The later tests share the process's database, so a fresh one is built again.
            reset();
            // Rebuilding in finally leaves the next test a current database even when the check
            // above fails.
            MyApp.openDatabase();
        }
    }

    private static File reset() {
        // Closing the helper, zeroing openCount and clearing the singleton together make the next
        // openDatabase start over. deleteDatabase also removes SQLite's journal files.
        RouteDatabase.helper.close();
        RouteDatabase.openCount = 0;
        RouteDatabase.DatabaseHelper.instance = null;
        File file = new File(RouteDatabase.dbPath);
        SQLiteDatabase.deleteDatabase(file);
        return file;
    }
}
