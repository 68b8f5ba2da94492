// Stand-in for ExoPlayer 2, which no registry here serves: media in a local MP4 file, read by org.mp4parser.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.IOException;
import java.util.List;

public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /** The uri is a local file path or a file: uri. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** A file that can't be read as MP4 is reported to the listener, then thrown. */
    @Override
    public List<Track> readTracks() throws IOException {
        try {
            return MovieCreator.build(uri.getPath()).getTracks();
        } catch (Exception e) {
            IOException error = e instanceof IOException ? (IOException) e
                    : new IOException("Not a readable MP4 file: " + uri, e);
            if (eventListener != null) {
                eventHandler.post(() -> eventListener.onLoadError(error));
            }
            throw error;
        }
    }
}
