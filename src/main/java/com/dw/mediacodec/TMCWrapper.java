/*
 * Transcodes the video and audio tracks of a media file with asynchronous MediaCodec decoders and
 * encoders, and writes the encoded result either with the platform MediaMuxer or through the
 * native muxer methods. transcode() resets the shared state, builds the extractors and codecs,
 * then blocks in awaitEncode until both encoder-done flags are set by an encoder's end of stream,
 * by transcodeStop, or up front for a missing track. Decoded video frames go to OutputSurface, are
 * redrawn into the encoder's input surface through InputSurface, and audio buffers are copied from
 * decoder output to encoder input by encodeAudio. Encoder output is queued until setupMuxer has
 * run and both codec-config buffers have arrived, then addTrack flushes it. Progress and
 * completion go to sblkCallback.
 */
package com.dw.mediacodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.dw.ffwrapper.TBufferInfo;
import com.dw.ffwrapper.TVideoSplitter;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

public final class TMCWrapper {
	private static final String TAG = "TMCWrapper";
	/**
	 * Debug and info messages print only when debug is true; error messages always print.
	 */
	private static final int LOG_LEVEL_DEBUG = 0;
	private static final int LOG_LEVEL_INFO = 1;
	private static final int LOG_LEVEL_ERROR = -1;
	/**
	 * These flags and isCancel are static, so every instance shares them; transcode resets them at
	 * the start of each run.
	 */
	private static boolean mVideoEncoderDone = false;
	private static boolean mAudioEncoderDone = false;
	private static boolean mVideoReadDone = false;
	/**
	 * Set once the audio extractor passes the clip end or cannot advance; after that each input
	 * callback only breaks out.
	 */
	private boolean mAudioReadDone = false;
	/**
	 * A zero value lets openMuxer call nativeMuxerOpen, makes writeSampleStream log an error, and
	 * skips closeMuxer in the finally block.
	 */
	private long mNativeHandle = 0;
	/**
	 * False until setupMuxer runs; while false, encoder output is queued instead of written.
	 */
	private boolean mMuxing = false;
	private MediaCodec mVideoDecoder = null;
	private MediaCodec mVideoEncoder = null;
	private MediaCodec mAudioDecoder = null;
	private MediaCodec mAudioEncoder = null;
	private InputSurface mInputSurface = null;
	private OutputSurface mOutputSurface = null;
	private MediaExtractor mVideoExtractor = null;
	private MediaExtractor mAudioExtractor = null;
	/**
	 * Encoder output formats, stored by onOutputFormatChanged; setupMuxer waits until every needed
	 * track has one.
	 */
	private MediaFormat mEncoderVideoFormat = null;
	private MediaFormat mEncoderAudioFormat = null;
	/**
	 * Templates for the codec-config samples sent on the native-muxer path; they exist only when
	 * bufferSize is positive.
	 */
	private TBufferInfo mVideoInfo = null;
	private TBufferInfo mAudioInfo = null;
	private MediaMuxer mMuxer = null;
	/**
	 * Track indexes returned by MediaMuxer.addTrack; -1 means not added yet.
	 */
	private int mOutputVideoTrack = -1;
	private int mOutputAudioTrack = -1;
	/**
	 * Per-sample time step, used only when a start time is given. Each queued sample then gets the
	 * running sum as its pts: with a step of 23219 the samples get 23219, 46438, 69657.
	 */
	private long videoSampleTime = 0L;
	private long audioSampleTime = 0L;
	private long videoPst = 0L;
	private long audioPst = 0L;
	private HandlerThread mVideoDecoderHandlerThread = null;
	/**
	 * Checked first in the codec callbacks so they return at once after transcodeStop.
	 */
	private static boolean isCancel = false;
	/**
	 * FIFO queues that keep codec buffer indexes paired with their BufferInfo, in arrival order.
	 */
	private LinkedList<Integer> mAudioEncoderInputIndexs = null;
	private LinkedList<Integer> mAudioDecoderOutputIndexs = null;
	private LinkedList<MediaCodec.BufferInfo> mAudioDecoderOutputBufferInfos = null;
	private LinkedList<Integer> mAudioEncoderOutputIndexs = null;
	private LinkedList<MediaCodec.BufferInfo> mAudioEncoderOutputBufferInfos = null;
	private LinkedList<Integer> mVideoEncoderOutputIndexs = null;
	private LinkedList<MediaCodec.BufferInfo> mVideoEncoderOutputBufferInfos = null;
	/**
	 * A value of zero or less selects MediaMuxer; a positive value selects the native muxer and is
	 * passed to nativeMuxerOpen.
	 */
	private Integer bufferSize = 0;
	private boolean debug = false;

