/*
 * Plays one video in a VideoView under a MovieControllerOverlay, sizes the video to the space
 * above the trim controls, and handles the overlay's Listener calls. Playback starts at the clip
 * begin time. A self-reposting clipEndChecker on the handler updates progress and pauses once the
 * position reaches the overlay's trim end. The host must drive the lifecycle. onPause saves the
 * position with a three-minute resume deadline, onResume restores it and posts the checker again,
 * and onDestroy stops playback, unregisters the noisy-audio receiver and clears the handler.
 * onSaveInstanceState and the constructor pass the position and deadline through a Bundle.
 */
package com.dw.babytime.media.clipper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dw.core.utils.ScreenUtils;
import com.dw.ffwrapper.TMediaInfo;

public class MoviePlayer extends BaseMoviePlayer implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        ControllerOverlay.Listener {

    /**
     * Long.MAX_VALUE means there is no deadline, so a restored player resumes in place whatever
     * the time.
     */
    private long resumeTimeout = Long.MAX_VALUE;
    private int resumePosition = 0;
    private boolean needsResume = false;
    private boolean showProgress = true;

    private final int topMarginDp = 48;
    private final int bottomOffsetDp = 116;

    private final Uri mUri;
    private VideoView videoView;
    private VideoClipper mClipper;

    /**
     * The caller's initial range; used only for the first start position and the first progress
     * report. Later seeks follow the overlay's trim bars.
     */
    private int clipBeginTime;
    private int clipEndTime;

    private boolean isPaused = false;
    private boolean active = true;
    private final ViewGroup mContainer;

