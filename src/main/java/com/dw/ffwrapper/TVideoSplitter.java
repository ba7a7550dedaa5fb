/*
 * Prepares and runs a background transcode that cuts one input file into output blocks. build
 * checks the input through TMediaInfo and copies the caller's settings into a new parameter
 * object, clamping the audio bitrate, fitting the frame into the max output box, rounding it to
 * even sizes and choosing crf, rotation and an optional HEVC hardware decoder. start runs a single
 * TVideoSplitterThread, which hands those settings to TFFWrapper's blkHighTranscode or
 * blkTranscode. stop asks the wrapper to force-stop a run that has not ended. Progress, block and
 * decoder events reach the registered TVideoSplitterCallback through callback1-3, and setCallback
 * also gives the callback to the wrapper, so it should be set before start.
 */
package com.dw.ffwrapper;

import android.os.Build;
import android.util.Log;

import com.dw.mediacodec.TMCWrapper;

public final class TVideoSplitter {
	public TFFWrapper tffWrapper = new TFFWrapper();
	public TMCWrapper tmcWrapper;
	/**
	 * Settings built by build and read by the worker thread; the caller's own parameter object is
	 * never handed to the thread.
	 */
	private TVideoSplitterParam mParam;
	
	private  TVideoSplitterCallback mCallback;

	public static final int RES_EXCEPTION = -2;
	public static final int RES_OK = 0;

	public static final int INIT = 1;
	public static final int START = 2;
	public static final int PROCESS = 3;
	public static final int STOP = 4;
	public static final int UNINIT = 5;
	public static final int CANCELD = 6;

	public static final int CHG_REASON_CODEC_NOT_SUPPORT = 1;
	public static final int CHG_REASON_CS_NOT_SUPPORT = 2;
	public static final int CHG_REASON_UNKNOWN = 3;

	/**
	 * Not read or written anywhere in this class.
	 */
	private long mNativeHandle;

	public static final String OUT_PUT_PREFIX = "ffmpeg-spliter.mp4";
	/**
	 * Private, so instances are created only through build, which sets mParam.
	 */
	private TVideoSplitter(){}
	
	/**
	 * Set once by start and never cleared, so a splitter runs at most one job.
	 */
	private TVideoSplitterThread mThread;

    public static final class TVideoSplitterParam {
    	public String mInputFile;
    	public String mOutDir;
		public String mLogFile;
		public Integer crf;

		public int mVideoBitrate;
		int mVideoCodec;

    	public Integer mWidth;
    	public Integer mHeight;
    	public int mMaxOutWidth;
    	public int mMaxOutHeight;
		public int mVideoFpsNum;
		public int mVideoFpsDen;

		public boolean mHWDecodec  = true;
		String mVideoDecoder;

		public boolean mSWCodec;
    	public Integer mRotate;
    	public int mStart;
    	public int mLen;
		public String mCreationTime;
		public boolean isHighDefinition;

		public int mAudioBitrate;
    	public int mAudioChannel;
    	public int mAudioSampleRate;
		int mAudioCodec;
		int mAudioBitDepth;

		public int mBlockSize;

    	public String mBlockExt;
    	public boolean mDebug;

		public boolean mHasVideo;
		public boolean mHasAudio;
	}
	

    /**
     * Throws when TMediaInfo reports the input unsupported. Below Android M it writes software
     * codec on and hardware decode off into the caller's object, so the HEVC decoder check at the
     * end then fails.
     */
    public static TVideoSplitter build(TVideoSplitterParam tmp) throws Exception {
    	TMediaInfo ti = TMediaInfo.getMediaInfo(tmp.mInputFile);
    	if (!ti.isSupport()) {
    		throw new Exception("unsupported input file: " + tmp.mInputFile + ", reason: " + ti.getUnSupportReason());
    	}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			tmp.mSWCodec = true;
			tmp.mHWDecodec = false;
		}
    	TVideoSplitter ret = new TVideoSplitter();
    	TVideoSplitterParam tsp = new TVideoSplitterParam();
		tsp.mInputFile = tmp.mInputFile;
		tsp.mOutDir = tmp.mOutDir;
		tsp.mLogFile = tmp.mLogFile;

		tsp.mCreationTime = tmp.mCreationTime;
		tsp.mStart = tmp.mStart;
		tsp.mLen = tmp.mLen;
		tsp.mMaxOutWidth = tmp.mMaxOutWidth;
		tsp.mMaxOutHeight = tmp.mMaxOutHeight;

