/*
 * Checks PermissionActivity's gate before MainActivity. With fine location already granted, setup
 * alone starts MainActivity and finishes the gate. Without it, nothing starts until the OK button
 * requests location and notifications under request code 23. An answer that grants only location
 * is then enough to open MainActivity.
 */
package com.privilia.android.myglocations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void withLocationGrantedItOpensMainActivityAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant comes before buildActivity because the gate's decision is made during setup;
        // granting afterwards would leave it on its button screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLocationItsButtonAsksForThePermissionAndTheAnswerOpensMainActivity() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With nothing granted, setup must start no activity, so the queue of started activities
        // is still empty.
        assertEquals(null, shadow.getNextStartedActivity());

        activity.findViewById(R.id.btnOk).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(23, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);

        // The result is delivered directly with a mixed answer, location granted and notifications
        // denied, showing that location alone lets the gate move on.
        activity.onRequestPermissionsResult(23, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
