package com.dw.babytime.media;

import android.view.View;

/**
 * The controls shown over a playing video (VideoControllerOverlay): the player tells it the play
 * state and times; it tells the player (Listener) what the user did, and the screen
 * (OnActionListener) the top bar's buttons.
 */
public interface ControllerOverlay {

    /**
     * A drag is reported as onSeekStart, any number of onSeekMove, then onSeekEnd with the final
     * time.
     */
    interface Listener {
        void onPlayPause();

        void onSeekStart();

        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onLollipopSeekMove(long time);

        void onLollipopSeekEnd(long time);

        void onShown();

        void onHidden();

        void onReplay();

        /** whether the point (screen coordinates) is on the player's edit button */
        boolean isPointerInEdit(int x, int y);
    }

    /**
     * Top bar actions go to the screen, not to the player.
     */
    interface OnActionListener {
        void onBack();

        void onRotate();

        void onMore();

        void onDelete();
    }

    void autoRotation(boolean enable);

    void setListener(Listener listener);

    void setActionListener(OnActionListener listener);

    void setCanReplay(boolean canReplay);

    void showPlaying();

    void showPaused();

    void showEnded();

    void showLoading();

    void showErrorMessage(String message);

    void resetTime();

    void setTimes(int currentTime, int totalTime);

    void setFile(long start, long end);

    void setLollipopTimes(long currentTimeMillis, long totalTimeMillis);

    void setLollipopFile(long start, long end);

    void hide();

    void show();

    void setLoadWhilePlaying(boolean flag);

    void onVolume(int percent);

    void showTimeBar();

    /**
     * The overlay's root view, which the player places over the video.
     */
    View getView();
}
