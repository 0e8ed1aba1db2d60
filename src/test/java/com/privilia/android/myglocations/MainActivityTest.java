package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsMapReady() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.map);
        assertTrue(activity.getSupportActionBar() != null);
    }

    @Test
    public void helpFromTheMenuListsItsSevenTopics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.miHelp));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        assertEquals(7, help.helpList.getExpandableListAdapter().getGroupCount());
        assertEquals(help.getString(R.string.ht10), ((java.util.Map<?, ?>) help.helpList
                .getExpandableListAdapter().getChild(0, 0)).get("helptext"));
    }
}