	private boolean useFfMuxer = false;

	/**
	 * Set by the caller before transcode: filePath is the output path and the prefix of block
	 * paths, currentLength is the clip length, and hasAudio/hasVideo choose the tracks to process.
	 */
	public TVideoSplitter.TVideoSplitterCallback sblkCallback;
	public Integer currentLength;
	public String filePath;
	public String creationTime;
	public boolean hasAudio;
	public boolean hasVideo;

	/**
	 * Each encoder's codec-config output buffer is held here without release until the other
	 * needed track's config has arrived; then addTrack runs.
	 */
	private boolean addVideoTrack = false;
	private boolean addAudioTrack = false;

	private int videoTrackIndex = 0;
	private int audioTrackIndex = 0;

	private MediaCodec.BufferInfo videoTrackInfo = null;
	private MediaCodec.BufferInfo audioTrackInfo = null;

	/**
	 * Unknown levels print nothing.
	 */
	private void logdw(int logLevel, String logMessage) {
		switch (logLevel) {
			case LOG_LEVEL_DEBUG:
				if (debug)
					Log.d(TAG, logMessage);
				break;
			case LOG_LEVEL_INFO:
				if (debug)
					Log.i(TAG, logMessage);
				break;
			case LOG_LEVEL_ERROR:
				Log.e(TAG, logMessage);
				break;
		}
	}

	/**
	 * Opens the native muxer only while mNativeHandle is 0 and returns 0 without a call otherwise.
	 */
	public int openMuxer() {
		int ret = 0;
		if (mNativeHandle == 0) {
			Log.i("TFFMuxer", "open native muxer buffersize: " + bufferSize);
			ret = nativeMuxerOpen(filePath, creationTime, bufferSize);
		}
		return ret;
	}

	public int closeMuxer() {
		return nativeMuxerClose();
	}

	public native int nativeMuxerOpen(String path, String creationTime, Integer bufferSize);

	public native int nativeMuxerClose();

	/**
	 * writeSampleStream routes samples flagged as codec config to the add-track methods and every
	 * other sample to the write methods.
	 */
	public native int nativeAddVideoTrack(TBufferInfo sample);

	public native int nativeAddAudioTrack(TBufferInfo sample);

	public native int nativeWriteVideoStream(TBufferInfo sample);

	public native int nativeWriteAudioStream(TBufferInfo sample);

	/**
	 * Runs once per transcode, guarded by mMuxing. On the MediaMuxer path tracks are added for
	 * each known format before start(), as MediaMuxer requires; on the native path the muxer is
	 * opened instead. The info lists are created here so addTrack can poll them.
	 */
	private void setupMuxer() {
		if (!mMuxing) {
			if (!useFfMuxer) {
				if (mEncoderVideoFormat != null) {
					mOutputVideoTrack = mMuxer.addTrack(mEncoderVideoFormat);
				}
				if (mEncoderAudioFormat != null) {
					mOutputAudioTrack = mMuxer.addTrack(mEncoderAudioFormat);
				}
				logdw(LOG_LEVEL_INFO, "muxer: starting");
				mMuxer.start();
			} else {
				openMuxer();
			}
			mMuxing = true;
			if (mAudioEncoderOutputBufferInfos == null)
				mAudioEncoderOutputBufferInfos = new LinkedList<>();
			if (mVideoEncoderOutputBufferInfos == null)
				mVideoEncoderOutputBufferInfos = new LinkedList<>();
		}
	}

