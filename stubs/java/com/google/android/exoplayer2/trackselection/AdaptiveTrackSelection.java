// Stand-in for ExoPlayer 2, which no registry here serves: a selection of one track group; each group has one format here.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group) {
            return new AdaptiveTrackSelection(group);
        }
    }

    private final TrackGroup group;

    private AdaptiveTrackSelection(TrackGroup group) {
        this.group = group;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }
}
