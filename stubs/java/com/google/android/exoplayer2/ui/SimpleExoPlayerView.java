// Stand-in for ExoPlayer 2, which no registry here serves: a name the project holds.
package com.google.android.exoplayer2.ui;

public final class SimpleExoPlayerView {
}