	/**
	 * Called by whichever encoder delivers the last needed codec-config buffer. On the native path
	 * each config buffer is written as a CODEC_CONFIG sample and then released. Both paths then
	 * drain the queued encoder output in arrival order; this expects mMuxing to be true by now, so
	 * that muxVideo and muxAudio write instead of queueing.
	 */
	private void addTrack() {
		if (useFfMuxer) {
			if (hasVideo) {
				ByteBuffer encodedOutputBuffer = mVideoEncoder.getOutputBuffer(videoTrackIndex);
				if (encodedOutputBuffer != null) {
					mVideoInfo.mBuffer = encodedOutputBuffer;
					mVideoInfo.bufferSize = videoTrackInfo.size;
					mVideoInfo.flag = TBufferInfo.BUFFER_FLAG_CODEC_CONFIG;
					writeSampleStream(mVideoInfo);
				}
				mVideoEncoder.releaseOutputBuffer(videoTrackIndex, false);
			}
			if (hasAudio) {
				ByteBuffer encodedAudioOutputBuffer = mAudioEncoder.getOutputBuffer(audioTrackIndex);
				if (encodedAudioOutputBuffer != null) {
					mAudioInfo.mBuffer = encodedAudioOutputBuffer;
					mAudioInfo.bufferSize = audioTrackInfo.size;
					mAudioInfo.flag = TBufferInfo.BUFFER_FLAG_CODEC_CONFIG;
					writeSampleStream(mAudioInfo);
				}
				mAudioEncoder.releaseOutputBuffer(audioTrackIndex, false);
			}
		}

		MediaCodec.BufferInfo videoInfo;
		Integer videoIndex;
		while ((videoInfo = mVideoEncoderOutputBufferInfos.poll()) != null) {
			videoIndex = mVideoEncoderOutputIndexs.poll();
			muxVideo(videoIndex, videoInfo);
		}

		MediaCodec.BufferInfo audioInfo;
		Integer audioIndex;
		while ((audioInfo = mAudioEncoderOutputBufferInfos.poll()) != null) {
			audioIndex = mAudioEncoderOutputIndexs.poll();
			muxAudio(audioIndex, audioInfo);
		}
	}

