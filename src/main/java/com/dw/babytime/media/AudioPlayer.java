/*
 * Plays one audio item at a time, identified by a local path, an optional download URL and a
 * caller-supplied tag. startPlay plays the local file if it exists; otherwise it starts a
 * DownloadFileThread and plays the file when a matching result comes back on the handler. playFile
 * builds a fresh MediaPlayer, requests transient audio focus and starts a 500 ms tick on
 * PlayerHandler, which reports the position until stopPlay removes it. Every state change is
 * pushed to the state listener, and errors go to the error listener. seekCache keeps positions
 * keyed by a long id, written by updateSeekCache and read by getSeekPosByActId.
 */
package com.dw.babytime.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.util.DownloadFileThread;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AudioPlayer {
    /**
     * isPlaying counts STATE_DOWNLOADING as playing, so a pending download also blocks a new
     * startPlay.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    private Handler handler;
    private OnErrorListener errorListener;
    private OnStateChangedListener stateListener;
    private OnAutoPlayListener autoPlayListener;
    /**
     * Non-null only while a download is pending; its identity is what late download results are
     * matched against.
     */
    private DownloadFileThread downloadThread = null;
    private boolean autoPlay;
    private MediaPlayer mediaPlayer = null;
    private int playState = STATE_IDLE;
    private String audioPath = null;
    private String audioUrl = null;
    /**
     * Set by startPlay, then returned and cleared by stopPlay, so the caller learns which item was
     * stopped.
     */
    private Object tag = null;
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * The audio manager which manage the audio stream.
     */
    private AudioManager audioManager;
    /**
     * On permanent focus loss this only drops the focus request; the player is neither paused nor
     * stopped here.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    abandonAudioFocus();
                    break;
            }
        }
    };

    /**
     * PlayerHandler uses the default Handler constructor, which binds to the calling thread's
     * Looper, so ticks and download results run on the thread that built this player.
     */
    public AudioPlayer() {
        handler = new PlayerHandler(this);
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnAutoPlayListener(OnAutoPlayListener l) {
        autoPlayListener = l;
    }

    /**
     * Returns false without an AudioManager; playFile ignores the result, so playback starts even
     * when focus is refused.
     */
    private boolean requestAudioFocus() {
        if (null == audioManager)
            return false;
        int result = audioManager.requestAudioFocus(focusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    private void abandonAudioFocus() {
        if (null == audioManager || null == focusListener)
            return;

        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * Prepares synchronously, so it blocks until the file is readable. It returns with no state
     * change if the engine has no context. On IOException the local file is also deleted, so a
     * later startPlay with a URL downloads it again instead of failing on the same file. Every
     * failure path releases the new player, reports error 100 and sets STATE_IDLE.
     */
    private void playFile(String file) {
        Context context = BTEngine.singleton().getContext();
        if (context == null)
            return;
        if (null == audioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        requestAudioFocus();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            if (tag != null) {
                HashMap<Long, Integer> cache = seekCache;
            }
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            if (errorListener != null)
                errorListener.onError(100);
            playState = STATE_IDLE;
            if (stateListener != null)
                stateListener.onStateChanged(playState, true);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            new File(file).delete();
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            if (errorListener != null)
                errorListener.onError(100);
            playState = STATE_IDLE;
            if (stateListener != null)
                stateListener.onStateChanged(playState, true);
            return;
        } catch (Throwable e) {
            mediaPlayer.stop();
            mediaPlayer.release();
            if (errorListener != null)
                errorListener.onError(100);
            playState = STATE_IDLE;
            if (stateListener != null)
                stateListener.onStateChanged(playState, true);
            return;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener for it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                abandonAudioFocus();
                return true;
            }
        });
        // With autoPlay on, the finished player is left in place and the next item is left to the
        // listener; otherwise stopPlay(true) releases it and moves to STATE_IDLE.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (autoPlay) {
                    if (autoPlayListener != null)
                        autoPlayListener.onAutoPlayNext();
                } else {
                    Object t = tag;
                    stopPlay(true);

                }
            }
        });
        // The previous player is released only after the new one has started, so at most one
        // MediaPlayer stays referenced.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = mediaPlayer;
        // Starts the position tick, which onTick keeps rescheduling every 500 ms.
        Message msg = handler.obtainMessage(0x64);
        handler.sendMessageDelayed(msg, 500);
        playState = STATE_PLAYING;
        if (stateListener != null)
            stateListener.onStateChanged(playState, true);
        // Position 0 is sent at once so a listener can show the start before the first tick
        // arrives.
        if (stateListener != null) {
            stateListener.onPosition(0);
        }
    }

    /**
     * Replays only from the local file and never downloads; if the file is missing, the old player
     * is already gone and nothing else happens.
     */
    public void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        if (new File(audioPath).exists()) {
            playFile(audioPath);
        }
    }

    /**
     * A result counts only if it is for the current audioPath and the state is still
     * STATE_DOWNLOADING, so a result that arrives after stopPlay or after a different item was
     * started is dropped. Error code 0 means success.
     */
    private void onDownloadResult(int errorCode, String fileName) {
        if (fileName != null && fileName.equals(audioPath) && playState == STATE_DOWNLOADING) {
            if (errorCode == 0) {
                playFile(fileName);
            } else {
                if (ErrorCode.isError(errorCode) && errorListener != null)
                    errorListener.onError(errorCode);
                playState = STATE_IDLE;
                if (stateListener != null)
                    stateListener.onStateChanged(playState, true);
            }
            downloadThread = null;
        }
    }

    /**
     * If a download is already running, no second thread is started; only the state is set to
     * STATE_DOWNLOADING again.
     */
    private void downloadAudio(String path, String url) {
        if (downloadThread == null) {
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onDownload(final int errorCode, Bitmap bitmap, String remote, final String fileName) {

                    // The download callback is posted to the handler so the result is handled on
                    // the handler's thread. A cancelled download still reports; only the current
                    // one's result counts.
                    final Thread from = Thread.currentThread();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (from == downloadThread) {
                                    onDownloadResult(errorCode, fileName);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onProgress(String url, String fileName, int current, int total) {

                }
            };
            downloadThread = new DownloadFileThread(url, path, false, listener);
            downloadThread.start();
        }
        playState = STATE_DOWNLOADING;
        if (stateListener != null)
            stateListener.onStateChanged(playState, true);
    }

    public Object getTag() {
        return tag;
    }

    public int getPlayState() {
        return playState;
    }
    public boolean isPlaying() {
        return playState != STATE_IDLE && playState != STATE_PAUSE;
    }
    public boolean isPaused() {
        return playState == STATE_PAUSE;
    }
    public void setAudioStreamType(int type) {
        streamType = type;
    }

    public void setAutoPlay(boolean b) {
        autoPlay = b;
    }

    /**
     * Ignored unless idle or paused, so switching items while playing needs stopPlay first. From
     * STATE_PAUSE the item starts again from the beginning with a new player, because playFile
     * replaces the paused one. Any pending download is cancelled first. path must be non-null,
     * because new File(null) throws.
     */
    public void startPlay(String path, String url, Object t) {
        if (playState != STATE_IDLE && playState != STATE_PAUSE)
            return;
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        audioPath = path;
        audioUrl = url;
        tag = t;

        if (new File(audioPath).exists()) {
            playFile(audioPath);
        } else if (audioUrl == null) {
            if (errorListener != null)
                errorListener.onError(100);
        } else {
            downloadAudio(audioPath, audioUrl);
        }
    }

    /**
     * Sets STATE_PAUSE even when no player exists, for example while a download is still pending.
     */
    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = STATE_PAUSE;
        if (stateListener != null)
            stateListener.onStateChanged(playState, true);
    }

    /**
     * Seeks to the current position before start so playback resumes exactly where pause left it.
     */
    public void startFromPaused() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
        }
        playState = STATE_PLAYING;
        if (stateListener != null)
            stateListener.onStateChanged(playState, true);
    }

    /**
     * Created lazily on the first updateSeekCache call; stopPlay's resetSeekCache flag does not
     * touch it, and only clearSeekProgress empties it.
     */
    private HashMap<Long, Integer> seekCache;

    /**
     * A later put for the same key overwrites the earlier position.
     */
    public void updateSeekCache(int pos, long tag) {
        if (seekCache == null) {
            seekCache = new HashMap<Long, Integer>();
        }
        seekCache.put(tag, pos);
    }

    public void seekTo(int nextPos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(nextPos);
        }
    }


    /**
     * Returns the tag of the item that was active. resetSeekCache only picks the resulting state:
     * stopPlay(false) while playing gives STATE_PAUSE, and the listener gets (PAUSE, true).
     * stopPlay(true), or any call while downloading or paused, gives STATE_IDLE. From STATE_IDLE
     * it only clears the tag and notifies nobody.
     */
    public Object stopPlay(boolean resetSeekCache) {
        abandonAudioFocus();
        Object tagBackup = tag;
        if (playState == STATE_IDLE) {
            tag = null;
            return tagBackup;
        }
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Clearing every message also drops download results already posted, and the nulled
        // downloadThread rejects any result posted later.
        if (handler != null) {
            handler.removeMessages(0x64);
            handler.removeCallbacksAndMessages(null);
        }
        if (playState == STATE_PLAYING && !resetSeekCache) {
            playState = STATE_PAUSE;
        } else {
            playState = STATE_IDLE;
        }
        if (stateListener != null)
            stateListener.onStateChanged(playState, resetSeekCache || playState == STATE_PAUSE);
        tag = null;
        return tagBackup;
    }

    /**
     * Reschedules unconditionally, so ticks keep running while paused and stop only when stopPlay
     * clears the handler.
     */
    private void onTick(Message message) {
        switch (message.what) {
            case 0x64: {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int pos = mediaPlayer.getCurrentPosition();
                    if (stateListener != null)
                        stateListener.onPosition(pos);

                }
                Message msg = handler.obtainMessage(0x64);
                handler.sendMessageDelayed(msg, 500);
                break;
            }
        }
    }

    public void clearSeekProgress() {
        if (seekCache != null) {
            seekCache.clear();
        }
    }

    public interface OnStateChangedListener {
        public void onStateChanged(int state, boolean firstChanged);

        public void onPosition(int pos);
    }

    public interface OnAutoPlayListener {
        public void onAutoPlayNext();
    }

    public interface OnErrorListener {
        public void onError(int errorCode);
    }

    /**
     * Returns 0 for an unknown key and for a stored position of 0 or below, so callers can seek to
     * the result directly.
     */
    public int getSeekPosByActId(long actId) {
        if (seekCache == null || !seekCache.containsKey(actId) || seekCache.get(actId) <= 0) {
            return 0;
        }
        int pos = seekCache.get(actId);
        return pos;
    }

    /**
     * Holds the player weakly so queued tick messages do not keep it alive; once it is collected,
     * the next message finds null and the tick chain ends.
     */
    static class PlayerHandler extends Handler {
        private final WeakReference<AudioPlayer> playerRef;

        PlayerHandler(AudioPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player != null) {
                player.onTick(msg);
            }
        }
    }
}
