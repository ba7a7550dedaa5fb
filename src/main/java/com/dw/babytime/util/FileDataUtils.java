/*
 * Extends the module's FileDataUtils with video clipping, video playback and image prefetch. The
 * two clip methods build the same ffmpeg argument list from a LocalFileData's start and end
 * positions and run it through TFFWrapper. The video stream is copied without re-encoding, and the
 * audio is re-encoded to AAC unless it already is AAC. playVideo works out a local cache path and
 * a stream URL for a FileItem, applies the mobile-network policy (play, play with a toast, or ask
 * first), and then calls startVideoActivity. That method opens either an external viewer or
 * VideoActivity. downloadFileData queues an image download that nobody listens to.
 */
package com.dw.babytime.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.VideoActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileDataUtils extends com.dw.btime.module.qbb_fun.utils.FileDataUtils {
    private static final String TAG = "FileDataUtils";
    /**
     * Returns true only when ffmpeg returns 0. A null input, missing media info or any thrown
     * exception gives false.
     */
    public static boolean clipVideo(LocalFileData localFileData, String outPath) {
        boolean result = false;
        try {
            if (localFileData != null) {
                String input = localFileData.getExistFilePath();
                List<String> params = new ArrayList<>();
                params.add("ffmpeg");
                params.add("-y");
                int startPos = 0;
                // Positions are in milliseconds, and a null position counts as 0.
                if (localFileData.getVideoStartPos() != null) {
                    startPos = localFileData.getVideoStartPos();
                }
                int endPos = 0;
                if (localFileData.getVideoEndPos() != null) {
                    endPos = localFileData.getVideoEndPos();
                }
                int vepos = Utils.getKeyFrame(input, startPos, endPos, true);
                params.add("-ss");
                // Placing -ss before -i makes ffmpeg seek the input. Milliseconds become seconds
                // here, so a start of 2500 is passed as "2.5".
                params.add(String.valueOf(startPos / 1000f));
                params.add("-i");
                params.add(input);
                params.add("-t");//clip duration
                // The duration is measured from the value returned by Utils.getKeyFrame, not from
                // startPos. For example, endPos 10000 and vepos 2000 give "8.0" seconds.
                params.add(String.valueOf((endPos-vepos) / 1000f));
                //Video
                params.add("-c:v");
                params.add("copy");
                //Audio
                TMediaInfo tMediaInfo = Utils.getMediaInfo(input, localFileData);
                // The media info is read only after the video arguments have been added, but
                // failure returns before ffmpeg runs, so no output file is written.
                if (tMediaInfo == null) {
                    return false;
                }
                // 86018: ffmpeg codec id of AAC
                if (tMediaInfo.mAudioCodec != 86018) {
                    params.add("-c:a");
                    // Non-AAC audio is re-encoded with libfdk_aac at 24 kbit/s.
                    params.add("libfdk_aac");
                    params.add("-b:a");
                    params.add("24k");
                } else {
                    //copy aac audio code to prevent clipped video opened not correctly
                    params.add("-c:a");
                    params.add("copy");
                }
                if (!TextUtils.isEmpty(tMediaInfo.mCreationTime)) {
                    //add origin creation time as metadata
                    params.add("-metadata");
                    params.add("creation_time=" + tMediaInfo.mCreationTime);
                }
                //muxer
                params.add("-max_muxing_queue_size");
                // The output options (-movflags +faststart, which moves the index to the front of
                // the file) must come before outPath, because ffmpeg applies options to the file
                // that follows them.
                params.add("1024");
                params.add("-movflags");
                params.add("+faststart");
                //frame-scale
                params.add("-sws_flags");
                params.add("neighbor");
                params.add(outPath);
                int ret = new TFFWrapper().process(
                        params);
                if (ret == 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            //process failed
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return
     * ffmpeg process ret
     * -1：localFileData is null
     * -2: parse media info return null
     * ...
     */
    public static int clipVideoWithException(LocalFileData localFileData, String outPath) {
        // Builds the same command as clipVideo but returns ffmpeg's raw result. It does not catch
        // exceptions, so anything thrown by the probes or by TFFWrapper reaches the caller.
        int ret = -1;
        if (localFileData != null) {
            String input = localFileData.getExistFilePath();
            List<String> params = new ArrayList<>();
            params.add("ffmpeg");
            params.add("-y");
            int startPos = 0;
            if (localFileData.getVideoStartPos() != null) {
                startPos = localFileData.getVideoStartPos();
            }
            int endPos = 0;
            if (localFileData.getVideoEndPos() != null) {
                endPos = localFileData.getVideoEndPos();
            }
            int vepos = Utils.getKeyFrame(input, startPos, endPos, true);
            params.add("-ss");
            params.add(String.valueOf(startPos / 1000f));
            params.add("-i");
            params.add(input);
            params.add("-t");//clip duration
            params.add(String.valueOf((endPos-vepos) / 1000f));
            //Video
            params.add("-c:v");
            params.add("copy");
            //Audio
            TMediaInfo tMediaInfo = Utils.getMediaInfo(input, localFileData);
            if (tMediaInfo == null) {
                //parse media info return null, -2 means invalid input file
                return -2;
            }
            // 86018: ffmpeg codec id of AAC
            if (tMediaInfo.mAudioCodec != 86018) {
                params.add("-c:a");
                params.add("libfdk_aac");
                params.add("-b:a");
                params.add("24k");
            } else {
                //copy aac audio code to prevent clipped video opened not correctly
                params.add("-c:a");
                params.add("copy");
            }
            if (!TextUtils.isEmpty(tMediaInfo.mCreationTime)) {
                //add origin creation time as metadata
                params.add("-metadata");
                params.add("creation_time=" + tMediaInfo.mCreationTime);
            }
            //muxer
            params.add("-max_muxing_queue_size");
            params.add("1024");
            params.add("-movflags");
            params.add("+faststart");
            //frame-scale
            params.add("-sws_flags");
            params.add("neighbor");
            params.add(outPath);
            ret = new TFFWrapper().process(
                    params);
        }
        return ret;
    }

    /**
     * The item's own url wins when present; otherwise the path and URL come from the FileData
     * parsed out of gsonData.
     */
    public static void playVideo(final BaseActivity activity, FileItem item) {
        if(item == null) {
            return;
        }
        String url = null;
        String filePath = null;
        boolean fileExist = false;
        int duration = 0;
        int width = 0;
        int height = 0;
        long fileSize = 0;
        if(!TextUtils.isEmpty(item.url)) {
            url = item.url;
            MD5Digest md5 = new MD5Digest();
            try {
                // The URL is hashed so that each URL maps to a stable cache file name. If MD5 is
                // unavailable, filePath stays null and the fallback name "video" plus the type is
                // used, which every unhashed URL shares.
                filePath =  md5.md5crypt(item.url);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            String videoType = BTFileUtils.getVideoType(item.url);
            filePath = TextUtils.isEmpty(filePath) ? FileConfig.getFilesCachePath() +
                    File.separator + "video" + videoType :
                    FileConfig.getFilesCachePath() +
                            File.separator + filePath + videoType;
        } else {
            // In this branch ImageUrlUtil.getFileUrl returns the URL at index 0 and the local path
            // at index 1. Null size, duration, width or height stay 0, and startVideoActivity
            // probes them later.
            FileData fileData = createFileData(item.gsonData);
            if(fileData != null) {
                String[] videoUrls = ImageUrlUtil.getFileUrl(fileData);
                if(videoUrls != null) {
                    filePath = videoUrls[1];
                    url = videoUrls[0];
                    if(new File(filePath).exists()) {
                        fileExist = true;
                    }
                }
                if(fileData.getSize() != null) {
                    fileSize = fileData.getSize();
                }
                if(fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
                if(fileData.getWidth() != null) {
                    width = fileData.getWidth();
                }
                if(fileData.getHeight() != null) {
                    height = fileData.getHeight();
                }
            }
        }

        /*
        不存在url 和 filePath 文件 直接不播放
         */
        if (filePath == null || (!fileExist && url == null)) {
            return;
        }
        /*
        文件不存在情况下
        手机网络 并不允许流量播放
         */
        boolean isFileExist = FileUtils.isFileExist(filePath);
        // Plays straight away when there is a local copy or the phone is not on mobile data. The
        // last argument is true if either check found the file.
        if (fileExist || !BTNetWorkUtils.isMobileNetwork(activity) || isFileExist) {
            startVideoActivity(activity, filePath, url, width, height, duration,
                    fileSize, fileExist || isFileExist);
        } else {
            /*
            手机网络 允许流量播放
             */
            if(BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()){
                // Reached only when neither check found the file, so fileExist is false here and
                // the video streams from the URL.
                startVideoActivity(activity, filePath, url, width, height, duration,
                        fileSize, fileExist);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            } else {
                /*
                手机网络，不允许用流量播放视频：提示用户，点击确定--允许用流量播放视频
                 */
                final String localFilePathFinal = filePath;
                final String videoUrlFinal = url;
                final int widthFinal = width;
                final  int heightFinal  = height;
                final int durationFinal = duration;
                final long fileSizefinal = fileSize;
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        startVideoActivity(activity, localFilePathFinal, videoUrlFinal,
                                widthFinal, heightFinal, durationFinal, fileSizefinal, false);
                    }
                });
            }
        }
    }

    private static void startVideoActivity(Context context, String localFilePath, String videoUrl,
                                    int width, int height, int duration, long fileLength, boolean isExist){
        // On models flagged by Utils.isCantPlayVideo, the video is handed to whatever app handles
        // ACTION_VIEW. A local file is preferred, then the URL, and the method returns silently
        // when neither exists.
        if(Utils.isCantPlayVideo(Build.MODEL)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            String mineType;
            if(new File(localFilePath).exists()) {
                uri = Uri.fromFile(new File(localFilePath));
                mineType = BTFileUtils.getMimeType(localFilePath);
            } else {
                if(TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                uri = Uri.parse(videoUrl);
                mineType = BTFileUtils.getMimeType(videoUrl);
            }

            intent.setDataAndType(uri, mineType);
            // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Intent intent = new Intent(context, VideoActivity.class);
            int vWidth = width;
            int vHeight = height;
            // Metadata is probed only when something is missing, and only the missing values are
            // filled. The local path is probed whenever it is non-empty, even if the file is
            // absent; the URL is used only when the path is empty.
            if(duration <= 0 || vWidth <= 0 || vHeight <= 0) {
                if (!TextUtils.isEmpty(localFilePath)) {
                    // MediaPlayer.create returns null when it cannot prepare the source, which
                    // leaves the values unchanged. The player is released right after it is read.
                    MediaPlayer mp = MediaPlayer.create(context,
                            Uri.parse(localFilePath));
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (vWidth <= 0) {
                            vWidth = mp.getVideoWidth();
                        }
                        if (vHeight <= 0) {
                            vHeight = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    MediaPlayer mp = MediaPlayer.create(context,
                            Uri.parse(videoUrl));
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (vWidth <= 0) {
                            vWidth = mp.getVideoWidth();
                        }
                        if (vHeight <= 0) {
                            vHeight = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                }
            }
            Uri uri;
            String mineType;
            // Unlike the external-viewer branch, this trusts the caller's isExist flag instead of
            // checking the file again.
            if(isExist) {
                uri = Uri.fromFile(new File(localFilePath));
                mineType = BTFileUtils.getMimeType(localFilePath);
            } else {
                uri = Uri.parse(videoUrl);
                mineType = BTFileUtils.getMimeType(videoUrl);
            }

            intent.setDataAndType(uri, mineType);
            intent.putExtra("local_file", localFilePath);
            intent.putExtra("video_url", videoUrl);
            intent.putExtra("download_file", false);
            intent.putExtra("file_length", fileLength);
            intent.putExtra("actId", 0L);
            intent.putExtra("bid", 0L);
            intent.putExtra("view_ori_video", true);
            // The probed duration, vWidth and vHeight are sent rather than the original arguments,
            // so VideoActivity gets the filled-in values.
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", false);
            intent.putExtra("from_community", true);
            intent.putExtra("allow_delete", false);
            intent.putExtra("view_video_only", true);
            intent.putExtra("width", vWidth);
            intent.putExtra("height", vHeight);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * getFitInImageUrl returns the URL at index 0 and the target path at index 1. Nothing is
     * queued if either is missing.
     */
    public static void downloadFileData(FileData fileData, int width, int height, boolean square) {
        if(fileData == null)
            return;
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, square);
        String url = null;
        String filePath = null;
        if(urls != null) {
            url = urls[0];
            filePath = urls[1];
        }
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath))
            return;
        // Every listener callback is empty, so the caller learns nothing about success, failure or
        // progress; only the file written at filePath remains.
        DownloadItem item = new DownloadItem(url, filePath, false,
                new OnDownloadListener() {
                    @Override
                    public void onError(String u, String error) {

                    }

                    @Override
                    public void onDownload(int size, boolean isFileExist, Bitmap bmp, String url) {

                    }

                    @Override
                    public void onProgress(String url, int progress, int totalSize) {

                    }
                });
        DownloadUtils.downloadAsync(item);
    }
}
