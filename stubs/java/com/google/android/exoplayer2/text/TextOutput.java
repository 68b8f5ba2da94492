// Stand-in for ExoPlayer 2, which no registry here serves: receives the current cues.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
