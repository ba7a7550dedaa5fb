/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2.upstream;

/** Where media bytes come from; here only its factory is handed on (MediaPlayer reads the Uri). */
public interface DataSource {
    interface Factory {
    }
}
