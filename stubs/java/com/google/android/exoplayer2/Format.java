// Stand-in for ExoPlayer 2, which no registry here serves: the format of one track.
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;
    /** The video size in pixels, 0 for other tracks. */
    public final int width;
    public final int height;
    /** Samples per second. */
    public final float frameRate;
    /** Bits per second, from the sample bytes. */
    public final int bitrate;
    public final String language;
    public final String title;

    public Format(String sampleMimeType, int width, int height, float frameRate, int bitrate,
            String language, String title) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.language = language;
        this.title = title;
    }
}
