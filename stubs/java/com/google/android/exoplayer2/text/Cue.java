// Stand-in for ExoPlayer 2, which no registry here serves: one cue of subtitle text.
package com.google.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
