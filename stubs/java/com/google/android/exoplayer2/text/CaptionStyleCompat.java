// Stand-in for ExoPlayer 2, which no registry here serves: the colours subtitles are drawn in.
package com.google.android.exoplayer2.text;

import android.graphics.Color;

public final class CaptionStyleCompat {
    /** White text on a black background. */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK);

    public final int foregroundColor;
    public final int backgroundColor;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }
}
