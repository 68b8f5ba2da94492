// Stand-in for ExoPlayer 2, which no registry here serves: data sources, held and passed around; the media is read from local files.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
