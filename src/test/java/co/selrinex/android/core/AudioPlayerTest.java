/*
 * Runs the shared AudioPlayer instance against Robolectric's ShadowMediaPlayer. Each test
 * registers its file URI as a playable 3000 ms clip or as one that throws on load, then calls load
 * and idles the main looper so the queued prepare and start work runs before the state is checked.
 * ShadowPowerManager's latest wake lock shows whether playback is holding the device awake. Both
 * tests call stop before returning, since the instance is obtained from getInstance rather than
 * created.
 */
package co.selrinex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    // Playing an audio attachment: prepared, started with a wake lock, ticking, paused, stopped.
    @Test
    public void playsTicksPausesAndStopsAnAttachment() {
        String uri = "file:///sdcard/planit/attachments/AUD-1.m4a";
        // MediaInfo takes the duration and the preparation delay in ms, so the clip lasts 3000 ms
        // and prepares with no delay once the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each listener callback appends to this list, so the final assertion checks both which
        // callbacks fired and their order.
        final List<String> calls = new ArrayList<>();
        AudioPlayer player = AudioPlayer.getInstance();
        player.addListener(new AudioPlayer.PlaybackListener() {
            public void onComplete(long id, int duration) { calls.add("complete " + id); }
            public void onPause(long id, int pos) { calls.add("pause " + id); }
            public void onProgress(long id, int pos) { calls.add("progress " + id); }
            public void onRelease(long id) { calls.add("release " + id); }
            public void onStart(long id) { calls.add("start " + id); }
            public void onStop(long id, int pos) { calls.add("stop " + id); }
        });

        // The id passed here (7) comes back in every callback, as the recorded "start 7" shows.
        assertTrue(player.load(uri, 7, 0));
        // The player reports PLAYING only after this idle, because preparation completes through
        // work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.PlaybackState.PLAYING, player.getState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Advancing 500 ms of looper time lets the progress update run; the expected list shows
        // exactly one "progress" entry for this span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.pause();
        assertEquals(AudioPlayer.PlaybackState.PAUSED, player.getState());
        // Pausing releases the wake lock that start acquired.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        player.stop();
        assertEquals(AudioPlayer.PlaybackState.RESET, player.getState());
        // stop from PAUSED adds no "stop" or "release" entry, so the list ends at the pause.
        assertEquals("[start 7, progress 7, pause 7]", calls.toString());
    }

    // An attachment whose file is gone, tapped while another plays: the load fails, the player is
    // left stopped, and the first attachment plays again.
    @Test
    public void failedLoadWhilePlayingLeavesThePlayerUsable() {
        String uri = "file:///sdcard/planit/attachments/AUD-2.m4a";
        String missing = "file:///sdcard/planit/attachments/AUD-gone.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // addException makes setting this data source throw the IOException, as a deleted file
        // would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(missing)),
                new IOException("ENOENT (No such file or directory)"));
        AudioPlayer player = AudioPlayer.getInstance();
        assertTrue(player.load(uri, 8, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.PlaybackState.PLAYING, player.getState());

        // The failed load returns false while the first clip is playing, and the wake lock is not
        // held afterwards.
        assertFalse(player.load(missing, 9, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // stop brings the player back to RESET, after which loading the first URI again succeeds
        // and plays.
        player.stop();
        assertEquals(AudioPlayer.PlaybackState.RESET, player.getState());

        assertTrue(player.load(uri, 8, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.PlaybackState.PLAYING, player.getState());
        player.stop();
    }
}
