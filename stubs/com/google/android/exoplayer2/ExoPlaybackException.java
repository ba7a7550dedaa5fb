/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2;

/** An error of playback (here: of the MediaPlayer underneath, or of opening the source). */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
