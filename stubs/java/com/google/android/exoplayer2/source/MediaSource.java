// Stand-in for ExoPlayer 2, which no registry here serves: the media that a player prepares.
package com.google.android.exoplayer2.source;

import org.mp4parser.muxer.Track;

import java.io.IOException;
import java.util.List;

public interface MediaSource {
    /** Reads the tracks of the media's container. */
    List<Track> readTracks() throws IOException;
}
