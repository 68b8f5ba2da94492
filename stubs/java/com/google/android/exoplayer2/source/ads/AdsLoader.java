// Stand-in for ExoPlayer 2, which no registry here serves: a name the project holds; no ads here.
package com.google.android.exoplayer2.source.ads;

public interface AdsLoader {
}
