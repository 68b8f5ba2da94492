// Stand-in for ExoPlayer 2, which no registry here serves: maps the media's track groups to the renderers and selects one group for each.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    public static final class MappedTrackInfo {
        /** The number of renderers. */
        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            length = rendererTrackTypes.length;
        }

        /** The C.TRACK_TYPE_* value of each renderer. */
        public int[] getRendererTrackTypes() {
            return rendererTrackTypes;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final TrackSelection.Factory trackSelectionFactory;
    private MappedTrackInfo currentMappedTrackInfo;
    private TrackGroup[] selectedGroups;

    MappingTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** Null until a player has read the media's tracks. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Maps the groups to the renderers, one array each; the first video and audio groups are selected, no text. */
    public void setTrackGroups(int[] rendererTrackTypes, TrackGroupArray[] trackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, trackGroups);
        selectedGroups = new TrackGroup[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            if (rendererTrackTypes[i] != C.TRACK_TYPE_TEXT && trackGroups[i].length > 0) {
                selectedGroups[i] = trackGroups[i].get(0);
            }
        }
    }

    /** Selects group index of the renderers that play trackType; an index past their groups throws. */
    public void selectGroup(int trackType, int index) {
        for (int i = 0; i < selectedGroups.length; i++) {
            if (currentMappedTrackInfo.rendererTrackTypes[i] == trackType) {
                selectedGroups[i] = currentMappedTrackInfo.getTrackGroups(i).get(index);
            }
        }
    }

    /** One selection for each renderer, null where none is selected. */
    public TrackSelectionArray getSelections() {
        TrackSelection[] selections = new TrackSelection[selectedGroups.length];
        for (int i = 0; i < selections.length; i++) {
            if (selectedGroups[i] != null) {
                selections[i] = trackSelectionFactory.createTrackSelection(selectedGroups[i]);
            }
        }
        return new TrackSelectionArray(selections);
    }
}
