/*
 * Writes ExoPlayer events to the Android log under one tag: player state changes, position
 * discontinuities, player and source load errors, metadata and the track layout. The constructor
 * records a monotonic start time, and state and error lines print the seconds elapsed since then.
 * The track selector passed in is read only when tracks change, to list each renderer's groups and
 * mark the selected one. Registering one instance as player listener, metadata output and media
 * source listener puts all of these on one timeline.
 */
package com.alvinor.mediaplayeradapter;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs the player's states, tracks and errors, the metadata and the media source's load errors,
 * each with the time since the logger was built.
 */
public class EventLogger implements Player.EventListener, MetadataOutput,
        ExtractorMediaSource.EventListener
{
    private static final String TAG = "EventLogger";
    /**
     * Read only in onTracksChanged, where its current mapped track info is listed instead of the
     * ignored group array passed to that callback.
     */
    private final MappingTrackSelector trackSelector;
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector)
    {
        this.trackSelector = trackSelector;
        // elapsedRealtime counts from boot and is unaffected by wall-clock changes, so session
        // times never jump backwards.
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state)
    {
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {
        Log.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e)
    {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections)
    {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // The selector has no mapping before it has made a selection, so an empty list is logged
        // instead.
        if (mappedTrackInfo == null) {
            Log.d(TAG, "Tracks []");
            return;
        }
        Log.d(TAG, "Tracks [");
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            // Renderer index i indexes both the mapped info and the selection array, which line up
            // per renderer.
            TrackSelection trackSelection = trackSelections.get(i);
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup trackGroup = trackGroups.get(j);
                // [X] marks the group selected for this renderer.
                boolean selected = trackSelection != null && trackSelection.getTrackGroup() == trackGroup;
                Log.d(TAG, "  Renderer:" + i + " Group:" + j + " [" + (selected ? "X" : " ") + "] "
                        + getFormatString(trackGroup.getFormat(0)));
            }
        }
        Log.d(TAG, "]");
    }

    @Override
    public void onMetadata(Metadata metadata)
    {
        Log.d(TAG, "metadata [" + metadata + "]");
    }

    @Override
    public void onLoadError(IOException error)
    {
        Log.e(TAG, "internalError [" + getSessionTime() + ", loadError]", error);
    }

    private String getSessionTime()
    {
        // Milliseconds are divided as a float, so 2500 ms prints as 2.5s.
        return (SystemClock.elapsedRealtime() - startTimeMs) / 1000f + "s";
    }

    private static String getFormatString(Format format)
    {
        return format.sampleMimeType + ", " + format.language + ", " + format.width + "x" + format.height
                + ", " + format.frameRate + " fps, " + format.bitrate + " bps";
    }

    private static String getStateString(int state)
    {
        // One letter per state keeps the lines short; any other value prints as ?.
        switch (state) {
            case Player.STATE_BUFFERING: return "B";
            case Player.STATE_ENDED: return "E";
            case Player.STATE_IDLE: return "I";
            case Player.STATE_READY: return "R";
            default: return "?";
        }
    }
}
