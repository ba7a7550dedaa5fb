package com.dw.babytime.media.clipper;

import android.view.View;

/**
 * The controls over the clipper's video (MovieControllerOverlay): the player tells it the play
 * state and times; Listener tells the player what the user did.
 */
public interface ControllerOverlay {

    interface Listener {
        void onPlayPause();

        void onStop();

        /**
         * A drag comes as onSeekStart, then onSeekMove calls, then onSeekEnd with the final time.
         */
        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();

        void onReplay();

        /** the trimmed range moved to time (ms); clip: moved by the finger */
        void onScroll(int time, boolean clip);
    }

    void showPlaying();

    void showPaused();

    void showEnded();

    void showLoading();

    void showErrorMessage(String message);

    void setTimes(int currentTime, int totalTime, boolean showProgress);

    void onVolume(int volume);

    View getView();
}
