/*
 * Builds ffmpeg-style argument lists for concatenating, cropping and block-wise transcoding video,
 * and hands them to the native process or blkProcess entry points. The native side reports back
 * through doCallback and doblkCallback, which forward to the public sCallback and sblkCallback
 * listeners. filePath and currentLength must hold the right values before a block job runs,
 * because doblkCallback builds block file names and progress totals from them. forceStop() sets a
 * volatile flag from any thread.
 */
package com.dw.ffwrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TFFWrapper {
	private long mNativeHandle;

	/**
	 * ffmpeg 进度回调接口
	 */
	public interface TCallback {
		/**
		 * doCallback discards the int this returns.
		 */
		int onNotifyCallback(int what, int arg1, int arg2);
	}

	/**
	 * ffmpeg blk 进度回调接口
	 */
	public TVideoSplitter.TVideoSplitterCallback sblkCallback;

	/**
	 * ffmpeg进度回调接口
	 */
	public TCallback sCallback;

	/**
	 * The list is a full argv, with "ffmpeg" as its first element. The int result is returned
	 * unchanged by concat and crop.
	 */
	public native int process(List<String> param);
	
	/**
	 * Used by both block transcoders. Progress and block-ready events for these jobs arrive
	 * through doblkCallback.
	 */
	public native int blkProcess(List<String> param);

	/**
	 * 强制停止ffmpeg处理过程
	 */
	public void forceStop() {
		forceStop = 1;
	}

	public static final int MSG_PROCESS = 1;
	/**
	 * Reading sCallback into a local first means a listener cleared between the null check and the
	 * call cannot cause a NullPointerException.
	 */
	void doCallback(int what, int arg1, int arg2) {
		TCallback callback = sCallback;
		if (null != callback) {
			callback.onNotifyCallback(what, arg1, arg2);
		}
	}
	
	//called from native code
	public String filePath;
	/**
	 * In PROCESS reports this is passed as the last argument. In STOP and CANCELD reports it fills
	 * both trailing arguments.
	 */
	public Integer currentLength;
	/**
	 * For MSG_PROCESS, status 0, 1 and 2 map to PROCESS, STOP and CANCELD; any other status is
	 * ignored. For 0x66CCFF, status 0 reports the block with false and status 1 with true. Every
	 * exception is swallowed, including the NullPointerException thrown when sblkCallback is null,
	 * so nothing propagates back into the native caller.
	 */
	void doblkCallback(int what, int blkNo, int status) {
		try{
			if (what == MSG_PROCESS) {
				if(status == 0){
					sblkCallback.onProgress(0, TVideoSplitter.PROCESS, blkNo, currentLength);
				}else if(status == 1){
					sblkCallback.onProgress(0, TVideoSplitter.STOP, currentLength, currentLength);
				}else if(status == 2){
					sblkCallback.onProgress(0, TVideoSplitter.CANCELD, currentLength, currentLength);
				}
			} else if (what == 0x66CCFF) {
				// For example, filePath "/a/v.mp4" with blkNo 3 gives "/a/v.mp4_out_3.blk".
				String fn = String.format("%s_out_%d.blk", filePath, blkNo);
				if(status == 0)
					sblkCallback.onOneBlockReady(fn, blkNo, false);
				else if(status == 1)
					sblkCallback.onOneBlockReady(fn, blkNo, true);
			}
		}catch (Exception e){

		}
	}

	private volatile int forceStop = 0;

	/**
	 * 视频拼接
	 * 
	 * @param srcFilePath
	 *            文件列表全路径
	 * @param creationTime
	 *            视频文件创建时间,null表示不修改
	 * @param rotation
	 *            视频文件旋转方向
	 * @param dstFilePath
	 *            拼接后视频输出全路径
	 */
	public int concat(String srcFilePath, String creationTime, int rotation,
			String dstFilePath) {
		// "-f concat" makes ffmpeg read srcFilePath as a list of input files. "-c copy" joins them
		// without re-encoding, and "+faststart" moves the index to the front of the output.
		List<String> args = new ArrayList<String>();
		args.add("ffmpeg");
		args.add("-y");

		args.add("-f");
		args.add("concat");

		args.add("-i");
		args.add(srcFilePath);
		args.add("-c");
		args.add("copy");
		args.add("-movflags");
		args.add("+faststart");
		// A null or blank creationTime leaves the metadata untouched. Any other value is trimmed
		// before it is written.
		if (null != creationTime && !"".equals(creationTime.trim())) {
			args.add("-metadata");
			args.add("creation_time="
					+ creationTime.trim());
		}

		// Rotation is always written, so 0 explicitly sets the stream to unrotated.
		args.add("-metadata:s:v");
		args.add("rotate=" + rotation);

		args.add(dstFilePath);

		return process(args);
	}

	/**
	 * 视频裁剪
	 * 
	 * @param srcFilePath
	 *            视频文件全路径
	 * @param crop_width
	 *            crop width
	 * @param crop_height
	 *            crop height
	 * @param creationTime
	 *            视频文件创建时间,null表示不修改
	 * @param rotation
	 *            视频文件旋转方向
	 * @param dstFilePath
	 *            裁剪后视频输出全路径
	 */
	public int crop(String srcFilePath, int crop_width, int crop_height,
			String creationTime, int rotation, String dstFilePath) {
		List<String> args = new ArrayList<String>();
		args.add("ffmpeg");
		args.add("-y");

		args.add("-i");
		args.add(srcFilePath);

		args.add("-vf");
		// ffmpeg's crop filter centres the window when no x and y are given. For example,
		// crop=720:720 on a 1280x720 input keeps the middle square.
		args.add("crop=" + crop_width + ":" + crop_height);

		// Only the video is re-encoded here; the audio is stream-copied. "-strict -2" lets ffmpeg
		// use encoders it marks as experimental.
		args.add("-c:a");
		args.add("copy");

		args.add("-threads");
		args.add("5");
		args.add("-preset");
		args.add("ultrafast");
		args.add("-tune");
		args.add("zerolatency");

		args.add("-strict");
		args.add("-2");

		if (null != creationTime && !"".equals(creationTime.trim())) {
			args.add("-metadata");
			args.add("creation_time="
					+ creationTime.trim());
		}

		args.add("-metadata:s:v");
		args.add("rotate=" + rotation);

		args.add(dstFilePath);

		return process(args);
	}

	/**
	 * Writes a concat list called filelist.txt into the directory of the first file, overwriting
	 * any existing one, then runs the path-based concat on it. It returns -1 if the list is empty
	 * or its first entry is null or empty. If the first path has no separator, lastIndexOf gives
	 * -1 and the list becomes the relative path "filelist.txt".
	 */
	public int concat(List<String> files, String creationTime, int rotation,
			String dstFilePath) throws IOException {
		if (null == files || files.isEmpty()) {
			return -1;
		}

		String file = files.get(0);
		if (null == file || "".equals(file)) {
			return -1;
		}

		String filePath = file.substring(0,
				file.lastIndexOf(File.separator) + 1)
				+ "filelist.txt";

		FileWriter writer = new FileWriter(filePath);

		for (String f : files) {
			writer.write("file '");
			// escape single quotes for the concat list format
			writer.write(f.replace("'", "'\\''"));
			writer.write("'\n");
		}

		writer.flush();
		writer.close();

		return concat(filePath, creationTime, rotation, dstFilePath);
	}


	public int blkTranscode(String srcFilePath,
							Integer blkNo,
							Double startPos,
							Double duration,
							Integer cbr,
							Integer frameRate,
							Integer abitrate,
							Integer width,
							Integer height,
							String creationTime,
							String dstFilePath,
							boolean debugFlag
	)  throws  IOException {
		final List<String> args = new ArrayList<String>();

		args.add("ffmpeg");

		if(debugFlag)
			args.add("-d");

		args.add("-blk");
		args.add(blkNo.toString());

		args.add("-y");
		args.add("-noautorotate");

		// Placing "-ss" before "-i" makes ffmpeg seek in the input, so "-t" then counts from
		// startPos.
		args.add("-ss");
		args.add(startPos.toString());

		args.add("-i");//输入文件
		args.add(srcFilePath);

		args.add("-c:v");
		args.add("libx264");

		args.add("-x264opts");
		args.add(String.format("crf=%d", cbr));
		args.add("-preset");
		args.add("superfast");

		args.add("-profile:v");
		args.add("baseline");
		args.add("-vlevel");
		args.add("3.1");

		// The GOP equals the frame rate, so 30 fps gives a keyframe every 30 frames, about one per
		// second of output.
		args.add("-g");
		args.add(frameRate.toString());
		args.add("-s");
		// For example, width 1280 and height 720 give "1280x720".
		args.add(String.format("%dx%d", width, height));

		args.add("-r");
		args.add(frameRate.toString());

		args.add("-c:a");//音频编码
		args.add("libfdk_aac");

		// 音频码率
		args.add("-b:a");
		args.add(abitrate.toString());

		args.add("-max_muxing_queue_size");
		args.add("1024");
		args.add("-sws_flags");//缩放算法
		args.add("area");

		args.add("-t");
		args.add(duration.toString());

		if (null != creationTime && !"".equals(creationTime.trim())) {
			args.add("-metadata");
			args.add("creation_time="
					+ creationTime.trim());
		}
		args.add(dstFilePath);//输出文件

		return blkProcess(args);
	}


	/**
	 * Unlike blkTranscode, this adds "-blk" only for blkNo greater than 0 and can force an input
	 * decoder. It uses the high profile with a fixed GOP of 50 and passes no "-t", so encoding
	 * runs from startPos to the end of the input.
	 */
	public int blkHighTranscode(String srcFilePath,
								Integer blkNo,
								Double startPos,
								Double duration,//未使用
								Integer cbr,
								Integer frameRate,
								Integer abitrate,
								Integer width,
								Integer height,
								String creationTime,
								String dstFilePath,
								boolean debugFlag,
								String codec
	)  throws  IOException {
		final List<String> args = new ArrayList<String>();

		args.add("ffmpeg");

		if(debugFlag)
			args.add("-d");

		if(blkNo > 0){
			args.add("-blk");
			args.add(blkNo.toString());
		}

		args.add("-y");
		args.add("-noautorotate");

		args.add("-ss");
		args.add(startPos.toString());

		// Because this "-c:v" comes before "-i", it selects the decoder for the input; the later
		// "-c:v libx264" applies to the output.
		if(null != codec) {
			args.add("-c:v");
			args.add(codec);
		}

		args.add("-i");//输入文件
		args.add(srcFilePath);

		args.add("-c:v");
		args.add("libx264");

		args.add("-profile:v");
		args.add("high");
		args.add("-level");
		args.add("3.1");

		args.add("-crf");
		args.add(cbr.toString());
		args.add("-keyint_min");
		args.add("1");
		args.add("-g");
		args.add("50");
		args.add("-preset");
		args.add("superfast");
		args.add("-me_method");
		args.add("hex");
		args.add("-subq");
		args.add("2");

		args.add("-s");
		args.add(String.format("%dx%d", width, height));

		args.add("-r");
		args.add(frameRate.toString());

		args.add("-c:a");
		args.add("libfdk_aac");

		// 音频码率
		args.add("-b:a");
		args.add(abitrate.toString());

		args.add("-max_muxing_queue_size");
		args.add("1024");
		args.add("-sws_flags");//缩放算法
		args.add("area");

		if (null != creationTime && !"".equals(creationTime.trim())) {
			args.add("-metadata");
			args.add("creation_time="
					+ creationTime.trim());
		}
		args.add(dstFilePath);//输出文件

		return blkProcess(args);
	}


	/**
	 * Passes blkFirst straight to the native stopFFmpeg and returns its result.
	 */
	public int blkStop(Integer blkFirst) throws  IOException{

		return stopFFmpeg(blkFirst);
	}
	public native int stopFFmpeg(Integer i);
}
