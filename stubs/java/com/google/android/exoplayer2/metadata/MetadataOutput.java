// Stand-in for ExoPlayer 2, which no registry here serves: receives timed metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
