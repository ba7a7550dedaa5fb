/*
 * Plays a video through an ExoPlayer instance drawn onto a texture view, with a controller overlay
 * whose callbacks drive play, pause, seeking and replay. The constructor takes one of two paths. A
 * local file or a plain remote URI is prepared directly. Save-while-playing instead binds a
 * loopback server socket, starts a proxy thread and gets a content length, either from the passed
 * duration or from a probe thread, before a local URL arrives as a handler message. The player,
 * controller and the flags mDragging, mShowing and seekAllowed are shared by UI callbacks, handler
 * messages and player listeners. The first two playback errors rebuild the player; the third gives
 * up.
 */
package com.dw.babytime.media;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTLog;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.LogUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StorageUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;

public class LollipopVideoPlayer extends BaseVideoPlayer {

    /**
     * Created in the constructor and reattached on every prepare, so a player rebuilt after an
     * error still renders into this same view.
     */
    private AutoFixedTextureView textureView;
    /**
     * Replaced by a fresh instance in the error-retry path and briefly null while that happens,
     * which is why several callers check it for null first.
     */
    private SimpleExoPlayer player;

    /**
     * Keeps the loading state until playWhenReady becomes true, then switches the controller to
     * playing and shows the times: the controls are already shown (loading), so showPlaying's
     * show() brings no onShown.
     */
    private final Runnable playStateChecker = new Runnable() {
        @Override
        public void run() {
            if (player.getPlayWhenReady()) {
                mController.showPlaying();
                updateProgress();
            } else {
                // Poll until the player is set to play
                mHandler.postDelayed(playStateChecker, 250);
            }
        }
    };

    /**
     * Cleared each time a drag seek is issued and set again by onSeekProcessed, so at most one
     * drag-move seek is pending at a time.
     */
    private boolean seekAllowed = true;

    /**
     * Counts onPlayerError calls and is never reset here; the escalation threshold is applied
     * before the increment.
     */
    private int errorCount;
    @Override
    protected void handleVideoMessage(Message msg) {
        switch(msg.what){
            case DOWNLOAD_PROGRESS_SIGNAL:
                long fileSize = (Long)msg.obj;
                mController.setFile(mTotalSize, fileSize);
                break;
            case GET_LOCAL_URL_DONE:
                String tmpUrl = (String)msg.obj;
                try{
                    // loadUri also sets playWhenReady, so playback starts as soon as the source is
                    // ready; a bad URL is only printed so the start state below is still shown.
                    loadUri(Uri.parse(tmpUrl));
                }catch(Exception e){
                    e.printStackTrace();
                }
                showStartState();
                break;
            case GET_BUFFER_PERCENTAGE:
                if (player != null) {
                    final int bufferPer = player.getBufferedPercentage();
                    // Only growth is reported: with last 30 and now 45, a delta of 15 is sent and
                    // 45 is stored; an equal or lower reading sends nothing.
                    if (bufferPer > 0 && (bufferPer - mLastBufferPercentage > 0)) {
                        hitAliyunNormalPlay(bufferPer - mLastBufferPercentage);
                        mLastBufferPercentage = bufferPer;
                    }
                    // Remote sources keep polling until fully buffered; a local file is read once
                    // and polling stops.
                    if (!isLocalFile() && bufferPer < 100) {
                        sendGetBufferPercentageMsg();
                    }
                }
                break;
        }
    }