		tsp.mVideoBitrate = tmp.mVideoBitrate;
		tsp.mVideoFpsDen = tmp.mVideoFpsDen;
		tsp.mVideoFpsNum = tmp.mVideoFpsNum;
		tsp.mBlockSize = tmp.mBlockSize;
		tsp.mBlockExt = tmp.mBlockExt;
		tsp.mVideoCodec = 28;
		tsp.mAudioCodec = 86018;

		tsp.mAudioChannel = tmp.mAudioChannel;
		tsp.mAudioSampleRate = tmp.mAudioSampleRate;
		tsp.mAudioBitDepth = 16;
		// Out-of-range or missing bitrates fall back to 128000: 0 or 192000 gives 128000, while
		// 96000 is kept.
		if (tmp.mAudioBitrate > 1000 * 128 || tmp.mAudioBitrate <= 0) {
			tsp.mAudioBitrate = 1000 * 128;
		} else {
			tsp.mAudioBitrate = tmp.mAudioBitrate;
		}

		// The long and short sides of the source and of the max output box are compared, so the
		// box applies in either orientation.
		Integer maxO = Math.max(tmp.mWidth, tmp.mHeight);
		Integer maxI = Math.max(tmp.mMaxOutWidth, tmp.mMaxOutHeight);
		Integer minO = Math.min(tmp.mWidth, tmp.mHeight);
		Integer minI = Math.min(tmp.mMaxOutWidth, tmp.mMaxOutHeight);

		tsp.mWidth = tmp.mWidth;
		tsp.mHeight = tmp.mHeight;
		// Example: 1920x1080 into 960x720 has src 1.78 > dst 1.33, so the width becomes 960 and
		// the height 540. Example: 1080x1920 into 1280x720 has src 0.5625, so the width becomes
		// 720 and the height 1280.
		if (maxO > maxI || minO > minI) {
			float src = tmp.mWidth / (float) tmp.mHeight;
			float dst = maxI / (float) minI;
			if (src > dst) {
				if (tmp.mWidth > maxI) {
					tsp.mWidth = maxI;
					tsp.mHeight = Math.round(tsp.mWidth / src);
				}
			} else if (src >= 1 && tmp.mHeight > minI) {
				tsp.mHeight = minI;
				tsp.mWidth = Math.round(tsp.mHeight * src);
			} else if (src < 1 && tmp.mWidth > minI) {
				tsp.mWidth = minI;
				tsp.mHeight = Math.round(tsp.mWidth / src);
			}
			// A portrait frame whose height still passes the long side after the width step is
			// scaled again by height.
			if (src < 1 && tsp.mHeight > maxI) {
				tsp.mHeight = maxI;
				tsp.mWidth = Math.round(tsp.mHeight * src);
			}
		}

