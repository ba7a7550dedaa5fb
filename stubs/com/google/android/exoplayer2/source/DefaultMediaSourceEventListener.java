/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public abstract class DefaultMediaSourceEventListener implements MediaSourceEventListener {
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }
}
