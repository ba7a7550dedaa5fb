/*
 * Base of a clipper player: subclasses supply the play and pause handling and the life cycle, and
 * this class turns media keys into those calls. The trim-bar and clip-time getters read from the
 * controller and give 0 while there is none. The receiver calls handleNoisy when headphones come
 * out; it registers on mContext, so mContext must be set first.
 */
package com.dw.babytime.media.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

/**
 * What the clipper screen (MainActivity) drives of a player (MoviePlayer, LollipopMoviePlayer):
 * its life cycle, keys and the trim bars' places; the controls overlay, the handler for timed
 * work and the receiver for headphones coming out are shared.
 */
public abstract class BaseMoviePlayer {
    protected MainActivity mContext;
    protected PlayerHandler mHandler;
    protected MovieControllerOverlay mController;
    protected AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;

    /** handler of the player's timed work; holds the screen weakly */
    public static class PlayerHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the screen from being collected;
         * getActivity can give null once the screen is gone.
         */
        private final WeakReference<MainActivity> activityRef;

        public PlayerHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public MainActivity getActivity() {
            return activityRef.get();
        }
    }

    /**
     * An inner class, so it uses the player's mContext; unregister without an earlier register
     * makes unregisterReceiver throw.
     */
    public class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        protected AudioBecomingNoisyReceiver() {
        }

        public void register() {
            mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleNoisy();
        }
    }

    /** headphones came out: pause */
    protected abstract void handleNoisy();

    protected abstract void handlePlay();

    protected abstract void handlePause();

    protected abstract void handlePlayAndPause();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    /**
     * Does nothing by default; a subclass may override it.
     */
    public void onCompletion() {
    }

    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    /** media keys (headset button, play, pause) play and pause; true when the key was one */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key toggles only once; repeats are still reported as handled for media keys, so
        // they are not passed on.
        if (event.getRepeatCount() > 0) {
            return isMediaKey(keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                handlePlayAndPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                handlePause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                handlePlay();
                return true;
            // Previous and next are taken without doing anything.
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return true;
            default:
                return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups of media keys are reported as handled to match their key-downs.
        return isMediaKey(keyCode);
    }

    public int getLeftTrimBarLeft() {
        return mController != null ? mController.getLeftTrimBarLeft() : 0;
    }

    public int getRightTrimBarLeft() {
        return mController != null ? mController.getRightTrimBarLeft() : 0;
    }

    public int getThumbnailScrollX() {
        return mController != null ? mController.getThumbnailScrollX() : 0;
    }

    public int getClipBeginTime() {
        return mController != null ? mController.getClipBeginTime() : 0;
    }

    public int getClipEndTime() {
        return mController != null ? mController.getClipEndTime() : 0;
    }
}
