/*
 * Plays a video with ExoPlayer on a clip-editing screen, drawing into a texture view sized to the
 * video's aspect ratio and placed under a controller overlay that owns the trim bars and clip
 * times. The constructor builds the player, overlay and view, sends a broadcast asking a music
 * service to pause, and prepares the source. A fresh start then begins playback at once, while a
 * restored instance leaves the seek to onResume. Overlay callbacks and handler messages all go
 * through pausePlayback, resumePlayback and startPlayback, which keep pausedByUser in step with
 * the player's playWhenReady flag. A self-reposting trimTimer on mHandler refreshes the time
 * display and halts play when the position reaches the overlay's clip end.
 */
package com.dw.babytime.media.clipper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.media.AutoFixedTextureView;
import com.dw.babytime.util.BTLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public class LollipopMoviePlayer extends BaseMoviePlayer implements
        ControllerOverlay.Listener {

    /**
     * Wall-clock deadline in ms, set in onPause to three minutes ahead; if onResume runs after it,
     * playback stays paused. Long.MAX_VALUE means no deadline.
     */
    private long resumeTimeout = Long.MAX_VALUE;
    /**
     * Player position in ms taken in onPause, kept across saved state, and sought to in onResume.
     */
    private int resumePosition = 0;
    /**
     * Set by onPause and by the restore path; onResume seeks and re-decides play state only while
     * this is true.
     */
    private boolean resumePending = false;
    private final Uri videoUri;
    private SimpleExoPlayer player;
    private AutoFixedTextureView textureView;
    private final ViewGroup container;
    /**
     * True between onSeekStart and onSeekEnd; while set, syncTimeline leaves the displayed time
     * alone and returns 0.
     */
    private boolean seeking;
    /**
     * Initial clip window in ms; when clipStart and clipEnd are both 0 or less, the first playback
     * starts from the overlay's clip begin time instead.
     */
    private int clipStart;
    private int clipEnd;
    private boolean timesVisible = true;
    private final int sidePaddingDp = 48, bottomPaddingDp = 116;
    /**
     * Set by every pausePlayback, including pauses from seeking, scrolling and noisy audio, and
     * cleared by resumePlayback and startPlayback.
     */
    private boolean pausedByUser = false;
    private VideoClipper clipper;
    @SuppressLint("ClickableViewAccessibility")
    public LollipopMoviePlayer(View rootView, MainActivity activity, Uri videoUri, Bundle savedInstance,
                               boolean loop, int clipDuration, int clipStart, int clipEnd, int maxEditStart, int maxEditEnd,
                               int aspectRatioWidth, boolean canUseOtherTool, MovieControllerOverlay.OnClipListener onClipListener,
                               int curStart, int curEnd, boolean isEditShot, VideoClipper clipper,
                               int width, int height, TMediaInfo mediaInfo, boolean isEditGIFShot) {
        // The context must be set before initPlayer, which passes it to the player factory. The
        // error listener reads mHandler only when an error fires, so creating it after the player
        // is fine.
        mContext = activity;
        initPlayer();
        mHandler = new PlayerHandler(activity);

        container = (ViewGroup) rootView;
        textureView = new AutoFixedTextureView(mContext);
        this.videoUri = videoUri;
        this.clipper = clipper;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        player.setVideoTextureView(textureView);
        mController = new MovieControllerOverlay(mContext, this.videoUri.getPath(),
                maxEditStart, maxEditEnd, aspectRatioWidth, canUseOtherTool,
                curStart, curEnd, isEditShot, mediaInfo, isEditGIFShot);

        // Height left for the video is the screen height minus the status bar and the overlay's
        // reserved space, e.g. 1920 - 72 - 600 = 1248.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
        int sh = ScreenUtils.getScreenHeight(mContext) - statusBarHeight;
        int h = mController.calculateSpace();
        h = sh - h;
        // Any touch on the video toggles play state through the overlay; returning false leaves
        // the touch unconsumed.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mController != null) {
                    mController.setPlayClick(true);
                    mController.changePlayState();
                }
                return false;
            }
        });
        // The texture view is added before the overlay view, so the RelativeLayout draws the
        // overlay above the video.
        layoutTextureView(width, height,videoUri, clipper, ScreenUtils.getScreenWidth(mContext), h);
        container.addView(mController.getView());
        mController.setListener(this);
        mController.setOnClipListener(onClipListener);
        mController.setCanReplay(loop);
        // Max and min are both clipDuration, so the selectable clip length is fixed.
        mController.setMaxClipDuration(clipDuration);
        mController.setMinClipDuration(clipDuration);

        // Registered here and unregistered in onDestroy.
        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();

        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        // A SecurityException from the broadcast is ignored so the player still opens.
        try {
            activity.sendBroadcast(i);
        } catch (SecurityException ex) {
            // ignore
        }

        // On restore, the source is prepared here and playback waits for onResume, which seeks to
        // the saved position.
        if (savedInstance != null) { // this is a resumed activity
            prepareSource(videoUri, false);
            resumePosition = savedInstance.getInt("video-position", 0);
            resumeTimeout = savedInstance.getLong("resumeable-timeout", Long.MAX_VALUE);
            // The player may begin as soon as it is ready; onResume, triggered by resumePending,
            // then seeks to the saved position and may pause it.
            player.setPlayWhenReady(true);
            resumePending = true;
        } else {
            // Fresh start: prepare, then seek to the start point and play.
            prepareSource(videoUri,false);
            startPlayback(false);
        }
    }
    /**
     * Builds the SimpleExoPlayer with adaptive track selection. On a playback error it clears
     * every pending handler message, stopping trimTimer and playStateChecker, and shows the
     * overlay's error state.
     */
    private void initPlayer(){
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(mContext,trackSelector);
        player.addListener(new Player.DefaultEventListener(){
            @Override public void onPlayerError(ExoPlaybackException error) {
                mHandler.removeCallbacksAndMessages(null);
                mController.showErrorMessage("");
            }
        });
    }
    private DataSource.Factory createDataSourceFactory(){
        return new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "btime")
                ,new DefaultBandwidthMeter());
    }
    /**
     * Does nothing if the player is null. Load errors arrive on the application handler and, only
     * when the load was canceled, are reposted to mHandler to show a file-error tip.
     */
    private void prepareSource(Uri uri, boolean playWhenLoaded){
        // This is the MediaSource representing the media to be played.
        if (player == null)
            return;
        MediaSource videoSource = new ExtractorMediaSource.Factory(createDataSourceFactory())
                .createMediaSource(uri);
        videoSource.addEventListener(MyApplication.mHandler,new DefaultMediaSourceEventListener(){
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                if (wasCanceled && mHandler != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showTipInfo(mContext,R.string.err_video_file);
                        }
                    });

                }
            }
        });
        player.prepare(videoSource);
        if (playWhenLoaded)
            player.setPlayWhenReady(true);
    }
    /**
     * The aspect ratio comes from the clipper's size if a clipper is given, else from width and
     * height. If either is still zero, the file is probed with a temporary MediaPlayer, which is
     * released at once. wi and hi are the available width and height in px.
     */
    private void layoutTextureView(int width, int height, Uri uri,
                                   VideoClipper clipper,int wi, int hi) {

        float ratio = height == 0 ? 0 : (float) width / height;
        if (clipper != null) {
            width = clipper.getWidth();
            height = clipper.getHeight();
            ratio = (float) width / height;
        }
        if (width == 0 || height == 0) {
            MediaPlayer player = MediaPlayer.create(mContext, uri);
            if (player != null) {
                width = player.getVideoWidth();
                height = player.getVideoHeight();
                ratio = (float) width / height;
                player.release();
            }
        }

        // Landscape or square: fill the width and center vertically in hi, plus a 44dp top offset.
        // E.g. wi=1080, 1920x1080 gives h=607 and marginTop=(1248-607)/2=320.
        if (width >= height) {
            int h = (int) (wi / ratio);
            int marginTop = (hi - h) / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wi, h);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, marginTop + ScreenUtils.dp2px(mContext, 44), 0, 0);
            container.addView(textureView, params);
        } else {
            // Portrait: fill the height and scale the width, centered horizontally, e.g. hi=1248
            // and ratio 0.5625 give w=702.
            int w = (int) (hi * ratio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, hi);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = ScreenUtils.dp2px(mContext, 44);
            container.addView(textureView, params);
        }

    }

    /********************* Start: MoviePlayer implementation ****************/
    @Override
    public int getLeftTrimBarLeft() {
        // Trim bar positions, scroll offset and clip times all live in the overlay; the player
        // only forwards them.
        return mController.getLeftTrimBarLeft();
    }

    @Override
    public int getRightTrimBarLeft() {
        return mController.getRightTrimBarLeft();
    }

    @Override
    public int getThumbnailScrollX() {
        return mController.getThumbnailScrollX();
    }

    @Override
    public int getClipBeginTime() {
        return mController.getClipBeginTime();
    }

    @Override
    public int getClipEndTime() {
        return mController.getClipEndTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the values captured by the last onPause; before any pause they are 0 and
        // Long.MAX_VALUE.
        outState.putInt("video-position", resumePosition);
        outState.putLong("resumeable-timeout", resumeTimeout);
    }

    @Override
    public void onPause() {
        // Clearing the handler stops trimTimer and playStateChecker; onResume reposts trimTimer.
        // The timeout is 3*60*1000 = 180000 ms after the pause.
        try{
            resumePending = true;
            mHandler.removeCallbacksAndMessages(null);
            resumePosition = (int) player.getCurrentPosition();
            player.setPlayWhenReady(false);
            resumeTimeout = System.currentTimeMillis() +  3 * 60 * 1000;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // The player is told to play and seeked first, then paused again if the timeout passed or
        // the last pause came through pausePlayback. trimTimer is reposted on every resume.
        try{
            if (resumePending) {
                player.setPlayWhenReady(true);
                player.seekTo(resumePosition);
                if(System.currentTimeMillis() > resumeTimeout){
                    pausePlayback();
                } else
                if(!pausedByUser){
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            }
            mHandler.post(trimTimer);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player first, then the noisy receiver and overlay, then drops pending
        // handler work; an exception in any step skips the rest and is only printed.
        try{
            player.stop();
            player.release();

            mAudioBecomingNoisyReceiver.unregister();

            mController.destroy();
            mHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /******************** End: MoviePlayer implementation *******************/
    /**
     * Updates the time bar display unless the user is seeking.
     *
     * @return The current absolute timeline position in milliseconds.
     */
    private int syncTimeline(boolean isReset) {
        // With isReset, the clip window is shown instead of the player position, e.g.
        // clipStart=2000, clipEnd=7000 shows offset 2000 and duration 5000.
        if (seeking)
            return 0;

        int currentOffset;
        int duration;

        if (isReset) {
            currentOffset = clipStart;
            duration = clipEnd - clipStart;
        } else {
            currentOffset = (int) player.getCurrentPosition();
            duration = (int) player.getDuration();
            BTLog.d("TrimView", "position : " + currentOffset);
        }
        mController.setTimes(currentOffset, duration, timesVisible);
        return currentOffset;
    }

    private void startPlayback(boolean isReplay) {
        String scheme = videoUri.getScheme();
        // For http and rtsp sources, loading is shown and playStateChecker polls every 250 ms;
        // other schemes show the playing state at once.
        if ("http".equalsIgnoreCase(scheme)
                || "rtsp".equalsIgnoreCase(scheme)) {
            mController.showLoading();
            mHandler.removeCallbacks(playStateChecker);
            mHandler.postDelayed(playStateChecker, 250);
        } else {
            mController.showPlaying();
        }

        int startPos;
        boolean isClip = false;
        // Replay, or no clip window, starts from the overlay's clip begin; otherwise playback
        // starts at clipStart and the timeline shows the clip window.
        if (isReplay || (clipStart <= 0 && clipEnd <= 0)) {
            startPos = mController.getClipBeginTime();
        } else {
            isClip = true;
            startPos = clipStart;
        }
        player.seekTo(startPos);
        player.setPlayWhenReady(true);

        pausedByUser = false;
        syncTimeline(isClip);

    }
    private void resumePlayback() {
        // Clears pausedByUser so onResume will keep playing after the next pause and resume.
        player.setPlayWhenReady(true);
        mController.showPlaying();
        syncTimeline(false);
        pausedByUser = false;
    }

    private void pausePlayback() {
        player.setPlayWhenReady(false);
        mController.showPaused();
        pausedByUser = true;
    }

    private void stopPlayback() {
        // Resets the overlay's play-click flag before stopping the player.
        mController.setPlayClick(false);
        player.stop();
    }

    /**
     * Reposts itself every 250 ms until playWhenReady is true, then shows the playing state once.
     */
    private final Runnable playStateChecker = new Runnable() {
        @Override
        public void run() {
            if (player.getPlayWhenReady()) {
                mController.showPlaying();
            } else {
                mHandler.postDelayed(playStateChecker, 250);
            }
        }
    };

    /**
     * MediaPlayer-style error callback doing the same as the ExoPlayer error listener; returning
     * false reports the error as not handled.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        mHandler.removeCallbacksAndMessages(null);
        mController.showErrorMessage("");
        return false;
    }

    public void onCompletion() {
    }

    public void onCompletion(MediaPlayer mp) {
        // Shows the ended state, then calls the no-argument onCompletion, which is empty here.
        mController.showEnded();
        onCompletion();
    }

    @Override
    public void onPlayPause() {
        // Toggles on playWhenReady, so a player that is buffering but meant to play counts as
        // playing.
        if (player.getPlayWhenReady()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        stopPlayback();
    }

    @Override
    public void onSeekStart() {
        // Sets seeking so syncTimeline does not overwrite the time while the user drags.
        seeking = true;
        pausePlayback();
    }

    @Override
    public void onSeekMove(int time) {
        // Seeks on each drag step and keeps playback paused.
        player.seekTo( time);
        pausePlayback();
    }


    @Override
    public void onSeekEnd(int time) {
        // seeking is cleared before syncTimeline so this call updates the display; playback stays
        // paused after the seek.
        seeking = false;
        player.seekTo( time);
        syncTimeline(false);
    }

    @Override
    public void onShown() {
        syncTimeline(false);
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onScroll(int time, boolean clip) {
        // Seeks on every scroll; only a clip scroll also pauses.
        player.seekTo( time);
        if (clip)
            pausePlayback();
    }

    @Override
    public void onReplay() {
        startPlayback(true);
    }

    @Override
    protected void handlePlay() {
        // Checks state first, so a repeated play message has no effect.
        if (!player.getPlayWhenReady())
            resumePlayback();
    }

    @Override
    protected void handlePause() {
        if (player.getPlayWhenReady())
            pausePlayback();
    }

    @Override
    protected void handlePlayAndPause() {
        if (player.getPlayWhenReady()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    protected void handleNoisy() {
        // Pauses only if currently playing.
        if (player.getPlayWhenReady())
            pausePlayback();
    }

    /**
     * trimTimer ticks land on multiples of this many ms of playback position.
     */
    private int updateIntervalMs = 500;

    private final Runnable trimTimer = new Runnable() {
        @Override
        public void run() {
            // While paused the time counts as 0, so the clip end is never reached and the timer
            // keeps ticking every 500 ms.
            int currentTime = player == null || !player.getPlayWhenReady() ? 0
                    : syncTimeline(false);

            int trimEndTime = mController.getClipEndTime();
            if (trimEndTime > 0) {
                // At the clip end, play stops and the ended state shows, but the timer keeps
                // running so later plays are watched.
                if (currentTime >= trimEndTime) {
                    // Reached the clip end: stop playing and show the ended state.
                    if(player != null && player.getPlayWhenReady())
                        player.setPlayWhenReady(false);
                    mController.showEnded();
                    mHandler.postDelayed(trimTimer, updateIntervalMs - (currentTime % updateIntervalMs));
                } else {
                    // The delay aligns to the next 500 ms boundary unless the clip end is nearer,
                    // e.g. currentTime=1230 gives delay 270; with trimEndTime=1400 the wait is 170
                    // instead.
                    int delay = updateIntervalMs - (currentTime % updateIntervalMs);
                    if (delay < trimEndTime - currentTime) {
                        mHandler.postDelayed(trimTimer, delay);
                    } else {
                        mHandler.postDelayed(trimTimer, trimEndTime - currentTime);
                    }
                }
            } else {
                // With no clip end set, the timer only refreshes the display on 500 ms boundaries.
                mHandler.postDelayed(trimTimer, updateIntervalMs
                        - (currentTime % updateIntervalMs));
            }
        }
    };

}