	/**
	 * Before muxing starts, the index and info are only queued for addTrack. Afterwards a
	 * non-empty buffer is written to the MediaMuxer track or wrapped in a new TBufferInfo for the
	 * native muxer, with the same size and pts.
	 */
	private void muxVideo(int index, MediaCodec.BufferInfo bufferInfo) {
		if (!mMuxing) {
			if (mVideoEncoderOutputIndexs == null)
				mVideoEncoderOutputIndexs = new LinkedList<>();
			if (mVideoEncoderOutputBufferInfos == null)
				mVideoEncoderOutputBufferInfos = new LinkedList<>();
			mVideoEncoderOutputIndexs.add(index);
			mVideoEncoderOutputBufferInfos.add(bufferInfo);
		} else {
			ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(index);
			if (bufferInfo.size != 0 && encodedData != null) {
				if (!useFfMuxer) {
					mMuxer.writeSampleData(mOutputVideoTrack, encodedData, bufferInfo);
				} else {
					TBufferInfo sample = new TBufferInfo();
					sample.hasVideo = true;
					sample.mBuffer = encodedData;
					sample.bufferSize = bufferInfo.size;
					sample.stamp = bufferInfo.presentationTimeUs;
					// The key-frame flag maps to TBufferInfo's key-frame flag; any other sample
					// gets 8.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
						sample.flag = TBufferInfo.BUFFER_FLAG_KEY_FRAME;
					} else {
						sample.flag = 8;
					}
					writeSampleStream(sample);
				}
			}
			// Released whether or not anything was written, so empty and end-of-stream buffers
			// also go back to the encoder.
			mVideoEncoder.releaseOutputBuffer(index, false);
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				logdw(LOG_LEVEL_DEBUG, "video encoder: EOS");
				// Setting the flag and calling notifyAll under the monitor awaitEncode waits on
				// keeps the waiter from missing the change. Only the second encoder to finish
				// sends the stop progress callback.
				synchronized (TMCWrapper.this) {
					mVideoEncoderDone = true;
					if (mAudioEncoderDone) {
						doCallback(1, 0, 1);
					}
					TMCWrapper.this.notifyAll();
				}
			}
		}
	}

	/**
	 * Same flow as muxVideo, for the audio encoder and audio track.
	 */
	private void muxAudio(int index, MediaCodec.BufferInfo bufferInfo) {
		if (!mMuxing) {
			if (mAudioEncoderOutputIndexs == null)
				mAudioEncoderOutputIndexs = new LinkedList<>();
			if (mAudioEncoderOutputBufferInfos == null)
				mAudioEncoderOutputBufferInfos = new LinkedList<>();
			mAudioEncoderOutputIndexs.add(index);
			mAudioEncoderOutputBufferInfos.add(bufferInfo);
		} else {
			ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(index);
			if (bufferInfo.size != 0 && encodedData != null) {
				if (!useFfMuxer) {
					mMuxer.writeSampleData(mOutputAudioTrack, encodedData, bufferInfo);
				} else {
					TBufferInfo sample = new TBufferInfo();
					sample.hasAudio = true;
					sample.mBuffer = encodedData;
					sample.bufferSize = bufferInfo.size;
					sample.stamp = bufferInfo.presentationTimeUs;
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
						sample.flag = TBufferInfo.BUFFER_FLAG_KEY_FRAME;
					} else {
						sample.flag = 8;
					}
					writeSampleStream(sample);
				}
			}
			mAudioEncoder.releaseOutputBuffer(index, false);
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				logdw(LOG_LEVEL_DEBUG, "audio encoder: EOS");
				synchronized (TMCWrapper.this) {
					mAudioEncoderDone = true;
					if (mVideoEncoderDone) {
						doCallback(1, 0, 1);
					}
					TMCWrapper.this.notifyAll();
				}
			}
		}
	}

	/**
	 * Blocks transcode's thread until both done flags are true; interrupts are ignored and the
	 * loop checks again.
	 */
	private void awaitEncode() {
		synchronized (TMCWrapper.this) {
			while (!mVideoEncoderDone || !mAudioEncoderDone) {
				try {
					wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	/**
	 * The decoder reads from mAudioExtractor itself and hands each non-config output buffer to
	 * encodeAudio, which pairs it with a free encoder input buffer.
	 */
	private MediaCodec createAudioDecoder(final MediaFormat inputFormat, final long startMs, final long length) throws IOException {
		MediaCodec decoder = MediaCodec.createDecoderByType(MediaCodecUtil.getMimeType(inputFormat));
		decoder.setCallback(new MediaCodec.Callback() {

			// Reads one sample into the input buffer. With a non-zero length, a sample time past
			// startMs + length ends reading; with length 0 only the extractor's own end does.
			// Example: start 2,000,000 and length 5,000,000 stop at any sample later than
			// 7,000,000. Once reading is done, the same index is queued empty with the
			// end-of-stream flag. The loop repeats only on a negative read, and then breaks at its
			// top once reading is done.
			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				if (isCancel)
					return;
				final ByteBuffer buffer = codec.getInputBuffer(index);
				if (buffer != null) {
					int sampleSize;
					do {
						if (mAudioReadDone)
							break;
						sampleSize = mAudioExtractor.readSampleData(buffer, 0);
						long pts = mAudioExtractor.getSampleTime();
						if (length != 0 && pts > (startMs + length)) {
							mAudioReadDone = true;
						} else {
							if (startMs > 0) {
								// With a start time, the extractor's time is replaced by the
								// running sum of the measured step, so the output begins near zero
								// and not at the seek point.
								audioPst += audioSampleTime;
								pts = audioPst;
							}
							if (sampleSize >= 0)
								codec.queueInputBuffer(index, 0, sampleSize, pts, mAudioExtractor.getSampleFlags());
							mAudioReadDone = !mAudioExtractor.advance();
						}
						if (mAudioReadDone) {
							logdw(LOG_LEVEL_DEBUG, "audio extractor: EOS");
							codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						}
					} while (sampleSize < 0);
				}
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
				if (isCancel)
					return;
				// Codec-config buffers from the decoder are released and not passed on to the
				// encoder.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					logdw(LOG_LEVEL_DEBUG, "audio decoder: codec config buffer");
					codec.releaseOutputBuffer(index, false);
				} else {
					if (mAudioDecoderOutputIndexs == null)
						mAudioDecoderOutputIndexs = new LinkedList<>();
					if (mAudioDecoderOutputBufferInfos == null)
						mAudioDecoderOutputBufferInfos = new LinkedList<>();
					if (mAudioEncoderInputIndexs == null)
						mAudioEncoderInputIndexs = new LinkedList<>();
					// The index and its info are queued together so encodeAudio polls them as a
					// pair.
					mAudioDecoderOutputIndexs.add(index);
					mAudioDecoderOutputBufferInfos.add(info);
					encodeAudio();
				}
			}

			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				logdw(LOG_LEVEL_ERROR, "audio decoder error: " + e);
				transcodeStop();
			}

			@Override
			public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
				//nothing
			}
		});
		decoder.configure(inputFormat, null, null, 0);
		decoder.start();
		return decoder;
	}

	/**
	 * Moves at most one buffer per call, and only when both a decoder output and an encoder input
	 * are queued; otherwise the waiting side stays queued until the next callback on either side
	 * calls again. The valid range offset..offset+size is copied to the start of the encoder
	 * buffer and queued with the same pts and flags, so the decoder's end-of-stream flag reaches
	 * the encoder. ByteBuffer.put throws if that range is larger than the encoder buffer.
	 */
	private void encodeAudio() {
		if (mAudioDecoderOutputIndexs.size() != 0 && mAudioEncoderInputIndexs.size() != 0
		) {
			Integer decoderIndex = mAudioDecoderOutputIndexs.poll();
			Integer encoderIndex = mAudioEncoderInputIndexs.poll();
			MediaCodec.BufferInfo info = mAudioDecoderOutputBufferInfos.poll();
			ByteBuffer encoderInputBuffer = mAudioEncoder.getInputBuffer(encoderIndex);
			if (info != null) {
				if (info.size >= 0) {
					// duplicate() gives an independent position and limit over the same content,
					// so setting the range does not move the codec's own buffer.
					ByteBuffer decoderOutputBuffer = mAudioDecoder.getOutputBuffer(decoderIndex).duplicate();
					if (decoderOutputBuffer != null && encoderInputBuffer != null) {
						((Buffer) decoderOutputBuffer).position(info.offset);
						((Buffer) decoderOutputBuffer).limit(info.offset + info.size);
						((Buffer) encoderInputBuffer).position(0);
						encoderInputBuffer.put(decoderOutputBuffer);
						mAudioEncoder.queueInputBuffer(encoderIndex, 0, info.size, info.presentationTimeUs, info.flags);
					}

				}
				// The decoder buffer is released after the copy, or without a copy when a buffer
				// was missing.
				mAudioDecoder.releaseOutputBuffer(decoderIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					logdw(LOG_LEVEL_DEBUG, "audio decoder: EOS");
			}
		}
	}

	/**
	 * Input buffer indexes are queued for encodeAudio; encoded output goes to muxAudio, except the
	 * codec-config buffer, which is held until addTrack.
	 */
	private MediaCodec createAudioEncoder(final MediaFormat encodeFormat) throws IOException {
		MediaCodec encoder = MediaCodec.createByCodecName(MediaCodecUtil.getCodecName(encodeFormat, true));
		encoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				if (isCancel)
					return;
				if (mAudioEncoderInputIndexs == null)
					mAudioEncoderInputIndexs = new LinkedList<>();
				if (mAudioDecoderOutputIndexs == null)
					mAudioDecoderOutputIndexs = new LinkedList<>();
				mAudioEncoderInputIndexs.add(index);
				encodeAudio();
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
				if (isCancel)
					return;
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					audioTrackIndex = index;
					audioTrackInfo = info;
					addAudioTrack = true;
					// addTrack runs here only when there is no video or the video config has
					// already arrived; otherwise the video encoder calls it.
					if (!hasVideo || addVideoTrack) {
						addTrack();
					}
				} else {
					muxAudio(index, info);
				}
			}

			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				Log.e(TAG, "audio encoder error: " + e);
				transcodeStop();
			}

			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
				Log.d(TAG, "audio encoder: output format changed: " + format);
				// The muxer is set up when this is the last needed format: no video, or the video
				// format is already known.
				mEncoderAudioFormat = format;
				if (!hasVideo || mEncoderVideoFormat != null) {
					setupMuxer();
				}
			}
		});
		encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.start();
		return encoder;
	}

	/**
	 * Callbacks run on a dedicated HandlerThread, and decoded frames go to the given surface
	 * rather than to output buffers that this code reads.
	 */
	private MediaCodec createVideoDecoder(final MediaFormat inputFormat, final long startMs, final long length, Surface sf) throws IOException {
		mVideoDecoderHandlerThread = new HandlerThread("decoder-thread");
		mVideoDecoderHandlerThread.start();
		Handler handler = new Handler(mVideoDecoderHandlerThread.getLooper());
		MediaCodec decoder = MediaCodec.createDecoderByType(MediaCodecUtil.getMimeType(inputFormat));
		decoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec mc, int index) {
				if (isCancel)
					return;
				final ByteBuffer buffer = mc.getInputBuffer(index);
				if (buffer != null) {
					int sampleSize;
					do {
						if (mVideoReadDone)
							break;
						sampleSize = mVideoExtractor.readSampleData(buffer, 0);
						long pts = mVideoExtractor.getSampleTime();
						if (length != 0 && pts > (startMs + length)) {
							mVideoReadDone = true;
						} else {
							if (startMs > 0) {
								videoPst += videoSampleTime;
								pts = videoPst;
							}
							if (sampleSize >= 0) {
								mc.queueInputBuffer(index, 0, sampleSize, pts, mVideoExtractor.getSampleFlags());
							}
							mVideoReadDone = !mVideoExtractor.advance();
						}
						if (mVideoReadDone) {
							logdw(LOG_LEVEL_DEBUG, "Video extractor: EOS");
							mc.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						}
					} while (sampleSize < 0);
				}
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
				if (isCancel)
					return;
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					logdw(LOG_LEVEL_DEBUG, "video decoder: codec config buffer");
					codec.releaseOutputBuffer(index, false);
				} else {
					// Empty buffers, such as an end-of-stream-only buffer, are not rendered, so
					// awaitNewImage is not called for a frame that will never come.
					boolean render = info.size != 0;
					codec.releaseOutputBuffer(index, render);
					if (render) {
						mInputSurface.makeCurrent();
						mOutputSurface.awaitNewImage();
						mOutputSurface.drawImage();
						mInputSurface.setPresentationTime(info.presentationTimeUs * 1000L);
						mInputSurface.swapBuffers();
						mInputSurface.releaseEGLContext();
					}
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						logdw(LOG_LEVEL_DEBUG, "video decoder: EOS");
						// The encoder takes its input from a surface, so end of stream is
						// signalled on the encoder rather than queued as an empty buffer.
						mVideoEncoder.signalEndOfInputStream();
					}
				}
			}

			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				logdw(LOG_LEVEL_ERROR, "video decode error: " + e);
				transcodeStop();
			}

			@Override
			public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
				//nothing
			}
		}, handler);
		decoder.configure(inputFormat, sf, null, 0);
		decoder.start();
		return decoder;
	}

	/**
	 * The encoder's input surface is passed back through surfaceReference; createInputSurface is
	 * called after configure and before start, which is the order MediaCodec requires.
	 */
	private MediaCodec createVideoEncoder(final MediaFormat encodeFormat, final AtomicReference<Surface> surfaceReference) throws IOException {
		logdw(LOG_LEVEL_INFO, "codec name: " + MediaCodecUtil.getCodecName(encodeFormat, true));
		MediaCodec encoder = MediaCodec.createByCodecName(MediaCodecUtil.getCodecName(encodeFormat, true));
		encoder.setCallback(new MediaCodec.Callback() {
			@Override
			public void onInputBufferAvailable(MediaCodec codec, int index) {
				//nothing
			}

			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
				if (isCancel)
					return;
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					videoTrackIndex = index;
					videoTrackInfo = info;
					addVideoTrack = true;
					// addTrack runs here only when there is no audio or the audio config has
					// already arrived; otherwise the audio encoder calls it.
					if (!hasAudio || addAudioTrack) {
						addTrack();
					}
				} else {
					muxVideo(index, info);
				}
			}

			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e) {
				logdw(LOG_LEVEL_ERROR, "video encoder error: " + e);
				transcodeStop();
			}

			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
				logdw(LOG_LEVEL_DEBUG, "video encoder: output format changed: " + format);
				// A track index of zero or more means the muxer has already added this track; the
				// new format is still stored.
				if (mOutputVideoTrack >= 0) {
					logdw(LOG_LEVEL_ERROR, "video encoder change its output format again");
				}

				mEncoderVideoFormat = format;
				if (!hasAudio || mEncoderAudioFormat != null) {
					setupMuxer();
				}
			}
		});
		encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		surfaceReference.set(encoder.createInputSurface());
		encoder.start();
		return encoder;
	}

	/**
	 * With what 1, progress is reported with status 0, 1 or 2, mapped to stage codes 3, 4 and
	 * 6. With the other what value, a block path of the form "<filePath>_out_<n>.blk" is
	 * reported, and status 1 marks it as the last block.
	 */
	void doCallback(int what, int blkNo, int status) {
		// Within this class, only muxVideo and muxAudio call this, with what 1 and status 1, when
		// the second encoder reaches end of stream.
		if (what == 1) {
			if (status == 0)
				sblkCallback.onProgress(0, TVideoSplitter.PROCESS, blkNo, currentLength);
			else if (status == 1)
				sblkCallback.onProgress(0, TVideoSplitter.STOP, currentLength, currentLength);
			else if (status == 2)
				sblkCallback.onProgress(0, TVideoSplitter.CANCELD, currentLength, currentLength);
		} else if (what == 6737151) {
			String output_path = String.format("%s_out_%d.blk", filePath, blkNo);
			if (status == 0)
				sblkCallback.onOneBlockReady(output_path, blkNo, false);
			else if (status == 1)
				sblkCallback.onOneBlockReady(output_path, blkNo, true);
		}
	}

	/**
	 * The hasAudio flag is checked first, so a sample with both flags counts as audio; with
	 * neither flag set nothing is written and 0 is returned. The call still goes to the native
	 * methods when mNativeHandle is 0, after the error log.
	 */
	public int writeSampleStream(TBufferInfo sample) {
		int ret = 0;
		if (mNativeHandle == 0) {
			Log.e("TFFMuxer", "write stream error, open ffmpeg muxer first!!!");
		}
		if (sample.hasAudio) {
			if (sample.flag == TBufferInfo.BUFFER_FLAG_CODEC_CONFIG) {
				ret = nativeAddAudioTrack(sample);
			} else {
				ret = nativeWriteAudioStream(sample);
			}
		} else if (sample.hasVideo) {
			if (sample.flag == TBufferInfo.BUFFER_FLAG_CODEC_CONFIG) {
				ret = nativeAddVideoTrack(sample);
			} else {
				ret = nativeWriteVideoStream(sample);
			}
		}
		return ret;
	}

	public int transcode(String fileName, Integer bufferSize,
	                     Integer startTimeUs, Integer videoBitrate,
	                     Integer frameRate, Integer audioBitrate, Integer mVideoWidth, Integer mVideoHeight,
	                     boolean debug) {
		// Every per-run field is reset, since instance and static fields keep values from an
		// earlier run or a cancel.
		this.debug = debug;
		this.bufferSize = bufferSize;
		mVideoReadDone = false;
		mAudioReadDone = false;
		mVideoEncoderDone = false;
		mAudioEncoderDone = false;
		mMuxing = false;
		isCancel = false;
		useFfMuxer = false;
		videoPst = 0L;
		audioPst = 0L;
		addVideoTrack = false;
		addAudioTrack = false;
		mAudioEncoderInputIndexs = null;
		mAudioDecoderOutputIndexs = null;
		mAudioDecoderOutputBufferInfos = null;
		mAudioEncoderOutputIndexs = null;
		mAudioEncoderOutputBufferInfos = null;
		mVideoEncoderOutputIndexs = null;
		mVideoEncoderOutputBufferInfos = null;
		try {
			logdw(LOG_LEVEL_INFO, "MediaCodec transcodr start!!!");
			// MediaMuxer writes MPEG-4 straight to filePath; otherwise the video template for the
			// native muxer's codec-config sample is prepared.
			if (bufferSize <= 0) {
				mMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} else {
				useFfMuxer = true;
				mVideoInfo = new TBufferInfo();
				mVideoInfo.hasVideo = true;
				mVideoInfo.mVideoCodec = 1;
				mVideoInfo.mVideoWidth = mVideoWidth;
				mVideoInfo.mVideoHeight = mVideoHeight;
			}

			if (hasVideo) {
				mVideoExtractor = MediaCodecUtil.createExtractor(fileName);
				MediaFormat videoFormat = MediaCodecUtil.getMediaFromat(mVideoExtractor, true, true);
				// A failed clip check returns -1, and the finally block still releases whatever
				// was created.
				if (!MediaCodecUtil.checkClip(videoFormat, startTimeUs, currentLength)) {
					logdw(LOG_LEVEL_ERROR, "clip video error");
					return -1;
				}
				MediaFormat encodeVideoFormat = MediaCodecUtil.createVideoOutputFormat(frameRate, videoBitrate,
						mVideoWidth, mVideoHeight);
				AtomicReference<Surface> inputSurfaceReference = new AtomicReference<>();
				// The encoder is created first so its input surface exists. InputSurface wraps it
				// and is made current before OutputSurface is built.
				mVideoEncoder = createVideoEncoder(encodeVideoFormat, inputSurfaceReference);
				mInputSurface = new InputSurface(inputSurfaceReference.get());
				mInputSurface.makeCurrent();
				mOutputSurface = new OutputSurface();
				// With a start time, the sample step is measured before seeking to the nearest
				// sync sample at the start time.
				if (startTimeUs > 0) {
					int maxInputSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
					videoSampleTime = MediaCodecUtil.getSampleTimes(mVideoExtractor, maxInputSize, true);
					mVideoExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				}
				mVideoDecoder = createVideoDecoder(videoFormat, startTimeUs, currentLength, mOutputSurface.getSurface());
				// Releases the EGL context on this thread so the decoder thread can make it
				// current for each frame.
				mInputSurface.releaseEGLContext();
			} else {
				// With no video track, video counts as done so awaitEncode waits only for audio.
				mVideoEncoderDone = true;
			}
			if (hasAudio) {
				mAudioExtractor = MediaCodecUtil.createExtractor(fileName);
				MediaFormat audioFormat = MediaCodecUtil.getMediaFromat(mAudioExtractor, false, true);
				if (!MediaCodecUtil.checkClip(audioFormat, startTimeUs, currentLength)) {
					logdw(LOG_LEVEL_ERROR, "clip audio error");
					return -1;
				}
				MediaFormat encodeAudioFormat = MediaCodecUtil.createAudioOutputFormat(
						audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
						audioBitrate,
						audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
				);
				// Audio template for the native muxer's codec-config sample, built from the source
				// sample rate and channel count and the requested bitrate.
				if (useFfMuxer) {
					mAudioInfo = new TBufferInfo();
					mAudioInfo.hasAudio = true;
					mAudioInfo.mAudioBitrate = audioBitrate;
					mAudioInfo.mAudioChannel = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					mAudioInfo.mAudioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					mAudioInfo.mAudioCodec = 1;
				}
				if (startTimeUs > 0) {
					int maxInputSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
					audioSampleTime = MediaCodecUtil.getSampleTimes(mAudioExtractor, maxInputSize, false);
					mAudioExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				}

				mAudioDecoder = createAudioDecoder(audioFormat, startTimeUs, currentLength);
				// The decoder is created first. Its output waits in mAudioDecoderOutputIndexs
				// until encoder input indexes arrive. The index lists are created by whichever
				// audio callback runs first.
				mAudioEncoder = createAudioEncoder(encodeAudioFormat);
			} else {
				// With no audio track, audio counts as done so awaitEncode waits only for video.
				mAudioEncoderDone = true;
			}
			// Blocks until both tracks finish or transcodeStop runs.
			awaitEncode();
		} catch (Exception e) {
			// Errors are only logged; the method still returns 0 after cleanup.
			logdw(LOG_LEVEL_ERROR, "mediacodec transcoder error: " + e);
		} finally {
			// Each resource is released in its own try block, so one failure does not stop the
			// others from being released.
			Log.d("TMCWrapper", "releasing extractor, decoder, encoder and muxer");
			try {
				if (mVideoExtractor != null) {
					mVideoExtractor.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release videoExtractor error: ", e);
			}
			try {
				if (mAudioExtractor != null) {
					mAudioExtractor.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release audioExtractor error: ", e);
			}
			try {
				if (mVideoDecoder != null) {
					mVideoDecoder.stop();
					mVideoDecoder.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release videoDecoder error: ", e);
			}
			try {
				if (mOutputSurface != null) {
					mOutputSurface.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release outputSurface error: ", e);
			}
			try {
				if (mVideoEncoder != null) {
					mVideoEncoder.stop();
					mVideoEncoder.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release videoEncoder error: ", e);
			}
			try {
				if (mAudioDecoder != null) {
					mAudioDecoder.stop();
					mAudioDecoder.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release audioDecoder error: ", e);
			}
			try {
				if (mAudioEncoder != null) {
					mAudioEncoder.stop();
					mAudioEncoder.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release audioEncoder error: ", e);
			}
			try {
				if (mMuxer != null) {
					mMuxer.stop();
					mMuxer.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release mediaMuxer error: ", e);
			}
			try {
				if (mNativeHandle != 0) {
					closeMuxer();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release ffmpeg muxer error: ", e);
			}
			try {
				if (mInputSurface != null) {
					mInputSurface.release();
				}
			} catch (Exception e) {
				Log.e("TMCWrapper", "release inputSurface error: ", e);
			}
			// quitSafely lets messages already queued on the decoder thread finish before the
			// looper stops.
			if (mVideoDecoderHandlerThread != null)
				mVideoDecoderHandlerThread.quitSafely();
			mVideoExtractor = null;
			mAudioExtractor = null;
			mOutputSurface = null;
			mInputSurface = null;
			mVideoDecoder = null;
			mAudioDecoder = null;
			mVideoEncoder = null;
			mAudioEncoder = null;
			mEncoderAudioFormat = null;
			mEncoderVideoFormat = null;
			mVideoInfo = null;
			mAudioInfo = null;
			mMuxer = null;
			// Every reference is cleared so the next transcode starts from null and from a zero
			// handle.
			mNativeHandle = 0;
			mVideoDecoderHandlerThread = null;
		}
		return 0;
	}

	/**
	 * Sets isCancel so the codec callbacks ignore further buffers, then marks both tracks done and
	 * wakes awaitEncode so transcode goes on to release everything. The codec onError handlers
	 * call it too. No cancel progress callback is sent here.
	 */
	public int transcodeStop() {
		isCancel = true;
		Log.i("TMCWrapper", "stop MediaCodec transcode");
		synchronized (TMCWrapper.this) {
			Log.i("TMCWrapper", "Set video and audio status to done, and wait the other threads");
			mVideoEncoderDone = true;
			mAudioEncoderDone = true;
			TMCWrapper.this.notifyAll();
		}
		return 0;
	}
}
