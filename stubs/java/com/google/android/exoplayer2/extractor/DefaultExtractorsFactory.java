// Stand-in for ExoPlayer 2, which no registry here serves: a holder; ExtractorMediaSource reads MP4 through org.mp4parser.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
