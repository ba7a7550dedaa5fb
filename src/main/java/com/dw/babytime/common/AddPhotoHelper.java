/*
 * Launches the app's photo, video, camera, clipper and cloud album screens, and turns the files
 * they return into local timeline Activity records. A host binds it with initHelper, starts a
 * screen through one of the select, import, take or clip methods, and must forward its activity
 * results to onResult. onResult reads the extras by request code and calls the registered
 * listener. videoFile, videoTime and forceClip carry state from a picker result to the clipper
 * launch and on to its result, so instance state should pass through onSaveInstanceState and
 * onRestoreInstanceState. The static create methods group files by day and time gaps and cap each
 * Activity at 20 items, and some of them queue the result with ActivityMgr for upload.
 */
package com.dw.babytime.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.album.AlbumActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.engine.ActivityMgr;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.CloudFile;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.dao.CloudFileDao;
import com.dw.babytime.media.camera.CameraCompatActivity;
import com.dw.babytime.media.clipper.MainActivity;
import com.dw.babytime.mediapicker.MediaPicker;
import com.dw.babytime.timeline.OriginFileActivity;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Instances hold state and are tied to one host at a time. initHelper sets context and fragment,
 * unInitHelper clears them, and launches and broadcasts go through whichever of the two is set.
 */
public class AddPhotoHelper {
    /**
     * Used to build intents and show tips. For a fragment host it is the fragment's context,
     * unwrapped one level when that context is not itself an Activity.
     */
    private Context context;
    /**
     * When set, launchActivity starts screens from the fragment, so results come back to the
     * fragment rather than to its activity.
     */
    private BaseFragment fragment;
    /**
     * Path of the video being clipped. It is set by a single-video picker result or by clipVideo,
     * sent to the clipper as input_file, and reported back with the clip result (204), after which
     * it is reset to an empty string.
     */
    private String videoFile;
    /**
     * Capture time of that video, capped at 2555978400700. A clip result replaces it only when it
     * carries a converted create_time inside (0, 2555978400700).
     */
    private long videoTime;
    /**
     * When true, a single picked video longer than the configured maximum duration is sent to the
     * clipper instead of being reported as a list.
     */
    private boolean forceClip;
    /**
     * Only forwarded to the cloud album picker as from_im.
     */
    private boolean fromIm = false;

    /**
     * Sets forceClip; onResult reads it when exactly one picked video is over the duration limit.
     */
    public void setFromCommunityNewTopic(boolean forceClip) {
        this.forceClip = forceClip;
    }

    /**
     * Chooses media_type 7 instead of 1 for the cloud photo picker.
     */
    private boolean allMediaType = false;
    private OnHelperResultListener helperResultListener;
    private OnMediaSelectedListener mediaSelectedListener;

    /**
     * Receives only mixed media results (media_type 4 under request 201). The arrays are parallel
     * to filenames and are passed on exactly as read from the result, so they may be null.
     */
    public interface OnMediaSelectedListener {
        void onSelectMediaList(ArrayList<String> filenames, long[] filedates, int[] widths, int[] height,
                               long[] duration, boolean autoImport, int selQuality);
    }

    /**
     * Receives every other result that onResult handles. filedates are passed as read, except on
     * the paths that clamp them at 2555978400700.
     */
    public interface OnHelperResultListener {
        void onSelectPhotoList(ArrayList<String> filelist, long[] filedates,
                               int[] widths, int[] height, boolean autoImport, int selQuality);

        void onSelectVideoList(ArrayList<String> filelist, long[] filedates,
                               int[] widths, int[] height, long[] duration);

        /**
         * mode is 1 for a freshly recorded video and 2 for a picked or clipped one. start and end
         * are clip positions, and left, right and scrollX are the trim bar state to restore on a
         * later clip, with -1 used when there is none.
         */
        void onCaptureVideo(String filename, Uri uri, int width, int height,
                            long filedate, int start, int end, int duration, int mode,
                            int left, int right, int scrollX);

        /**
         * isTakePhoto carries the picker's is_capture extra.
         */
        void onSelectPhoto(String filename, long filedate, boolean isTakePhoto);


        void onEditPhoto(String oriFile, String editedFile);

        void onEditVideo(String videoFile, int width, int height, long videoTime, int duration,
                         String editedFile);

        /**
         * Dates arrive as strings, one list per result, exactly as the cloud album returned them.
         */
        void onSelectCloudPhotos(List<String> fieldList, ArrayList<String> dateList);

        void onSelectCloudVideo(String filename);
    }

    /**
     * Implement this variant to be told when the user deletes the clip in the clipper; a plain
     * listener gets no call in that case.
     */
    public interface OnSimpleHelperResultListener extends OnHelperResultListener {
        void onClipDelete();
    }

    /**
     * Saves the state that a pending clip result (204) depends on. Without it, a recreated host
     * would report the clip with a null file and a zero time.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("video_file", videoFile);
        outState.putLong("video_time", videoTime);
        outState.putBoolean("force_clip", forceClip);
    }

    /**
     * Accepts a null bundle, so it can be called with the bundle from onCreate on first launch.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            videoFile = savedInstanceState.getString("video_file");
            videoTime = savedInstanceState.getLong("video_time");
            forceClip = savedInstanceState.getBoolean("force_clip");
        }
    }

    /**
     * Binds to a fragment, so launches go through the fragment. A context that is a ContextWrapper
     * but not an Activity is unwrapped once with getBaseContext. This lets takePhotoAndVideo's
     * instanceof Activity check and the launch fallback see the activity.
     */
    public void initHelper(BaseFragment fragment, boolean isFromIm, OnHelperResultListener listener) {
        this.fragment = fragment;
        Context base = fragment.getContext();
        if (!(base instanceof android.app.Activity) && (base instanceof ContextWrapper)) {
            context = ((ContextWrapper) base).getBaseContext();
        } else {
            context = base;
        }
        fromIm = isFromIm;
        helperResultListener = listener;
    }

    /**
     * Binds to an activity. fragment keeps whatever value it had, and launchActivity prefers a
     * non-null fragment.
     */
    public void initHelper(BaseActivity activity, boolean isFromIm, OnHelperResultListener listener) {
        context = activity;
        fromIm = isFromIm;
        helperResultListener = listener;
    }

    public void setMediaSelectedListener(OnMediaSelectedListener mediaSelectedListener) {
        this.mediaSelectedListener = mediaSelectedListener;
    }

    /**
     * Drops every host reference. Afterwards launchActivity and sendBroadcastSafely do nothing,
     * and results reach no listener.
     */
    public void unInitHelper() {
        fragment = null;
        helperResultListener = null;
        mediaSelectedListener = null;
        context = null;
    }

    public void setAllMediaType(boolean allMediaType) {
        this.allMediaType = allMediaType;
    }

