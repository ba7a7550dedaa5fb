/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Reads files, content and http(s) Uris with the given user agent. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
