/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by a registry here): only the members the app calls. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media source on a TextureView through Android's MediaPlayer: prepare, play when ready,
 * seek, position, duration and buffered share, with ExoPlayer's states (idle, buffering, ready,
 * ended) and listeners. Callbacks come on the thread that made the player (its looper). An http
 * source is also read through its URL, as ExoPlayer's loader reads it (MediaPlayer here plays without
 * fetching it), so that what stands between (a local proxy) sees the request.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    /** ExoPlayer's event handler: errors and load results come on the looper that made the player */
    private final Handler eventHandler;
    private volatile MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private volatile int bufferedPercentage;
    private long pendingSeek = -1;

    SimpleExoPlayer(Context context) {
        this.context = context;
        eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoTextureView(TextureView view) {
        if (textureView == view) {
            return;
        }
        textureView = view;
        if (view == null) {
            setSurface(null);
            return;
        }
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                setSurface(new Surface(st));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    private void setSurface(Surface s) {
        if (surface != null && surface != s) {
            surface.release();
        }
        surface = s;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(s);
            } catch (IllegalStateException e) {
                // released
            }
        }
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void fail(String message, Throwable cause) {
        changeState(STATE_IDLE);
        ExoPlaybackException e = new ExoPlaybackException(message, cause);
        for (EventListener l : listeners) {
            l.onPlayerError(e);
        }
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        // Only an ExtractorMediaSource is accepted here, unlike ExoPlayer, which prepares any
        // MediaSource; another kind throws ClassCastException after the previous MediaPlayer has
        // already been released.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        mediaPlayer = new MediaPlayer();
        bufferedPercentage = 0;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (pendingSeek >= 0) {
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                changeState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                changeState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("MediaPlayer error " + what + "/" + extra, null);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (EventListener l : listeners) {
                    l.onSeekProcessed();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener l : videoListeners) {
                    // Rotation is always reported as 0 and the pixel ratio as 1 in this stub,
                    // whatever the stream holds, unlike ExoPlayer, which passes the values of the
                    // video format.
                    l.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    for (VideoListener l : videoListeners) {
                        l.onRenderedFirstFrame();
                    }
                }
                return false;
            }
        });
        try {
            mediaPlayer.setDataSource(context, source.getUri());
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            changeState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
            load(source.getUri());
        } catch (final Exception e) {
            source.notifyLoadError(e);
            // As ExoPlayer does, the error comes on the player's looper once prepare() has returned.
            failLater(mediaPlayer, "cannot open " + source.getUri(), e);
        }
    }

    /** reports an error of the source that player was prepared with, unless the player has moved on */
    private void failLater(final MediaPlayer player, final String message, final Exception cause) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == player) {
                    fail(message, cause);
                }
            }
        });
    }

    /** reads an http source from its start on a loader thread; the share read is the buffered percentage */
    private void load(final Uri uri) {
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        final MediaPlayer player = mediaPlayer;
        new Thread("ExoPlayer loader") {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    long length = connection.getContentLengthLong();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[16 * 1024];
                    long read = 0;
                    int count;
                    while (mediaPlayer == player && (count = in.read(buffer)) != -1) {
                        read += count;
                        if (length > 0) {
                            bufferedPercentage = (int) (read * 100 / length);
                        }
                    }
                } catch (IOException e) {
                    failLater(player, "cannot load " + uri, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean play) {
        if (playWhenReady == play) {
            return;
        }
        playWhenReady = play;
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            if (play) {
                // Unlike ExoPlayer, where an ended player stays ended until a seek, turning play
                // on after the end starts MediaPlayer again here and reports the state as ready.
                if (state == STATE_ENDED) {
                    state = STATE_READY;
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
            // Leaving the ended state by a seek goes around changeState, so listeners get no state
            // callback for it here, unlike ExoPlayer; they learn of the ready state only with
            // their next event.
            if (state == STATE_ENDED) {
                state = STATE_READY;
            }
        } else {
            pendingSeek = positionMs;
        }
    }

    public long getDuration() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return mediaPlayer.getDuration();
        }
        return C_TIME_UNSET;
    }

    /** ExoPlayer's C.TIME_UNSET */
    private static final long C_TIME_UNSET = Long.MIN_VALUE + 1;

    public long getCurrentPosition() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeek >= 0 ? pendingSeek : 0;
    }

    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? Math.max(bufferedPercentage, 0) : 0;
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started
            }
        }
        if (state != STATE_IDLE) {
            changeState(STATE_IDLE);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    public void release() {
        releasePlayer();
        setSurface(null);
        listeners.clear();
        videoListeners.clear();
    }
}