    public LollipopVideoPlayer(final View rootView, final VideoActivity context, Uri videoUri, Bundle savedInstanceState, boolean canReplay,
                               String localFile, boolean saveWhilePlaying, long duration, int vWidth, int vHeight, TextView editTv,
                               ControllerOverlay.OnActionListener actionListener) {

        // mContext must be assigned before initPlayer, which builds the player from its
        // application context.
        mContext = context;

        initPlayer();

        FrameLayout videoContentLayout = (FrameLayout)rootView.findViewById(R.id.video_content);
        textureView = new AutoFixedTextureView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        videoContentLayout.addView(textureView, layoutParams);
        BTLog.d("VideoPlayer","VideoPlayer : width = " + vWidth + ", height = " + vHeight);
        // Uses the caller's dimensions until the player reports real ones, e.g. 1280x720 gives
        // about 1.78; a zero height falls back to 1 instead of an infinite ratio.
        textureView.setAspectRatio(vHeight == 0 ? 1 : ((float)vWidth / vHeight));
        player.setVideoTextureView(textureView);

        mUri = videoUri;
        mTotalSize = -1;
        mEditTv = editTv;

        mController = new VideoControllerOverlay(mContext);
        videoContentLayout.addView(mController.getView());
        mController.setListener(this);
        mController.setActionListener(actionListener);
        mController.setCanReplay(canReplay);
        // Touches on the video or root area only reveal the controller; returning true consumes
        // the event.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return true;
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return true;
            }
        });

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();
        // Asks the music service to pause so audio does not overlap; a SecurityException is
        // ignored so construction continues.
        Intent pauseCmd = new Intent("com.android.music.musicservicecommand");
        pauseCmd.putExtra("command", "pause");
        try{
            mContext.sendBroadcast(pauseCmd);
        }catch (SecurityException e){
        }

        mLocalFile = localFile;
        mSaveWhilePlaying = saveWhilePlaying;
        // Without a local path there is nowhere to save; if the file already exists, playback
        // switches to it instead of the remote URI.
        if(mLocalFile == null){
            mSaveWhilePlaying = false;
        }else{
            File f = new File(mLocalFile);
            if(f.exists()){
                mUri = Uri.fromFile(f);
            }
        }
        boolean localPlay = false;
        String scheme = mUri == null ? "" : mUri.getScheme();
        // A file URI is prepared right away and saving is turned off; localPlay keeps the later
        // branch from preparing a second time.
        if(ContentResolver.SCHEME_FILE.equals(scheme)){
            prepareCurrentUri();
            mSaveWhilePlaying=false;
            localPlay = true;
        }else{
            if(mSaveWhilePlaying){
                String tmpLocalFile = getSavedTmpFile(mLocalFile);
                File tmpFile = new File(tmpLocalFile);
                // A partial temp file lets saving resume regardless of space, but a fresh save
                // needs at least 100 MiB (104857600 bytes) free.
                if(!tmpFile.exists() && StorageUtils.getSDAvailableStore() < 100*1024*1024){
                    mSaveWhilePlaying = false;
                }
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                    mManualCloseSocket = true;
                }

                // The user's saving-play setting can veto saving even when all other checks pass.
                if(!BTEngine.singleton().getSpMgr().getSettingSp().isVideoSavingPlay()){
                    mSaveWhilePlaying = false;
                }

                if(mSaveWhilePlaying){
                    try {
                        mLocalHost = "127.0.0.1";
                        // Port 0 lets the system pick a free port; the socket is bound to loopback
                        // with a backlog of 1. If binding fails, saving is dropped and the stream
                        // is played directly.
                        mLocalServer = new ServerSocket(0,1, InetAddress.getByName(mLocalHost));
                        mLocalPort = mLocalServer.getLocalPort();
                    } catch(UnknownHostException e) {
                        e.printStackTrace();
                        mSaveWhilePlaying = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSaveWhilePlaying = false;
                    }
                    // A missing network is only logged; setup continues.
                    if(!BTNetWorkUtils.networkIsAvailable(mContext)) {
                        sendLogToServer(new Exception("network is not available"));
                    }
                }
            }
        }

        // The controller learns the final saving decision only after every check above has had its
        // chance to clear it.
        mController.setLoadWhilePlaying(mSaveWhilePlaying);
        mExit =false;
        // In save mode the proxy thread serves the data and the loading state is shown while
        // playStateChecker polls. The passed duration, when positive, is handed to onProbeResult
        // as the content length; otherwise a thread probes the server.
        if(mSaveWhilePlaying){
            Thread mSocketThread = new Thread("Socket monitor") {
                public void run() {
                    startProxy();
                }
            };
            mSocketThread.start();
            mController.showLoading();
            mHandler.removeCallbacks(playStateChecker);
            mHandler.postDelayed(playStateChecker, 250);
            if(duration > 0){
                onProbeResult(0, (int)duration);
            }else{
                Thread mContentLengthThread = new Thread() {
                    public void run() {
                        probeContentLength();
                    }
                };
                mContentLengthThread.start();
            }
        }else{
            if(!localPlay)
                prepareCurrentUri();
            // Restored state keeps the player paused and sets mHasPaused, so onResume seeks to the
            // saved position and applies the saved resume deadline.
            if(savedInstanceState != null){
                mVideoPosition = savedInstanceState.getInt("video-position", 0);
                mResumeableTime = savedInstanceState.getLong("resumeable-timeout", Long.MAX_VALUE);
                player.setPlayWhenReady(false);
                mHasPaused = true;
            }else{
                showStartState();
            }
            sendGetBufferPercentageMsg();
        }
    }

    @Override
    protected void setVideoProgress() {
        long pos = updateProgress();
        // Aims the next tick at the next whole second: position 2350 gives a 650 ms delay; a 0
        // from updateProgress (hidden, dragging or paused) gives 1000 ms.
        mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
    }

    private void initPlayer() {
        // Adaptive track selection fed by a bandwidth meter picks tracks for the new player.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(mContext.getApplicationContext(), trackSelector);
        // Listeners must be attached to every new instance, including the one rebuilt after an
        // error.
        initListeners();
    }

    private void initListeners() {
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // A zero height would give an infinite or NaN ratio, so such reports are skipped.
                if (height == 0) {
                    return;
                }
                final float aspect = width / (height * 1.0f);
                if (aspect != textureView.getVideoAspectRatio()) {
                    textureView.setAspectRatio(aspect);
                }
            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });

        player.addListener(new Player.DefaultEventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        // Reaching the end during a drag is ignored so the user's drag position is
                        // not reset.
                        if (mDragging)
                            break;
                        player.setPlayWhenReady(false); // Imitate ACTION_PAUSE
                        // Rewinds to 0 and shows 0 of the full duration, then falls through into
                        // the IDLE case's break.
                        player.seekTo(0);
                        final long duration = player.getDuration();
                        mController.setLollipopTimes(0, duration);
                        mController.showEnded();
                        onCompletion();
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_READY:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // The first two errors (count 0 and 1) take the rebuild branch; from the third on,
                // playback is abandoned.
                if(errorCount > 1){
                    sendLogToServer(e);
                    mError=true;
                    mExit=true;
                    // Deleting the local file keeps the constructor's exists check from choosing
                    // it next time.
                    if(mLocalFile != null){
                        File f = new File(mLocalFile);
                        if(f.exists()){
                            f.delete();
                        }
                    }
                    if(mHandler != null){
                        // Removes every pending callback and message, which stops the progress and
                        // buffer pollers.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mController.showErrorMessage("");
                    if(mVideoPlayErrorListener != null){
                        mVideoPlayErrorListener.onVideoPlayError(0, 1);
                    }
                } else {
                    // Stop and release are guarded separately so a failure in one still lets the
                    // other run and a new player be built and reprepared.
                    try {
                        player.stop();
                    }catch (Exception e1)  {
                        e1.printStackTrace();
                    }
                    try {
                        player.release();
                        player = null;
                    }catch (Exception e1)  {
                        e1.printStackTrace();
                    }
                    initPlayer();
                    mExit=true;
                    prepareCurrentUri();
                }
                errorCount ++;
            }

            @Override
            public void onSeekProcessed() {
                // Reopens drag seeking once the player has processed the previous seek.
                seekAllowed = true;
            }
        });
    }

    @Override
    protected void sendLogToServer(final Exception exception) {
        // Runs on an executor so hashing the local file and sending the log stay off the calling
        // thread; any failure is swallowed.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (exception != null) {
                        String fileMD5 = null;
                        if (mLocalFile != null) {
                            fileMD5 = MD5Digest.getFileMD5(mLocalFile);
                        }

                        LogUtils.sendVideoLogToServer("Url:" + mUri + " LocalFile:" + mLocalFile + " FileMD5:" + fileMD5 + " RemoteHost:" + mRemoteHost + " RemotePort:" + mRemotePort + " cause:" + LogUtils.getStackTraceString(exception.getCause()) + "errorMsg:" + exception.getMessage());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void loadUri(Uri uri) {
        prepareSource(uri, true);
    }

    /**
     * Returns quietly when no player exists. A false showProgress leaves playWhenReady unchanged,
     * which onReplay relies on before setting it itself.
     */
    private void prepareSource(Uri uri, boolean showProgress) {
        if (player == null) {
            return;
        }

        player.setVideoTextureView(textureView);
        DataSource.Factory ds = buildDataSourceFactory();
        ExtractorMediaSource.Factory es = new ExtractorMediaSource.Factory(ds);
        MediaSource videoSouce = es.createMediaSource(uri);
        // Load errors are logged and shown as a tip only when the load was canceled; the tip is
        // posted to mHandler.
        videoSouce.addEventListener(MyApplication.mHandler, new DefaultMediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                if (wasCanceled) {
                    sendLogToServer(error);
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonUI.showTipInfo(mContext, R.string.err_video_file);
                            }
                        });
                    }
                }
            }
        });

        player.prepare(videoSouce);

        if(showProgress){
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Always auto-plays, because it goes through loadUri.
     */
    private void prepareCurrentUri() {
        loadUri(mUri);
    }

    @Override
    public long getCurPos() {
        long pos = 0;

        if (player != null) {
            pos = player.getCurrentPosition();
        }

        return pos;
    }

    @Override
    public void onPause() {
        mPaused = true;
        mHasPaused = true;

        if (player != null) {
            long pos = player.getCurrentPosition();
            if (pos > 0) {
                mVideoPosition = pos;
            }

            player.setPlayWhenReady(false); // Imitate ACTION_PAUSE
        }
        mResumeableTime = System.currentTimeMillis() + 180000L;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        try {
            if (mHasPaused) {
                if (!mDataChanged) {
                    player.setPlayWhenReady(false); // Imitate ACTION_PAUSE
                    player.seekTo(mVideoPosition);
                    mVideoPosition = 0;

                    if (System.currentTimeMillis() > mResumeableTime) {
                        pausePlayback();
                    } else {
                        if (!pauseManual)
                            resumePlayback();
                    }
                } else {
                    mDataChanged = false;
                }
            }

            mHandler.post(mProgressChecker);
            mPaused = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        mExit =true;
        try{
            if(mLocalServer != null){
                mLocalServer.close();
            }
            player.stop();
            player.release();
            mAudioBecomingNoisyReceiver.unregister();
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 without touching the controller while dragging, while hidden, while paused, or
     * while the duration is unknown (negative).
     */
    private long updateProgress() {
        if (mDragging || !mShowing) {
            return 0;
        }

        if (!player.getPlayWhenReady()) {
            return 0;
        }

        long position = 0L;
        long duration = 0L;

        try {
            position = player.getCurrentPosition();
            duration = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (duration < 0) {
            return 0;
        }

        // Short clips snap the shown position to the end once far enough in. With duration 1800
        // and position 900 (0.5 ≥ 0.45), 1800 is shown. With 10000 and 9300 (0.93 ≥ 0.92), 10000
        // is shown. Clips of 20000 ms or more are never snapped. The snapped value is also
        // returned, so it shapes setVideoProgress's delay.
        float percent = position / (float)duration;
        if (duration > 0 && duration <= 2000 && percent >= 0.45f) {
            position = duration;
        } else if (duration > 2000 && duration <= 3000 && percent >= 0.6f) {
            position = duration;
        } else if (duration > 3000 && duration <= 4000 && percent >= 0.7f) {
            position = duration;
        } else if (duration > 4000 && duration <= 5000 && percent >= 0.75f) {
            position = duration;
        } else if (duration > 5000 && duration <= 6000 && percent >= 0.8f) {
            position = duration;
        } else if (duration > 6000 && duration < 20000 && percent >= 0.92f) {
            position = duration;
        }

        BTLog.d("VideoPlayer", "setProgress: position : " + position + ", duration : " + duration);
        mController.setLollipopTimes(position, duration);

        return position;
    }

    private void showStartState() {
        Uri uri = mUri;
        String scheme = uri == null ? "" : mUri.getScheme();
        // Only http and rtsp URIs, matched case-insensitively, get the loading state with
        // playStateChecker; any other scheme, including https and file, shows playing at once.
        if("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)){
            mController.showLoading();
            mHandler.removeCallbacks(playStateChecker);
            mHandler.postDelayed(playStateChecker, 250);
        }else{
            mController.showPlaying();
        }
        updateProgress();
        pauseManual = false;
    }

    /**
     * Clears pauseManual so onResume may resume again later.
     */
    private void resumePlayback() {
        player.setPlayWhenReady(true);
        mController.showPlaying();
        updateProgress();
        pauseManual = false;
    }

    private void pausePlayback() {
        player.setPlayWhenReady(false);
        mController.showPaused();
    }

    @Override
    public void onPlayPause() {
        // A pause from the controller sets pauseManual, which stops onResume from auto-resuming.
        if (player.getPlayWhenReady()) {
            pausePlayback();
            pauseManual = true;
        } else {
            resumePlayback();
        }
    }

    @Override
    public void seekManual(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void onSeekStart() {
        if (player.getDuration() > 0)
            mDragging = true;
    }

    @Override
    public void onLollipopSeekMove(long progress) {
        if (seekAllowed) {
            seekAllowed = false;

            if (mSaveWhilePlaying) {
                player.seekTo(mapSeekPosition(progress));
            } else {
                player.seekTo(progress);
            }
        }
    }

    @Override
    public void onLollipopSeekEnd(long progress) {
        mDragging = false;

        seekAllowed = false;

        if (mSaveWhilePlaying) {
            player.seekTo(mapSeekPosition(progress));
        } else {
            player.seekTo(progress);
        }

        updateProgress();
    }

    // Limits the seek position to the part of the file that is already downloaded
    private long mapSeekPosition(long position){
        // Example: total 10,000,000 bytes with 4,000,000 saved over 60000 ms gives a maximum of
        // 24000; a request for 50000 becomes 24000 minus 5000 = 19000, and a request for 3000
        // becomes 0. A fully saved file returns the request unchanged; an unknown duration or size
        // returns 0.
        long videoDuration = player.getDuration();
        if(videoDuration <= 0){
            return 0;
        }
        if(mTotalSize <= 0){
            return 0;
        }
        long bufferedSize = 0;
        if(mSavedFile != null){
            try {
                bufferedSize = mSavedFile.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            File f = new File(mLocalFile);
            if(f.exists()){
                bufferedSize = f.length();
            }
        }
        if(bufferedSize == mTotalSize){
            return position;
        }
        long maxPosition = (int)((long)bufferedSize * videoDuration / mTotalSize);
        position = Math.min(position, maxPosition);
        position = Math.max(0, position - 5000);
        return position;
    }

    @Override
    public void onShown() {
        mShowing = true;
        updateProgress();
    }

    @Override
    public void onHidden() {
        mShowing = false;
    }

    @Override
    public void onReplay() {
        if(mError){
            mError = false;
            mSaveWhilePlaying=false;
            prepareSource(mUri, false);
        }else if(mSaveWhilePlaying && mLocalFile != null) {
            File f = new File(mLocalFile);
            if(f.exists()){
                mUri = Uri.fromFile(f);
                prepareSource(mUri, false);
                mSaveWhilePlaying=false;
            }
        }

        long position = 0L;
        try {
            position = player.getCurrentPosition();
        }catch(Exception e){
            e.printStackTrace();
        }
        player.seekTo(position);
        player.setPlayWhenReady(true);

        showStartState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isVolume(keyCode) && event.getRepeatCount() > 0) {
            return isMediaKey(keyCode);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                adjustVolume(true);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                adjustVolume(false);
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                if (player.getPlayWhenReady()) {
                    pausePlayback();
                    pauseManual = true;
                } else {
                    resumePlayback();
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                if (player.getPlayWhenReady()) {
                    pausePlayback();
                    pauseManual = true;
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                if (!player.getPlayWhenReady()) {
                    resumePlayback();
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onNoisyReceive() {
        if (player.getPlayWhenReady()) {
            pausePlayback();
        }
    }
    /**
     * Runs on mHandler's thread. Result 0 checks any temp file against the size: equal means it is
     * complete, so it is renamed to mLocalFile and prepared; larger is deleted and refetched;
     * smaller or absent goes straight to getLocalURL. Result 1 does nothing, and any other value
     * shows an error.
     */
    private void onProbeResult(int result, final int contentLength){
        mHandler.post(new Runnable() {
            public void run() {
                if(result == 0){
                    mTotalSize = contentLength;
                    String tmpFileName = getSavedTmpFile(mLocalFile);
                    File tmpFile = new File(tmpFileName);
                    if(tmpFile.exists()){
                        if(tmpFile.length() == mTotalSize){
                            tmpFile.renameTo(new File(mLocalFile));
                            prepareCurrentUri();
                            showStartState();
                        }else if(tmpFile.length() > mTotalSize){
                            tmpFile.delete();
                            getLocalURL();
                        }else{
                            getLocalURL();
                        }
                    }else{
                        getLocalURL();
                    }
                }else if(result == 1){
                    // nothing to do
                }else{
                    mHandler.removeCallbacksAndMessages(null);
                    mController.showErrorMessage(mContext.getString(R.string.err_open_video));
                }
            }
        });
    }
    // Requests the remote content length, up to 3 tries; result 0 on success, 3 otherwise
    private void probeContentLength(){
        // Each attempt uses a 20 s connect timeout, a 30 s read timeout and a Range header from
        // byte 0; an exception ends the loop with result 3. It runs on its own thread and hands
        // off to onProbeResult.
        HttpURLConnection conn = null;
        int trys = 0;
        int contentLength = 0;
        int result = 3;
        try {
            while(trys < 3 && contentLength <= 0){
                URL url = new URL(mUri.toString());
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("RANGE", "bytes=0-");
                contentLength = conn.getContentLength();
                if(contentLength <= 0){
                    conn.disconnect();
                }
                trys++;
            }
            if(contentLength > 0){
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(conn != null){
                conn.disconnect();
            }
            try {
                this.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        onProbeResult(result, contentLength);
    }

    @Override
    public void setLocalFile(String localFile, int vWidth, int vHeight){
        if(!TextUtils.isEmpty(localFile)){
            if(textureView != null){
                textureView.setAspectRatio(vHeight == 0 ? 1 : ((float)vWidth / vHeight));
            }
            mSaveWhilePlaying = false;
            if(mLocalServer != null){
                try {
                    mLocalServer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mDataChanged = true;
            mLocalFile = localFile;
            File f = new File(mLocalFile);
            if(f.exists()){
                mUri = Uri.fromFile(f);
            }
            player.setPlayWhenReady(false);
            prepareCurrentUri();
            showStartState();
            player.seekTo(0);
        }
    }

    @Override
    public void setVideoUri(String localFile, String videoUri, int vWidth, int vHeight) {
        if(!TextUtils.isEmpty(videoUri)){
            if(textureView != null){
                textureView.setAspectRatio(vHeight == 0 ? 1 : ((float)vWidth / vHeight));
            }
            mSaveWhilePlaying = false;
            if(mLocalServer != null){
                try {
                    mLocalServer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mDataChanged = true;
            mLocalFile = localFile;
            mUri = Uri.parse(videoUri);
            player.setPlayWhenReady(false);
            prepareCurrentUri();
            showStartState();
            player.seekTo(0);
        }
    }

    private DataSource.Factory buildDataSourceFactory() {
        // Builds one factory per source with a fresh bandwidth meter; the user agent is built from
        // the "btime" name.
        return new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "btime"), new DefaultBandwidthMeter());
    }
}