		//宽高向下取偶数
		tsp.mWidth = tsp.mWidth >> 1 << 1;
		// Clearing the low bit rounds down to even, e.g. 853 becomes 852.
		tsp.mHeight = tsp.mHeight >> 1 << 1;
		// With no crf the default is 26, and values below 23 are raised to 23: 18 gives 23, 28
		// stays 28.
		tsp.crf = tmp.crf == null ? 26: tmp.crf >= 23 ? tmp.crf: 23;
		// The source file's rotation is used only when the caller gave no rotation or gave 1;
		// otherwise mRotate is not set here.
		if (tmp.mRotate == null || tmp.mRotate == 1) {
			tsp.mRotate = ti.mVideoRotation;
		}
		tsp.isHighDefinition =tmp.isHighDefinition;
		tsp.mDebug = tmp.mDebug;
		tsp.mHasVideo = ti.mHasVideo;
		tsp.mHasAudio = ti.mHasAudio;
		// Hardware HEVC decoding is picked only if the caller allows it, the source video is H.265
		// and TMediaInfo reports a hardware H.265 decoder.
		if (tmp.mHWDecodec &&
				ti.mVideoCodec == TMediaInfo.TVIDEO_CODEC_H265 &&
				TMediaInfo.isH265HWDecoderSupport()) {
			tsp.mVideoDecoder = "hevc_mediacodec";
		}
		ret.mParam = tsp;
		return ret;
    }

    static native int nativeGetKeyFramePos(String filePath, int position, boolean isForward);
    static native int nativeGetMediaInfo(String pat, TMediaInfo mi);

    /**
     * 进度回调
     * @param progress 总体进度百分比
     * @param seg 第几段
     * @param total 共几段
     */
    void callback1(int progress, int seg, int total, int frams) {
    	if (mCallback != null) {
    		mCallback.onProgress(progress, seg, total, frams);
    	}
    }
    
    /**
     * 切割出一段完整视频回调
     * @param name 段落名字
     */
    void callback2(String name, int total, boolean isHD) {
    	if (mCallback != null) {
    		mCallback.onOneBlockReady(name, total, isHD);
    	}
    }
    
    void callback3(boolean hasHWDecoder, boolean hasSwDecoder, int reason) {
        if (mCallback != null) {
            mCallback.onDecoderChanged(hasHWDecoder, hasSwDecoder, reason);
        }
    }
    
    /**
     * The wrapper keeps its own reference, so a callback set after start is seen by this object
     * but may not be seen by a run already under way.
     */
    public void setCallback(TVideoSplitterCallback callback) {
    	mCallback = callback;
    	tffWrapper.sblkCallback = mCallback;
    }
    
	public static interface TVideoSplitterCallback {
		/**
		 * 进度回调
		 * @param progress 总体进度百分比
		 * @param seg 第几段
		 * @param total 共几段
		 */
		void onProgress(int  progress, int seg, int total, int frams);

		/**
		 * 切割出一段完整视频回调
		 * @param gopPath 生成的文件位置
		 * @param gopIndex gop序号
		 * @param isLastGop 是否为最后一个GOP
		 */
		void onOneBlockReady(String gopPath,  int gopIndex, boolean isLastGop);

		/**
		 * 当解码器发生变化时回调
		 * @param hasHWDecoder
		 * @param hasSwDecoder
		 * @param reason 解码器变化原因
		 */
		void onDecoderChanged(boolean hasHWDecoder,
							  boolean hasSwDecoder,
							  int reason);
	}

	/**
	 * A second call is ignored, even after the first run has finished.
	 */
	public void start() {
		if (mThread != null) {
			return;
		}
		mThread = new TVideoSplitterThread(this);
		mThread.start();
	}

	/**
	 * Does nothing before start, or after the thread has set mEnded.
	 */
	public void stop() {
		if (mThread != null) {
			mThread.stopTs();
		}
	}

	final static class TVideoSplitterThread extends Thread {
		private TVideoSplitter mSplitter;
		/**
		 * Volatile because stop reads it from the caller's thread while run writes it.
		 */
		public volatile boolean mEnded = false;

		public TVideoSplitterThread(TVideoSplitter ts) {
			mSplitter = ts;
		}

		@Override
		public void run() {
			try {
				long begin = System.currentTimeMillis();
				mEnded = false;
				TVideoSplitterParam param = mSplitter.mParam;
				// The length and output path are stored on the wrapper before the transcode call,
				// so it can read them during the run.
				mSplitter.tffWrapper.currentLength = param.mLen;
				mSplitter.tffWrapper.filePath = param.mOutDir + "/" + TVideoSplitter.OUT_PUT_PREFIX;
				if (param.isHighDefinition) {
					// Start and length are in milliseconds and become seconds here, e.g. 1500
					// becomes 1.5.
					mSplitter.tffWrapper.blkHighTranscode(param.mInputFile,
							param.mBlockSize,
							(param.mStart / 1000.0),
							(param.mLen / 1000.0),
							param.crf,
							25,
							param.mAudioBitrate,
							param.mWidth,
							param.mHeight,
							param.mCreationTime,
							param.mOutDir + "/" + TVideoSplitter.OUT_PUT_PREFIX,
							param.mDebug,
							param.mVideoDecoder);
				} else {
					mSplitter.tffWrapper.blkTranscode(param.mInputFile,
							param.mBlockSize,
							(param.mStart / 1000.0),
							(param.mLen / 1000.0),
							param.crf,
							25,
							param.mAudioBitrate,
							param.mWidth,
							param.mHeight,
							param.mCreationTime,
							param.mOutDir + "/" + TVideoSplitter.OUT_PUT_PREFIX,
							param.mDebug);
				}
				// Reached only when the transcode call returns without throwing; a failed run
				// leaves it false.
				mEnded = true;
				Log.i("TVideoSplitter", "all cost  " + (System.currentTimeMillis() - begin));
			} catch (Exception e) {
				Log.e("xx", "transcode failed", e);
				// Reports the failure, then that the job ended cancelled, so the caller stops
				// waiting for blocks.
				mSplitter.callback1(TVideoSplitter.RES_EXCEPTION, TVideoSplitter.PROCESS, 0, 0);
				mSplitter.callback1(TVideoSplitter.RES_OK, TVideoSplitter.CANCELD, 0, 0);
			}
		}

		public void stopTs() {
			if (!mEnded) {
				mSplitter.tffWrapper.forceStop();
			}
		}
	}
}