    /**
     * Must receive the host's onActivityResult arguments. Anything other than RESULT_OK is
     * ignored, and request codes 136 and 213, which this class also launches with, match no case
     * and are not handled here.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Clipper result, launched by clipVideo. Trim bar values default to -1 when absent,
            // the same value clipVideo takes for no trim state.
            case 204: {
                if (data != null) {
                    boolean delete = data.getBooleanExtra("delete", false);
                    int start = data.getIntExtra("start", 0);
                    int end = data.getIntExtra("end", 0);
                    int duration = data.getIntExtra("duration", 0);
                    long videoTime = data.getLongExtra("create_time", 0);
                    int left = data.getIntExtra("left_trim_bar_left", -1);
                    int right = data.getIntExtra("right_trim_bar_left", -1);
                    int scrollX = data.getIntExtra("scrollx", -1);
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    // Only positive times are converted with BTDateUtils.transferUTC2GMC. The
                    // range check below then keeps the previous videoTime when the converted value
                    // falls outside (0, 2555978400700).
                    if (videoTime > 0) {
                        videoTime = BTDateUtils.transferUTC2GMC(videoTime);
                    }
                    if (videoTime > 0 && videoTime < 2555978400700L) {
                        this.videoTime = videoTime;
                    }
                    // Deletion only reaches an OnSimpleHelperResultListener. Either way, videoFile
                    // is cleared afterwards, so a later clip needs a new path.
                    if (delete) {
                        if (helperResultListener instanceof OnSimpleHelperResultListener) {
                            ((OnSimpleHelperResultListener) helperResultListener).onClipDelete();
                        }
                    } else {
                        if (helperResultListener != null) {
                            // Reported as mode 2 with no Uri, using the stored videoFile and
                            // videoTime rather than any file name from the result.
                            helperResultListener.onCaptureVideo(videoFile, null, width, height, this.videoTime, start, end, duration, 2, left, right, scrollX);
                        }
                    }
                    videoFile = "";
                }
            }
            break;

            // Result of MediaPicker launches and takePhotoAndVideo under 201. media_type defaults
            // to 1 (photos) when the extra is missing, but a null Intent leaves it at -1, so no
            // branch runs.
            case 201: {
                int mediaType = -1;
                if (data != null) {
                    mediaType = data.getIntExtra("media_type", 1);
                }
                // Photos: a multi-select result carries parallel arrays, and a single-select
                // result carries one filename and filedate. multi_sel defaults to true when
                // absent.
                if (mediaType == 1) {
                    boolean multiSel = true;
                    ArrayList<String> filenames = null;
                    String filename = null;
                    long filedate = -1;
                    long[] filedates = null;
                    int[] widths = null;
                    int[] heights = null;
                    boolean autoImport = false;
                    boolean isCapture = false;
                    int selQuality = -1;
                    if (data != null) {
                        multiSel = data.getBooleanExtra("multi_sel", true);
                        autoImport = data.getBooleanExtra("auto_import", false);
                        isCapture = data.getBooleanExtra("is_capture", false);
                        if (multiSel) {
                            selQuality = data.getIntExtra("selected_quality_type", -1);
                            filenames = data.getStringArrayListExtra("filename");
                            filedates = data.getLongArrayExtra("filedate");
                            widths = data.getIntArrayExtra("width");
                            heights = data.getIntArrayExtra("height");
                        } else {
                            filename = data.getStringExtra("filename");
                            filedate = data.getLongExtra("filedate", -1);
                        }
                    }
                    try {
                        // Dates later than 2555978400700 are clamped in place before the call. The
                        // try block also catches and prints any exception the listener throws.
                        if (multiSel) {
                            if (filedates != null) {
                                for (int i = 0; i < filedates.length; i++) {
                                    if (filedates[i] > 2555978400700L) {
                                        filedates[i] = 2555978400700L;
                                    }
                                }
                            }
                            if (helperResultListener != null) {
                                helperResultListener.onSelectPhotoList(filenames, filedates, widths, heights, autoImport, selQuality);
                            }
                        } else {
                            // The single-select date gets the same clamp. filedate stays -1 when
                            // the extra is missing.
                            if (filedate > 2555978400700L) {
                                filedate = 2555978400700L;
                            }
                            if (helperResultListener != null) {
                                helperResultListener.onSelectPhoto(filename, filedate, isCapture);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (mediaType == 3 && data != null) {
                    // Videos: a fresh recording, a single picked video, or a multi-select list.
                    if (data.getBooleanExtra("is_capture", false)) {
                        String filename = data.getStringExtra("filename");
                        Uri uri = data.getParcelableExtra("uri");
                        int width = data.getIntExtra("width", 0);
                        int height = data.getIntExtra("height", 0);
                        long filedate = data.getLongExtra("filedate", -1);
                        int duration = data.getIntExtra("duration", 0);
                        if (filedate > 2555978400700L) {
                            filedate = 2555978400700L;
                        }
                        // A recording that is missing or under 1024 bytes shows a too-short tip
                        // and is still reported, but with a null filename, so the listener must
                        // accept null.
                        boolean success = filename != null;
                        // 如果是拍摄的有声视频，新增保护判断，如果在预览时就能判断该视频大小，则不进入编辑列表
                        if (success) {
                            File file = new File(filename);
                            if (!file.exists() || file.length() < (1 * 1024)) {
                                CommonUI.showTipInfo(context, R.string.video_time_too_short);
                                filename = null;
                            }
                        }
                        if (helperResultListener != null) {
                            // Recording results are mode 1 with no clip range (0, 0) and no trim
                            // state (-1, -1, 0).
                            helperResultListener.onCaptureVideo(filename, uri, width, height, filedate, 0, 0, duration, 1, -1, -1, 0);
                        }
                    } else {
                        boolean multi_sel = data.getBooleanExtra("multi_sel", false);
                        // Single-select pick: the video is kept in videoFile and videoTime and
                        // goes straight to the clipper with the frame strip shown. Its clip comes
                        // back later as request 204.
                        if (!multi_sel) {
                            videoFile = data.getStringExtra("filename");
                            videoTime = data.getLongExtra("filedate", -1);
                            if (videoTime > 2555978400700L) {
                                videoTime = 2555978400700L;
                            }
                            clipVideo(videoFile, 0, 0, 0, 0, -1, -1, 0, true);
                        } else {
                            ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                            long[] filedates = data.getLongArrayExtra("filedate");
                            int[] widths = data.getIntArrayExtra("width");
                            int[] heights = data.getIntArrayExtra("height");
                            long[] durations = data.getLongArrayExtra("duration");
                            ///上传videoFd返回的
                            final boolean newBabyFd = data.getBooleanExtra("new_baby_fd", false);
                            // When the picker sets new_baby_fd, the list goes to onSelectVideoList
                            // without any of the checks below.
                            if (newBabyFd) {
                                if (helperResultListener != null) {
                                    helperResultListener.onSelectVideoList(filenames, filedates, widths, heights, durations);
                                }
                            } else {
                                // Any missing name, date, width or height array ends handling
                                // without a callback.
                                if (filenames == null || filedates == null || widths == null || heights == null) {
                                    return;
                                }
                                // Exactly one video: if its duration is within the configured
                                // maximum, it is reported as already clipped, mode 2, range 0 to
                                // duration. Example: with a maximum of 600000 and a duration of
                                // 45000, start is 0 and end is 45000. A duration of 900000 instead
                                // goes to the clipper when forceClip is set, or to
                                // onSelectVideoList otherwise.
                                if ((filenames.size() == 1) && (filedates.length == 1)) {
                                    videoFile = filenames.get(0);
                                    videoTime = filedates[0];
                                    if (videoTime > 2555978400700L) {
                                        videoTime = 2555978400700L;
                                    }
                                    long duration = durations[0];
                                    if (duration <= BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration()) {
                                        if (helperResultListener != null) {
                                            helperResultListener.onCaptureVideo(videoFile, Uri.parse(videoFile), widths[0], heights[0], videoTime, 0, (int) duration, (int) duration, 2, -1, -1, 0);
                                        }
                                    } else {
                                        if (forceClip) {
                                            clipVideo(videoFile, widths[0], heights[0], 0, 0, -1, -1, 0, true);
                                        } else {
                                            if (helperResultListener != null) {
                                                helperResultListener.onSelectVideoList(filenames, filedates, widths, heights, durations);
                                            }
                                        }
                                    }
                                } else {
                                    //多个视频
                                    if ((filenames.size() > 1) && (filedates.length > 1)) {
                                        // More than one entry in both filenames and filedates goes
                                        // to onSelectVideoList. Mismatched counts, such as one
                                        // name with two dates, produce no callback.
                                        if (helperResultListener != null) {
                                            helperResultListener.onSelectVideoList(filenames, filedates, widths, heights, durations);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (mediaType == 4) {
                    // Mixed photos and videos go to the separate OnMediaSelectedListener, not to
                    // helperResultListener.
                    if (data != null) {
                        int selQuality = data.getIntExtra("selected_quality_type", -1);
                        ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                        long[] filedates = data.getLongArrayExtra("filedate");
                        int[] widths = data.getIntArrayExtra("width");
                        int[] heights = data.getIntArrayExtra("height");
                        long[] durations = data.getLongArrayExtra("duration");
                        boolean autoImport = data.getBooleanExtra("auto_import", false);
                        if (mediaSelectedListener != null) {
                            mediaSelectedListener.onSelectMediaList(filenames, filedates, widths, heights, durations, autoImport, selQuality);
                        }
                    }
                }
            }
            break;

            // Cloud album photos, from selectPhotoFromCloudAlbum launched without the sticker
            // editor.
            case 207: {
                if (data != null) {
                    ArrayList<String> filelist = data.getStringArrayListExtra("filename");
                    ArrayList<String> filedates = data.getStringArrayListExtra("filedate");
                    if (helperResultListener != null) {
                        helperResultListener.onSelectCloudPhotos(filelist, filedates);
                    }
                }
            }
            break;

            // Cloud album video from selectVideoFromCloudAlbum. Only the first filename is used,
            // and a null list gives a null filename.
            case 208: {
                if (data != null) {
                    ArrayList<String> filenames = data.getStringArrayListExtra("filename");
                    String filename = null;
                    if (filenames != null)
                        filename = filenames.get(0);
                    if (helperResultListener != null) {
                        helperResultListener.onSelectCloudVideo(filename);
                    }
                }
            }
            break;
        }
    }

    /**
     * Same as the full form with allowDelete false.
     */
    public void clipVideo(String videoPath, int width, int height, int defaultStart, int defaultEnd, int left, int right, int scrollX, boolean showFrame) {
        clipVideo(videoPath, width, height, defaultStart, defaultEnd, left, right, scrollX, showFrame, false);
    }

