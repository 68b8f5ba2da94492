// Stand-in for ExoPlayer 2, which no registry here serves: a holder; nothing is streamed, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
