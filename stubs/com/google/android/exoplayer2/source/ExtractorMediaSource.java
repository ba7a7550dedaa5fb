/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A media file (mp4, 3gp...) at a Uri. */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final List<Object[]> listeners = new ArrayList<>();

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        listeners.add(new Object[]{handler, eventListener});
    }

    /** tells the listeners, on their handlers, that the source could not be opened */
    public void notifyLoadError(final Exception error) {
        for (Object[] entry : listeners) {
            final MediaSourceEventListener listener = (MediaSourceEventListener) entry[1];
            final IOException io = error instanceof IOException ? (IOException) error : new IOException(error);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    listener.onLoadError(0, null, new MediaSourceEventListener.LoadEventInfo(),
                            new MediaSourceEventListener.MediaLoadData(), io, false);
                }
            };
            Handler handler = (Handler) entry[0];
            if (handler != null) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    }
}