    /**
     * A non-empty videoPath replaces videoFile; an empty one reuses the stored path, and when both
     * are empty nothing is launched. Launch exceptions are caught and printed, and the result
     * returns as request 204.
     */
    public void clipVideo(String videoPath, int width, int height, int defaultStart, int defaultEnd, int left, int right, int scrollX, boolean showFrame, boolean allowDelete) {
        if (!TextUtils.isEmpty(videoPath)) {
            videoFile = videoPath;
        }
        if (!TextUtils.isEmpty(videoFile)) {
            Intent vw = new Intent(context, MainActivity.class);
            vw.putExtra("input_file", videoFile);
            // The clipper gets the same maximum from Utils.getMaxVideoDuration that
            // takePhotoAndVideo gives the camera.
            vw.putExtra("max_duration", Utils.getMaxVideoDuration());
            // Width and height are sent only when both are positive, so passing 0 leaves both
            // extras out.
            if (width > 0 && height > 0) {
                vw.putExtra("video_width", width);
                vw.putExtra("video_height", height);
            }
            vw.putExtra("start_pos", defaultStart);
            vw.putExtra("end_pos", defaultEnd);
            vw.putExtra("left_trim_bar_left", left);
            vw.putExtra("right_trim_bar_left", right);
            vw.putExtra("scrollx", scrollX);
            vw.putExtra("edit_show", showFrame);
            vw.putExtra("allow_delete", allowDelete);
            try {
                launchActivity(vw, 204);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-select video picker.
     */
    public void selectVideoFromGallery(long babyId, boolean toNewBaby, boolean canChangeType, boolean isTimeline) {
        selectVideoFromGallery(babyId, toNewBaby, canChangeType, false, isTimeline);
    }

    public void selectVideoFromGallery(long babyId, boolean toNewBaby, boolean canChangeType, boolean multiSel, boolean isTimeline) {
        selectVideoFromGallery(babyId, toNewBaby, canChangeType, multiSel, null, isTimeline);
    }

    /**
     * Opens the picker in MODE_VIDEO. It stops with a prompt when storage is low. Single select
     * allows up to 20 items and multi select up to 3.
     */
    public void selectVideoFromGallery(long babyId, boolean toNewBaby, boolean canChangeType, boolean multiSel, ArrayList<String> selfileList, boolean isTimeline) {
        // Low free storage replaces the launch with a prompt; the same check opens every gallery
        // and camera picker method in this class.
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_VIDEO);
            if (multiSel) {
                intent.putExtra("multi_sel", true);
            } else {
                intent.putExtra("multi_sel", false);
            }
            intent.putExtra("need_thumb_bar", isTimeline);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            if (multiSel) {
                intent.putExtra("max_photos", 3);
            } else {
                intent.putExtra("max_photos", 20);
            }
            // extra_from_timeline_or_cloudalbum follows multiSel here, and need_thumb_bar follows
            // isTimeline.
            intent.putExtra("extra_from_timeline_or_cloudalbum", multiSel);
            intent.putExtra("selected_file", selfileList);
            launchActivity(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Mixed photo and video picker (MODE_MEDIA). Its limits follow the same rule as
     * selectVideoFromGallery.
     */
    public void selectMediaFromGallery(long babyId, boolean toNewBaby, boolean canChangeType, boolean multiSel, ArrayList<String> selfileList) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_MEDIA);
            if (multiSel) {
                intent.putExtra("multi_sel", true);
            } else {
                intent.putExtra("multi_sel", false);
            }
            // Unlike the video picker, this mixed picker always shows the thumbnail bar.
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            if (multiSel) {
                intent.putExtra("max_photos", 3);
            } else {
                intent.putExtra("max_photos", 20);
            }
            intent.putExtra("extra_from_timeline_or_cloudalbum", multiSel);
            intent.putExtra("selected_file", selfileList);
            launchActivity(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Delegates with toStickerEditor false.
     */
    public void selectMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby, boolean canChangeType, boolean needPhotoInfo, boolean isCloud, ArrayList<String> selfileList) {
        selectMediaFromGallery(maxPhotos, babyId, toNewBaby, canChangeType, needPhotoInfo, isCloud, false, selfileList);
    }

    /**
     * Always multi-select with auto_import on and maxPhotos as given. isCloud is sent as
     * is_exclusion and needPhotoInfo as quality_chooice_show. The sticker editor path uses request
     * code 213, which onResult does not handle, so the host reads that result itself.
     */
    public void selectMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby,
                                       boolean canChangeType, boolean needPhotoInfo,
                                       boolean isCloud, boolean toStickerEditor,
                                       ArrayList<String> selfileList) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_MEDIA);
            intent.putExtra("multi_sel", true);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("extra_from_timeline_or_cloudalbum", true);
            intent.putExtra("selected_file", selfileList);
            intent.putExtra("is_exclusion", isCloud);
            intent.putExtra("quality_chooice_show", needPhotoInfo);
            intent.putExtra("auto_import", true);
            intent.putExtra("to_sticker_editor", toStickerEditor);
            if (toStickerEditor) {
                launchActivity(intent, 213);
            } else {
                launchActivity(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Single-photo picker: one photo, single select. Storage is checked here and again by the
     * method it delegates to.
     */
    public void selectPhotoFromGallery(long babyId, boolean toNewBaby, boolean canChangeType) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        selectPhotoFromGallery(1, false, babyId, toNewBaby, canChangeType);
    }

    /**
     * Delegates with extraSinglePreview false.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multi_sel, long babyId, boolean toNewBaby, boolean canChangeType) {
        selectPhotoFromGallery(maxPhotos, multi_sel, babyId, toNewBaby, canChangeType, false);
    }

    /**
     * Photo-only multi-select picker with auto_import always on; results arrive as media type 1
     * under 201.
     */
    public void importPhotoFromGallery(int maxPhotos, long babyId, boolean toNewBaby, boolean canChangeType, boolean needPhotoInfo, boolean needThumbBar) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("need_thumb_bar", needThumbBar);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_PHOTO);
            intent.putExtra("quality_chooice_show", needPhotoInfo);
            intent.putExtra("auto_import", true);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            launchActivity(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * This overload turns autoImport on, while the six-argument one below turns it off. Both pass
     * autoFill false and a quality of -1.
     */
    public void importMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby, boolean canChangeType, boolean needPhotoInfo) {
        importMediaFromGallery(maxPhotos, babyId, toNewBaby, canChangeType, needPhotoInfo, false, true, false);
    }
    public void importMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby, boolean canChangeType, boolean needPhotoInfo, boolean isCloud) {
        importMediaFromGallery(maxPhotos, babyId, toNewBaby, canChangeType, needPhotoInfo, isCloud, false, false);
    }

