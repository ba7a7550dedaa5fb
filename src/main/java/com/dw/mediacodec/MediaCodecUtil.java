/*
 * Static helpers around Android's MediaExtractor, MediaFormat and MediaCodecList. They open an
 * extractor on a file, find and optionally select its first audio or video track by MIME prefix,
 * and build AAC and AVC output formats for MediaCodec encoders. They also look up a codec name for
 * a format and estimate one sample's duration from the gap between two sample timestamps.
 */
package com.dw.mediacodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecUtil{

	/**
	 * True only when the clip ends strictly before the track's duration. With a 10000000 duration,
	 * start 8000000 and length 2000000 gives false; a null format also gives false.
	 */
	public static boolean checkClip(MediaFormat format, long start, long duration) {
		if (format != null) {
			return start + duration < format.getLong(MediaFormat.KEY_DURATION);
		}
		return false;
	}

	public static MediaFormat createAudioOutputFormat(Integer sampleRate, Integer bitrate, Integer channelCount) {
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
	    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
	    // Requests the HE-AAC profile rather than the default AAC profile.
	    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
	    return format;
	}

	public static MediaExtractor createExtractor(String filePath) throws IOException{
		MediaExtractor e = new MediaExtractor();
		e.setDataSource(filePath);
		return e;
	} 

	public static MediaFormat createVideoOutputFormat(Integer bitrate, Integer fmt, Integer width, Integer height) {
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
	    // The Surface color format means frames must be fed to the encoder through an input
	    // Surface, not through byte buffers.
	    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
	    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
	    format.setInteger(MediaFormat.KEY_FRAME_RATE, fmt);
		format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
	    // Asks for a key frame every second.
	    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
	    format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
	    format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
	    return format;
	}

	public static String getCodecName(MediaFormat fromat, boolean isEncoder) {
		MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
		// Searches every codec on the device; MediaCodecList returns null when none matches.
		return isEncoder? mcl.findEncoderForFormat(fromat): mcl.findDecoderForFormat(fromat);
	}

	/**
	 * Returns the first track whose MIME starts with "video/" or "audio/", selecting it on the
	 * extractor when setTrack is set, or null if none matches.
	 */
	public static MediaFormat getMediaFromat(MediaExtractor extractor, boolean isVideo, boolean setTrack) {
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			if (isSupportFormat(extractor.getTrackFormat(i), isVideo)) {
				if (setTrack) {
					extractor.selectTrack(i);
				}
				return format;
			}
		}

		return null;
	}

	public static String getMimeType(MediaFormat format) {
		return format.getString(MediaFormat.KEY_MIME);
	}

	/**
	 * Moves the extractor forward, so it is not left at its starting sample. A leading video sync
	 * frame or a leading audio sample at time 0 is skipped first, then the gap between the next
	 * two timestamps is returned: 33366 and 66733 give 33367.
	 */
	public static long getSampleTimes(MediaExtractor extractor, Integer sampleSizeLimit, boolean isVideo) {
		long b, e = 0;
		// The buffer only holds each sample while it is read; the sizes and data read into it are
		// not used.
		ByteBuffer buf = ByteBuffer.allocate(sampleSizeLimit);
		extractor.readSampleData(buf, 0);
		if (isVideo) {
			if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
				extractor.advance();
			}
		} else {
			if (extractor.getSampleTime() == 0) {
				extractor.advance();
			}
		}
		extractor.readSampleData(buf, 0);
		b = extractor.getSampleTime();
		extractor.advance();
		extractor.readSampleData(buf, 0);
		e = extractor.getSampleTime() - b;
		return Math.abs(e);
	}
	
	private static boolean isSupportFormat(MediaFormat trackFormat, boolean isVideo) {
		if (trackFormat != null) {
			String tar = isVideo? "video/": "audio/";
			String mt = trackFormat.getString(MediaFormat.KEY_MIME);
			// Fails on a track with no MIME string, because the result of getString is not checked
			// for null.
			return mt.startsWith(tar);
		}
		
		return false;
	}
	
}
