/*
 * Probes a media file through the native TVideoSplitter.nativeGetMediaInfo, which fills this
 * object's public fields. getMediaInfo then checks the reported codecs against a whitelist and
 * records the verdict in mSupport and mReason. The constructor is private, so instances come only
 * from getMediaInfo. Static helpers also detect a hardware HEVC decoder and look up key-frame
 * positions through native code.
 */
package com.dw.ffwrapper;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import java.io.File;

public final class TMediaInfo {
	private boolean mSupport = false;
	private String mReason = null;
	
	public int mDuration = 0;
	public String mCreationTime;

	public boolean mHasVideo = false;
	public int mVideoCodec = T_CODEC_UNSUPPORT;
	public int mVideoDuration = 0;
	public int mVideoWidth = 0;
	public int mVideoHeight = 0;
	public int mVideoBitrate = 0;
	public int mVideoRotation = 0;
	public int mVideoFPSNum = 0;
	public int mVideoFPSDen = -1;
	
	public boolean mHasAudio = false;
	public int mAudioCodec = T_CODEC_UNSUPPORT;
	public int mAudioDuration = 0;
	public int mAudioChannel = 0;
	public int mAudioSampleRate = 0;
	public int mAudioBitrate = 0;
	public int mAudioBitDepth = 0;
	private String mTitle = null;
	private String mDescription = null;
	
	
	/**
	 * Scans the regular codec list for decoders whose name contains lowercase "hevc" and that
	 * isSWCodec does not class as software. For example, "OMX.x.hevc.decoder" returns true, while
	 * "OMX.google.hevc.decoder" is skipped.
	 */
	public static boolean isH265HWDecoderSupport() {
		MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++) {
        	MediaCodecInfo mci = codecInfos[i];
        	if (!mci.isEncoder()) {
        		String cn = mci.getName();
        		if (cn.contains("hevc")) {
        			if (!isSWCodec(cn)) {
        				return true;
        			}
        		}
        	}
        }
        
