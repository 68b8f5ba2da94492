package com.alvinor.mediaplayeradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    private final NativePlayer player = new NativePlayer(RuntimeEnvironment.getApplication());

    static String media(String name) {
        return NativePlayerTest.class.getResource("/" + name).getPath();
    }

    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsEachFileWithItsTracksAndStopResets() {
        player.PlayVideo(media("sample.mp4"), 0);
        play(0);
        assertEquals(1, player.GetReady());
        assertEquals(3, player.GetStatus());
        assertEquals(160, player.GetWidth());
        assertEquals(90, player.GetHeight());
        assertEquals(4000, player.GetDuration());
        ExoMediaCodec.NativeMediaInfo info = player.getMediaInfo();
        assertEquals(2, info.getStramNum(0));
        assertEquals("eng", info.getFormat(0, 0).language);
        assertEquals("fra", info.getFormat(0, 1).language);
        assertEquals("audio/mp4a-latm", info.getFormat(0, 1).sampleMimeType);
        assertEquals(2, info.getStramNum(1));
        assertEquals("eng", info.getFormat(1, 0).language);
        assertEquals("spa", info.getFormat(1, 1).language);

        player.StopVideo();
        assertEquals(0, player.GetReady());
        assertEquals(0, player.GetStatus());
        assertEquals(0, player.GetWidth());
        assertEquals(0, player.GetHeight());
        assertNull(player.getMediaInfo());

        player.PlayVideo(media("second.mp4"), 0);
        play(0);
        assertEquals(1, player.GetReady());
        assertEquals(96, player.GetWidth());
        assertEquals(64, player.GetHeight());
        assertEquals(2000, player.GetDuration());
        info = player.getMediaInfo();
        assertEquals(1, info.getStramNum(0));
        assertEquals("deu", info.getFormat(0, 0).language);
        assertEquals(0, info.getStramNum(1));
    }

    @Test
    public void positionFollowsStartPauseReplaySeekToTheEnd() {
        player.PlayVideo(media("sample.mp4"), 1000);
        play(0);
        assertEquals(1000, player.GetCurrentPos());
        play(500);
        assertEquals(1500, player.GetCurrentPos());
        player.Pause();
        play(500);
        assertEquals(1500, player.GetCurrentPos());
        player.Replay();
        play(500);
        assertEquals(2000, player.GetCurrentPos());
        player.Seek(3500);
        assertEquals(3500, player.GetCurrentPos());
        assertEquals(3, player.GetStatus());
        play(600);
        assertEquals(4, player.GetStatus());
        assertEquals(4000, player.GetCurrentPos());
    }

    @Test
    public void missingFileIsLoggedAndNeverReady() {
        player.PlayVideo(media("sample.mp4") + ".missing", 0);
        play(100);
        assertEquals(0, player.GetReady());
        assertTrue(ShadowLog.getLogsForTag("Rowan").stream()
                .anyMatch(log -> log.msg.startsWith("onPlayerError")));
    }
}
