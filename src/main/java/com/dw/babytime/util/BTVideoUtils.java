/*
 * Starts video playback and manages saved video files. The public playVideo entry points each take
 * a FileItem, a LocalFileData or a FileData. From it they work out a local path, a remote URL and
 * any known size, duration, width and height. On a mobile network with no local copy, they either
 * play with a toast or first ask in a dialog, depending on the isAllowPlayVideoIn4G setting. The
 * launcher overloads then send the video either to an external viewer through ACTION_VIEW, on
 * models flagged by Utils.isCantPlayVideo, or to VideoActivity with a fixed set of extras. The
 * rest copies a video to the save directory, registers it in MediaStore, asks the media scanner to
 * index paths, and reads duration, rotation and size from a file's metadata.
 */
package com.dw.babytime.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.media.VideoActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.utils.MD5Digest;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static helpers and no state. Every launch path ends in one of three methods that
 * build the Intent: startVideoPlayer, the Context launcher or the Fragment launcher.
 */
public class BTVideoUtils {

    /**
     * Lets a caller add its own extras to the VideoActivity intent. The callback runs only in the
     * VideoActivity branch of the two public launcher overloads, and never for the ACTION_VIEW
     * external viewer. It runs after the built-in extras are set, so a key it puts again replaces
     * the built-in value.
     */
    public interface OnPlayVideoCustomIntent{
        void putCustomExtras(Intent intent);
    }

