/*
 * Checks exporting a route to Google Drive against the local HTTP server that StandIn starts,
 * whose address goes into PREF_DRIVE_URL. Each test records the hill walk through RouteDetailTest
 * and opens it from the route list. exportToDrive then answers the export sheet with a type and
 * GOOGLEDRIVE and, if a sign-in screen was started, returns a signed-in account. Finally the
 * server is asked whether two exports made one MyTracks folder holding both non-empty files.
 */
package com.privilia.android.myglocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.ui.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.StandIn;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The gms auth package is instrumented so that SignedInTokens can replace getToken inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveExportTest.SignedInTokens.class, instrumentedPackages = "com.google.android.gms.auth")
public class DriveExportTest {

    @ClassRule
    public static final StandIn server = new StandIn();

    /** Google Play services' token service, a host: it gives the signed-in account a token. */
    @Implements(className = "com.google.android.gms.auth.zzl")
    public static class SignedInTokens {
        /**
         * Returns "token-of-" plus the account name for any scope, so getting a token makes no
         * network call.
         */
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "token-of-" + accountName;
        }
    }

    private RoutePhotoActivity2 detail;

    @Before
    public void openARecordedRoute() {
        // Drive requests go to the local server; this URL carries a trailing slash, unlike base.
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_DRIVE_URL", server.base + "/");
        // Both tables are emptied so that the list's first item, position 0, is the hill walk.
        app.ui.RouteDatabase.db.delete("tRoute", null, null);
        app.ui.RouteDatabase.db.delete("tLocation", null, null);
        RouteDetailTest.recordHillWalk();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The item click is made on the fragment with null view and parent; it starts the detail
        // screen, which is then built from that intent.
        list.mainFragment.onItemClick(null, null, 0, 0);
        detail = Robolectric.buildActivity(RoutePhotoActivity2.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportsGoIntoTheMyTracksFolderMadeOnTheFirst() throws Exception {
        exportToDrive("GPX", ".gpx");
        exportToDrive("KML", ".kml");

        String folders = server.read("/drive/v3/files?q=" + URLEncoder.encode("name = 'MyTracks'", "UTF-8"));
        // Splitting on "id" yields one piece more than there are occurrences, so length − 1 counts
        // folders named MyTracks, which must be 1 after two exports.
        assertEquals(1, folders.split("\"id\"").length - 1);
        // Extracts the first id value: the text after "id":" (6 characters) up to the next quote.
        String folder = folders.substring(folders.indexOf("\"id\":\"") + 6, folders.indexOf("\"", folders.indexOf("\"id\":\"") + 6));
        String files = files();
        // Counts entries whose parents hold exactly that folder and whose size starts with 1–9,
        // that is non-empty; both exports must match.
        assertEquals(2, files.split("\"parents\":\\[\"" + folder + "\"\\],\"size\":\"[1-9]").length - 1);
    }

    /** Exports through the action sheet to Drive; the sign-in hands back the account. */
    private void exportToDrive(String type, String suffix) throws Exception {
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miExport));
        // Answers the action sheet with result code 8, the chosen type and Drive as destination.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 8, new Intent()
                .putExtra("com.privilia.android.myglocations.exportType", type)
                .putExtra("com.privilia.android.myglocations.exportTo", "GOOGLEDRIVE"));
        Intent signIn = shadowOf(detail).getNextStartedActivity();
        // A sign-in screen is answered with a Google account and success status; when none was
        // started, the export goes on without this step.
        if (signIn != null) {
            shadowOf(detail).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("walker@example.com", "com.google")))
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        }
        // Polls up to 1000 × 10 ms until the server's file list holds a name ending in the suffix.
        assertTrue(Screen.waitFor(() -> files().contains(suffix + "\""), 1000));
    }

    private static String files() {
        try {
            return server.read("/drive/v3/files");
        } catch (Exception e) {
            // Wraps checked exceptions so files() can be used inside a BooleanSupplier; any
            // failure fails the test.
            throw new AssertionError(e);
        }
    }
}
