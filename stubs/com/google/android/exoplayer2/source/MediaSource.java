/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

public interface MediaSource {
    final class MediaPeriodId {
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);
}