    @SuppressLint("ClickableViewAccessibility")
    public MoviePlayer(View rootView, MainActivity mContext, Uri videoUri,
                       Bundle savedInstance, boolean bCanReplay,
                       int maxClipDuration, int startTime, int endTime,
                       int videoWidth, int videoHeight, int width2, boolean dragLeft,
                       MovieControllerOverlay.OnClipListener clipListener, int total, int index,
                       boolean bCrop, VideoClipper clipper, int video_width,
                       int video_height, TMediaInfo mMediaInfo, boolean delete) {
        this.mContext = mContext;
        mHandler = new BaseMoviePlayer.PlayerHandler(mContext);
        mContainer = (ViewGroup) rootView;
        videoView = new VideoView(mContext);
        videoView.setZOrderOnTop(true);

        mUri = videoUri;
        mClipper = clipper;
        clipBeginTime = startTime;
        clipEndTime = endTime;

        mController = new MovieControllerOverlay(mContext, mUri.getPath(),
                videoWidth, videoHeight, width2, dragLeft,
                total, index, bCrop, mMediaInfo, delete);

        // Height left for the video is the screen height minus the status bar and the overlay's
        // bottom controls: for example 1920 - 60 - 400 = 1460 px.
        int top = ScreenUtils.getStatusBarHeight(mContext);
        int titleHeight = ScreenUtils.getScreenHeight(mContext) - top - 0;
        titleHeight -= mController.calculateSpace();

        // Each touch on the video marks a play click and toggles playback through the overlay;
        // returning false leaves the touch unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mController != null) {
                    mController.setPlayClick(true);
                    mController.changePlayState();
                }
                return false;
            }
        });
        layoutVideo(video_width, video_height, videoUri, clipper,
                ScreenUtils.getScreenWidth(mContext), titleHeight);
        // The overlay is added after the video view, so it sits later in the container's child
        // order.
        mContainer.addView(mController.getView());
        mController.setListener(this);
        mController.setOnClipListener(clipListener);
        mController.setCanReplay(bCanReplay);
        mController.setMaxClipDuration(maxClipDuration);
        mController.setMinClipDuration(maxClipDuration);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();
        //暂停第三方播放器
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        try {
            mContext.sendBroadcast(intent);
        } catch (java.lang.SecurityException e) {
        }

        // When restoring, the saved position and deadline are kept and needsResume makes onResume
        // resume and seek back. The URI is set on this path too.
        if (savedInstance != null) {
            // On restore the video is started and suspended right away, and needsResume makes
            // onResume resume and seek to the saved position.
            videoView.setVideoURI(mUri);
            resumePosition = savedInstance.getInt("video-position", 0);
            resumeTimeout = savedInstance.getLong("resumeable-timeout",
                    Long.MAX_VALUE);
            videoView.start();
            videoView.suspend();
            needsResume = true;
        } else {
            videoView.setVideoURI(mUri);
            startPlayback(false);
        }
    }

    /**
     * scale is width over height. A clipper's size overrides the arguments, and if either side is
     * still 0 a temporary MediaPlayer reads it from the file. A wide video fills the screen width:
     * 1920x1080 on a 1080 px screen gives 607 px high, centred in 1460 px with a top gap of 426 px
     * plus 44 dp. A tall video fills the height instead: 1080x1920 in 1460 px is 821 px wide.
     */
    private void layoutVideo(int videoWidth, int videoHeight, Uri videoUri,
                             VideoClipper clipper, int screenWidth, int titleHeight) {
        float scale = videoHeight == 0 ? 0 : (float) videoWidth / videoHeight;
        if (clipper != null) {
            videoWidth = clipper.getWidth();
            videoHeight = clipper.getHeight();
            scale = (float) videoWidth / videoHeight;
        }
        if (videoWidth == 0 || videoHeight == 0) {
            try {
                MediaPlayer temp = MediaPlayer
                        .create(mContext, videoUri);
                if (temp != null) {
                    videoWidth = temp.getVideoWidth();
                    videoHeight = temp.getVideoHeight();
                    scale = (float) videoWidth / videoHeight;
                    temp.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoWidth >= videoHeight) {
            int videoViewHeight = (int) (screenWidth / scale);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    screenWidth, videoViewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Center the video vertically in the space below the title bar
            int marginTop = (titleHeight - videoViewHeight) / 2;
            layoutParams.setMargins(0,
                    ScreenUtils.dp2px(mContext, 44.0F) + marginTop, 0, 0);
            mContainer.addView(videoView, layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (titleHeight * scale), titleHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = ScreenUtils.dp2px(mContext, 44.0F);
            mContainer.addView(videoView, layoutParams);
        }
    }

    /**
     * resumePosition is only refreshed in onPause, so this saves the position from the last pause.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("video-position", resumePosition);
        outState.putLong("resumeable-timeout", resumeTimeout);
    }

    /**
     * The deadline is 3*60*1000 = 180000 ms after pausing. Clearing the handler here also stops
     * clipEndChecker until onResume posts it again.
     */
    public void onPause() {
        try {
            needsResume = true;
            mHandler.removeCallbacksAndMessages(null);
            resumePosition = videoView.getCurrentPosition();
            videoView.suspend();
            // Set a deadline for being able to resume at the old position.
            resumeTimeout = System.currentTimeMillis() + 3 * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Past the deadline the video is left paused at the old position. Otherwise it keeps the play
     * or pause choice recorded in isPaused.
     */
    public void onResume() {
        try {
            if (needsResume) {
                videoView.resume();
                videoView.seekTo(resumePosition);
                if (System.currentTimeMillis() > resumeTimeout) {
                    pausePlayback();
                } else {
                    if (!isPaused) {
                        resumePlayback();
                    } else {
                        pausePlayback();
                    }
                }
            }
            mHandler.post(clipEndChecker);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDestroy() {
        try {
            videoView.stopPlayback();
            mAudioBecomingNoisyReceiver.unregister();
            mController.destroy();
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 without touching the overlay during a seek. With start=true it reports the clip
     * begin and clip length instead of the live position and duration.
     */
    private int updateProgress(boolean start) {
        if (seeking)
            return 0;
        int position = 0;
        int duration = 0;
        if (start) {
            position = clipBeginTime;
            duration = clipEndTime - clipBeginTime;
        } else {
            position = videoView.getCurrentPosition();
            duration = videoView.getDuration();
        }
        mController.setTimes(position, duration, showProgress);
        return position;
    }

    /**
     * http and rtsp sources show the loading view until progressPoller sees playback. On the first
     * start, a nonzero begin or end seeks to clipBeginTime; replays, or a range with both at 0,
     * seek to the overlay's current trim start.
     */
    private void startPlayback(boolean replay) {
        String scheme = mUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            mController.showLoading();
            mHandler.removeCallbacks(progressPoller);
            mHandler.postDelayed(progressPoller, 250);
        } else {
            mController.showPlaying();
        }
        boolean bStart = false;
        int position = 0;
        if (!replay && (clipBeginTime > 0 || clipEndTime > 0)) {
            position = clipBeginTime;
            bStart = true;

        } else {
            position = mController.getClipBeginTime();
            bStart = false;
        }
        videoView.seekTo(position);
        videoView.start();
        isPaused = false;
        updateProgress(bStart);

    }

    private void resumePlayback() {
        videoView.start();
        mController.showPlaying();
        updateProgress(false);
        isPaused = false;

    }

    /**
     * isPaused is what onResume reads to decide whether to keep the video paused.
     */
    private void pausePlayback() {
        videoView.pause();
        mController.showPaused();
        isPaused = true;
    }

    private void stopClip() {
        mController.setPlayClick(false);
        videoView.stopPlayback();
    }

    // Polls until the streamed video has started, then shows the playing state.
    private final Runnable progressPoller = new Runnable() {
        public void run() {
            if (videoView.isPlaying()) {
                mController.showPlaying();
            } else {
                mHandler.postDelayed(progressPoller, 250);
            }
        }
    };

    /**
     * Clears every handler task, stopping both pollers, then shows the error view. Returning false
     * does not mark the error as handled.
     */
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        mHandler.removeCallbacksAndMessages(null);
        // Shows an error message.
        mController.showErrorMessage("");
        return false;
    }

    public void onCompletion(MediaPlayer mp) {
        mController.showEnded();
        onCompletion();
    }

    public void onPlayPause() {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    public void onStop() {
        stopClip();
    }

    /**
     * Set between onSeekStart and onSeekEnd; updateProgress makes no progress updates while it is
     * set.
     */
    private boolean seeking = false;

    public void onSeekStart() {
        seeking = true;
        pausePlayback();
    }

    /**
     * Pausing after every seek shows the frame under the trim bar without letting it play.
     */
    public void onSeekMove(int time) {
        videoView.seekTo(time);
        pausePlayback();
    }

    public void onSeekEnd(int time) {
        seeking = false;
        videoView.seekTo(time);
        pausePlayback();
        updateProgress(false);
    }

    /**
     * Only scrolls with byFiner set pause playback; other scrolls just seek.
     */
    @Override
    public void onScroll(int value, boolean byFiner) {
        videoView.seekTo(value);
        if (byFiner) {
            pausePlayback();
        }
    }

    public void onShown() {
        updateProgress(false);
    }

    public void onHidden() {
    }

    /**
     * A replay restarts from the overlay's trim start, not from clipBeginTime.
     */
    public void onReplay() {
        startPlayback(true);
    }

    /**
     * Pauses only if playing, so a paused video stays as it is.
     */
    protected void handleNoisy() {
        if (videoView.isPlaying()) {
            pausePlayback();
        }
    }

    protected void handlePlayAndPause() {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    protected void handlePause() {
        if (videoView.isPlaying()) {
            pausePlayback();
        }
    }

    protected void handlePlay() {
        if (!videoView.isPlaying()) {
            resumePlayback();
        }
    }

    public void onCompletion() {

    }

    /**
     * The next run falls at the next poll boundary or at the trim end, whichever is sooner. With
     * poll 500, time 1230 and end 1400, the boundary is 270 ms away and the end 170 ms, so it
     * posts 170. When the video is not playing, time stays 0. Once time reaches the end, playback
     * pauses, the overlay shows ended, and polling continues on 500 ms boundaries.
     */
    private Runnable clipEndChecker = new Runnable() {

        @Override
        public void run() {
            int time = 0;
            if (videoView != null && videoView.isPlaying()) {
                time = updateProgress(false);
            }
            int endTime = mController.getClipEndTime();
            if (endTime > 0) {
                if (time >= endTime) {
                    if (videoView != null && videoView.isPlaying())
                        videoView.pause();
                    mController.showEnded();

                    mHandler.postDelayed(clipEndChecker, pollIntervalMs
                            - time % pollIntervalMs);
                } else {
                    int deltaTime = pollIntervalMs - time % pollIntervalMs;
                    int deltaEndTime = endTime - time;
                    if (deltaTime < deltaEndTime) {

                        mHandler.postDelayed(clipEndChecker, deltaTime);

                    } else {

                        mHandler.postDelayed(clipEndChecker, deltaEndTime);

                    }
                }
            } else {
                mHandler.postDelayed(clipEndChecker,
                        pollIntervalMs - time % pollIntervalMs);

            }
        }
    };
    /**
     * Declared after the runnable, but it is an instance field read when run executes, so the
     * runnable uses the assigned 500.
     */
    private int pollIntervalMs = 500;
}
