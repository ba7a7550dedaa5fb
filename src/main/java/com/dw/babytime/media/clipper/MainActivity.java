/*
 * Runs a video trim screen in one of two modes. In single mode, one video is described by separate
 * intent extras. In list mode, a serializable list of VideoClipper entries is edited one index per
 * activity instance. setData reads the extras, checks that media info can be read, then builds a
 * player chosen by SDK level; lifecycle and key events are forwarded to that player, which calls
 * back into onClip, onCancel and onDelete. In list mode each confirmed clip is written into its
 * clipper and pre-upload activity, then either a new instance is started for the next index or the
 * collected ids are returned, and every instance relays the final result back through
 * onActivityResult.
 */
package com.dw.babytime.media.clipper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity
        implements MovieControllerOverlay.OnClipListener {
    /**
     * Returned by onCancel when the list has one entry or the first entry is cancelled;
     * RESULT_TO_TIMELINE_LOCAL is returned with the collected ids once some entries were already
     * confirmed.
     */
    public static final int RESULT_TO_MEDIA_PICKER = 34;
    public static final int RESULT_TO_TIMELINE_LOCAL = 51;
    public static final int REQUEST_RESUME_ACTION = 136;

    /**
     * Ids from getActd() of each confirmed clipper, handed to the next instance through the
     * "video_cliped_ids" extra so the last instance can return the whole set.
     */
    private ArrayList<Long> clipedIds;
    /**
     * Set only in single mode; it stays 0 in list mode but is still what onDelete returns.
     */
    private long actId;
    private String inputFile;

    private int startPos;
    private int endPos;
    private int maxDuration;
    private int videoWidth;
    private int videoHeight;
    /**
     * In single mode these default to -1 when the extra is absent; updateClipper skips negative
     * values rather than storing them.
     */
    private int leftTrimBarLeft;
    private int rightTrimBarLeft;
    private int scrollX;

    private boolean editShow = false;
    private boolean allowDelete = false;
    /**
     * True only when the list holds more than one entry; passed through to the player.
     */
    private boolean hasMultipleClips = false;

    private BaseMoviePlayer player;
    private RelativeLayout movieViewRoot;
    private List<VideoClipper> clipperList;
    /**
     * Index into clipperList that this instance edits; clipperCount stays 1 unless a non-empty
     * list arrives.
     */
    private int currentIndex = 0;
    private int clipperCount = 1;
    private boolean isLitZone = false;
    private VideoClipper currentClipper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display on while the video is previewed and trimmed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BTEngine.singleton().getBroadcastMgr().sendStopMusicService();
        setContentView(R.layout.video_clipper);
        // setData can finish the activity before any player exists, which is why every lifecycle
        // and key method null-checks player.
        setData(getIntent(), bundle);
    }

    /**
     * In list mode, currentIndex must lie inside the list, since clipperList.get throws
     * IndexOutOfBoundsException otherwise.
     */
    public void setData(Intent intent, Bundle bundle) {
        clipedIds = (ArrayList<Long>) intent.getSerializableExtra(
                "video_cliped_ids");
        // A missing id list becomes an empty one so onClip can add to it and forward it without
        // null checks.
        if (clipedIds == null) {
            clipedIds = new ArrayList<>();
        }

        clipperList = (List<VideoClipper>) intent.getSerializableExtra(
                "video_clipper_list");
        currentIndex = intent.getIntExtra("video_current_index", 0);
        this.isLitZone = intent.getBooleanExtra("isLitZone", false);
        allowDelete = intent.getBooleanExtra("allow_delete", false);
        // An empty list falls through to single mode, so both an absent and an empty list read the
        // individual extras.
        if (clipperList != null && clipperList.size() > 0) {
            clipperCount = clipperList.size();
            currentClipper = clipperList.get(currentIndex);
            inputFile = currentClipper.getInput_file();
            maxDuration = currentClipper.getMax_dration();
            startPos = currentClipper.getStart_pos();
            endPos = currentClipper.getEnd_pos();
            leftTrimBarLeft = currentClipper.getLeft_trim_bar_left();
            rightTrimBarLeft = currentClipper.getRight_trim_bar_left();
            scrollX = currentClipper.getScrollx();
            if (clipperList.size() == 1) {
                hasMultipleClips = false;
            } else {
                hasMultipleClips = true;
            }
        } else {
            // videoWidth and videoHeight are only read here; in list mode they stay 0 when passed
            // to the player.
            actId = intent.getLongExtra("actId", 0L);
            inputFile = intent.getStringExtra("input_file");

            maxDuration = intent.getIntExtra("max_duration",
                    60000);

            startPos = intent.getIntExtra("start_pos", 0);
            endPos = intent.getIntExtra("end_pos", 0);

            leftTrimBarLeft = intent.getIntExtra("left_trim_bar_left", -1);
            rightTrimBarLeft = intent.getIntExtra("right_trim_bar_left", -1);
            scrollX = intent.getIntExtra("scrollx", 0);
            videoWidth = intent.getIntExtra("video_width", 0);
            videoHeight = intent.getIntExtra("video_height", 0);
        }

        // When no media info comes back, a tip is shown and the activity finishes without building
        // a player.
        TMediaInfo mediaInfo = Utils.getMediaInfo(inputFile);
        if (mediaInfo == null) {
            CommonUI.showTipInfo(this, R.string.str_video_play_error);
            finish();
            return;
        }

        // Applied after both branches, so a clipper or extra giving 0 or a negative max duration
        // gets 60000.
        if (maxDuration <= 0) {
            maxDuration = 60000;
        }
        // Read in both modes, so the edit_show flag that buildIntent sets carries through to every
        // entry of a list.
        editShow = intent.getBooleanExtra("edit_show", false);

        Uri uri = Uri.fromFile(new File(inputFile));
        initPlayer(uri, bundle, startPos, endPos, leftTrimBarLeft, rightTrimBarLeft,
                scrollX, editShow, hasMultipleClips, mediaInfo);
    }

    /**
     * Lollipop and later get LollipopMoviePlayer; older versions get MoviePlayer. Both receive the
     * full trim state and this activity as the clip listener.
     */
    private void initPlayer(Uri uri, Bundle bundle, int startPos, int endPos,
                            int leftTrimBarLeft, int rightTrimBarLeft,
                            int scrollX, boolean editShow, boolean hasMultipleClips,
                            TMediaInfo mMediaInfo) {
        View rootView = findViewById(R.id.movie_view_root);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player = new LollipopMoviePlayer(rootView, this, uri, bundle, true,
                    maxDuration, startPos, endPos, leftTrimBarLeft, rightTrimBarLeft, scrollX, editShow, this,
                    clipperCount, currentIndex, hasMultipleClips, currentClipper,
                    videoWidth, videoHeight, mMediaInfo, allowDelete);
        } else {
            player = new MoviePlayer(rootView, this, uri, bundle, true,
                    maxDuration, startPos, endPos, leftTrimBarLeft, rightTrimBarLeft, scrollX, editShow, this,
                    clipperCount, currentIndex, hasMultipleClips, currentClipper,
                    videoWidth, videoHeight, mMediaInfo, allowDelete);
        }
    }

    @Override
    public void onStart() {
        // The audio service is fetched through the wrapper from attachBaseContext, which routes
        // AUDIO_SERVICE to the application context. Focus is requested with a null listener, so
        // focus changes are not reported back.
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Request audio focus for playback
        audioMgr.requestAudioFocus(null,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Abandoned with the same null listener that onStart used when requesting focus.
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Give up audio focus
        audioMgr.abandonAudioFocus(null);

        super.onStop();
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (player != null) {
            player.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The player adds its state to the same bundle; that bundle returns in onCreate and is
        // handed to the player constructor.
        super.onSaveInstanceState(outState);
        if (player != null) {
            player.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.onDestroy();
        }
        // The root is looked up only here, to clear its child views after the player has been torn
        // down.
        movieViewRoot = (RelativeLayout) findViewById(R.id.movie_view_root);
        movieViewRoot.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (player == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            // The player sees the key first; the default handling runs only if the player did not
            // consume it.
            return player.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (player == null) {
            return super.onKeyUp(keyCode, event);
        } else {
            return player.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through onCancel, so the caller gets the mode-specific result code instead of
        // the default cancel.
        onCancel();
    }

    @Override
    public void onClip(int startTime, int endTime, boolean cliped) {
        Intent intent = new Intent();
        // createTime stays 0 when the creation string is empty or cannot be parsed; the
        // create_time extra is only set for a non-empty string.
        long createTime = 0;
        String creationTime = "";
        int width = 0;
        int height = 0;
        TMediaInfo info = Utils.getMediaInfo(inputFile);
        if (info != null) {
            creationTime = info.mCreationTime;
            width = info.mVideoWidth;
            height = info.mVideoHeight;
            // Rotated videos swap dimensions: a 1920x1080 stream with rotation 90 is reported as
            // width 1080 and height 1920.
            if (info.mVideoRotation == 90 || info.mVideoRotation == 270) {
                width = info.mVideoHeight;
                height = info.mVideoWidth;
            }
        }
        if (!TextUtils.isEmpty(creationTime)) {
            // A parse failure is caught and logged, so createTime 0 is still written to the intent
            // and the clipper.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = df.parse(creationTime);
                if (date != null) {
                    createTime = date.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("create_time", createTime);
            if (null != currentClipper) {
                currentClipper.setCreate_time(createTime);
            }
        }

        if (clipperList != null && clipperList.size() > 0) {
            if (currentClipper != null) {
                // Duration is truncated to whole seconds: start 1200 and end 5900 give 4700 / 1000
                // * 1000 = 4000.
                currentClipper.setDuration((endTime - startTime) / 1000 * 1000);
                currentClipper.setStart_pos(startTime);
                currentClipper.setEnd_pos(endTime);
                currentClipper.setLeft_trim_bar_left(player.getLeftTrimBarLeft());
                currentClipper.setRight_trim_bar_left(player.getRightTrimBarLeft());
                currentClipper.setScrollx(player.getThumbnailScrollX());
                currentClipper.setWidth(width);
                currentClipper.setHeight(height);
                // The pre-upload activity is updated before the id is recorded; the id is added
                // even when updateClipper returns early.
                updateClipper(currentClipper);
                clipedIds.add(currentClipper.getActd());
            }
            // On the last entry, this instance finishes with all the ids. Otherwise a new instance
            // edits index + 1 while this one stays in the stack and later relays that result in
            // onActivityResult.
            if (currentIndex + 1 >= clipperList.size()) {
                Intent intent2 = new Intent();
                intent2.putExtra("video_cliped_ids", clipedIds);
                setResult(RESULT_TO_TIMELINE_LOCAL, intent2);
                finish();
            } else {
                Intent intent1 = buildIntent(MainActivity.this, clipperList,
                        currentIndex + 1, isLitZone, editShow);
                intent1.putExtra("video_cliped_ids", clipedIds);
                // request code for clipping the next video of the list
                startActivityForResult(intent1, 69);
            }
        } else {
            // Single mode returns every trim value as an extra on a RESULT_OK intent.
            intent.putExtra("actId", actId);
            int duration = (endTime - startTime) / 1000 * 1000;
            intent.putExtra("duration", duration);
            intent.putExtra("start", startTime);
            intent.putExtra("end", endTime);
            intent.putExtra("left_trim_bar_left", player.getLeftTrimBarLeft());
            intent.putExtra("right_trim_bar_left", player.getRightTrimBarLeft());
            intent.putExtra("scrollx", player.getThumbnailScrollX());
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("filename", inputFile);
            intent.putExtra("media_type", 3);
            // The clip counts as cut if the player says so, or if the truncated duration equals
            // the max video duration setting. With a setting of 60000, a span of 60000 to 60999
            // truncates to 60000 and counts as cut.
            if (cliped) {
                intent.putExtra("video_cliped", true);
            } else if (duration == BTEngine.singleton().getSpMgr().getSettingSp().getMaxVideoDuration()) {
                intent.putExtra("video_cliped", true);
            } else {
                intent.putExtra("video_cliped", false);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCancel() {
        // A single-entry list, or the first index of a longer list, returns
        // RESULT_TO_MEDIA_PICKER. A later index returns the ids so far. No list, or an empty list,
        // returns RESULT_CANCELED.
        if (clipperList != null) {
            if (clipperList.size() == 1) {
                setResult(RESULT_TO_MEDIA_PICKER);
            } else if (clipperList.size() > 1) {
                if (currentIndex == 0) {
                    setResult(RESULT_TO_MEDIA_PICKER);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("video_cliped_ids", clipedIds);
                    setResult(RESULT_TO_TIMELINE_LOCAL, intent);
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Finds the pre-upload activity for the clipper's id, decodes its video item's data into a
     * LocalFileData, overwrites the trim fields and writes the JSON back. It returns without
     * changes for a null clipper, id 0, no activity, no video item, or no LocalFileData.
     */
    private void updateClipper(VideoClipper clipper) {
        if (clipper == null) return;
        long actid = clipper.getActd();
        if (actid == 0) return;
        long create_time = clipper.getCreate_time();
        int duration = clipper.getDuration();
        int start_pos = clipper.getStart_pos();
        int end_pos = clipper.getEnd_pos();
        int left_trim_bar_left = clipper.getLeft_trim_bar_left();
        int right_trim_bar_left = clipper.getRight_trim_bar_left();
        int scrollx = clipper.getScrollx();
        int width = clipper.getWidth();
        int height = clipper.getHeight();
        String filename = clipper.getInput_file();

        com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findPreUploadAct(actid);
        LocalFileData lfd = null;
        ActivityItem item = null;
        if (act != null) {
            // Only a positive time is applied, so a failed parse leaves the activity's time as it
            // was. It is set before the lfd check, so the time changes even if the item later
            // turns out to be missing.
            if (create_time > 0) {
                act.setCreateTime(new Date(create_time));
            }

            item = Utils.getActiItem(act.getItemList(), IActivity.ITEM_TYPE_VIDEO);
            if (item != null) {
                lfd = FileDataUtils.createLocalFileData(item.getData());
            }
        }
        if (lfd == null) {
            return;
        }

        // Each field is copied only when it passes its check, so -1 defaults keep the stored
        // value; width and height of 0 still pass and are written.
        if (!TextUtils.isEmpty(filename)) {
            lfd.setSrcFilePath(filename);
        }

        if (duration > 0) {
            lfd.setDuration(duration);
        }

        if (start_pos >= 0) {
            lfd.setVideoStartPos(start_pos);
        }

        if (end_pos >= 0) {
            lfd.setVideoEndPos(end_pos);
        }

        if (left_trim_bar_left >= 0) {
            lfd.setVideoTrimLeft(left_trim_bar_left);
        }

        if (right_trim_bar_left >= 0) {
            lfd.setVideoTrimRight(right_trim_bar_left);
        }

        if (scrollx >= 0) {
            lfd.setVideoTrimScroll(scrollx);
        }

        if (width >= 0) {
            lfd.setWidth(width);
        }
        if (height >= 0) {
            lfd.setHeight(height);
        }

        // item is non-null whenever lfd is, since lfd is only built from a found item; its data
        // string is replaced with Gson JSON of the updated lfd.
        if (item != null) {
            Gson gson = GsonUtil.createGson();
            item.setData(gson.toJson(lfd));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 69 is the one onClip uses for the next entry. The child's code and data are
        // passed on unchanged and this instance finishes, so the chain unwinds to the first
        // caller.
        if (requestCode
                == 69) {
            setResult(resultCode, intent);
            finish();
        }
    }

    /**
     * Builds a list-mode intent. The list is cast to Serializable, so a list type that does not
     * implement it throws ClassCastException. allow_delete is not set, so setData reads false.
     */
    public static Intent buildIntent(Context context,
                                     List<VideoClipper> clipperList,
                                     int position, boolean isLitZone,
                                     boolean editshow) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("video_clipper_list", (Serializable) clipperList);
        intent.putExtra("video_current_index", position);
        intent.putExtra("isLitZone", isLitZone);
        intent.putExtra("edit_show", editshow);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first. The inner wrapper then sends only AUDIO_SERVICE
        // lookups to the application context and lets every other service go through the wrapped
        // context.
        newBase = BTEngine.singleton().getLanguageMgr().wrapContext(newBase);
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplication().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onDelete() {
        // Asks for confirmation first. Confirming returns RESULT_OK with actId and the delete
        // flag; the negative callback does nothing, leaving the activity open.
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_video_delete_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent();
                        intent.putExtra("actId", actId);
                        intent.putExtra("delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
}
