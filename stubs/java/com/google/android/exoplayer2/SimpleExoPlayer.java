// Stand-in for ExoPlayer 2, which no registry here serves: reads the media's tracks, keeps the clock, the states and the cues; decodes and draws nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import org.mp4parser.muxer.Edit;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays MP4 media by the clock alone. prepare reads the tracks with org.mp4parser and posts the
 * track report and STATE_READY to the Looper. update then reposts itself at each cue start or at
 * the end, handing text cues to the outputs and STATE_ENDED to the listeners. Unlike ExoPlayer 2,
 * which decodes and renders on its own playback thread, this stub decodes nothing and counts the
 * position from SystemClock.elapsedRealtime, scaled by the speed.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final Map<String, Integer> TRACK_TYPES = Map.of(
            "vide", C.TRACK_TYPE_VIDEO, "soun", C.TRACK_TYPE_AUDIO, "sbtl", C.TRACK_TYPE_TEXT,
            "text", C.TRACK_TYPE_TEXT, "subt", C.TRACK_TYPE_TEXT);
    private static final Map<String, String> MIME_TYPES = Map.of(
            "avc1", "video/avc", "hvc1", "video/hevc", "mp4a", "audio/mp4a-latm",
            "tx3g", "application/x-quicktime-tx3g");

    /** The start time and text of each sample of a text track. */
    private static final class CueTrack {
        final long[] startMs;
        final String[] texts;

        CueTrack(long[] startMs, String[] texts) {
            this.startMs = startMs;
            this.texts = texts;
        }
    }

    private final Handler handler;
    private final int[] rendererTrackTypes;
    private final MappingTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
    private final Map<TrackGroup, CueTrack> cueTracks = new HashMap<>();
    private final Runnable updater = this::update;
    private TrackGroupArray trackGroups;
    private Format videoFormat;
    private CueTrack cueTrack;
    private int cueIndex = C.INDEX_UNSET;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float speed = 1f;
    private long durationMs = C.TIME_UNSET;
    /** The position at startTimeMs; the clock runs from there while playing. */
    private long startPositionMs;
    private long startTimeMs;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        rendererTrackTypes = renderersFactory.getRendererTrackTypes();
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    /** No renderer here emits metadata, so the output is never called. */
    public void addMetadataOutput(MetadataOutput output) {
    }

    /** Nothing is decoded, so nothing is drawn on the surface. */
    public void setVideoSurface(Surface surface) {
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        anchorClock();
        speed = parameters.speed;
        update();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        anchorClock();
        this.playWhenReady = playWhenReady;
        update();
    }

    public void seekTo(long positionMs) {
        startPositionMs = Math.max(0, clampToDuration(positionMs));
        startTimeMs = SystemClock.elapsedRealtime();
        cueIndex = C.INDEX_UNSET;
        if (state == STATE_ENDED && startPositionMs < durationMs) {
            setState(STATE_READY);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        update();
    }

    /** Reads the tracks now; the tracks and STATE_READY, or the error, reach the listeners through the Looper. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacksAndMessages(null);
        anchorClock();
        state = STATE_BUFFERING;
        durationMs = C.TIME_UNSET;
        cueTracks.clear();
        if (resetPosition) {
            startPositionMs = 0;
        }
        List<Track> tracks;
        try {
            // Unlike ExoPlayer 2, which loads media on a background thread, this stub reads the
            // container on the calling thread, so a large file blocks that thread until it is
            // parsed.
            tracks = mediaSource.readTracks();
        } catch (IOException e) {
            handler.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(new ExoPlaybackException(e));
                }
                setState(STATE_IDLE);
            });
            return;
        }
        List<TrackGroup> allGroups = new ArrayList<>();
        TrackGroupArray[] rendererGroups = new TrackGroupArray[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (Track track : tracks) {
                if (TRACK_TYPES.getOrDefault(track.getHandler(), C.INDEX_UNSET) == rendererTrackTypes[i]) {
                    TrackGroup group = new TrackGroup(format(track));
                    groups.add(group);
                    if (rendererTrackTypes[i] == C.TRACK_TYPE_TEXT) {
                        cueTracks.put(group, cueTrack(track));
                    }
                }
            }
            rendererGroups[i] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            allGroups.addAll(groups);
        }
        durationMs = 0;
        for (Track track : tracks) {
            durationMs = Math.max(durationMs, Math.round(seconds(track) * 1000));
        }
        startPositionMs = clampToDuration(startPositionMs);
        trackGroups = new TrackGroupArray(allGroups.toArray(new TrackGroup[0]));
        trackSelector.setTrackGroups(rendererTrackTypes, rendererGroups);
        TrackSelectionArray selections = selectTracks();
        handler.post(() -> {
            reportTracks(selections);
            setState(STATE_READY);
            update();
        });
    }

    /** Selects group index of that track type and reports the tracks again. */
    public void SetTrack(int trackType, int index) {
        trackSelector.selectGroup(trackType, index);
        TrackSelectionArray selections = selectTracks();
        handler.post(() -> reportTracks(selections));
        update();
    }

    /**
     * Unlike ExoPlayer 2's release, which frees the renderers and the playback thread, this one
     * only drops the pending posts and the registered listeners and outputs; the tracks, position
     * and state stay as they were.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        textOutputs.clear();
    }

    public long getCurrentPosition() {
        long positionMs = startPositionMs;
        if (state == STATE_READY && playWhenReady) {
            positionMs += (long) ((SystemClock.elapsedRealtime() - startTimeMs) * speed);
        }
        return clampToDuration(positionMs);
    }

    /** No later than the duration, once that is known. */
    private long clampToDuration(long positionMs) {
        return durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    /** The selected video format once the media is ready, else null. */
    public Format getVideoFormat() {
        return state == STATE_READY || state == STATE_ENDED ? videoFormat : null;
    }

    private TrackSelectionArray selectTracks() {
        TrackSelectionArray selections = trackSelector.getSelections();
        CueTrack previous = cueTrack;
        videoFormat = null;
        cueTrack = null;
        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections.get(i);
            if (selection != null && rendererTrackTypes[i] == C.TRACK_TYPE_VIDEO) {
                videoFormat = selection.getTrackGroup().getFormat(0);
            } else if (selection != null && rendererTrackTypes[i] == C.TRACK_TYPE_TEXT) {
                cueTrack = cueTracks.get(selection.getTrackGroup());
            }
        }
        if (cueTrack != previous) {
            cueIndex = C.INDEX_UNSET;
        }
        return selections;
    }

    private void reportTracks(TrackSelectionArray selections) {
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            anchorClock();
            this.state = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void anchorClock() {
        startPositionMs = getCurrentPosition();
        startTimeMs = SystemClock.elapsedRealtime();
    }

    /** While playing: ends at the duration, hands on the cues of the sample the position is in, and runs again at the next sample. */
    private void update() {
        handler.removeCallbacks(updater);
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        long positionMs = getCurrentPosition();
        if (positionMs >= durationMs) {
            setState(STATE_ENDED);
            return;
        }
        long nextMs = durationMs;
        if (cueTrack != null) {
            int index = 0;
            while (index + 1 < cueTrack.startMs.length && cueTrack.startMs[index + 1] <= positionMs) {
                index++;
            }
            if (index != cueIndex) {
                cueIndex = index;
                List<Cue> cues = new ArrayList<>();
                if (!cueTrack.texts[index].isEmpty()) {
                    cues.add(new Cue(cueTrack.texts[index]));
                }
                for (TextOutput output : textOutputs) {
                    output.onCues(cues);
                }
            }
            if (index + 1 < cueTrack.startMs.length) {
                nextMs = cueTrack.startMs[index + 1];
            }
        }
        handler.postDelayed(updater, (long) Math.ceil((nextMs - positionMs) / speed));
    }

    /** The track's length: its edits' if it has any, else its samples'. */
    private static double seconds(Track track) {
        double seconds = 0;
        for (Edit edit : track.getEdits()) {
            seconds += edit.getSegmentDuration();
        }
        return seconds > 0 ? seconds : (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    private static Format format(Track track) {
        TrackMetaData meta = track.getTrackMetaData();
        List<Sample> samples = track.getSamples();
        long bytes = 0;
        for (Sample sample : samples) {
            bytes += sample.getSize();
        }
        double seconds = seconds(track);
        return new Format(MIME_TYPES.get(track.getSampleEntries().get(0).getType()), (int) meta.getWidth(),
                (int) meta.getHeight(), (float) (samples.size() / seconds), (int) (bytes * 8 / seconds),
                meta.getLanguage(), track.getName());
    }

    /** Each tx3g sample is a 2-byte length, then that many bytes of UTF-8 text. */
    private static CueTrack cueTrack(Track track) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        List<Sample> samples = track.getSamples();
        long[] startMs = new long[samples.size()];
        String[] texts = new String[samples.size()];
        long time = 0;
        for (int i = 0; i < startMs.length; i++) {
            startMs[i] = time * 1000 / timescale;
            time += durations[i];
            ByteBuffer data = samples.get(i).asByteBuffer();
            // Only UTF-8 text is read, and any style boxes after it are skipped, whereas ExoPlayer
            // 2's tx3g decoder also reads UTF-16 text marked by a byte order mark and applies the
            // styles.
            byte[] text = new byte[data.getShort() & 0xFFFF];
            data.get(text);
            texts[i] = new String(text, StandardCharsets.UTF_8);
        }
        return new CueTrack(startMs, texts);
    }
}
