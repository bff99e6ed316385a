/*
 * Robolectric tests that pick tracks from MainActivity's list and drive its transport buttons, its
 * now-playing dialog and both seek bars. They then check the static MainActivity.sound player
 * together with the titles, times and icons shown. Before each test every entry of sounds is
 * registered with ShadowMediaPlayer at 185 s, because the shadow player can only prepare sources
 * it has media info for. Playback moves only when main-looper time is advanced by hand, while
 * MainActivity's polling threads run for real. The tests therefore find those threads by their
 * enclosing class, wait for them to end, and after each test seek to the end so they stop.
 */
package com.free.zik.sayd_faqed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** 185 s, shown as "3 : 5". */
    private static final int DURATION = 185000;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launchWithTracks() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int track = 0; track < activity.sounds.length; track++) {
            // The second argument is the preparation delay; 0 makes prepare finish at once, so a
            // picked track can start playing straight away.
            ShadowMediaPlayer.addMediaInfo(source(track), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    /** While a track plays, its polling threads run until the position reaches its length. */
    @After
    public void endPollingThreads() throws InterruptedException {
        // Seeking to DURATION puts the position at the track's end, the point at which the polling
        // threads stop. The first idle runs work they are waiting on, each join waits at most 5 s,
        // and the final idle drains whatever they posted while ending.
        MainActivity.sound.seekTo(DURATION);
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : pollingThreads()) {
            thread.join(5000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live threads that playSong and custom_PlaySong start. */
    private static List<Thread> pollingThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // This matches threads whose class is declared inside MainActivity, such as anonymous
            // Thread subclasses; a plain Thread wrapping a Runnable would not be found.
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static void assertEnded(List<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // The 1 s bound on join makes a thread that is still polling fail the test instead of
            // hanging it.
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }

    /** Waits for a polling thread to move the seek bar to the player's position. */
    private static void assertFollows(int position, SeekBar seekBar) throws InterruptedException {
        // Polling threads update the bar on their own schedule, so this checks every 10 ms for up
        // to 100 tries (about 1 s) before the final assertion reports the last progress seen.
        for (int i = 0; i < 100 && seekBar.getProgress() != position; i++) {
            Thread.sleep(10);
        }
        assertEquals(position, seekBar.getProgress());
    }

    private DataSource source(int track) {
        // The URI is the package name followed by the entry of sounds, and it must equal the
        // source MainActivity sets on the player, or the player finds no media info for it.
        return DataSource.toDataSource(
                "android.resource://" + activity.getPackageName() + "/" + activity.sounds[track]);
    }

    private void pick(int track) {
        ListView listView = activity.findViewById(R.id.listview);
        // A null view with position equal to id is enough to call the list's OnItemClickListener
        // as a tap on that row would.
        listView.performItemClick(null, track, track);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void playFor(int seconds) {
        // The shadow player derives its position from the clock that idleFor advances, so playing
        // for N seconds moves the position by N × 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves a seek bar as the user does: its progress, then its listener with fromUser. */
    private void drag(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone reports fromUser as false, so the stored listener is called again with
        // true to reach its user-seek handling.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void assertIcon(int drawable, ImageView view) {
        // getCreatedFromResId gives the drawable resource the view's current image was built from,
        // so icons are compared by resource id rather than by pixels.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private void assertPlaying(int track) {
        assertEquals(activity.songTitles[track], text(activity.findViewById(R.id.tv_Title)));
        assertEquals(activity.songTitles[track], text(nowPlaying().findViewById(R.id.custom_Title)));
        // Comparing data sources shows that the player was actually switched to that track's
        // resource, not just that the titles changed.
        assertEquals(source(track), shadowOf(MainActivity.sound).getDataSource());
        assertTrue(MainActivity.sound.isPlaying());
    }

    private Dialog nowPlaying() {
        // The now-playing dialog is taken to be the most recently shown dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickingATrackPlaysItAndOpensTheNowPlayingDialog() {
        pick(2);

        assertPlaying(2);
        // 185000 ms is 3 min 5 s, shown as "3 : 5", with neither part padded.
        assertEquals("3 : 5", text(activity.findViewById(R.id.tv_Total_time)));
        assertEquals("0 : 0", text(activity.findViewById(R.id.tv_Current_time)));
        assertIcon(R.drawable.ic_pause_black_24dp, activity.findViewById(R.id.btn_play));
        for (int id : new int[]{R.id.btn_pre, R.id.btn_play, R.id.btn_stop, R.id.btn_replay, R.id.btn_next}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertTrue(nowPlaying().isShowing());
        assertEquals("3 : 5", text(nowPlaying().findViewById(R.id.custom_Total_time)));
        assertEquals("0 : 0", text(nowPlaying().findViewById(R.id.custom_Current_time)));
    }

    @Test
    public void playPauseResumesWhereItPaused() throws InterruptedException {
        pick(0);
        // Ten seconds of play puts the position at 10000 ms; the 5 s that pass while paused must
        // not move it, which the later 10000 check proves.
        playFor(10);
        // The threads are captured while the track is playing, so the test can check that pausing
        // ends them.
        List<Thread> threads = pollingThreads();

        click(R.id.btn_play);
        assertFalse(MainActivity.sound.isPlaying());
        assertEnded(threads);
        assertIcon(R.drawable.ic_play_arrow_black_24dp, activity.findViewById(R.id.btn_play));
        playFor(5);

        click(R.id.btn_play);
        assertTrue(MainActivity.sound.isPlaying());
        assertEquals(10000, MainActivity.sound.getCurrentPosition());
        assertIcon(R.drawable.ic_pause_black_24dp, activity.findViewById(R.id.btn_play));
    }

    @Test
    public void stopShowsPlayAndLoadsTheTrackAgainFromItsStart() {
        pick(1);
        playFor(10);

        click(R.id.btn_stop);

        assertIcon(R.drawable.ic_play_arrow_black_24dp, activity.findViewById(R.id.btn_play));
        // PREPARED at position 0 on the same source means stop reloaded track 1 and prepared it
        // without starting playback.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(MainActivity.sound).getState());
        assertEquals(source(1), shadowOf(MainActivity.sound).getDataSource());
        assertEquals(0, MainActivity.sound.getCurrentPosition());
    }

    @Test
    public void replayStartsTheTrackAgain() {
        pick(1);
        playFor(10);

        click(R.id.btn_replay);

        assertPlaying(1);
        assertEquals(0, MainActivity.sound.getCurrentPosition());
    }

    @Test
    public void previousAndNextMoveOneTrackFromTheScreenAndTheDialog() throws InterruptedException {
        pick(4);
        // The old player is kept so the test can show that moving to the next track releases it
        // (END) rather than reusing it.
        MediaPlayer fourth = MainActivity.sound;
        List<Thread> threads = pollingThreads();

        click(R.id.btn_next);
        assertPlaying(5);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fourth).getState());
        assertEnded(threads);
        // The dialog's buttons and the screen's buttons step the same track index: 4 to 5 to 6 to
        // 5 to 4.
        nowPlaying().findViewById(R.id.custom_next).performClick();
        assertPlaying(6);
        click(R.id.btn_pre);
        assertPlaying(5);
        nowPlaying().findViewById(R.id.custom_pre).performClick();
        assertPlaying(4);
    }

    @Test
    public void previousAtTheFirstTrackAndNextAtTheLastStayWithAToast() {
        pick(0);
        click(R.id.btn_pre);
        // The expected text includes its trailing space and must match exactly.
        assertEquals("this the first ", ShadowToast.getTextOfLatestToast());
        assertPlaying(0);

        // Picking track 9 in the same test replaces track 0, which is still playing.
        pick(9);
        click(R.id.btn_next);
        assertEquals("end of the list", ShadowToast.getTextOfLatestToast());
        assertPlaying(9);
    }

    @Test
    public void movingTheSeekBarSeeksThePlayerAndShowsTheNewTime() throws InterruptedException {
        pick(0);
        // The polling threads are ended first so they cannot overwrite the progress or time text
        // the drag sets before the assertions read them.
        endPollingThreads();

        drag(activity.findViewById(R.id.seek), 60000);

        // 60000 ms is 1 min 0 s, shown as "1 : 0".
        assertEquals("1 : 0", text(activity.findViewById(R.id.tv_Current_time)));
        assertEquals("3 : 5", text(activity.findViewById(R.id.tv_Total_time)));
        // The player's position is checked only after idling, because the shadow player may finish
        // seekTo through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, MainActivity.sound.getCurrentPosition());
    }

    @Test
    public void movingTheDialogSeekBarSeeksThePlayerAndShowsTheNewTimeInTheDialog()
            throws InterruptedException {
        pick(0);
        endPollingThreads();

        drag(nowPlaying().findViewById(R.id.custom_seek), 90000);

        // 90000 ms is 1 min 30 s, shown as "1 : 30".
        assertEquals("1 : 30", text(nowPlaying().findViewById(R.id.custom_Current_time)));
        assertEquals("3 : 5", text(nowPlaying().findViewById(R.id.custom_Total_time)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, MainActivity.sound.getCurrentPosition());
    }

    @Test
    public void dialogPlayPauseResumesWhereItPaused() throws InterruptedException {
        pick(0);
        playFor(10);
        ImageView customPlay = nowPlaying().findViewById(R.id.custom_play);
        List<Thread> threads = pollingThreads();

        customPlay.performClick();
        assertFalse(MainActivity.sound.isPlaying());
        assertIcon(R.drawable.ic_play_arrow_black_24dp, customPlay);
        assertEnded(threads);
        playFor(5);

        customPlay.performClick();
        assertTrue(MainActivity.sound.isPlaying());
        assertEquals(10000, MainActivity.sound.getCurrentPosition());
        assertIcon(R.drawable.ic_pause_black_24dp, customPlay);
        // Resuming at 10000 ms and playing 5 s more gives 15000. Both bars must reach it, which
        // shows that resuming from the dialog starts polling again for the dialog and for the
        // screen.
        playFor(5);
        assertFollows(15000, nowPlaying().findViewById(R.id.custom_seek));
        assertFollows(15000, activity.findViewById(R.id.seek));
    }

    @Test
    public void leavingWhilePlayingReleasesThePlayerAndEndsItsThreads() throws InterruptedException {
        pick(0);
        MediaPlayer player = MainActivity.sound;
        List<Thread> threads = pollingThreads();

        activity.onBackPressed();
        // Back is followed by the rest of the lifecycle; afterwards the player must be released
        // (END) and the threads captured while playing must have stopped.
        controller.pause().stop().destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEnded(threads);
    }
}