    public void importMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby,
                                       boolean canChangeType, boolean needPhotoInfo,
                                       boolean isCloud, boolean autoImport, boolean autoFill) {
        importMediaFromGallery(maxPhotos, babyId, toNewBaby, canChangeType, needPhotoInfo, isCloud, autoImport, autoFill, -1);
    }

    /**
     * Fixed setup: up to 30 items, upload flag and type change on, quality choice shown, auto
     * import on, autoFill off, with the caller's quality preselected.
     */
    public void importMediaFromGalleryForFd(long bid, int selectedQuality) {
        importMediaFromGallery(30, bid, true, true, true, false, true, false, selectedQuality);
    }

    /**
     * Mixed media multi-select picker. autoFill is sent as old_baby_fd and selectedQuality as
     * selected_quality_type; the shorter overloads pass -1 for the quality.
     */
    public void importMediaFromGallery(int maxPhotos, long babyId, boolean toNewBaby, boolean canChangeType, boolean needPhotoInfo, boolean isCloud, boolean autoImport, boolean autoFill, int selectedQuality) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("selected_quality_type", selectedQuality);
            intent.putExtra("is_exclusion", isCloud);
            intent.putExtra("old_baby_fd", autoFill);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_MEDIA);
            intent.putExtra("quality_chooice_show", needPhotoInfo);
            intent.putExtra("auto_import", autoImport);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            launchActivity(intent, 201);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Delegates with no preselected quality (-1), no quality choice and no thumbnail bar.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multi_sel, long babyId, boolean toNewBaby, boolean canChangeType, boolean extraSinglePreview) {
        selectPhotoFromGallery(maxPhotos, multi_sel, babyId, toNewBaby, canChangeType, extraSinglePreview, -1, false, false);
    }


    /**
     * Delegates with stickerEditor false.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multi_sel, long babyId,
                                       boolean toNewBaby, boolean canChangeType,
                                       boolean extraSinglePreview, int selectedQuality,
                                       boolean needPhotoInfo, boolean needThumbBar) {
        selectPhotoFromGallery(maxPhotos, multi_sel, babyId,
                toNewBaby, canChangeType, extraSinglePreview, selectedQuality,
                needPhotoInfo, needThumbBar, false);
    }

    /**
     * Photo picker (MODE_PHOTO). Sticker-editor results use request code 213; all others use 201.
     */
    public void selectPhotoFromGallery(int maxPhotos, boolean multi_sel, long babyId,
                                       boolean toNewBaby, boolean canChangeType,
                                       boolean extraSinglePreview, int selectedQuality,
                                       boolean needPhotoInfo, boolean needThumbBar,
                                       boolean stickerEditor) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("need_thumb_bar", needThumbBar);
            intent.putExtra("select_mode", MediaPicker.SELECT_MODE.MODE_PHOTO);
            intent.putExtra("quality_chooice_show", needPhotoInfo);
            intent.putExtra("selected_quality_type", selectedQuality);
            intent.putExtra("multi_sel", multi_sel);
            intent.putExtra("max_photos", maxPhotos);
            intent.putExtra("bid", babyId);
            intent.putExtra("to_sticker_editor", stickerEditor);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("can_change_type", canChangeType);
            intent.putExtra("extra_single_preview", extraSinglePreview);
            if (stickerEditor) {
                launchActivity(intent, 213);
            } else {
                launchActivity(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    public void selectPhotoFromCamera(int max_photos, boolean multi_sel, long babyId, boolean toNewBaby, boolean canChangeType) {
        selectPhotoFromCamera(max_photos, multi_sel, babyId, toNewBaby, canChangeType, false);
    }

    public void selectPhotoFromCamera(int max_photos, boolean multi_sel, long babyId, boolean toNewBaby, boolean canChangeType, boolean extraSinglePreview) {
        selectPhotoFromCamera(max_photos, multi_sel, babyId, toNewBaby, canChangeType, extraSinglePreview, false);
    }

    /**
     * Opens MediaPicker straight into the camera with launch_camera. No select_mode is sent, and
     * results return under 201 or, for the sticker editor, 213.
     */
    public void selectPhotoFromCamera(int max_photos, boolean multi_sel, long babyId,
                                      boolean toNewBaby, boolean canChangeType,
                                      boolean extraSinglePreview,boolean stickerEditor) {
        final boolean lowSDStore = Utils.isLowSDAvailableStore();
        if (lowSDStore) {
            Utils.showLowSDStorePrompt(context);
            return;
        }
        try {
            Intent intent = new Intent(context, MediaPicker.class);
            intent.putExtra("multi_sel", multi_sel);
            intent.putExtra("max_photos", max_photos);
            intent.putExtra("bid", babyId);
            intent.putExtra("upload_flag", toNewBaby);
            intent.putExtra("to_sticker_editor", stickerEditor);
            intent.putExtra("can_change_type", canChangeType);
            intent.putExtra("launch_camera", true);
            intent.putExtra("extra_single_preview", extraSinglePreview);
            if (stickerEditor) {
                launchActivity(intent, 213);
            } else{
                launchActivity(intent, 201);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Delegates with stickerEditor false.
     */
    public void selectPhotoFromCloudAlbum(long babyId, int selectType, boolean recordBabyCloudUsed, boolean fromCommunity, boolean needCheckMax, boolean consumePurchase) {
        selectPhotoFromCloudAlbum(babyId, selectType, recordBabyCloudUsed, fromCommunity, needCheckMax, consumePurchase, false);
    }

    /**
     * Opens the cloud album as a picker; results return under 207, or 213 for the sticker editor.
     * fromIm and allMediaType come from the helper's own state, not from the arguments.
     */
    public void selectPhotoFromCloudAlbum(long babyId, int selectType, boolean recordBabyCloudUsed,
                                          boolean fromCommunity, boolean needCheckMax,
                                          boolean consumePurchase, boolean stickerEditor) {
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", babyId);
            intent.putExtra("multi_sel", consumePurchase);
            intent.putExtra("max_photos", selectType);
            intent.putExtra("is_from_mall", recordBabyCloudUsed);
            intent.putExtra("from_community", fromCommunity);
            intent.putExtra("need_check_max", needCheckMax);
            intent.putExtra("to_sticker_editor",stickerEditor);
            intent.putExtra("from_im", fromIm);
            intent.putExtra("media_type", allMediaType ? 7 : 1);
            intent.putExtra("to_sticker_editor", stickerEditor);
            if (stickerEditor) {
                launchActivity(intent, 213);
            } else{
                launchActivity(intent, 207);
            }
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Picks one cloud video (media_type 2); the first returned name reaches onSelectCloudVideo
     * through request 208.
     */
    public void selectVideoFromCloudAlbum(long babyId) {
        try {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.putExtra("media_picker", true);
            intent.putExtra("bid", babyId);
            intent.putExtra("multi_sel", false);
            intent.putExtra("max_photos", 1);
            intent.putExtra("media_type", 2);
            intent.putExtra("from_event", true);
            launchActivity(intent, 208);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context,
                    context.getString(R.string.no_app));
        }
    }

    /**
     * Delegates with extraSinglePreview false.
     */
    public void takePhotoAndVideo(int maxPhotos, boolean multi_sel, boolean toNewBaby, boolean canChangeType) {
        takePhotoAndVideo(maxPhotos, multi_sel, toNewBaby, canChangeType, false);
    }

    public void takePhotoAndVideo(int maxPhotos, boolean multi_sel, boolean toNewBaby, boolean canChangeType, boolean extraSinglePreview) {
        // Works only when context is an Activity; otherwise it returns without launching and
        // without telling the caller.
        if (!(context instanceof android.app.Activity))
            return;
        // Clamps the count: multi-select caps at 20, and single-select forces 1 unless the type
        // can change, in which case it also caps at 20. Example: 50 with multi-select gives 20,
        // and 50 with single-select and canChangeType false gives 1.
        if (multi_sel) {
            if (maxPhotos > 20)
                maxPhotos = 20;
        } else {
            if (!canChangeType) {
                maxPhotos = 1;
            } else {
                if (maxPhotos > 20)
                    maxPhotos = 20;
            }
        }
        // The extras that CameraCompatActivity.startCameraActivity(activity, 201, maxPhotos,
        // multi_sel, 0, toNewBaby, canChangeType, false, extraSinglePreview) sets, launched
        // through launchActivity so that a fragment gets the result.
        Intent intent = new Intent(context, CameraCompatActivity.class);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("multi_sel", multi_sel);
        intent.putExtra("type", 0);
        intent.putExtra("can_change_type", toNewBaby);
        intent.putExtra("max_duration", Utils.getMaxVideoDuration());
        intent.putExtra("recode_bitrate", Utils.getMaxVideoRecodeBitrate());
        intent.putExtra("extra_from_timeline_or_cloudalbum", canChangeType);
        intent.putExtra("from_pregnant", extraSinglePreview);
        intent.putExtra("extra_single_preview", false);
        intent.putExtra("to_sticker_editor", false);
        launchActivity(intent, 201);
    }

    /**
     * bid and actId are sent only when positive. The result comes back under request code 136,
     * which onResult does not handle.
     */
    public void toOriginFile(long fid, String secret, long bid, long actId, boolean choiceType) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        Intent intent = new Intent(context, OriginFileActivity.class);
        intent.putExtra("id", fid);
        intent.putExtra("secret", secret);
        if (bid > 0)
            intent.putExtra("bid", bid);
        if (actId > 0) {
            intent.putExtra("actId", actId);
        }
        launchActivity(intent, 136);
    }

    /**
     * Splits on underscores into longs. Example: 12_345_6 gives [12, 345, 6], and a part that
     * fails to parse stays 0, so 12_x_6 gives [12, 0, 6]. Returns null for a null or empty string.
     */
    public long[] parseBCameraExtInfo(String extInfo) {
        if (!TextUtils.isEmpty(extInfo)) {
            String[] tempInfos = extInfo.split("_");
            if (tempInfos != null && tempInfos.length > 0) {
                long[] longInfos = new long[tempInfos.length];
                for (int i = 0; i < tempInfos.length; i++) {
                    try {
                        longInfos[i] = Long.valueOf(tempInfos[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return longInfos;
            }
        }
        return null;
    }

    /**
     * Sort key for one input file. index points back into the parallel input arrays, and year,
     * month and day come from the default Calendar, so day boundaries follow the device time zone.
     */
    private static class PhotoEntry {
        int index;
        long time;
        int year;
        int month;
        int day;
    }

    /**
     * One file after grouping. isVideo is set and read only by groupMediaByDate; the merge and
     * split helpers read only time.
     */
    private static class MediaItem {
        String path;
        int width;
        int height;
        long time;
        long duration;
        boolean isVideo;
    }

    /**
     * Orders newest first. Equal times compare as 0, and Collections.sort is stable, so such
     * entries keep their input order.
     */
    private static final Comparator<PhotoEntry> timeDescComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            PhotoEntry p1 = (PhotoEntry) o1;
            PhotoEntry p2 = (PhotoEntry) o2;
            return compareByTime(p1, p2);
        }

        public final int compareByTime(PhotoEntry p1, PhotoEntry p2) {
            if (p1.time > p2.time) {
                return -1;
            }
            if (p1.time < p2.time) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Sorts files newest first, then puts each video in a group of its own and each calendar day's
     * photos in one group. Photos are compared with the last photo, not with a video in between.
     * Example: photo A and photo B on the same day, with video V between them in time, give [A, B]
     * then [V]. filedates, widths and heights must be at least as long as files.
     */
    private static ArrayList<ArrayList<MediaItem>> groupMediaByDate(ArrayList<String> files, long[] filedates, int[] widths, int[] heights, boolean allowOneGroup, long[] duration) {
        ArrayList<ArrayList<MediaItem>> results = new ArrayList<ArrayList<MediaItem>>();
        ArrayList<PhotoEntry> entries = new ArrayList<PhotoEntry>(files.size());
        Calendar calendar = Calendar.getInstance();
        final int filesCount = files.size();
        for (int i = 0; i < filesCount; ++i) {
            calendar.setTimeInMillis(filedates[i]);
            PhotoEntry entry = new PhotoEntry();
            entry.index = i;
            entry.time = filedates[i];
            entry.year = calendar.get(Calendar.YEAR);
            entry.month = calendar.get(Calendar.MONTH);
            entry.day = calendar.get(Calendar.DAY_OF_MONTH);
            entries.add(entry);
        }
        // Sorting first makes groups, and the items inside them, run newest first; the gap checks
        // and the Activity builders work on that order.
        Collections.sort(entries, timeDescComparator);

        ArrayList<MediaItem> items = null;
        //视频独立分组就行
        ArrayList<MediaItem> videoItems = null;
        PhotoEntry lastEntry = null;
        for (int i = 0; i < filesCount; ++i) {
            boolean isVideo = false;
            PhotoEntry entry;
            // The first file, and every file before the first photo, opens a new group, because
            // lastEntry is set only by photos.
            if (lastEntry == null) {
                entry = entries.get(i);
                // A media type lookup that throws counts the file as a photo.
                try {
                    isVideo = BTFileUtils.getMediaType(files.get(entry.index)) == 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isVideo) {
                    videoItems = new ArrayList<MediaItem>();
                    results.add(videoItems);
                } else {
                    items = new ArrayList<MediaItem>();
                    results.add(items);
                }
            } else {
                entry = entries.get(i);
                try {
                    isVideo = BTFileUtils.getMediaType(files.get(entry.index)) == 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isVideo) {
                    videoItems = new ArrayList<MediaItem>();
                    results.add(videoItems);
                } else if (entry.year != lastEntry.year || entry.month != lastEntry.month || entry.day != lastEntry.day) {
                    items = new ArrayList<MediaItem>();
                    results.add(items);
                }
            }
            MediaItem item = new MediaItem();
            item.path = files.get(entry.index);
            // duration is optional and may be shorter than files; missing entries leave 0.
            if (duration != null && entry.index < duration.length) {
                item.duration = duration[entry.index];
            }
            item.width = widths[entry.index];
            item.height = heights[entry.index];
            item.time = entry.time;
            if (isVideo) {
                item.isVideo = true;
                videoItems.add(item);
            } else {
                items.add(item);
                lastEntry = entry;
            }
        }
        // allowOneGroup keeps the video groups as they are, first in the result, and passes only
        // the photo groups through mergeGroups.
        if (allowOneGroup) {
            //只合并照片集合
            ArrayList<ArrayList<MediaItem>> result = new ArrayList<ArrayList<MediaItem>>();
            for (ArrayList<MediaItem> list : results) {
                if (list != null && !list.isEmpty()) {
                    MediaItem item = list.get(0);
                    if (item != null && item.isVideo) {
                        result.add(list);
                    }
                }
            }
            results.removeAll(result);
            result.addAll(mergeGroups(results));

            return result;
        }
        return results;
    }

    /**
     * Photo-only variant: the same newest-first sort and one group per calendar day, with no video
     * handling and no durations. All arrays must be at least as long as files.
     */
    private static ArrayList<ArrayList<MediaItem>> groupMediaByDay(ArrayList<String> files, long[] filedates, int[] widths, int[] heights, boolean allowOneGroup) {
        ArrayList<ArrayList<MediaItem>> results = new ArrayList<ArrayList<MediaItem>>();
        ArrayList<PhotoEntry> entries = new ArrayList<PhotoEntry>(files.size());
        Calendar calendar = Calendar.getInstance();
        final int filesCount = files.size();
        for (int i = 0; i < filesCount; ++i) {
            calendar.setTimeInMillis(filedates[i]);
            PhotoEntry entry = new PhotoEntry();
            entry.index = i;
            entry.time = filedates[i];
            entry.year = calendar.get(Calendar.YEAR);
            entry.month = calendar.get(Calendar.MONTH);
            entry.day = calendar.get(Calendar.DAY_OF_MONTH);
            entries.add(entry);
        }
        Collections.sort(entries, timeDescComparator);

        ArrayList<MediaItem> items = null;
        PhotoEntry lastEntry = null;
        for (int i = 0; i < filesCount; ++i) {
            PhotoEntry entry;
            if (lastEntry == null) {
                entry = entries.get(i);
                items = new ArrayList<MediaItem>();
                results.add(items);
            } else {
                entry = entries.get(i);
                if (entry.year != lastEntry.year || entry.month != lastEntry.month || entry.day != lastEntry.day) {
                    items = new ArrayList<MediaItem>();
                    results.add(items);
                }
            }
            lastEntry = entry;
            MediaItem item = new MediaItem();
            item.path = files.get(lastEntry.index);
            item.width = widths[lastEntry.index];
            item.height = heights[lastEntry.index];
            item.time = lastEntry.time;
            items.add(item);
        }
        if (allowOneGroup) {
            return mergeGroups(results);
        }
        return results;
    }

    /**
     * 截取群聚较大的集合//间隔不小于6小时进行拆分
     */
    private static ArrayList<ArrayList<MediaItem>> splitLongGroups(ArrayList<ArrayList<MediaItem>> group) {
        ArrayList<ArrayList<MediaItem>> result = new ArrayList<ArrayList<MediaItem>>();
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                ArrayList<MediaItem> items = group.get(i);
                if (items != null) {
                    // Groups of 9 or fewer are kept whole. Larger ones are cut wherever two
                    // neighbouring items are 6 hours (21600000 ms) or more apart. Example: 10
                    // items where items 3 and 4 are 7 hours apart become [1..3] and [4..10].
                    if (items.size() <= 9) {
                        result.add(items);
                    } else {
                        ArrayList<MediaItem> subMediaItems = new ArrayList<MediaItem>();
                        subMediaItems.add(items.get(0));
                        result.add(subMediaItems);
                        long lastTime = items.get(0).time;
                        final int itemsCount = items.size();
                        for (int si = 1; si < itemsCount; si++) {
                            MediaItem item = items.get(si);
                            // Null items are dropped and do not move lastTime, so each gap is
                            // measured from the previous non-null item.
                            if (item != null) {
                                if (Math.abs(item.time - lastTime) >= (3600 * 1000 * 6)) {
                                    subMediaItems = new ArrayList<MediaItem>();
                                    result.add(subMediaItems);
                                    subMediaItems.add(item);
                                } else {
                                    subMediaItems.add(item);
                                }
                                lastTime = item.time;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Photo group pipeline. Groups larger than 9 are first split at gaps of 6 hours or more. Any
     * group still over 18 is then split repeatedly at its widest gap. Finally, single items are
     * folded into nearby neighbours.
     */
    private static ArrayList<ArrayList<MediaItem>> mergeGroups(ArrayList<ArrayList<MediaItem>> group) {
        ArrayList<ArrayList<MediaItem>> results = splitLongGroups(group);//截取群聚较大的集合
        results = splitOversizedGroups(results);//截取个数较多的集合
        int size = results.size();
        int newSize = 0;
        // Each pass splits every group over 18 once. The loop ends when all groups fit, or when a
        // pass leaves the group count unchanged, meaning no oversized group could be split.
        // newSize starts at 0, so the first pass always runs. Example: 40 items split into 25 and
        // 15 before the loop; the loop then splits the 25 and stops once every part has 18 or
        // fewer.
        while (true) {
            if (isGroupSizeWithinLimit(results)) {
                break;
            }
            // Covers an empty list, which the limit check above already lets through.
            if (size <= 0 && newSize <= 0) {
                break;
            }
            if (size == newSize) {
                break;
            }
            size = results.size();
            results = splitOversizedGroups(results);         //截取个数较多的集合
            newSize = results.size();
        }
        results = mergeSmallGroups(results);                  //只有一个元素的组和相隔时间较短的下一组合并
        return results;
    }

    /**
     * 只有一个元素的组和下一组的第一个相隔时间较短时合并
     */
    private static ArrayList<ArrayList<MediaItem>> mergeSmallGroups(ArrayList<ArrayList<MediaItem>> group) {
        final int sourceSize;
        ArrayList<ArrayList<MediaItem>> results = null;
        if (group != null) {
            sourceSize = group.size();
            // Zero or one group is returned as the same list, not a copy.
            if (group.size() <= 1) {
                results = group;
            } else {
                results = new ArrayList<ArrayList<MediaItem>>();
                for (int i = 0; i < sourceSize; i++) {
                    ArrayList<MediaItem> sourceItems = group.get(i);
                    if (sourceItems != null) {
                        // A group holding one item is combined with the following group when that
                        // group's first item is less than 6 hours away, and the following group is
                        // then skipped. Example: [A] at 10:00 and [B, C] starting at 07:00 become
                        // [A, B, C]; with B at 03:00 they stay apart.
                        if (sourceItems.size() == 1) {
                            //当前只有一个
                            if (i + 1 < sourceSize) {
                                //当前不是最后一个，需要和下一个进行合并
                                MediaItem nextMeidaItem = null;
                                MediaItem lastItem = sourceItems.get(0);
                                ArrayList<MediaItem> nextList = group.get(i + 1);
                                if (nextList != null && !nextList.isEmpty()) {
                                    nextMeidaItem = nextList.get(0);
                                }
                                if (lastItem != null && nextMeidaItem != null) {
                                    if (Math.abs(lastItem.time - nextMeidaItem.time) < 3600 * 1000 * 6) {
                                        //合并
                                        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                                        mediaItems.addAll(sourceItems);
                                        mediaItems.addAll(nextList);
                                        results.add(mediaItems);
                                        i++;
                                        continue;
                                    }
                                }
                            }
                        }
                        // Otherwise the group is kept as it is; null groups are dropped.
                        results.add(sourceItems);
                    }
                }
            }
        }
        //最后一组和倒数第二个组合并
        if (results != null) {
            // After the pass, a last group with one item is appended to the group before it when
            // it is less than 6 hours from that group's first item. This edits that list in place,
            // and it may be one of the input lists.
            if (results.size() > 1) {
                MediaItem nextItem = null;
                MediaItem lastItem = null;
                ArrayList<MediaItem> lastItems = results.get(results.size() - 1);
                ArrayList<MediaItem> nextItems = results.get(results.size() - 2);
                if (lastItems != null && lastItems.size() == 1) {
                    lastItem = lastItems.get(0);
                    if (nextItems != null && nextItems.size() > 0) {
                        nextItem = nextItems.get(0);
                    }
                    if (lastItem != null && nextItem != null) {
                        if (Math.abs(lastItem.time - nextItem.time) < 3600 * 1000 * 6) {
                            //合并
                            results.remove(results.size() - 1);
                            nextItems.addAll(lastItems);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * 集合的元素是否都不超过18个
     */
    private static boolean isGroupSizeWithinLimit(ArrayList<ArrayList<MediaItem>> group) {
        // A null list and null groups pass the check; only a group over 18 items fails it.
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                ArrayList<MediaItem> items = group.get(i);
                if (items != null && items.size() > 3 * 6) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 截取个数较多的集合
     */
    private static ArrayList<ArrayList<MediaItem>> splitOversizedGroups(ArrayList<ArrayList<MediaItem>> group) {
        ArrayList<ArrayList<MediaItem>> result = new ArrayList<ArrayList<MediaItem>>();
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                ArrayList<MediaItem> items = group.get(i);
                if (items != null) {
                    // Groups of 18 or fewer pass through. Each larger one is split once, just
                    // after the first pair of neighbours with the largest time gap.
                    if (items.size() <= 3 * 6) {
                        result.add(items);
                    } else {
                        //寻找相邻元素时间间隔最大的位置
                        int staticIndex = -1;
                        long staticTimeAbs = -1;
                        MediaItem item1 = null;
                        MediaItem item2 = null;
                        // A later pair replaces the choice only when its gap is strictly larger,
                        // so ties keep the earliest position. Example: gaps of 1h, 5h, 5h and 2h
                        // pick index 1, the first 5h pair.
                        for (int m = 0; m < items.size(); m++) {
                            if (m + 1 < items.size()) {
                                item1 = items.get(m);
                                item2 = items.get(m + 1);
                                if (item1 != null && item2 != null) {
                                    if (staticTimeAbs == -1) {
                                        staticTimeAbs = Math.abs(item1.time - item2.time);
                                    } else {
                                        if (Math.abs(item1.time - item2.time) > staticTimeAbs) {
                                            staticTimeAbs = Math.abs(item1.time - item2.time);
                                        } else {
                                            continue;
                                        }
                                    }
                                    staticIndex = m;
                                }
                            }
                        }
                        //在该位置把一个集合拆分为2个
                        if (staticIndex >= 0) {
                            //第一个
                            ArrayList<MediaItem> subList1 = new ArrayList<MediaItem>();
                            // The first part takes items 0 to staticIndex, and the second takes
                            // the rest. With no usable pair, such as when all items are null, the
                            // group is kept whole.
                            for (int m = 0; m < staticIndex + 1; m++) {
                                subList1.add(items.get(m));
                            }
                            result.add(subList1);
                            //第二个
                            ArrayList<MediaItem> subList2 = new ArrayList<MediaItem>();
                            for (int m = staticIndex + 1; m < items.size(); m++) {
                                subList2.add(items.get(m));
                            }
                            result.add(subList2);
                        } else {
                            //没有可拆分的位置
                            result.add(items);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Blank local Activity: an empty item list, a new id from ActivityMgr, creation time now,
     * activity time as given, owned by the current user. Callers fill the item list and update
     * itemNum themselves.
     */
    private static Activity createActivity(long babyId, long time) {
        Activity activity = new Activity();
        List<ActivityItem> itemList = new ArrayList<ActivityItem>();
        activity.setItemNum(itemList.size());
        activity.setItemList(itemList);
        activity.setActid(ActivityMgr.generateActivityId());
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(babyId);
        activity.setOwner(BTEngine.singleton().getUserMgr().getUID());
        activity.setActiTime(new Date(time));
        activity.setLocal(1);
        return activity;
    }

    /**
     * One Activity per video, dated by its own file date, each holding a single video item that
     * covers the whole clip (start 0, end duration, no trim). All arrays must be at least as long
     * as files. The list is queued with ActivityMgr for upload before it is returned; null or
     * empty input gives null and queues nothing.
     */
    @Nullable
    public static ArrayList<Activity> createVideoActivities(long babyId, ArrayList<String> files, long[] filedates, int[] widths, int[] heights, long[] durations) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        ArrayList<Activity> activities = new ArrayList<Activity>();
        int filesCount = files.size();
        for (int i = 0; i < filesCount; ++i) {
            long filedate = filedates[i];
            String file = files.get(i);
            int w = widths[i];
            int h = heights[i];
            long duration = durations[i];
            Activity activity = createActivity(babyId, filedate);
            List<ActivityItem> itemList = activity.getItemList();
            ActivityItem activityItem = new ActivityItem();
            LocalFileData data = new LocalFileData();
            String fileType = BTFileUtils.getFileType(file);
            data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
            // The upload path is a temporary location derived from the source under the activity
            // upload folder; the original path is kept as srcFilePath.
            data.setFilePath(Utils.getUploadTempPath(file, FileConfig.getUploadActPath()));
            data.setSrcFilePath(file);
            data.setWidth(w);
            data.setHeight(h);
            data.setVideoStartPos(0);
            data.setVideoEndPos((int) duration);
            data.setVideoTrimLeft(-1);
            data.setVideoTrimRight(-1);
            data.setVideoTrimScroll(0);
            data.setFarm("file");
            data.setDuration((int) duration);
            data.setVideoMode(2);
            activityItem.setData(GsonUtil.createGson().toJson(data));
            activityItem.setActid(null);
            activityItem.setLocal(1);
            activityItem.setType(IActivity.ITEM_TYPE_VIDEO);
            itemList.add(0, activityItem);
            activity.setItemNum(itemList.size());
            // The owner name is computed after the item is added, from the filled activity.
            activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity));
            activities.add(activity);
        }
        BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * Groups mixed files with groupMediaByDate, then cuts each group into Activities of at most 20
     * items; the 21st item of a group starts a new Activity dated by that item. Example: a group
     * of 45 gives Activities of 20, 20 and 5. Groups are never combined, so each group starts its
     * own Activity. upload decides whether the list is queued with ActivityMgr.
     */
    public static ArrayList<Activity> createMediaActivities(long babyId, ArrayList<String> files, long[] filedates, int[] widths, int[] heights, long[] durations, boolean allowOneGroup, int selQuality, boolean upload) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        ArrayList<ArrayList<MediaItem>> group = groupMediaByDate(files, filedates, widths, heights, allowOneGroup, durations);
        ArrayList<Activity> activities = new ArrayList<Activity>();
        for (int i = 0; i < group.size(); ++i) {
            ArrayList<MediaItem> items = group.get(i);
            int count = 0;
            Activity activity = null;
            for (int j = 0; j < items.size(); ++j) {
                MediaItem item = items.get(j);
                if (count == 0) {
                    activity = createActivity(babyId, item.time);
                    activities.add(activity);
                } else if (count >= 20) {
                    activity = createActivity(babyId, item.time);
                    activities.add(activity);
                    count = 0;
                }
                List<ActivityItem> itemList = activity.getItemList();
                ActivityItem activityItem = new ActivityItem();
                LocalFileData data = new LocalFileData();
                String fileType = BTFileUtils.getFileType(item.path);
                data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                data.setFilePath(Utils.getUploadTempPath(item.path, FileConfig.getUploadActPath()));
                data.setSrcFilePath(item.path);

                data.setWidth(item.width);
                data.setHeight(item.height);
                data.setFarm("file");
                // Videos get a full-length, untrimmed clip in mode 2; photos carry selQuality
                // instead.
                if (BTFileUtils.getMediaType(item.path) == BTFileUtils.MediaType.VIDEO) {
                    data.setVideoStartPos(0);
                    data.setVideoEndPos((int) item.duration);
                    data.setDuration((int) item.duration);
                    data.setVideoTrimLeft(-1);
                    data.setVideoTrimRight(-1);
                    data.setVideoTrimScroll(0);
                    data.setVideoMode(2);
                    activityItem.setType(IActivity.ITEM_TYPE_VIDEO);
                } else {
                    data.setQualityType(selQuality);
                    activityItem.setType(IActivity.ITEM_TYPE_PHOTO);
                }
                activityItem.setData(GsonUtil.createGson().toJson(data));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                // Inserting at index 0 reverses the group's newest-first order, so each Activity
                // lists its items oldest first.
                itemList.add(0, activityItem);
                activity.setItemNum(itemList.size());
                activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity));
                ++count;
            }
        }
        if (upload) {
            BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        }
        return activities;
    }

    /**
     * Same as the full form, always queued for upload.
     */
    @Nullable
    public static ArrayList<Activity> createMediaActivities(long babyId, ArrayList<String> files, long[] filedates, int[] widths, int[] heights, long[] durations, boolean allowOneGroup, int selQuality) {
        return createMediaActivities(babyId, files, filedates, widths, heights, durations, allowOneGroup, selQuality, true);
    }

    /**
     * Photo-only counterpart built on groupMediaByDay, with the same 20-per-Activity cut and front
     * insertion. Every photo carries selQuality, and the result is always queued for upload. files
     * must be non-null, since grouping reads its size.
     */
    public static ArrayList<Activity> createActivities(long babyId, ArrayList<String> files, long[] filedates, int[] widths, int[] heights, boolean allowOneGroup, int selQuality) {
        ArrayList<ArrayList<MediaItem>> group = groupMediaByDay(files, filedates, widths, heights, allowOneGroup);
        ArrayList<Activity> activities = new ArrayList<Activity>();
        for (int i = 0; i < group.size(); ++i) {
            ArrayList<MediaItem> items = group.get(i);
            int count = 0;
            Activity activity = null;
            for (int j = 0; j < items.size(); ++j) {
                MediaItem item = items.get(j);
                if (count == 0) {
                    activity = createActivity(babyId, item.time);
                    activities.add(activity);
                } else if (count >= 20) {
                    activity = createActivity(babyId, item.time);
                    activities.add(activity);
                    count = 0;
                }
                List<ActivityItem> itemList = activity.getItemList();
                ActivityItem activityItem = new ActivityItem();
                LocalFileData data = new LocalFileData();
                data.setQualityType(selQuality);
                String fileType = BTFileUtils.getFileType(item.path);
                data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                data.setFilePath(Utils.getUploadTempPath(item.path, FileConfig.getUploadActPath()));
                data.setSrcFilePath(item.path);
                data.setWidth(item.width);
                data.setHeight(item.height);
                data.setFarm("file");
                activityItem.setData(GsonUtil.createGson().toJson(data));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(IActivity.ITEM_TYPE_PHOTO);
                itemList.add(0, activityItem);
                activity.setItemNum(itemList.size());
                activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity));
                ++count;
            }
        }
        BTEngine.singleton().getActivityMgr().addPreUploadActis(activities);
        return activities;
    }

    /**
     * Rebuilds an existing Activity after a file was edited elsewhere. extInfo must hold at least
     * three underscore-separated numbers: baby id, activity id and item id. Returns true only when
     * the Activity is found and the edit is passed to ActivityMgr. An empty file, unparsable info
     * or a missing Activity returns false with no change.
     */
    public boolean editActivityFromBCamera(String file, int width, int height, long duration, String extInfo, boolean updateTime, boolean shared) {
        boolean result = false;
        if (!TextUtils.isEmpty(file)) {
            long[] longInfos = parseBCameraExtInfo(extInfo);
            if (longInfos != null) {
                final long babyId = longInfos[0];
                final long actId = longInfos[1];
                final long itemId = longInfos[2];
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                if (activity != null) {
                    Activity newActivity = new Activity();
                    List<ActivityItem> itemList = activity.getItemList();
                    ArrayList<ActivityItem> activityItemList = new ArrayList<ActivityItem>();
                    if (itemList != null) {
                        Gson gson = GsonUtil.createGson();
                        ActivityItem actItem;
                        for (int i = 0; i < itemList.size(); i++) {
                            actItem = itemList.get(i);
                            if (actItem != null) {
                                // With updateTime, every video item is replaced by a local item
                                // for file in video mode 3, keeping the old fid and secret as the
                                // original. Other items are kept but marked as not local.
                                if (updateTime) {
                                    if (actItem.getType() != null && actItem.getType() == IActivity.ITEM_TYPE_VIDEO) {
                                        Long fid = null;
                                        String secret = null;
                                        FileData oldFileData = FileDataUtils.createFileData(actItem.getData());
                                        if (oldFileData != null) {
                                            fid = oldFileData.getFid();
                                            secret = oldFileData.getSecret();
                                        }
                                        ActivityItem item = new ActivityItem();
                                        LocalFileData ld = new LocalFileData();
                                        String fileType = BTFileUtils.getFileType(file);
                                        ld.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                                        ld.setFilePath(file);
                                        ld.setSrcFilePath(file);
                                        ld.setOriFid(fid);
                                        ld.setOriSecret(secret);
                                        ld.setWidth(width);
                                        ld.setHeight(height);
                                        ld.setVideoMode(3);
                                        ld.setFarm("file");
                                        item.setData(gson.toJson(ld));
                                        item.setActid(null);
                                        item.setItemid(actItem.getItemid());
                                        item.setLocal(1);
                                        item.setType(IActivity.ITEM_TYPE_VIDEO);
                                        activityItemList.add(item);
                                        List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                                        CloudFile cloudFile = new CloudFile();
                                        cloudFile.filename = file;
                                        cloudFile.actId = actId;
                                        cloudFiles.add(cloudFile);
                                        // Each replacement also records the file against the
                                        // activity id in CloudFileDao.
                                        CloudFileDao.Instance().insert(cloudFiles);
                                    } else {
                                        actItem.setLocal(0);
                                        activityItemList.add(actItem);
                                    }
                                } else {
                                    // Without updateTime, only the item whose id equals itemId is
                                    // replaced, by a photo item. If that item's old data can't be
                                    // parsed, it is left out of the new list.
                                    if (actItem.getItemid() != null && actItem.getItemid() == itemId) {
                                        FileData oldFileData = FileDataUtils.createFileData(actItem.getData());
                                        if (oldFileData != null) {
                                            ActivityItem item = new ActivityItem();
                                            LocalFileData ld = new LocalFileData();
                                            String fileType = BTFileUtils.getFileType(file);
                                            ld.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                                            ld.setFilePath(Utils.getUploadTempPath(file, FileConfig.getUploadActPath()));
                                            ld.setSrcFilePath(file);
                                            // Width and height are read from the edited file
                                            // itself, not taken from the old item.
                                            int[] imageSize = BTBitmapUtils.getImageSize(file, true);
                                            ld.setWidth(imageSize[0]);
                                            ld.setHeight(imageSize[1]);
                                            ld.setOriFid(oldFileData.getFid());
                                            ld.setOriSecret(oldFileData.getSecret());
                                            ld.setFarm("file");
                                            item.setData(gson.toJson(ld));
                                            item.setActid(null);
                                            item.setItemid(itemId);
                                            item.setLocal(1);
                                            item.setType(IActivity.ITEM_TYPE_PHOTO);
                                            activityItemList.add(item);
                                            List<CloudFile> cloudFiles = new ArrayList<CloudFile>();
                                            CloudFile cloudFile = new CloudFile();
                                            cloudFile.filename = file;
                                            cloudFile.actId = actId;
                                            cloudFiles.add(cloudFile);
                                            CloudFileDao.Instance().insert(cloudFiles);
                                        }
                                    } else {
                                        actItem.setLocal(0);
                                        activityItemList.add(actItem);
                                    }
                                }
                            }
                        }
                        // The new Activity copies the old one's id, description, owner and times,
                        // clears privacy, and keeps isEdit only when the old Activity is local.
                        newActivity.setItemNum(activityItemList.size());
                        newActivity.setItemList(activityItemList);
                        newActivity.setVisible(activity.getVisible());
                        newActivity.setPrivacy(null);
                        newActivity.setActid(activity.getActid());
                        newActivity.setDes(activity.getDes());
                        newActivity.setCreateTime(activity.getCreateTime());
                        newActivity.setBID(activity.getBID());
                        newActivity.setOwner(activity.getOwner());
                        newActivity.setActiTime(activity.getActiTime());
                        newActivity.setLocal(1);
                        if (ActivityMgr.isLocal(activity)) {
                            newActivity.setIsEdit(activity.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        // editActivity receives the old activity time as a year and a 1-based
                        // month. GregorianCalendar months start at 0, hence the +1: a March time
                        // gives 2 from the calendar and 3 passed on.
                        GregorianCalendar gCalendar = new GregorianCalendar();
                        gCalendar.setTime(activity.getActiTime());
                        int oldYear = gCalendar.get(Calendar.YEAR);
                        int oldMonth = gCalendar.get(GregorianCalendar.MONTH) + 1;
                        BTEngine.singleton().getActivityMgr().editActivity(activity, newActivity, oldYear, oldMonth);
                        // The edit_from_bcamera broadcast is sent after the edit, through the
                        // helper's context or its fragment's context.
                        Intent intent = new Intent("edit_from_bcamera");
                        sendBroadcastSafely(intent);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes fileData as JSON over one item of the found Activity: the first video item when
     * updateTime is set, otherwise the item with itemId. Only that first match changes. The item
     * list is edited in place and shared with the new Activity passed to editActivity. Returns
     * false when fileData is null, the Activity is missing or no item matched.
     */
    public boolean editActivityFromRollBack(FileData fileData, long bid, long aid, long itemId, boolean updateTime, boolean sharedLink) {
        if (fileData == null) {
            return false;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, aid);
        if (activity == null) {
            return false;
        }
        boolean result = false;
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null) {
            Gson gson = GsonUtil.createGson();
            for (int j = 0; j < itemList.size(); j++) {
                ActivityItem item = itemList.get(j);
                if ((updateTime && item != null && item.getType() != null && item.getType() == IActivity.ITEM_TYPE_VIDEO)
                        || (!updateTime && item != null && item.getItemid() != null && item.getItemid() == itemId)) {
                    item.setData(gson.toJson(fileData));
                    result = true;
                    break;
                }
            }
            if (result) {
                GregorianCalendar gCalendar = new GregorianCalendar();
                gCalendar.setTime(activity.getActiTime());
                int oldYear = gCalendar.get(Calendar.YEAR);
                int oldMonth = gCalendar.get(GregorianCalendar.MONTH) + 1;
                // Unlike editActivityFromBCamera, this copy also carries comments, owner name,
                // secret and update time.
                Activity newAct = new Activity();
                newAct.setActid(activity.getActid());
                newAct.setActiTime(activity.getActiTime());
                newAct.setBID(activity.getBID());
                newAct.setCommentList(activity.getCommentList());
                newAct.setCommentNum(activity.getCommentNum());
                newAct.setCreateTime(activity.getCreateTime());
                newAct.setDes(activity.getDes());
                newAct.setItemList(itemList);
                newAct.setItemNum(itemList.size());
                newAct.setLocal(1);
                if (ActivityMgr.isLocal(activity)) {
                    newAct.setIsEdit(activity.getIsEdit());
                } else {
                    newAct.setIsEdit(0);
                }
                newAct.setOwner(activity.getOwner());
                newAct.setOwnerName(activity.getOwnerName());
                newAct.setPrivacy(null);
                newAct.setVisible(activity.getVisible());
                newAct.setSecret(activity.getSecret());
                newAct.setUpdateTime(activity.getUpdateTime());

                BTEngine.singleton().getActivityMgr().editActivity(activity, newAct, oldYear, oldMonth);
                Intent intent = new Intent("edit_from_bcamera");
                sendBroadcastSafely(intent);
            }
        }
        return result;
    }

    /**
     * Falls back to the fragment's context when context is null and stores it in context. With
     * neither available nothing is sent, and exceptions from sendBroadcast are caught and printed.
     */
    private void sendBroadcastSafely(Intent intent) {
        if (context == null && fragment != null) {
            context = fragment.getContext();
        }
        if (context != null) {
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A bound fragment takes precedence, so onActivityResult reaches it; otherwise context must be
     * an Activity, and with neither the launch is skipped. Only the activity branch catches
     * exceptions; those from the fragment branch propagate to the caller.
     */
    private void launchActivity(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context != null && context instanceof android.app.Activity) {
            try {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a single video Activity dated preTime, with one untrimmed item of the given duration.
     * Unlike createVideoActivities, it is not queued for upload.
     */
    public static Activity createVideoActivity(long babyId, String videoPath, int width, int height, long duration, long preTime) {
        Activity activity = createActivity(babyId, preTime);
        List<ActivityItem> itemList = activity.getItemList();
        ActivityItem activityItem = new ActivityItem();
        LocalFileData data = new LocalFileData();
        String fileType = BTFileUtils.getFileType(videoPath);
        data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
        data.setFilePath(Utils.getUploadTempPath(videoPath, FileConfig.getUploadActPath()));
        data.setSrcFilePath(videoPath);
        data.setWidth(width);
        data.setHeight(height);
        data.setVideoStartPos(0);
        data.setVideoEndPos((int) duration);
        data.setVideoTrimLeft(-1);
        data.setVideoTrimRight(-1);
        data.setVideoTrimScroll(0);
        data.setFarm("file");
        data.setDuration((int) duration);
        data.setVideoMode(2);
        activityItem.setData(GsonUtil.createGson().toJson(data));
        activityItem.setActid(null);
        activityItem.setLocal(1);
        activityItem.setType(IActivity.ITEM_TYPE_VIDEO);
        itemList.add(0, activityItem);
        activity.setItemNum(itemList.size());
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity));
        return activity;
    }

    /**
     * Builds one Activity dated preTime with one photo item per file, appended in input order.
     * widths and heights must be at least as long as files, and a null entry becomes 0. It is not
     * queued for upload, and it returns null when any list is null.
     */
    public static Activity createPhotoActivity(long babyId, List<String> files, List<Integer> widths, List<Integer> heights, long preTime) {
        if (files == null || widths == null || heights == null) {
            return null;
        }
        Activity activity = createActivity(babyId, preTime);
        List<ActivityItem> itemList = activity.getItemList();
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            int w = widths.get(i) == null ? 0 : widths.get(i);
            int h = heights.get(i) == null ? 0 : heights.get(i);
            ActivityItem activityItem = new ActivityItem();
            LocalFileData data = new LocalFileData();
            data.setQualityType(-1);
            String fileType = BTFileUtils.getFileType(file);
            data.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
            data.setFilePath(Utils.getUploadTempPath(file, FileConfig.getUploadActPath()));
            data.setSrcFilePath(file);
            // Every photo is stored with quality type 2.
            data.setQualityType(2);
            data.setWidth(w);
            data.setHeight(h);
            data.setFarm("file");
            activityItem.setData(GsonUtil.createGson().toJson(data));
            activityItem.setActid(null);
            activityItem.setLocal(1);
            activityItem.setType(IActivity.ITEM_TYPE_PHOTO);
            itemList.add(activityItem);
        }
        activity.setItemNum(itemList.size());
        activity.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity));
        return activity;
    }

}
