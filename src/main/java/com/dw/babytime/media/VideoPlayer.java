package com.dw.babytime.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.btime.engine.BTExecutorService;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;

@SuppressLint("InlinedApi")
public class VideoPlayer extends BaseVideoPlayer  implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created and attached in the constructor before any listener is registered, so every later
     * callback sees a non-null view.
     */
    private final VideoView videoView;

    /**
     * Dispatches on msg.what. Download progress passes the total size and the downloaded byte
     * count to the controller. A ready URL is set as the path and played. A buffer poll reports
     * only growth in the buffer percentage.
     */
    @Override
    protected void handleVideoMessage(Message msg) {
        if (msg.what == DOWNLOAD_PROGRESS_SIGNAL) {
            Long file = (Long)msg.obj;
            mController.setFile(mTotalSize, file.longValue());
        } else if (msg.what == GET_LOCAL_URL_DONE) {
            String url = ((String) msg.obj);
            try {
                videoView.setVideoPath(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startPlayback();
        } else if (msg.what == GET_BUFFER_PERCENTAGE) {
            if (videoView != null) {
                int buffpercent = videoView.getBufferPercentage();
                if (buffpercent > 0) {
                    // Only the increase since the last report is passed on: last 30 and now 45
                    // gives 15. mLastBufferPercentage moves only on an increase, so a falling
                    // value is never reported.
                    int p = buffpercent - mLastBufferPercentage;
                    if (p > 0) {
                        hitAliyunNormalPlay(p);
                        mLastBufferPercentage = buffpercent;
                    }
                }
                // Local files stop polling after one check, while remote sources poll again until
                // the buffer reaches 100.
                if (!isLocalFile()) {
                    if (buffpercent < 100) {
                        sendGetBufferPercentageMsg();
                    }
                }
            }
        }
    }

    /**
     * Builds the view tree, wires listeners, pauses other music playback and chooses between
     * direct playback and the save-while-playing proxy described in the file overview.
     */
    @SuppressWarnings("deprecation")
    public VideoPlayer(View root, VideoActivity videoActivity,
                       Uri videoUri, Bundle savedInstance, boolean canReplay, String file, boolean loadFilePlaying, long totalSize, int width, int height, final TextView editTv,
                       ControllerOverlay.OnActionListener listener) {
        mContext = videoActivity;
        FrameLayout content = (FrameLayout) root.findViewById(R.id.video_content);
        videoView = new VideoView(mContext);
        // The view starts black and turns transparent 300 ms later through the application
        // handler; onPrepared also clears it.
        videoView.setBackgroundColor(0xFF000000);
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    videoView.setBackgroundColor(0x00000000);
                }
            }
        }, 300);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        content.addView(videoView, lp);
        mUri = videoUri;
        // mTotalSize stays -1 until onProxyReady sets it, and until then computeSeekPosition
        // returns 0 for any seek.
        mTotalSize = -1;
        mEditTv = editTv;

        mController = new VideoControllerOverlay(mContext);
        content.addView(mController.getView());
        mController.setListener(this);
        mController.setActionListener(listener);
        mController.setCanReplay(canReplay);

        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        // make the video view handle all the touch events
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return true;
            }
        });
        // Touches outside the video also show the controller and are consumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return true;
            }
        });

        // Pause playback when the audio output becomes noisy.
        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();

        // Ask the music app to pause its playback.
        Intent pause = new Intent("com.android.music.musicservicecommand");
        pause.putExtra("command", "pause");
        try {
            videoActivity.sendBroadcast(pause);
        } catch (SecurityException e) {
        }

        mLocalFile = file;
        mSaveWhilePlaying = loadFilePlaying;
        // Without a target path there is nowhere to save, so saving is turned off.
        if(mLocalFile == null){
            mSaveWhilePlaying = false;
        }else{
            File f = new File(file);
            // An existing file at the target path replaces the given URI, so the file-scheme
            // branch below plays it directly and saving stays off.
            if (f.exists()) {
                mUri = Uri.fromFile(f);
            }
        }
        if ("file".equals(mUri.getScheme())) {
            try {
                videoView.setVideoPath(mUri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSaveWhilePlaying = false;
        } else {
            if(mSaveWhilePlaying) {
                String tmpFileName = getSavedTmpFile(mLocalFile);
                File f = new File(tmpFileName);
                // A new download needs at least 104857600 bytes (100 MB) free; an existing temp
                // file is continued whatever the free space.
                if(!f.exists() && StorageUtils.getSDAvailableStore() < 100 * 1024 * 1024){
                    mSaveWhilePlaying = false;
                }
                // mManualCloseSocket is set only above API level 20 (KITKAT_WATCH).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    mManualCloseSocket = true;
                }

                if(!BTEngine.singleton().getSpMgr().getSettingSp().isVideoSavingPlay()){
                    mSaveWhilePlaying = false;
                }

                if(mSaveWhilePlaying){
                    try {
                        mLocalHost = "127.0.0.1";
                        // Port 0 lets the system pick a free port; the backlog is 1 and the socket
                        // listens on loopback only. Any failure falls back to plain URI playback.
                        mLocalServer = new ServerSocket(0, 1, InetAddress.getByName(mLocalHost));
                        mLocalPort = mLocalServer.getLocalPort();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        mSaveWhilePlaying = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSaveWhilePlaying = false;
                    }
                    // A missing network is only logged; the save mode stays on.
                    if(!BTNetWorkUtils.networkIsAvailable(mContext)){
                        sendLogToServer(new Exception("network is not available"));
                    }
                }
            }
        }
        mController.setLoadWhilePlaying(mSaveWhilePlaying);

        mExit = false;

        if(!mSaveWhilePlaying){
            try {
                videoView.setVideoURI(mUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On restore, the position and resume deadline are read back, and playback is started
            // and suspended at once; mHasPaused makes onResume seek back and decide whether to
            // resume.
            if (savedInstance != null) { // this is resumed after unpause
                mVideoPosition = savedInstance.getInt("video-position", 0);
                mResumeableTime = savedInstance.getLong("resumeable-timeout", Long.MAX_VALUE);
                videoView.start();
                try {
                    videoView.suspend();
                } catch (Exception e) {

                }
                mHasPaused = true;
            } else {
                startPlayback();
            }
            sendGetBufferPercentageMsg();
        }else{
            // Save mode: the proxy runs on its own thread while the loading state and the 250 ms
            // playing check start.
            Thread proxyThread = new Thread("Socket monitor") {
                public void run() {
                    startProxy();
                }
            };
            proxyThread.start();

            mController.showLoading();
            mHandler.removeCallbacks(playingChecker);
            mHandler.postDelayed(playingChecker, 250);

            // A known size skips the network probe and goes straight to onProxyReady with status
            // 0.
            if (totalSize > 0) {
                onProxyReady(0, (int)totalSize);
            } else {
                Thread t = new Thread() {
                    public void run() {
                        probeContentLength();
                    }
                };
                t.start();
            }
        }
    }

    @Override
    protected void setVideoProgress() {
        int pos = refreshProgress();
        // Schedules the next refresh at the next whole second of playback: position 2350 gives a
        // 650 ms delay. When refreshProgress returns 0 the delay is a full 1000 ms.
        mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
    }

    @Override
    public long getCurPos() {
        if(videoView != null){
            return videoView.getCurrentPosition();
        }else{
            return 0;
        }
    }

    /**
     * Keeps the last non-zero position, suspends the view and clears all pending handler work,
     * including the progress and playing checkers.
     */
    @Override
    public void onPause() {
        mPaused = true;
        mHasPaused = true;

        if(videoView != null){
            int pos = videoView.getCurrentPosition();
            if (pos > 0) {
                mVideoPosition = pos;
            }
            try {
                videoView.suspend();
            } catch (Exception e) {
            } catch (UnsatisfiedLinkError err) {
            }
        }

        // Playback resumes on return only within three minutes (180000 ms) of this pause; later,
        // onResume leaves it paused.
        mResumeableTime = System.currentTimeMillis() + 3 * 60 * 1000L;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After a pause it resumes the view and seeks to the saved position, then plays only if within
     * the deadline and not paused by the user. When setLocalFile or setVideoUri changed the source
     * meanwhile, only the flag is cleared, because new playback has already started. The progress
     * checker is restarted in every case.
     */
    @Override
    public void onResume() {
        try{
            if (mHasPaused) {
                if (!mDataChanged) {
                    videoView.resume();
                    videoView.seekTo((int) mVideoPosition);
                    mVideoPosition = 0;
                    if (System.currentTimeMillis() > mResumeableTime) {
                        pausePlayback();
                    } else {
                        if (!pauseManual) {
                            resumePlayback();
                        }
                    }
                } else {
                    mDataChanged = false;
                }
            }

            // Start timer to refresh the time label
            mHandler.post(mProgressChecker);
            mPaused = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks the player as exiting, closes the loopback server if one was opened, stops playback
     * and unregisters the receiver registered in the constructor.
     */
    @Override
    public void onDestroy() {
        mExit = true;
        try {
            if(mLocalServer != null){
                mLocalServer.close();
            }
            videoView.stopPlayback();
            mAudioBecomingNoisyReceiver.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return The position shown in the controller, or 0 when the progress is not refreshed.
     */
    private int refreshProgress() {
        // The controller is updated only while it is shown, no drag is active and the video is
        // playing.
        if (mDragging || !mShowing) {
            return 0;
        }
        if(!videoView.isPlaying()){
            return 0;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        float percent = (float)position/(float)duration;

        // Short clips snap to their full duration near the end, with the threshold rising with
        // length: up to 2 s at 45%, up to 6 s at 80%, below 20 s at 92%, and never from 20 s up.
        // For example, duration 5000 and position 3800 give 0.76, which is at least 0.75, so 5000
        // is shown.
        if (duration > 0
                && duration <= 2 * 1000) {
            if(percent >= 0.45f){
                position = duration;
            }
        }else if (duration > 2 * 1000
                && duration <= 3 * 1000) {
            if(percent >= 0.6f){
                position = duration;
            }
        }else if (duration > 3 * 1000
                && duration <= 4 * 1000) {
            if(percent >= 0.7f){
                position = duration;
            }
        }else if (duration > 4 * 1000
                && duration <= 5 * 1000) {
            if(percent >= 0.75f){
                position = duration;
            }
        }else if (duration > 5 * 1000
                && duration <= 6 * 1000) {
            if(percent >= 0.8f){
                position = duration;
            }
        }else if (duration > 6 * 1000
                && duration < 20 * 1000) {
            if(percent >= 0.92f){
                position = duration;
            }
        }

        mController.setTimes(position, duration);
        return position;
    }

    /**
     * For http or rtsp it shows loading and lets playingChecker poll every 250 ms until the view
     * plays; any other scheme, null included, shows playing at once. Clears pauseManual, as a
     * fresh start is never a user pause.
     */
    private void startPlayback() {
        String scheme = mUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            mController.showLoading();
            mHandler.removeCallbacks(playingChecker);
            mHandler.postDelayed(playingChecker, 250);
        } else {
            mController.showPlaying();
        }

        videoView.start();
        refreshProgress();
        pauseManual = false;
    }

    /**
     * Unlike startPlayback, this shows the playing state immediately, with no loading check.
     */
    private void resumePlayback() {
        videoView.start();
        mController.showPlaying();
        refreshProgress();
        pauseManual = false;
    }

    /**
     * Leaves pauseManual alone; callers acting on an explicit user request set it themselves.
     */
    private void pausePlayback() {
        videoView.pause();
        mController.showPaused();
    }

    /**
     * Marks error and exit, deletes the target file if it exists, drops pending handler work and
     * shows the error. Returning true tells MediaPlayer the error was handled, so the completion
     * listener is not called for it.
     */
    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        mError = true;
        mExit = true;
        if(mLocalFile != null){
            File file = new File(mLocalFile);
            if (file.exists()) {
                file.delete();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        mController.showErrorMessage("");
        reportPlaybackError(arg1, arg2, null);
        if (mVideoPlayErrorListener != null){
            mVideoPlayErrorListener.onVideoPlayError(arg1, arg2);
        }
        return true;
    }

    /**
     * A null exception is ignored; otherwise only its message is reported, with both codes 0.
     */
    @Override
    protected  void sendLogToServer(Exception e) {
        if(e != null){
            reportPlaybackError(0, 0, e.getMessage());
        }
    }

    /**
     * Runs on BTExecutorService rather than the calling thread; computing the local file's MD5
     * there ignores any failure.
     */
    private void reportPlaybackError(final int arg1, final int arg2, final String errorMsg) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mLocalFile != null){
                        MD5Digest.getFileMD5(mLocalFile);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Rewinds to 0 and shows position 0 of the full duration in the ended state before the base
     * onCompletion.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        videoView.seekTo(0);
        int duration = videoView.getDuration();
        mController.setTimes(0, duration);
        mController.showEnded();
        onCompletion();
    }

    /**
     * Only a pause through this toggle marks pauseManual; resuming clears it.
     */
    @Override
    public void onPlayPause() {
        if (videoView.isPlaying()) {
            pausePlayback();
            pauseManual = true;
        } else {
            resumePlayback();
        }
    }

    /**
     * 调用者手动seek到某个位置
     */
    @Override
    public void seekManual(int pos) {
        if (videoView != null) {
            videoView.seekTo(pos);
        }
    }

    /**
     * With an unknown duration (0 or less) the drag is ignored and progress refresh carries on.
     */
    @Override
    public void onSeekStart() {
        int duration = videoView.getDuration();
        if (duration <= 0) return;
        mDragging = true;
    }

    /**
     * Seeks only after the previous seek has completed, so a drag issues at most one seek in
     * flight; in save mode the target is limited by computeSeekPosition.
     */
    @Override
    public void onSeekMove(int time) {
        if(mSeekComplate){
            mSeekComplate = false;
            if(mSaveWhilePlaying){
                videoView.seekTo(computeSeekPosition(time));
            }else{
                videoView.seekTo(time);
            }
        }
    }

    /**
     * The final position is always sought, and mSeekComplate is cleared so later moves wait for
     * this seek to finish.
     */
    @Override
    public void onSeekEnd(int time) {
        mDragging = false;
        mSeekComplate = false;
        if(mSaveWhilePlaying){
            videoView.seekTo(computeSeekPosition(time));
        }else{
            videoView.seekTo(time);
        }
        refreshProgress();
    }

    /**
     * Limits a save-mode seek to the downloaded part, mapping bytes to time in proportion and
     * backing off 5 s. For example, duration 60000, total 10000000 and 4000000 saved give maxPos
     * 24000, so a request for 30000 becomes 19000. A complete file returns pos unchanged.
     */
    private int computeSeekPosition(int pos){
        int duration = videoView.getDuration();
        if(duration <= 0){
            return 0;
        }
        if(mTotalSize <= 0){
            return 0;
        }
        long size = 0;
        if(mSavedFile != null){
            // mSavedFile is read under mLock and checked again inside it, as another thread may
            // replace it; without it the target file's length is used.
            synchronized (mLock) {
                if (mSavedFile != null) {
                    try {
                        size = mSavedFile.length();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            File f = new File(mLocalFile);
            if(f.exists()){
                size = f.length();
            }
        }
        if(size == mTotalSize){
            return pos;
        }else{
            // size is a long, so the product is taken in long and cannot overflow int before the
            // division.
            int maxPos = (int)(size * duration / mTotalSize);
            if(pos > maxPos){
                pos = maxPos;
            }
            pos -= 5000;
            if(pos < 0){
                pos = 0;
            }
            return pos;
        }
    }

    /**
     * Refreshes at once, since refreshProgress does nothing while the controller is hidden.
     */
    @Override
    public void onShown() {
        mShowing = true;
        refreshProgress();
    }

    @Override
    public void onHidden() {
        mShowing = false;
    }

    /**
     * After an error, replays the original URI with saving off. In save mode with the target file
     * present, it switches to that file. It then seeks to the current position and starts.
     */
    @Override
    public void onReplay() {
        if(mError){
            mError = false;
            mSaveWhilePlaying = false;
            try {
                videoView.setVideoURI(mUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if (mSaveWhilePlaying) {
                if (mLocalFile != null) {
                    File file = new File(mLocalFile);
                    if (file.exists()) {
                        mUri = Uri.fromFile(file);
                        try {
                            videoView.setVideoPath(mUri.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mSaveWhilePlaying = false;
                    }
                }
            }
        }
        int savedPos = 0;
        try {
            savedPos = videoView.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.seekTo(savedPos);
        startPlayback();
    }

    /**
     * Volume keys act even on key repeat, other keys only on the first press. An unmatched first
     * press returns false, and a repeated non-volume key is consumed only if isMediaKey says so.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isVolume(keyCode) || event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    adjustVolume(false);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    adjustVolume(true);
                    return true;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    onPlayPause();
                    return true;
                // Next / previous are consumed without action.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (videoView.isPlaying()) {
                        pausePlayback();
                        pauseManual = true;
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (!videoView.isPlaying()) {
                        resumePlayback();
                    }
                    return true;
            }
            return false;
        }
        return isMediaKey(keyCode);
    }

    /**
     * Pauses without setting pauseManual, so onResume within the deadline resumes playback.
     */
    @Override
    protected void onNoisyReceive() {
        if (videoView.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Posts to mHandler, so the result is handled there even when it comes from the probe thread.
     * Status 0 stores the size and checks the temp file: an equal length renames and plays it, a
     * longer one is deleted, and otherwise getLocalURL is called. Status 1 is ignored and any
     * other status shows an error.
     */
    private void onProxyReady(final int status, final int totalSize) {
        mHandler.post(new Runnable() {
            public void run() {
                if (status == 0) {
                    mTotalSize = totalSize;
                    //取本次播放视频文件完成数据
                    String tmpFileName = getSavedTmpFile(mLocalFile);
                    File file = new File(tmpFileName);
                    if(file.exists()){
                        if(file.length() == mTotalSize){
                            //本地文件完成下载直接播放
                            file.renameTo(new File(mLocalFile));
                            try {
                                videoView.setVideoPath(mLocalFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startPlayback();
                            return;
                        }else if(file.length() > mTotalSize){
                            file.delete();
                        }
                    }
                    getLocalURL();
                } else if (status != 1) {
                    mHandler.removeCallbacksAndMessages(null);
                    mController.showErrorMessage(mContext.getString(R.string.err_open_video));
                }
            }
        });
    }

    /**
     * Makes up to 3 attempts, each with a 20 s connect and 30 s read timeout and a range request
     * from byte 0. It stops on a positive length or on the first exception, and reports status 3
     * when no length was found.
     */
    private void probeContentLength() {
        int retry = 3;
        int probeCounter = 0;
        int contentLength = 0;
        HttpURLConnection urlc = null;
        try {
            while(probeCounter < retry && contentLength <= 0){
                try {
                    URL url = new URL(mUri.toString());
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(20 * 1000);
                    urlc.setReadTimeout(30 * 1000);
                    urlc.setRequestProperty("RANGE", "bytes=0-");
                    contentLength = urlc.getContentLength();
                    if (contentLength <= 0) {
                        urlc.disconnect();
                    }
                    probeCounter++;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        onProxyReady(contentLength > 0 ? 0 : 3, contentLength);
    }

    /**
     * Ignores an empty path. Otherwise it leaves save mode, closes the loopback server and sets
     * mDataChanged so the next onResume does not restore the old position, then plays the file
     * from 0.
     */
    @Override
    public void setLocalFile(String localUri) {
        if (TextUtils.isEmpty(localUri)) {
            return;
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
        mLocalFile = localUri;
        videoView.stopPlayback();
        try {
            videoView.setVideoPath(mLocalFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startPlayback();
        videoView.seekTo(0);
    }

    /**
     * Same switch as setLocalFile, but it plays the remote URI directly while keeping localUri as
     * the target path.
     */
    @Override
    public void setVideoUri(String localUri, String videoUri) {
        if (TextUtils.isEmpty(videoUri)) {
            return;
        }
        mSaveWhilePlaying = false;
        if (mLocalServer != null) {
            try {
                mLocalServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDataChanged = true;
        mLocalFile = localUri;
        mUri = Uri.parse(videoUri);

        videoView.stopPlayback();
        try {
            videoView.setVideoURI(mUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startPlayback();
        videoView.seekTo(0);
    }

    /**
     * Clears the black background and installs the seek-complete listener that lets onSeekMove
     * issue its next seek.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (videoView != null) {
            videoView.setBackgroundColor(0x00000000);
        }
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mSeekComplate = true;
            }
        });
    }

    /**
     * Repeats every 250 ms until the view reports playing; onPause and onError stop it by clearing
     * the handler.
     */
    private final Runnable playingChecker = new Runnable() {
        public void run() {
            if (videoView.isPlaying()) {
                mController.showPlaying();
            } else {
                mHandler.postDelayed(playingChecker, 250);
            }
        }
    };
}
