package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue(MyApp.userId.matches("[0-9A-F]{32}"));
        long installTime = AppUtils.getLongPref(app, "PREF_INSTALL_TIME");
        assertTrue(installTime > 0);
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
}
