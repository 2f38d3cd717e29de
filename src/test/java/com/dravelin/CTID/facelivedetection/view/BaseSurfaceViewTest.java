/*
 * Checks the prompt player with each clip fixed at 100 ms through ShadowMediaPlayer. Clips 0 to 9
 * are played one after another to their end, and only the end of clip 9 passes 6008 to the
 * callback. The test then checks that building a second player leaves exactly one live thread
 * named dravelin-mediaplayer. The main looper is advanced by hand so completion callbacks run.
 */
package com.dravelin.CTID.facelivedetection.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseSurfaceViewTest {

    // Plays the clip on the player thread to its end (clips last 100 ms).
    private static void playOut(BaseSurfaceView voice, int clip) throws InterruptedException {
        voice.play(clip);
        // Waits up to about a second for the player thread to report STATE_PLAY, because play()
        // hands the clip over to that thread.
        for (int i = 0; i < 500 && voice.getStatus() != BaseSurfaceView.STATE_PLAY; i++) {
            Thread.sleep(2);
        }
        for (int i = 0; i < 100 && voice.getStatus() != BaseSurfaceView.STATE_OVER; i++) {
            // Each round advances the main looper by 50 ms so the 100 ms clip can complete, then
            // sleeps so the player thread can record STATE_OVER; at most 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(BaseSurfaceView.STATE_OVER, voice.getStatus());
    }

    @Test
    public void onlyTheLastClipReports6008WhenItEnds() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicInteger reported = new AtomicInteger();
        BaseSurfaceView voice = new BaseSurfaceView(RuntimeEnvironment.getApplication(), reported::set);
        for (int clip = 0; clip < 9; clip++) {
            playOut(voice, clip);
        }
        // The callback value is still 0 after clips 0 to 8.
        assertEquals(0, reported.get());
        playOut(voice, 9);
        assertEquals(6008, reported.get());

        // The next session's player ends this one's thread: one voice thread is left.
        new BaseSurfaceView(RuntimeEnvironment.getApplication(), reported::set);
        // Polls for up to a second, since the old thread ends on its own schedule.
        for (int i = 0; i < 100 && voiceThreads() > 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, voiceThreads());
    }

    private static long voiceThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "dravelin-mediaplayer".equals(t.getName())).count();
    }
}
