/*
 * Launches MainActivity once through setup and checks its state before any track is picked. The
 * list adapter must show songTitles in order for ten rows, all five transport buttons must be
 * disabled, and both a support action bar and the navigation view must exist.
 */
package com.free.zik.sayd_faqed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchListsTheTenTitlesInOrderWithTheTransportButtonsDisabled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView listView = activity.findViewById(R.id.listview);
        ListAdapter adapter = listView.getAdapter();
        // The count is fixed at ten, so songTitles must hold at least ten entries or the loop's
        // indexing throws.
        assertEquals(10, adapter.getCount());
        for (int i = 0; i < 10; i++) {
            // No recycled view is offered, so each row comes from getView building it fresh for
            // that position.
            TextView row = adapter.getView(i, null, listView).findViewById(R.id.title_item);
            assertEquals(activity.songTitles[i], row.getText().toString());
        }
        for (int id : new int[]{R.id.btn_pre, R.id.btn_play, R.id.btn_stop, R.id.btn_replay, R.id.btn_next}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.nav_view));
    }
}