    /**
     * Plays a FileItem through startVideoPlayer. A non-empty url takes priority, and gsonData is
     * used only when url is empty. Nothing happens when fileItem is null or no local path can be
     * worked out.
     */
    public static void playVideo(final Activity activity, FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        int videoWidth = 0;
        int videoHeight = 0;
        int videoDuration = 0;
        long playLength = 0L;
        String videoLocPath = null;
        String videoUrl = null;
        boolean isLocalFile = false;

        // In the URL case the target is a cache file named by the MD5 of the URL, with the URL's
        // file type appended. isLocalFile stays false here even if that cache file already exists,
        // so the remote-source rules below still apply. If MD5 is unavailable or yields an empty
        // string, the name becomes "video" plus the type, so all such URLs share one cache file.
        if (!TextUtils.isEmpty(fileItem.url)) {
            videoUrl = fileItem.url;
            MD5Digest md5 = null;
            try {
                md5 = new MD5Digest();
                videoLocPath = md5.md5crypt(videoUrl);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String ext = BTFileUtils.getFileType(videoUrl);
            if (TextUtils.isEmpty(videoLocPath)) {
                videoLocPath = FileConfig.getFilesCachePath() + File.separator + "video" + ext;
            } else {
                videoLocPath = FileConfig.getFilesCachePath() + File.separator + videoLocPath + ext;
            }
        } else {
            // As read here, ImageUrlUtil.getFileUrl returns the remote URL at index 0 and the
            // local path at index 1. The video counts as local only when a file really exists at
            // that path. Any of size, duration, width or height that is null stays 0. A zero later
            // makes startVideoPlayer probe the file with MediaPlayer.
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileData != null) {
                String[] array = ImageUrlUtil.getFileUrl(fileData);
                if (array != null) {
                    videoLocPath = array[1];
                    videoUrl = array[0];
                    isLocalFile = true;//本地视频
                    File file = new File(videoLocPath);
                    if (!file.exists()) {
                        isLocalFile = false;
                    }
                }
                // These four values are copied whenever fileData is not null, even when getFileUrl
                // returned null. A missing URL array is caught by the guard below.
                if (fileData.getSize() != null) {
                    playLength = fileData.getSize();
                }
                if (fileData.getDuration() != null) {
                    videoDuration = fileData.getDuration();
                }
                if (fileData.getWidth() != null) {
                    videoWidth = fileData.getWidth();
                }
                if (fileData.getHeight() != null) {
                    videoHeight = fileData.getHeight();
                }
            }
        }
        // A local path is always required, because it is passed as an extra and used for the file
        // Uri. A remote-only video also needs a URL.
        if (videoLocPath == null || (!isLocalFile && videoUrl == null)) {//无本地路径，或本地无视频且无线上地址
            return;
        }

        // The values are copied into finals so the anonymous dialog listener below can capture
        // them.
        final String pathLoc = videoLocPath;
        final String urlLoc = videoUrl;
        final boolean localFile = isLocalFile;
        final long length = playLength;
        final int widthLoc = videoWidth;
        final int heightLoc = videoHeight;
        final int duration = videoDuration;

        // This checks the URL string itself as a file path. A URL that names an existing file
        // skips the mobile-network prompt below.
        boolean fileExist = FileUtils.isFileExist(videoUrl);

        // The prompt applies only to a non-local video on a mobile network. If the setting allows
        // it, playback starts at once and a toast follows. Otherwise playback waits for the user
        // to confirm in the dialog. The hard-coded false in the callback equals localFile, since
        // this branch is entered only when localFile is false.
        if (!localFile && BTNetWorkUtils.isMobileNetwork(activity) && !fileExist) {
            if(BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()){
                startVideoPlayer(activity, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, localFile);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            } else {
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        startVideoPlayer(activity, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, false);
                    }
                });
            }
        } else {
            startVideoPlayer(activity, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, localFile);
        }
    }

    /**
     * Private launcher for the FileItem entry. Unlike the public launchers, it fixes actId and bid
     * to 0 and download_file to false. It also sets from_community, view_video_only and
     * allow_delete, which the others never set.
     */
    private static void startVideoPlayer(final Context context, String pathLoc, String urlLoc,
                                        int widthLoc, int heightLoc, int duration, long length, boolean isLocalFile){
        // On models listed by Utils.isCantPlayVideo, the video goes to any app that handles
        // ACTION_VIEW. A file Uri is used when the local file exists, otherwise the parsed URL. It
        // returns without launching if neither is available. FLAG_ACTIVITY_NEW_TASK lets this
        // start from a non-Activity Context. Any exception from startActivity is only logged.
        if (Utils.isCantPlayVideo(Build.MODEL)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            String type = null;
            File file = new File(pathLoc);
            if (file.exists()) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                if (TextUtils.isEmpty(urlLoc)) {
                    return;
                }
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Intent intent = new Intent(context, VideoActivity.class);
            // MediaPlayer is opened only when a value is missing, and only values that are not
            // positive are replaced, so metadata from the server wins. Creating a player is
            // blocking I/O, so only local files are probed.
            if (duration <= 0 || widthLoc <= 0 || heightLoc <= 0) {
                // The local path is probed first. The URL is tried only if creating a player for
                // the path fails and a file exists at the URL string. Only values that are 0 or
                // negative are overwritten. For example, duration 0, width 640 and height 0 take
                // only duration and height from the player. Each player is released right after
                // its values are read.
                if (!TextUtils.isEmpty(pathLoc)) {
                    Uri uri = Uri.parse(pathLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    } else if (FileUtils.isFileExist(urlLoc)) {
                        uri = Uri.parse(urlLoc);
                        mp = MediaPlayer.create(context, uri);
                        if (mp != null) {
                            if (duration <= 0) {
                                duration = mp.getDuration();
                            }
                            if (widthLoc <= 0) {
                                widthLoc = mp.getVideoWidth();
                            }
                            if (heightLoc <= 0) {
                                heightLoc = mp.getVideoHeight();
                            }
                            mp.release();
                        }
                    }
                } else if (!TextUtils.isEmpty(urlLoc) && FileUtils.isFileExist(urlLoc)) {
                    // Reached when pathLoc is empty. The URL is probed only if it names an
                    // existing file.
                    Uri uri = Uri.parse(urlLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                }
            }

            // The data Uri follows isLocalFile and not which probe succeeded: a file Uri for a
            // local video, otherwise the parsed remote URL. Both the path and the URL are also
            // sent as extras whatever the choice.
            Uri uri = null;
            String type = null;
            if (isLocalFile) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            intent.putExtra("local_file", pathLoc);
            intent.putExtra("video_url", urlLoc);
            intent.putExtra("download_file", false);
            // file_length is the size from FileData, or 0 for the URL-based FileItem path, where
            // no size is known.
            intent.putExtra("file_length", length);
            intent.putExtra("actId", 0L);
            intent.putExtra("bid", 0L);
            intent.putExtra("view_ori_video", true);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", false);
            intent.putExtra("from_community", true);
            intent.putExtra("allow_delete", false);
            intent.putExtra("view_video_only", true);
            intent.putExtra("width", widthLoc);
            intent.putExtra("height", heightLoc);

            // Only ActivityNotFoundException is caught here. The external-viewer branch above
            // catches every Exception.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Public launcher with already-resolved values, used by the Activity entry point and usable
     * directly. Compared with startVideoPlayer, it passes the caller's actId, bid, oriFile and
     * fromEvent, sets download_file to true, and applies the optional custom-extras callback. A
     * null context makes it return at once.
     */
    public static void playVideo(final Context context, final long actId, final long bid,
                        final boolean oriFile, final boolean fromEvent, String pathLoc, String urlLoc,
                        int widthLoc, int heightLoc, int duration, long length, boolean isLocalFile, OnPlayVideoCustomIntent onPlayVideoCustomIntent){
        if (context == null) return;
        // Same external-viewer rule as in startVideoPlayer: prefer the existing local file, fall
        // back to the URL, give up if both are unusable. Failures are swallowed without logging.
        if (Utils.isCantPlayVideo(Build.MODEL)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            String type = null;
            File file = new File(pathLoc);
            if (file.exists()) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                if (TextUtils.isEmpty(urlLoc)) {
                    return;
                }
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }else{
            Intent intent = new Intent(context, VideoActivity.class);
            // Here the URL is probed only when pathLoc is empty, with no check that a file exists
            // at it. This is unlike startVideoPlayer, which also falls back to the URL after a
            // failed path probe. If creating a player fails, the values stay as passed, possibly
            // 0.
            if (duration <= 0 || widthLoc <= 0 || heightLoc <= 0) {
                if (!TextUtils.isEmpty(pathLoc)) {
                    Uri uri = Uri.parse(pathLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                } else if (!TextUtils.isEmpty(urlLoc)) {
                    Uri uri = Uri.parse(urlLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                }
            }

            Uri uri = null;
            String type = null;
            // isLocalFile decides between a file Uri and the remote URL. The callers pass true
            // only after confirming the file exists.
            if (isLocalFile) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            // These are the same keys startVideoPlayer writes. download_file is true here, and the
            // ids and flags come from the caller instead of fixed constants.
            intent.putExtra("local_file", pathLoc);
            intent.putExtra("video_url", urlLoc);
            intent.putExtra("download_file", true);
            intent.putExtra("file_length", length);
            intent.putExtra("actId", actId);
            intent.putExtra("bid", bid);
            intent.putExtra("view_ori_video", oriFile);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", fromEvent);
            intent.putExtra("width", widthLoc);
            intent.putExtra("height", heightLoc);
            // Runs after the built-in extras so the callback can add keys or overwrite any of them
            // before the activity starts.
            if (onPlayVideoCustomIntent != null){
                onPlayVideoCustomIntent.putCustomExtras(intent);
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a video from tag and plays it from an Activity. fromLocal decides how tag is cast:
     * LocalFileData when true, FileData otherwise. A tag of the other type throws
     * ClassCastException. shareDisabled blocks playback only for local items, and shows a tip
     * instead.
     */
    public static void playVideo(final Activity activity, final long actId, final long bid,
                        final boolean fromLocal, final Object tag, final boolean oriFile, final boolean fromEvent,
                        final boolean shareDisabled, OnPlayVideoCustomIntent onPlayVideoCustomIntent){
        if (activity == null) return;
        if (tag == null){
            return;
        }
        if (shareDisabled && fromLocal){
            CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }
        int videoWidth = 0;
        int videoHeight = 0;
        int videoDuration = 0;
        long playLength = 0L;
        String videoLocPath = null;
        String videoUrl = null;
        boolean isLocalFile = false;
        
        // For a local item only the source path, width and height are used, so duration and length
        // start at 0. If the source file is missing, the path is set to null. Since videoUrl is
        // never set in this branch, the guard below then returns and nothing plays.
        if (fromLocal){//tag为LocalFileData，否则为FileData
            LocalFileData localFileData = (LocalFileData) tag;
            videoLocPath = localFileData.getSrcFilePath();
            if (TextUtils.isEmpty(videoLocPath)) {
                return;
            }
            isLocalFile = true;
            File file = new File(videoLocPath);
            if (!file.exists()) {
                isLocalFile = false;
                videoLocPath = null;
            }
            if (localFileData.getWidth() != null){
                videoWidth = localFileData.getWidth().intValue();
            }
            if (localFileData.getHeight() != null){
                videoHeight = localFileData.getHeight().intValue();
            }
        }else{
            // For a server item the URL and local path come from getFileUrl. The item counts as
            // local only when the file at the local path exists.
            FileData fileData = (FileData) tag;
            String[] array = ImageUrlUtil.getFileUrl(fileData);
            if (array != null) {
                videoLocPath = array[1];
                videoUrl = array[0];
                isLocalFile = true;
                File file = new File(videoLocPath);
                if (!file.exists()) {
                    isLocalFile = false;
                }
            }

            // Length is forced to 0 when the upload time is less than one hour (3,600,000 ms)
            // before now. For example, an upload 30 minutes ago gives 1,800,000, which is below
            // the limit, so the length is 0. A null upload time leaves createTime at 0, so the
            // difference is the whole current time and the stored size is used when present.
            long createTime = 0;
            if (fileData.getUploadTime() != null){
                createTime = fileData.getUploadTime().getTime();
            }
            if (System.currentTimeMillis() - createTime < 3600000L){
                playLength = 0;
            }else if (fileData.getSize() != null) {
                playLength = fileData.getSize();
            }
            if (fileData.getDuration() != null) {
                videoDuration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                videoWidth = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                videoHeight = fileData.getHeight();
            }
        }

        // Same rule as the FileItem entry: a local path is needed, and a remote-only item also
        // needs a URL.
        if (videoLocPath == null || (!isLocalFile && videoUrl == null)) {//无本地路径，或本地无视频且无线上地址
            return;
        }

        final String pathLoc = videoLocPath;
        final String urlLoc = videoUrl;
        final boolean loclFile = isLocalFile;
        final long length = playLength;
        final int widthLoc = videoWidth;
        final int heightLoc = videoHeight;
        final int duration = videoDuration;

        // Unlike the FileItem entry, there is no check for a file at the URL string. Any non-local
        // item on a mobile network goes through the setting check or the confirmation dialog.
        if (!loclFile && BTNetWorkUtils.isMobileNetwork(activity)) {
            if(BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()){
                // The toast is shown right after the launch call returns, whatever path the
                // launcher took.
                playVideo(activity, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, loclFile, onPlayVideoCustomIntent);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            }else {
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        playVideo(activity, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, false, onPlayVideoCustomIntent);
                    }
                });
            }
        }else {
            playVideo(activity, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, loclFile, onPlayVideoCustomIntent);
        }
    }

    /**
     * Fragment version of the tag-based entry point, with the same resolution rules. Playback is
     * routed through the Fragment launcher, so the activity is started with
     * fragment.startActivity.
     */
    public static void playVideo(final Fragment fragment, final long actId, final long bid,
                        final boolean fromLocal, final Object tag, final boolean oriFile, final boolean fromEvent,
                        final boolean shareDisabled, OnPlayVideoCustomIntent onPlayVideoCustomIntent){
        if (fragment == null) return;
        if (tag == null){
            return;
        }
        // A fragment that is not attached has no activity, and then nothing is done. The activity
        // is needed for the tip, the network check and the dialog.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        if (shareDisabled && fromLocal){
            CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }
        int videoWidth = 0;
        int videoHeight = 0;
        int videoDuration = 0;
        long playLength = 0L;
        String videoLocPath = null;
        String videoUrl = null;
        boolean isLocalFile = false;

        if (fromLocal){//tag为LocalFileData，否则为FileData
            LocalFileData localFileData = (LocalFileData) tag;
            videoLocPath = localFileData.getSrcFilePath();
            if (TextUtils.isEmpty(videoLocPath)) {
                return;
            }
            isLocalFile = true;
            File file = new File(videoLocPath);
            if (!file.exists()) {
                isLocalFile = false;
                videoLocPath = null;
            }
            if (localFileData.getWidth() != null){
                videoWidth = localFileData.getWidth().intValue();
            }
            if (localFileData.getHeight() != null){
                videoHeight = localFileData.getHeight().intValue();
            }
        }else{
            FileData fileData = (FileData) tag;
            String[] array = ImageUrlUtil.getFileUrl(fileData);
            if (array != null) {
                videoLocPath = array[1];
                videoUrl = array[0];
                isLocalFile = true;
                File file = new File(videoLocPath);
                if (!file.exists()) {
                    isLocalFile = false;
                }
            }

            long createTime = 0;
            if (fileData.getUploadTime() != null){
                createTime = fileData.getUploadTime().getTime();
            }
            // Same one-hour rule as the Activity version: an item uploaded within the last
            // 3,600,000 ms gets length 0, otherwise the stored size is used when present.
            if (System.currentTimeMillis() - createTime < 3600000L){
                playLength = 0;
            }else if (fileData.getSize() != null) {
                playLength = fileData.getSize();
            }
            if (fileData.getDuration() != null) {
                videoDuration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                videoWidth = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                videoHeight = fileData.getHeight();
            }
        }

        if (videoLocPath == null || (!isLocalFile && videoUrl == null)) {//无本地路径，或本地无视频且无线上地址
            return;
        }

        final String pathLoc = videoLocPath;
        final String urlLoc = videoUrl;
        final boolean loclFile = isLocalFile;
        final long length = playLength;
        final int widthLoc = videoWidth;
        final int heightLoc = videoHeight;
        final int duration = videoDuration;

        // As in the Activity version, the confirmation dialog is bound to the fragment's activity.
        // The callback still launches through the fragment.
        if (!loclFile && BTNetWorkUtils.isMobileNetwork(activity)) {
            if(BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()){
                playVideo(fragment, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, loclFile, onPlayVideoCustomIntent);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            }else {
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        playVideo(fragment, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, false, onPlayVideoCustomIntent);
                    }
                });
            }
        }else {
            playVideo(fragment, actId, bid, oriFile, fromEvent, pathLoc, urlLoc, widthLoc, heightLoc, duration, length, loclFile, onPlayVideoCustomIntent);
        }
    }

    /**
     * Fragment version of the resolved-value launcher. It takes the Context from the fragment and
     * returns when the fragment has none. Both intents are started with fragment.startActivity
     * instead of a Context. The probing rules and extras match the Context launcher.
     */
    public static void playVideo(final Fragment fragment, final long actId, final long bid,
                                 final boolean oriFile, final boolean fromEvent, String pathLoc, String urlLoc,
                                 int widthLoc, int heightLoc, int duration, long length, boolean isLocalFile, OnPlayVideoCustomIntent onPlayVideoCustomIntent){
        if (fragment == null) return;
        Context context = fragment.getContext();
        if (context == null) return;
        if (Utils.isCantPlayVideo(Build.MODEL)){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            String type = null;
            File file = new File(pathLoc);
            if (file.exists()) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                if (TextUtils.isEmpty(urlLoc)) {
                    return;
                }
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(intent);
            } catch (Exception e) {
            }
        }else{
            Intent intent = new Intent(context, VideoActivity.class);
            // The URL is probed only when pathLoc is empty, the same rule as the Context launcher.
            if (duration <= 0 || widthLoc <= 0 || heightLoc <= 0) {
                if (!TextUtils.isEmpty(pathLoc)) {
                    Uri uri = Uri.parse(pathLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                } else if (!TextUtils.isEmpty(urlLoc)) {
                    Uri uri = Uri.parse(urlLoc);
                    MediaPlayer mp = MediaPlayer.create(context, uri);
                    if (mp != null) {
                        if (duration <= 0) {
                            duration = mp.getDuration();
                        }
                        if (widthLoc <= 0) {
                            widthLoc = mp.getVideoWidth();
                        }
                        if (heightLoc <= 0) {
                            heightLoc = mp.getVideoHeight();
                        }
                        mp.release();
                    }
                }
            }

            Uri uri = null;
            String type = null;
            if (isLocalFile) {
                uri = Uri.fromFile(new File(pathLoc));
                type = BTFileUtils.getMimeType(pathLoc);
            } else {
                uri = Uri.parse(urlLoc);
                type = BTFileUtils.getMimeType(urlLoc);
            }
            intent.setDataAndType(uri, type);
            intent.putExtra("local_file", pathLoc);
            intent.putExtra("video_url", urlLoc);
            intent.putExtra("download_file", true);
            intent.putExtra("file_length", length);
            intent.putExtra("actId", actId);
            intent.putExtra("bid", bid);
            intent.putExtra("view_ori_video", oriFile);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", fromEvent);
            intent.putExtra("width", widthLoc);
            intent.putExtra("height", heightLoc);
            // The callback runs last, after all built-in extras, so it can replace any of them.
            if (onPlayVideoCustomIntent != null){
                onPlayVideoCustomIntent.putCustomExtras(intent);
            }

            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a video to FileConfig.SAVE_DIR under the name "qbb6_" plus the current time in
     * milliseconds, followed by the source's file type, or nothing when that type is null. Missing
     * parent directories are created first. On a failed copy it does nothing and gives no message.
     */
    public static void saveVideo(Context context, String videoPath){
        String ext = BTFileUtils.getFileType(videoPath);
        final String targetPath = FileConfig.SAVE_DIR + File.separator + "qbb6_" + System.currentTimeMillis() + (ext == null ? "" : ext);
        File targetFile = new File(targetPath);
        File parentFile = targetFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        File videoFile = new File(videoPath);
        boolean isSucc = BTFileUtils.copyFile(videoFile, targetFile);
        // Only after a successful copy is a media scan requested for the new file Uri. A null
        // context only skips the tip; the scan still happens.
        if (isSucc) {
            //通知媒体库扫描保存的视频
            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(Uri.parse("file://" + targetPath));
            if(context != null){
                // The File object is the format argument, so its path string fills the message.
                String message = context.getString(R.string.str_saved_video, targetFile);
                CommonUI.showTipInfo(context, message);
            }
        }
    }

    /**
     * Adds a video to the external MediaStore video table and returns the parsed media info.
     * Nothing is inserted, and null is returned, when context is null or Utils.getMediaInfo cannot
     * parse the file. The info is returned even if the insert or the broadcast then fails.
     */
    public static TMediaInfo addVideoToMediaStore(Context context, String videoPath){
        if (context == null) return null;
        Uri mediaStoreUri = Uri.parse("content://media/external/video/media");
        TMediaInfo info = Utils.getMediaInfo(videoPath);
        if (info == null) return null;//解析错误就不添加了
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, BTFileUtils.getFileNameByPath(videoPath));
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, BTFileUtils.getFileNameByPath(videoPath));
        // DATE_TAKEN defaults to now. The creation time is parsed only from its leading date and
        // time, because the one-argument DateFormat.parse may stop before the end of the text. A
        // trailing fraction and zone marker are therefore ignored, and the value is read in the
        // device's default time zone. On a parse error the default of now is kept.
        long datatime = System.currentTimeMillis();
        if (TextUtils.isEmpty(info.mCreationTime)){
            datatime = System.currentTimeMillis();
        }else{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");//2017-07-19T08:17:49.000000Z
            try {
                Date date = format.parse(info.mCreationTime);
                if (date != null){
                    long time = date.getTime() ;
                    datatime = time;
                }
            } catch (Exception e) {
                e.printStackTrace();
                datatime = System.currentTimeMillis();
            }
        }
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, datatime);//拍摄时间
        // The MIME type is always video/mp4, whatever the file's real format.
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");//视屏格式
        values.put(MediaStore.Video.VideoColumns.DATA, videoPath);//本地路径
        // The resolution is written as width, "x", height. For example, 1280 and 720 give
        // "1280x720".
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, "" + info.mVideoWidth + "x" + info.mVideoHeight);
        File videoFile = new File(videoPath);
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());
        // Duration is stored only when it is positive. Otherwise the column is left out of the
        // row.
        if (info.mVideoDuration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, info.mVideoDuration);
        }
        try {
            // The Uri returned by insert is broadcast with android.hardware.action.NEW_VIDEO.
            // Failures of either call are only logged.
            Uri vudioUri = context.getContentResolver().insert(mediaStoreUri, values);
            Intent endIntent = new Intent("android.hardware.action.NEW_VIDEO", vudioUri);
            context.sendBroadcast(endIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Asks the media scanner to index one file with a given MIME type. The completion callback is
     * null, so the caller is not told when scanning ends. Exceptions are only logged.
     */
    public static void refreshMediaStore(Context context, String videoPath, String mimeType) {
        try {
            String[] paths = {videoPath};
            String[] minetypes = {mimeType};//audio/3gpp audio/mp3
            MediaScannerConnection.scanFile(context, paths, minetypes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans several paths at once. Passing null MIME types leaves the scanner to infer each type
     * from the file extension.
     */
    public static void refreshMediaStore(Context context, String[] paths) {
        try {
            MediaScannerConnection.scanFile(context, paths, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration that MediaMetadataRetriever reports, in milliseconds. It returns 0 for
     * an empty path, a missing duration key or text that is not a number.
     */
    public static long getVideoDuration(String videoPath){
        if (TextUtils.isEmpty(videoPath)) return 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(!TextUtils.isEmpty(duration)){
            try {
                return Long.valueOf(duration);
            }catch (Exception e){}
        }
        return 0;
    }

    /**
     * Returns the rotation recorded in the file's metadata. Below API 17 it reads
     * Utils.getMediaInfo, because METADATA_KEY_VIDEO_ROTATION only exists from API 17. Any
     * exception, including a non-numeric value, gives 0, as does a missing key or unparsable info.
     */
    public static int getVideoRotation(String videoPath){
        if (TextUtils.isEmpty(videoPath)) return 0;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                TMediaInfo arg = Utils.getMediaInfo(videoPath);
                if(arg != null){
                    return arg.mVideoRotation;
                }
            }else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                String rotationstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if(!TextUtils.isEmpty(rotationstr)) {
                    int rotation = Integer.valueOf(rotationstr);
                    retriever.release();
                    return rotation;
                }
            }
        }catch (Exception e){}
        return 0;
    }

    /**
     * 返回<width,height>
     */
    @Nullable
    public static int[] getVideoWidthAndHeight(String videoPath){
        // An empty path or any exception gives null. A missing or empty width or height gives 0 in
        // that slot of the array. The retriever is released before parsing, since both strings
        // have already been read.
        if (TextUtils.isEmpty(videoPath)) return null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
            int width = 0;
            if (!TextUtils.isEmpty(widthStr)) {
                width = Integer.valueOf(widthStr);
            }
            int height =0;
            if (!TextUtils.isEmpty(heightStr)) {
                height =  Integer.valueOf(heightStr);
            }
            return new int[]{width, height};
        }catch (Exception e){}
        return null;
    }

}
