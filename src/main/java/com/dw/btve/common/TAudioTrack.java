/*
 * Wraps one streaming AudioTrack on the music stream, together with a byte buffer that the caller
 * fills before each write. create checks the format, builds the track and discards it unless it is
 * initialized, then keeps it with a buffer of buf_size bytes. start, pause, stop, flush, setVolume
 * and write do nothing when no track exists. write plays the first samples bytes of the array from
 * getBuffer, so that count must not exceed buf_size.
 */
package com.dw.btve.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Audio 播放设备类
 */
final class TAudioTrack
{
    @SuppressWarnings("unused")
    private TAudioTrack()
    {


    }

    // 创建并初始化AudioTrack
    public int create(int sample_rate, int channels, int bit_width, int buf_size)
    {
        // Every check below returns -1 before the old track and buffer are replaced, so a failed
        // call leaves the old track and buffer untouched. A sample rate of 0 is not rejected here.
        if (sample_rate < 0) {
            return -1;
        }

        if((1 != channels) && (2 != channels)) {
            return -1;
        }

        if((8 != bit_width) && (16 != bit_width)) {
            return -1;
        }

        if (buf_size <= 0) {
            return -1;
        }

        // A count of 1 maps to mono and 2 maps to stereo; no other value gets past the checks
        // above.
        int channel;
        if (1 == channels) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }
        else {
            channel = AudioFormat.CHANNEL_OUT_STEREO;
        }

        int bit;
        if (8 == bit_width) {
            bit = AudioFormat.ENCODING_PCM_8BIT;
        }
        else {
            bit = AudioFormat.ENCODING_PCM_16BIT;
        }

        // A constructor failure shows up only through getState, so the state is checked before the
        // track is stored; releasing the track frees its native resources.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate, channel, bit, buf_size, AudioTrack.MODE_STREAM);
        if (AudioTrack.STATE_INITIALIZED != track.getState()) {
            track.release();
            return -1;
        }
        mAudioTrack = track;
        mAudioBuffer = new byte[buf_size];

        if (null == mAudioBuffer) {
            // 释放已分配的资源
            destroy();
            return -1;
        }

        return 0;
    }

    // 销毁对象
    public void destroy() {
        // Safe to call repeatedly, and it releases only the track; getBuffer still returns the old
        // array afterwards.
        if (null == mAudioTrack) {
            return;
        }

        mAudioTrack.release();
        mAudioTrack = null;
    }

    // 清除缓冲区
    public void flush() {
        if (null != mAudioTrack) {
            mAudioTrack.flush();
        }
    }

    // 获得缓冲区
    public byte[] getBuffer() {
        return mAudioBuffer;
    }

    // 暂停播放
    public void pause() {
        if (null != mAudioTrack) {
            mAudioTrack.pause();
        }
    }

    // 设置音量
    public int setVolume(float l, float r) {
        // Always returns 0, even when there is no track to adjust.
        if (null != mAudioTrack) {
            mAudioTrack.setStereoVolume(l, r);
        }

        return 0;
    }

    // 开始播放
    public void start() {
        if (null != mAudioTrack) {
            mAudioTrack.play();
        }
    }

    // 停止播放
    public void stop() {
        if (null != mAudioTrack) {
            mAudioTrack.stop();
        }
    }

    // 输出缓冲区中的音频数据, 返回实际写入的字节数
    public int write(int samples){
        // Stays 0 when there is no track; otherwise it holds AudioTrack.write's result, which is a
        // byte count or a negative error code.
        int played = 0;

        if (null != mAudioTrack) {
            played = mAudioTrack.write(mAudioBuffer, 0, samples);
        }

        return played;
    }

    /**
     * Non-null only between a successful create and destroy.
     */
    private AudioTrack mAudioTrack = null;          // 播放设备
    private byte[] mAudioBuffer = null;             // 缓冲区
}
