/*
 * Robolectric tests that launch MainActivity through setup and open its navigation drawer at once
 * before each test. They then choose drawer menu items by id and check the intent, toast, dialog
 * or player state that follows. Started activities are read back from the activity's shadow, not
 * launched, so each test sees exactly the intent MainActivity asked for. Tests that expect the
 * drawer to close step its animation by hand, because here it moves only as the main looper and
 * computeScroll advance it.
 */
package com.free.zik.sayd_faqed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.free.zik.sayd_faqed";

    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so isDrawerOpen is already true and
        // every test starts with the drawer open.
        drawer.openDrawer(GravityCompat.START, false);
    }

    /** Chooses an item of the drawer's own menu, as a tap on it does. */
    private void choose(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // performIdentifierAction with flags 0 runs the item's click path, so MainActivity's
        // navigation listener receives it as it would from a tap.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Runs the drawer's animation to its end, which Robolectric does not draw. */
    private void settleDrawer() {
        // Each pass lets 20 ms of main-looper time go by and asks the drawer to step its scroll.
        // The bound of 100 passes (2 s) keeps a drawer that never closes from hanging the test,
        // and the assertion after it then fails instead.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private void assertStorePageOpened() {
        // getNextStartedActivity takes the next started intent off the shadow's queue and returns
        // null when none was started, in which case getAction throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getDataString());
    }

    @Test
    public void rateOpensTheStorePageAndClosesTheDrawer() {
        choose(R.id.rate);

        assertStorePageOpened();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void contactSendsAMailWithTheAppNameAsSubject() {
        choose(R.id.contact);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(activity.getString(R.string.app_name),
                intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
    }

    @Test
    public void contactWithNoMailAppShowsAnErrorToast() {
        // With checkActivities(true), startActivity throws when no installed activity resolves the
        // intent. The mail intent has none here, so the toast can only come from MainActivity
        // handling that failure.
        shadowOf(activity.getApplication()).checkActivities(true);

        choose(R.id.contact);

        assertEquals("Erreur", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyShowsItsDialogWhoseRateViewOpensTheStorePage() {
        choose(R.id.privacy);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.privacy_text), text.getText().toString());
        // The dialog's own rate view is clicked here, not the drawer item, and it must lead to the
        // same store page intent.
        dialog.findViewById(R.id.rate).performClick();
        assertStorePageOpened();
    }

    @Test
    public void exitStopsThePlayerAndFinishes() {
        choose(R.id.exit);

        // MainActivity.sound is static, so its shadow is read directly; STOPPED means exit stopped
        // the player without releasing it, since release would leave it in END.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(MainActivity.sound).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenLeaves() {
        // The first back press, with the drawer open, must only close it; the second, with the
        // drawer closed, must finish the activity.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuHoldsSettingsAndHandlesIt() {
        // The options menu is read from the Toolbar that carries appcompat's action_bar id.
        Toolbar actionBar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);

        assertNotNull(actionBar.getMenu().findItem(R.id.action_settings));
        // performIdentifierAction returns true only if the item's click was consumed, so this
        // checks that the settings item is handled as well as present.
        assertTrue(actionBar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }
}
