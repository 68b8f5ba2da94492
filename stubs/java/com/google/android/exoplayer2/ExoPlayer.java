// Stand-in for ExoPlayer 2, which no registry here serves: the player type that names the playback states.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