		return false;
	}
	
	public String getUnSupportReason() {
		return mReason;
	}
	
	public boolean isSupport() {
		return mSupport;
	}
	
	private TMediaInfo() {
	}
	
	/**
	 * Returns 0 for an empty path, a missing path or one that is not a file, and a negative
	 * callPos. Since 0 can also be a native result, callers cannot tell those cases apart.
	 */
	public static int getKeyFramePos(String filePath, int callPos, boolean needBack) {
		if (TextUtils.isEmpty(filePath)) {
			return 0;
		}
		
		File f = new File(filePath);
		if (!f.exists() || !f.isFile()) {
			return 0;
		}
		
		if (callPos < 0) {
			return 0;
		}
		
		return TVideoSplitter.nativeGetKeyFramePos(filePath, callPos, needBack);
	}
	
	/**
	 * The checks run in order and stop at the first failure. Each failure sets mReason and leaves
	 * mSupport false. A video track is required, while audio is checked only when present.
	 */
	public static TMediaInfo getMediaInfo(String filePath) {
		TMediaInfo mi = new TMediaInfo();
		if (TextUtils.isEmpty(filePath)) {
			mi.mReason = "invalid input param!!!";
			return mi;
		}
		
		File f = new File(filePath);
		if (!f.exists() || !f.isFile()) {
			mi.mReason = "file is not exist or is not a file!!!";
			return mi;
		}
		
		// A non-zero native result is kept in the reason text, and the fields may then be partly
		// filled.
		int res = TVideoSplitter.nativeGetMediaInfo(filePath, mi);
		if (0 != res) {
			mi.mReason = "nativeGetMediaInfo res: " + res;
			return mi;
		}
		
		if (!mi.mHasVideo) {
			mi.mReason = "no video track!!!";
			mi.mVideoCodec = T_CODEC_UNSUPPORT;
			return mi;
		}
		
		// A rejected codec is reset to T_CODEC_UNSUPPORT, so callers cannot read the raw native
		// id.
		if (!isCodecSupported(true, mi.mVideoCodec)) {
			mi.mReason = "video codec: " + mi.mVideoCodec + " is not support!!!";
			mi.mVideoCodec = T_CODEC_UNSUPPORT;
			return mi;
		}
		
		if (mi.mHasAudio) {
			if (!isCodecSupported(false, mi.mAudioCodec)) {
				mi.mReason = "audio codec: " + mi.mAudioCodec + " is not support!!!";
				mi.mAudioCodec = T_CODEC_UNSUPPORT;
				return mi;
			}
		}
		
		mi.mSupport = true;
		
		
		return mi;
	}
	
	private static boolean isCodecSupported(boolean bVideo, int codec) {
		if (bVideo) {
			if (codec == TVIDEO_CODEC_H263 || codec == TVIDEO_CODEC_H264 || codec == TVIDEO_CODEC_H265 || codec == TVIDEO_CODEC_MPEG4) {
				return true;
			}
		} else {
			if (codec == TAUDIO_CODEC_AAC || codec == TAUDIO_CODEC_AMR_NB || codec == TAUDIO_CODEC_AMR_WB || 
				codec == TAUDIO_CODEC_QCELP || codec == TAUDIO_CODEC_PCM_S16BE || codec == TAUDIO_CODEC_MP3) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * "OMX.google.x" and "c2.x" both count as software, while "OMX.x" counts as hardware.
	 */
	public static boolean isSWCodec(String codecName) {
		if(codecName.startsWith("OMX.google."))
            return true;
        if(!codecName.startsWith("OMX."))
            return true;
        return false;
	}
	
	@Override
	public String toString() {
		StringBuffer msg = new StringBuffer(); 
		msg.append("[MEDIA INFO]: ");
		msg.append("file duration = " + mDuration + ", creation_time = " + mCreationTime);
		msg.append(", has_video = " + mHasVideo + ", has_audio = " + mHasAudio);
		if (mHasVideo) {
			msg.append("\n" + "video_codec = " + mVideoCodec + ", video_duration = " + mVideoDuration);
			msg.append(", width = " + mVideoWidth + ", height = " + mVideoHeight);
			msg.append(", rotation = " + mVideoRotation + ", bitrate = " + mVideoBitrate);
			msg.append(", fps num = " + mVideoFPSNum + ", den = " + mVideoFPSDen);
		}
		
		if (mHasAudio) {
			msg.append("\n" + "audio_codec = " + mAudioCodec + ", audio_duration = " + mAudioDuration);
			msg.append(", channel = " + mAudioChannel + ", samplerate = " + mAudioSampleRate);
			msg.append(", bitrate = " + mAudioBitrate + ", depth = " + mAudioBitDepth);
		}
		
		if (null != mTitle) {
			msg.append(", title = " + mTitle);
		}
		
		if (null != mDescription) {
			msg.append(", description = " + mDescription);
		}
		
		return msg.toString();
	}
	
	public final static int T_CODEC_UNSUPPORT = 0;
	
	public final static int TVIDEO_CODEC_H263 = 5;
	public final static int TVIDEO_CODEC_H264 = 28;
	public final static int TVIDEO_CODEC_H265 = 174;
	public final static int TVIDEO_CODEC_MPEG4 = 13;
	
	/**
	 * These give AMR_NB 73728, AMR_WB 73729, AAC 86018, MP3 86017 and QCELP 86040.
	 * isCodecSupported compares the native-reported ids with these, so they have to match the
	 * native numbering.
	 */
	public final static int TAUDIO_CODEC_AMR_NB = 18<<12;
	public final static int TAUDIO_CODEC_AMR_WB = (18<<12)+1;
	public final static int TAUDIO_CODEC_AAC = (21<<12)+2;
	public final static int TAUDIO_CODEC_QCELP = (21<<12)+24;
	public final static int TAUDIO_CODEC_PCM_S16BE = (1<<16)+1;
	public final static int TAUDIO_CODEC_MP3 = (21<<12)+1;

}
