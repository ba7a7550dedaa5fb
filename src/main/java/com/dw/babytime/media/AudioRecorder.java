/*
 * Records microphone audio to a temp file with MediaRecorder and plays that file back through one
 * reused MediaPlayer. The state moves through AudioStates: RECODERING after startRecoder,
 * RECODERED after stopRecoder, then PLAYING or STOPED during playback, and NONE after a delete.
 * While recording, a Timer posts amplitude and elapsed time to the shared uiHandler; pollVolume
 * reports a log-scaled volume every 200 ms only when no amplitude callback is set. During
 * playback, progressRunnable reports the position every 500 ms, and a second Timer drives
 * onPlayTimer. release frees both media objects and every scheduled callback.
 */
package com.dw.babytime.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.dw.babytime.R;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.Utils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder {

    /**
     * 1000 * 60 * 10 = 600000 ms, which caps both the recorder's max duration and every duration
     * reported to the listener.
     */
    public final static int MAX_AUDIO_DURATION = 1000 * 60 * 10;
    public static final int AUDIO_ENCODING_RATE_AAC_11K = 11025;
    public static final int AUDIO_ENCODING_RATE_AAC_22K = 22050;
    public static final int AUDIO_ENCODING_RATE_AMR = 16000;
    private MediaRecorder recorder = null;
    private String fileName;
    private MediaPlayer player;
    private long startTime = 0;
    private Context context;
    private int state = AudioStates.NONE;
    /**
     * Static, so it is created on the thread that first loads the class and is shared by all
     * instances; removeCallbacks matches by Runnable identity, so each instance only removes its
     * own.
     */
    private static Handler uiHandler = new Handler();
    private int maxDuration = MAX_AUDIO_DURATION;
    private OnAudioRecoderListener listener;
    private Timer timer;
    private Timer playTimer;
    private TimerTask playTimerTask;
    private TimerTask timerTask;
    /**
     * Period in milliseconds for both the recording timer and the play timer; it must be set
     * before they are scheduled to take effect.
     */
    private long timerInterval = 500;
    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            pollVolume();
        }
    };

    private AmplitudeCallback amplitudeCallback;

    /**
     * The player exists only if storage was valid at construction; otherwise play, getDuration and
     * getCurrentPosition do nothing or return 0 for this instance's whole life.
     */
    public AudioRecorder(Context context, OnAudioRecoderListener listener) {
        this.context = context;
        this.listener = listener;
        initPlayer();
    }

    private void initPlayer() {
        if(!StorageUtils.isSDCardValid())
            return;
        player = new MediaPlayer();
        // Reposts itself every 500 ms until stopProgressUpdates removes it, sending the player
        // position each time.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null && player != null) {
                    listener.onProgress(player.getCurrentPosition());
                }
                uiHandler.postDelayed(progressRunnable, 500);
            }
        };
    }

    public static final class AudioStates {
        public final static int RECODERING = 0x100;
        public final static int RECODERED = 0x101;
        public final static int PLAYING = 0x102;
        public final static int STOPED = 0x103;
        public final static int NONE = 0x104;
    }

    public int getStates() {
        return state;
    }

    public void setStates(int state) {
        this.state = state;
    }

    public void setAmplitudeCallback(AmplitudeCallback callback) {
        this.amplitudeCallback = callback;
    }

    public void setTimerInterval(long timerInterval) {
        this.timerInterval = timerInterval;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }


    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * The file name uses startTime as it is before this recording starts, 0 on the first call, so
     * the first file is 0.aac (or 0.amr) in the temp capture folder. Later calls take the previous
     * recording's start time.
     */
    public void startRecoder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (!Utils.hasAudioPermission()) {
            BTDialogV2.showCommonDialog(context, R.string.str_prompt, R.string.error_msg_audio_not_exist,
                    R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
            return;
        }
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            // Below API level 10 the code records AMR_NB at 16000 Hz; otherwise it records AAC at
            // the first sample rate getValidSampleRates accepts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioSamplingRate(AUDIO_ENCODING_RATE_AMR);
                fileName = FileConfig.getCaptureTempPath() + File.separator + (startTime) + ".amr";
            } else {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                int audioEncodingRate = getValidSampleRates(false);
                recorder.setAudioSamplingRate(audioEncodingRate);
                fileName = FileConfig.getCaptureTempPath() + File.separator + (startTime) + ".aac";
            }
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
            // The listener is attached after start; when the max duration is reached it runs
            // stopRecoder, which reports the capped duration.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                        stopRecoder();
                    }
                }
            });
            // startTime is taken from elapsedRealtime after start, so the elapsed times reported
            // later exclude setup time.
            startTime = SystemClock.elapsedRealtime();
            // An amplitude of 10 is sent right away so a callback has a value before the first
            // timer run.
            notifyAmplitude(10);
            startAmplitudeTimer();
            state = AudioStates.RECODERING;
            if (listener != null) {
                listener.onStartRecode();
            }
            // The timer still sends onTimer either way; only the volume polling depends on the
            // missing callback.
            if (amplitudeCallback == null)
                pollVolume();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecorder", "Could not start audio recorder. ", e);
        }
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Stops the recorder, then notifies the listener. If stop throws, as it can when almost
     * nothing was recorded, the recorder is still reset and released.
     */
    public void stopRecoder() {
        state = AudioStates.RECODERED;
        // A run of 605000 ms is reported as 600000.
        long duration = SystemClock.elapsedRealtime() - startTime;
        if(duration > MAX_AUDIO_DURATION){
            duration = MAX_AUDIO_DURATION;
        }
        // Once stopRecoder has set the recorder to null, pollVolume stops reposting itself.
        stopRecordTimer();
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (Exception ex) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        if (listener != null) {
            listener.onStopRecode(duration, fileName);
        }
    }

    public void setAudioState(int state) {
        this.state = state;
    }

    /**
     * The shared player must be in its reset state for setDataSource to succeed; completion, stop
     * and the failure path all reset it so the next play can set the source again.
     */
    public void play() {
        if (null != player) {
            try {
                player.setDataSource(fileName);
                player.prepare();
                player.start();
                startProgressUpdates();
                state = AudioStates.PLAYING;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // onCompleted fires only if stop has not already marked playback STOPED.
                        if (state != AudioStates.STOPED && amplitudeCallback != null) {
                            amplitudeCallback.onCompleted();
                        }
                        state = AudioStates.STOPED;
                        stopProgressUpdates();
                        if(listener != null){
                            listener.onStopPlay();
                        }
                        player.reset();
                        stopPlayTimer();
                    }

                });
                if (listener != null) {
                    listener.onStartPlay(player.getDuration());
                }
                if (amplitudeCallback != null) {
                    startPlayTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The player is reset only if the failure came before the state reached PLAYING,
                // so a player that has already started is left running.
                if (state != AudioStates.PLAYING) {
                    player.reset();
                }
            }
        }
    }


    /**
     * Seeks only while playing; a call while stopped or paused is ignored.
     */
    public void seek(int pos) {
        if (player != null && player.isPlaying()) {
            player.seekTo(pos);
        }
    }

    private void startProgressUpdates() {
        uiHandler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        uiHandler.removeCallbacks(progressRunnable);
    }

    private Runnable progressRunnable;

    /**
     * The TimerTask runs on the Timer's own thread, so its work is posted to uiHandler, where
     * state and the recorder are read. stopRecordTimer cancels and nulls both objects, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private void startAmplitudeTimer() {

        if (null == timer) {
            timer = new Timer();
        }

        if (null == timerTask) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == AudioStates.RECODERING) {
                                int amplitude = 0;
                                try {
                                    if (recorder != null) {
                                        amplitude = recorder.getMaxAmplitude();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                notifyAmplitude(amplitude);
                                long duration = SystemClock.elapsedRealtime() - startTime;
                                if(duration > MAX_AUDIO_DURATION){
                                    duration = MAX_AUDIO_DURATION;
                                }

                                if (listener != null) {
                                    listener.onTimer(duration);
                                }
                            }
                        }
                    });
                }
            };
        }

        if (null != timer) {
            // startTime is an elapsedRealtime value, so as a Date it lies near the epoch and in
            // the past; Timer therefore runs the first pass at once and then every timerInterval.
            timer.schedule(timerTask, new Date(startTime), timerInterval);
        }

    }

    /**
     * Started by play only when an amplitude callback is set; it calls onPlayTimer every
     * timerInterval while the state is PLAYING.
     */
    private void startPlayTimer() {

        if (null == playTimer) {
            playTimer = new Timer();
        }

        if (null == playTimerTask) {
            playTimerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == AudioStates.PLAYING) {
                                if (amplitudeCallback != null) {
                                    amplitudeCallback.onPlayTimer();
                                }
                            }
                        }
                    });
                }
            };
        }

        if (null != playTimer) {
            playTimer.schedule(playTimerTask, new Date(), timerInterval);
        }

    }

    /**
     * Called on completion and by stop and release, so each play builds a new Timer and task.
     */
    private void stopPlayTimer() {
        if (null != playTimer) {
            playTimer.cancel();
            playTimer = null;
        }
        if (null != playTimerTask) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
    }

    private void notifyAmplitude(int amplitude) {
        if (amplitudeCallback != null) {
            amplitudeCallback.onAmplitudeCallback(amplitude);
        }
    }

    private void stopRecordTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    public interface AmplitudeCallback {
        public void onAmplitudeCallback(int currentAmplitude);

        public void onPlayTimer();

        public void onCompleted();
    }


    public interface OnAudioRecoderListener {
        public void onTimer(long duration);

        public void onVolume(int volume);

        public void onStartRecode();

        public void onStopRecode(long duration, String fileName);

        public void onStartPlay(long duration);

        public void onStopPlay();

        public void onProgress(long current);
    }

    /**
     * Stops and notifies only while the player is actually playing, but always cancels the play
     * timer.
     */
    public void stop() {
        if (null != player && player.isPlaying()) {
            player.stop();
            stopProgressUpdates();
            player.reset();
            state = AudioStates.STOPED;
            if(listener != null){
                listener.onStopPlay();
            }
        }
        stopPlayTimer();
    }

    /**
     * Stops any playback, deletes the recorded file and clears the name, so play afterwards has no
     * source.
     */
    public void deleteAudio() {
        if (null != player && player.isPlaying()) {
            player.stop();
            stopProgressUpdates();
            player.reset();
        }
        BTFileUtils.deleteFile(fileName);
        state = AudioStates.NONE;
        fileName = null;
    }

    /**
     * Same reset as deleteAudio, but the recorded file stays on disk.
     */
    public void deleteAudioWithoutDeleteFile() {
        if (null != player && player.isPlaying()) {
            player.stop();
            stopProgressUpdates();
            player.reset();
        }
        state = AudioStates.NONE;
        fileName = null;
    }

    /**
     * Divides the max amplitude since the last read by 2000, then takes 10 * log10. A peak of
     * 32767 gives 16, and 10 * log10(16) = 12.04, which becomes 12. Any peak below 4000 gives at
     * most 1 and so volume 0.
     */
    private void pollVolume() {
        if (recorder != null) {
            try {
                int lastVolume = recorder.getMaxAmplitude() / 2000;
                int vol = 0;
                if (lastVolume > 1) {
                    vol = (int) (10 * Math.log10(lastVolume));
                }
                if (listener != null) {
                    listener.onVolume(vol);
                }
            } catch (Exception ex) {
            }

            uiHandler.postDelayed(volumeRunnable, 200);
        }
    }

    /**
     * After this, player is null, so the instance can no longer play; recording can still start
     * again, because startRecoder builds a new MediaRecorder.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }

        stopPlayTimer();
        stopRecordTimer();
        uiHandler.removeCallbacks(volumeRunnable);
        uiHandler.removeCallbacks(progressRunnable);
    }

    /**
     * isAMR only swaps the order of the two candidate rates. The first rate for which
     * getMinBufferSize returns a positive size wins, so getValidSampleRates(false) returns 22050
     * when that rate is supported. If neither rate is supported, 8000 is returned.
     */
    public static int getValidSampleRates(boolean isAMR) {
        int[] sampleRates;
        if (isAMR) {
            sampleRates = new int[]{AUDIO_ENCODING_RATE_AAC_11K, AUDIO_ENCODING_RATE_AAC_22K};
        } else {
            sampleRates = new int[]{AUDIO_ENCODING_RATE_AAC_22K, AUDIO_ENCODING_RATE_AAC_11K};
        }

        for (int rate : sampleRates) {  // add the rates you wish to check against
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                return rate;
            }
        }
        return 8000;
    }
}
