// Stand-in for ExoPlayer 2, which no registry here serves: timed metadata; no renderer here emits any.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
