/*
 * Holds one media buffer with its flags, byte size and stamp, plus the video and audio stream
 * parameters that go with it. The class is plain mutable state with no logic, and callers read and
 * write its public fields directly.
 */
package com.dw.ffwrapper;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public final class TBufferInfo {


	/**
	 * The first three flag values mirror MediaCodec's, so a flag word can be tested against either
	 * set of constants.
	 */
	public static final int BUFFER_FLAG_KEY_FRAME = MediaCodec.BUFFER_FLAG_KEY_FRAME;

	public static final int BUFFER_FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;

	public static final int BUFFER_FLAG_END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

	public static final int BUFFER_FLAG_PARTIAL_FRAME = 0x00000008;

	/**
	 * These codec ids use their own small numbering, separate from TMediaInfo's, where H264 is 28
	 * rather than 1. The same number can mean a video or an audio codec (AAC and H264 are both 1),
	 * so the has-video and has-audio fields decide which set applies.
	 */
	public static final int T_CODEC_UNSUPPORT = 0;
	public static final int TVIDEO_CODEC_H264 = 1;
	public static final int TVIDEO_CODEC_H265 = 2;
	public static final int TVIDEO_CODEC_MPEG4 = 3;
	public static final int TAUDIO_CODEC_AAC = 1;
	public static final int TAUDIO_CODEC_MP3 = 5;

	public int flag;
	public int bufferSize;
	public ByteBuffer mBuffer;

	public boolean hasVideo = false;
	public int mVideoCodec = T_CODEC_UNSUPPORT;
	public int mVideoWidth = 0;
	public int mVideoHeight = 0;

	public boolean hasAudio = false;
	public int mAudioCodec = T_CODEC_UNSUPPORT;
	public int mAudioChannel = 0;
	public int mAudioSampleRate = 0;
	public int mAudioBitrate = 0;

	public long stamp = 0;

}
