/*
 * Drives NativePlayer through its host-facing calls on media files from the test resources,
 * advancing Robolectric's main looper clock in place of real playback time. The tests cover
 * loading and stopping several files, position under pause, replay, seek and end, subtitle drawing
 * counted through ShadowGLUtils uploads, and a missing file. The field helper reads private state
 * by reflection and is shared with the browser tests.
 */
package com.alvinor.mediaplayeradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    private final NativePlayer player = new NativePlayer(RuntimeEnvironment.getApplication());

    static String media(String name) {
        return NativePlayerTest.class.getResource("/" + name).getPath();
    }

    static void play(long ms) {
        // Moves the main looper clock forward by ms and runs every task due by then; play(0) runs
        // only what is already due.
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
        // Stream kind 0 lists audio tracks and kind 1 subtitle tracks, each giving its format's
        // language in file order.
        assertEquals(2, info.getStramNum(0));
        assertEquals("eng", info.getFormat(0, 0).language);
        assertEquals("fra", info.getFormat(0, 1).language);
        assertEquals("audio/mp4a-latm", info.getFormat(0, 1).sampleMimeType);
        assertEquals(2, info.getStramNum(1));
        assertEquals("eng", info.getFormat(1, 0).language);
        assertEquals("spa", info.getFormat(1, 1).language);

        // Stop must clear size, status, readiness and track info, so the next file starts from
        // nothing.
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

        player.StopVideo();
        player.PlayVideo(media("audio.mp4"), 0);
        play(0);
        assertEquals(1, player.GetReady());
        assertEquals(0, player.GetWidth());
        assertEquals("eng", player.getMediaInfo().getFormat(0, 0).language);
    }

    @Test
    public void positionFollowsStartPauseReplaySeekToTheEnd() {
        player.PlayVideo(media("sample.mp4"), 1000);
        play(0);
        assertEquals(1000, player.GetCurrentPos());
        play(500);
        assertEquals(1500, player.GetCurrentPos());
        // While paused the clock moves 500 ms but the position stays at 1500; Replay resumes from
        // there, giving 1500 + 500 = 2000.
        player.Pause();
        play(500);
        assertEquals(1500, player.GetCurrentPos());
        player.Replay();
        play(500);
        assertEquals(2000, player.GetCurrentPos());
        player.Seek(3500);
        assertEquals(3500, player.GetCurrentPos());
        assertEquals(3, player.GetStatus());
        // 600 ms from 3500 would pass the 4000 ms duration, so the position stops at 4000 and the
        // status changes from 3 to 4.
        play(600);
        assertEquals(4, player.GetStatus());
        assertEquals(4000, player.GetCurrentPos());

        // Playing a new file without StopVideo must replace the old one: the position goes back to
        // 0 and the new track info is reported.
        player.PlayVideo(media("second.mp4"), 0);
        play(0);
        assertEquals(0, player.GetCurrentPos());
        assertEquals(3, player.GetStatus());
        assertEquals("deu", player.getMediaInfo().getFormat(0, 0).language);
    }

    /** A private field's value, for the parts that the plug-in keeps to itself. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so the name must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Plays to the position, calling UpdateTexture as each frame would; gives how many bitmaps it uploaded. */
    private int uploadsUntil(int positionMs) {
        // The upload list is static and shared across tests, so only its growth during this call
        // is counted.
        int before = ShadowGLUtils.uploads.size();
        while (player.GetCurrentPos() < positionMs) {
            play(40);
            player.UpdateTexture();
        }
        return ShadowGLUtils.uploads.size() - before;
    }

    @Test
    public void selectedSubtitleTrackIsDrawnAndUploadedOncePerCueChange() throws Exception {
        player.SetSubtitleTexture(5);
        player.UpdateTexture();
        player.PlayVideo(media("sample.mp4"), 0);
        play(0);
        player.SetSubtTrack(0);
        player.SetSubtitleTexture(5);
        // The canvas belongs to the text listener, reached through the inner player object by
        // reflection.
        Object textListener = field(field(player, "mExoPlayer"), "textListener");
        ShadowCanvas canvas = shadowOf((Canvas) field(textListener, "mCanvas"));

        // Up to 480 ms, before the first cue, exactly one upload happens.
        assertEquals(1, uploadsUntil(480));
        int texts = canvas.getTextHistoryCount();
        // The first cue arrives between 480 and 1480 ms: one text is drawn and one upload happens,
        // not one per frame.
        assertEquals(1, uploadsUntil(1480));
        assertEquals(texts + 1, canvas.getTextHistoryCount());
        assertEquals("Hello world", canvas.getDrawnTextEvent(texts).text);
        // When the cue ends before 1960 ms, the cue list empties and one more upload happens with
        // no text drawn.
        assertEquals(1, uploadsUntil(1960));
        assertEquals(texts + 1, canvas.getTextHistoryCount());
        assertEquals(0, ((List<?>) field(textListener, "cues")).size());
        assertSame(field(textListener, "mBitmap"), ShadowGLUtils.uploads.get(ShadowGLUtils.uploads.size() - 1));

        player.SetSubtTrack(1);
        player.Seek(0);
        uploadsUntil(1000);
        assertEquals("Hola mundo", canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).text);
    }

    @Test
    public void missingFileIsLoggedAndNeverReady() {
        player.PlayVideo(media("sample.mp4") + ".missing", 0);
        play(100);
        assertEquals(0, player.GetReady());
        // The failure must show in the log as a line starting with onPlayerError.
        assertTrue(ShadowLog.getLogsForTag("Rowan").stream()
                .anyMatch(log -> log.msg.startsWith("onPlayerError")));
    }
}
