// Stand-in for ExoPlayer 2, which no registry here serves: the selected track group of one renderer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group);
    }

    TrackGroup getTrackGroup();
}
