// Stand-in for ExoPlayer 2, which no registry here serves: an error that ends playback.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
