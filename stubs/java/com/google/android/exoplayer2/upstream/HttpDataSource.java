// Stand-in for ExoPlayer 2, which no registry here serves: HTTP data sources, held and passed around.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
