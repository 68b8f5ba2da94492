// Stand-in for ExoPlayer 2, which no registry here serves: the subtitle layout defaults.
package com.google.android.exoplayer2.ui;

public final class SubtitleView {
    /** The text size as a fraction of the view height. */
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;
    /** The gap below the text as a fraction of the view height. */
    public static final float DEFAULT_BOTTOM_PADDING_FRACTION = 0.08f;
}
