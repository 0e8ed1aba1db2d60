/*
 * Runs one recorded route through sharing from end to end against the server held by the StandIn
 * class rule. Setup points the app's server URL preferences at that server, empties the route
 * tables, records a route and adds two camera photos timed after its start. The test goes from the
 * list to the detail screen and the share screen, uploads the route with both photos, and shares
 * it with everyone. It then checks what the server stored, finds the route again among everyone's
 * shared routes, opens it in the viewer and posts a review. Each step that waits on the server
 * polls with waitFor rather than idling the looper.
 */
package com.privilia.android.myglocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import com.alibaba.fastjson.JSON;
import com.privilia.android.myglocations.CameraPhotos;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.StandIn;
import com.privilia.android.myglocations.bean.ResponseBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShareRouteTest {

    /**
     * A class rule, so one server serves every test in the class; its base URL feeds the
     * preferences set below.
     */
    @ClassRule
    public static final StandIn server = new StandIn();
    private long start;

    @Before
    public void aRecordedRouteWithTwoPhotos() throws Exception {
        // Pointing the routes, token, share and reviews settings at server.base makes the app's
        // requests go to that server.
        for (String setting : new String[]{"PREF_ROUTES_URL", "PREF_TOKEN_URL", "PREF_SHARE_URL", "PREF_REVIEWS_URL"}) {
            AppUtils.putStringPref(RuntimeEnvironment.getApplication(), setting, server.base);
        }
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_GEOCODE_URL", server.base + "/maps/api/geocode/json");
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_UPLOAD_HOST", server.base.substring("http://".length()));
        // Emptying these tables makes the recorded route the only tRoute row, which the sid query
        // below needs, and keeps the photo count at exactly the two added here.
        for (String table : new String[]{"tRoute", "tLocation", "tSharedRoute", "tGroupRouteRelation", "tUploadedPhoto", "tLocalPhotoShared"}) {
            RouteDatabase.db.delete(table, null, null);
        }
        start = RouteDetailTest.recordHillWalk();
        CameraPhotos.install();
        // The system starts the manifest's providers before the app; Robolectric leaves Picasso's.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.privilia.android.myglocations.com.squareup.picasso");
        // Photos are timed 90 and 150 seconds after the route's start; the first timestamp later
        // forms part of the path checked on the server.
        CameraPhotos.add(1, start + 90000L, null);
        CameraPhotos.add(2, start + 150000L, null);
    }

    @Test
    public void routeWithTwoPhotosIsUploadedSharedWithEveryoneAndListed() throws Exception {
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.mainFragment.onItemClick(null, null, 0, 0);
        RoutePhotoActivity2 detail = Robolectric.buildActivity(RoutePhotoActivity2.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miShare));
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        // Choosing all photos is why two rows are expected in tUploadedPhoto after the upload.
        share.findViewById(R.id.rbAllPhotos).performClick();
        ((EditText) share.findViewById(R.id.tetMyName)).setText("Walker");
        share.uploadButton.performClick();
        waitFor(() -> share.getString(R.string.succeed_to_upload).contentEquals(share.progressText.getText()));
        long srid = share.serverRouteId;
        // With one row in tRoute, longForQuery reads that route's sid, which must equal the id the
        // server gave the upload.
        assertEquals(srid, DatabaseUtils.longForQuery(RouteDatabase.db, "SELECT sid FROM tRoute", null));
        assertEquals(2, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tUploadedPhoto"));

        share.findViewById(R.id.rbGlobalShare).performClick();
        share.shareButton.performClick();
        waitFor(() -> share.shareButton.isEnabled());

        // The stand-in holds the route's points and photos.
        SharedRouteBean stored = JSON.parseObject(JSON.parseObject(
                server.read("/mt/jspp/getRoutePoints.jsp?ri=" + srid), ResponseBean.class).getMessage(), SharedRouteBean.class);
        // The server's reply wraps the route's JSON as the message string of a ResponseBean, hence
        // the two parses above.
        assertEquals("Walker", stored.getMyName());
        assertEquals(2, stored.getPhotoList().size());
        assertTrue(stored.getPoints().length() > 0);
        assertTrue(server.read("/" + MyApp.userId + "/" + (start + 90000L)).length() > 0);

        // Everyone's shared routes, read back from the stand-in, list it.
        RouteListActivity again = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // thirdFragment is added by hand, and commitNow attaches it synchronously before the
        // polling starts.
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again.thirdFragment).commitNow();
        waitFor(() -> again.thirdFragment.routes != null && again.thirdFragment.routes.stream()
                .anyMatch(route -> route.getSrid() == srid && "Hill walk".equals(route.getRouteName())));

        // Opened from that list, the viewer downloads the track from the stand-in and draws it.
        int row = again.thirdFragment.adapter.routes.indexOf(again.thirdFragment.routes.stream()
                .filter(route -> route.getSrid() == srid).findFirst().get());
        // The click position is looked up in adapter.routes, the list the view shows, instead of
        // being assumed.
        again.thirdFragment.routeListView.performItemClick(null, row, 0);
        RoutePhotoActivity32 viewer = Robolectric.buildActivity(RoutePhotoActivity32.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> viewer.routePoints != null && viewer.routePoints.size() == 5);
        // The downloaded track is also written to tSharedPosition, and the test expects one row
        // for each of the 5 points under this srid.
        assertEquals(5, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tSharedPosition", "srid = " + srid));

        // A review written there reaches the stand-in and counts for the route.
        viewer.findViewById(R.id.llReview).performClick();
        RouteReviewActivity reviews = Robolectric.buildActivity(RouteReviewActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        reviews.reviewInput.setText("Lovely views");
        reviews.findViewById(R.id.ivSend).performClick();
        waitFor(() -> reviews.reviews.size() == 1 && !reviews.uploading);
        // In the Java literal the backslashes escape quotes, so the reply must hold \"rvw\":1 with
        // escaped quotes, JSON nested inside a string.
        assertTrue(server.read("/mt/jspp/getStarsReviews.jsp?gi=0").contains("\\\"rvw\\\":1"));
    }

    /** The answers come on other threads and are handed to the main one. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(Screen.waitFor(done, 1000));
    }
}
