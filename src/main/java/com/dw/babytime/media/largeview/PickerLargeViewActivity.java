/*
 * Full-screen preview inside the media picker, built on BaseLargeViewActivity. It reads picker
 * options from the launching Intent and pages through the candidate entries in mGsonList. The user
 * can toggle each entry into selectedFiles, with per-mode limits and file checks. Selection state
 * is shared with PreviewThumbsView through the OnPreviewListener callbacks, and with the base
 * class through mSelectedPosition, mGsonList and mFileItemList. The activity always ends through
 * setResult: submitResult sends "ok" true, back sends "ok" false, and single-select mode finishes
 * from checkAndAddSelection. Lists over 500 entries go through static MediaPicker fields instead
 * of Intent extras.
 */
package com.dw.babytime.media.largeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.MyApplication;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.mediapicker.MediaPicker;
import com.dw.babytime.mediapicker.SelectedItem;
import com.dw.babytime.timeline.view.PhotoConfigView;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTVideoUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickerLargeViewActivity extends BaseLargeViewActivity implements
        Animation.AnimationListener, PreviewThumbsView.OnPreviewListener {

    /**
     * Built once in initAnimations. Despite the names, the two "hideBars" sets always drive topBar
     * and the two "showBars" sets drive bottomBar; "In" slides a bar onto the screen and "Out"
     * slides it off.
     */
    private AnimationSet hideBarsInAnim;
    private AnimationSet hideBarsOutAnim;
    private AnimationSet showBarsInAnim;
    private AnimationSet showBarsOutAnim;
    private View topBar;
    private View bottomBar;
    /**
     * Made visible while the quality popup is open; tapping it closes the popup through
     * setIndicatorVisible(false).
     */
    private View bottomMask;
    private TextView titleView;
    private TextView selectedDesView;
    private TextView okButton;
    private TextView selectButton;
    private TextView qualityTv;
    private PhotoConfigView photoConfigView;
    /**
     * Shown only in exclusion mode, when the current page is a video and the selection already
     * holds a photo.
     */
    private View hasPhotoRemindView;

    private PreviewThumbsView thumbsView;
    private View dividerView;
    private boolean showThumbBar;       //是否显示顶部选中的预览列表
    private int largeViewEntrance;      //大图浏览的入口
    /**
     * Chosen entries, matched by string equality against mGsonList entries. Taken from TempMgr
     * when "large_selected_list" is set, otherwise from the "selected_file" extra; it may be null
     * until the first add.
     */
    private ArrayList<String> selectedFiles;
    /**
     * Positions in mGsonList of the selected entries, filled by updateSelectedIndexes just before
     * a result is sent.
     */
    private ArrayList<Integer> selectedIndexes;
    /**
     * Read by pager position in getCurrentMediaDateToken; when mLarge is set, the TempMgr copy
     * replaces the Intent extra.
     */
    private long[] mediaDateTokens;
    private String qualityChangedTipTitle;
    private boolean isVideoOnlyList;
    private boolean toStickerEditor;
    /**
     * True while the bars are on screen. It is flipped by showToolbars/hideToolbars and read in
     * onAnimationEnd to choose the bars' final visibility.
     */
    private boolean isBarsShown = true;
    private boolean multiSel = true;
    private boolean albumReview = false;
    private boolean isFromMall = false;
    private boolean viewVideoOnly = false;
    private boolean isBbStory = false;
    private boolean hasBottomBar = true;
    /**
     * Read from the Intent before super.onCreate runs, because initItems and loadImage branch on
     * it.
     */
    private int selectMode = MediaPicker.SELECT_MODE.MODE_PHOTO;
    private boolean isExclusion = false;
    /**
     * Stays true only when the Intent asks for the quality picker and Utils.canPhotoQualityShow()
     * also allows it.
     */
    private boolean qualityChooseShow = false;
    /**
     * Both start from the "selected_quality_type" extra (-1 if absent). Only currentQualityType
     * changes, on popup picks, and it is put into the result when the selection holds a photo.
     */
    private int selectedQualityType = -1;
    private int currentQualityType = -1;

    /**
     * Makes the bars visible as any animation starts, so a slide-in is seen from its first frame;
     * for a slide-out they are already visible.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        topBar.setVisibility(View.VISIBLE);
        if (hasBottomBar) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final visibility follows isBarsShown, which each toggle sets before this callback fires.
     * INVISIBLE rather than GONE keeps the bars' layout space.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isBarsShown) {
            topBar.setVisibility(View.VISIBLE);
            if (hasBottomBar) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            if (hasBottomBar) {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Reads the picker options, inflates the picker overlay, wires its buttons, and builds the
     * video item list in video mode. The picker views only exist after the ViewStub inflation, so
     * every lookup must come after it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // 在basecreate 之前执行
        selectMode = getIntent().getIntExtra("select_mode", MediaPicker.SELECT_MODE.MODE_PHOTO);

        super.onCreate(savedInstanceState);
        mNeedAlphaOut = true;

        qualityChangedTipTitle = getIntent().getStringExtra("need_show_quality_changed_tip_title");
        viewVideoOnly = getIntent().getBooleanExtra("view_video_only", false);
        boolean currentSelectedList = getIntent().getBooleanExtra("large_selected_list", false);
        mIsEvent = getIntent().getBooleanExtra("from_event", false);
        isFromMall = getIntent().getBooleanExtra("is_from_mall", false);
        isBbStory = getIntent().getBooleanExtra("is_bbstory", false);
        multiSel = getIntent().getBooleanExtra("multi_sel", true);

        // "large_selected_list" means the caller left the selection in TempMgr, presumably because
        // it was too big for an extra.
        if (currentSelectedList) {
            selectedFiles = BTEngine.singleton().getTempMgr().getSelectedList();
        } else {
            selectedFiles = getIntent().getStringArrayListExtra("selected_file");
        }

        toStickerEditor = getIntent().getBooleanExtra("to_sticker_editor", false);
        // mMinPhotos defaults to -1, which makes the bbStory minimum always met. mMaxPhotos
        // defaults to 0, which the limit checks treat as no cap because they test mMaxPhotos > 0.
        mMinPhotos = getIntent().getIntExtra("min_photos", -1);
        mMaxPhotos = getIntent().getIntExtra("max_photos", 0);
        albumReview = getIntent().getBooleanExtra("album_review", false);
        isExclusion = getIntent().getBooleanExtra("is_exclusion", false);
        largeViewEntrance = getIntent().getIntExtra("large_view_entrance", MediaPicker.ENTRANCE.ENTRANCE_CLICK_THUMB);
        showThumbBar = getIntent().getBooleanExtra("need_thumb_bar", false);
        mediaDateTokens = getIntent().getLongArrayExtra("selected_date_tokens");
        ArrayList<SelectedItem> selectedFileItems =
                (ArrayList<SelectedItem>) getIntent().getSerializableExtra("selected_items");
        if(mLarge){
            mediaDateTokens = BTEngine.singleton().getTempMgr().getMediaDateTokens();
        }

        isVideoOnlyList = selectMode == MediaPicker.SELECT_MODE.MODE_VIDEO;
        selectedQualityType = getIntent().getIntExtra("selected_quality_type", -1);
        currentQualityType = selectedQualityType;
        qualityChooseShow = getIntent().getBooleanExtra("quality_chooice_show", false);
        qualityChooseShow = Utils.canPhotoQualityShow() && qualityChooseShow;

        // Inflating the stub creates the picker overlay; it can happen only once, so this runs
        // once per onCreate.
        mPickerView = ((ViewStub) findViewById(R.id.vs_media_picker)).inflate();
        qualityTv = (TextView) mPickerView.findViewById(R.id.quality_tv);
        // The quality popup opens only while the bars are visible, so a tap on a half-hidden bar
        // does nothing.
        qualityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityChooseShow && isBarsShown) {
                    setIndicatorVisible(true);
                }
            }
        });

        bottomMask = mPickerView.findViewById(R.id.bottom_mask);
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityChooseShow) {
                    setIndicatorVisible(false);
                }
            }
        });
        // Runs before the photo config view and top bar are looked up; updateQualityVisibility and
        // refreshQualityText guard only against a null qualityTv, so nothing here may use those
        // later views.
        updateQualityVisibility(false);

        photoConfigView = (PhotoConfigView) mPickerView.findViewById(R.id.photo_quality_pop);
        // On a pick, an original-quality type goes through refreshQualityText so the selected
        // photos' size is appended; other types show the plain title. The mask is then hidden.
        photoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int qualityType) {
                currentQualityType = qualityType;
                if (Utils.isOriQualityType(currentQualityType)) {
                    refreshQualityText();
                } else {
                    qualityTv.setText(Utils.getPhotoQualityTitle(currentQualityType));
                }
                setThumbNumVisible(false);
            }
        });

        topBar = mPickerView.findViewById(R.id.large_view_top_bar);
        BTStatusBarUtil.layoutTopbarForOppo(this, mPickerView.findViewById(R.id.large_view_top_function_bar));
        bottomBar = mPickerView.findViewById(R.id.large_view_bottom_bar);
        titleView = (TextView) mPickerView.findViewById(R.id.large_view_title);
        selectedDesView = (TextView) mPickerView.findViewById(R.id.tv_large_view_selected_des);
        okButton = (TextView) mPickerView.findViewById(R.id.large_view_selected_photo_ok);
        selectButton = (TextView) mPickerView.findViewById(R.id.large_view_select);
        thumbsView = (PreviewThumbsView) mPickerView.findViewById(R.id.view_thumbs_list);
        dividerView = mPickerView.findViewById(R.id.large_view_divider);
        hasPhotoRemindView = mPickerView.findViewById(R.id.large_view_has_photo_remind);
        // The thumb strip is set up with the current selection and entrance. Its final visibility
        // is decided again at the end of onCreate.
        if (showThumbBar) {
            thumbsView.init(selectedFiles, selectedFileItems, mSelectedPosition, this, largeViewEntrance);
        } else {
            thumbsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick();
            }
        });
        // In video-only viewing there is a single fixed-size OK button and no select toggle.
        if (viewVideoOnly) {
            adjustOkButtonLayout();
            okButton.setText(getString(R.string.select_single_video_ok));
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            if (multiSel) {
                updateSelectButtonText(false);
            } else {
                // In single-select mode the OK button is hidden; choosing happens through the
                // select button, which finishes the screen in checkAndAddSelection.
                okButton.setVisibility(View.GONE);
            }
        }

        // bbStory replaces the quality label with the "choose min–max photos" hint.
        // updateSelectButtonText then enables OK only once mMinPhotos is reached.
        if (isBbStory) {
            BTViewUtils.setViewGone(qualityTv);
            BTViewUtils.setViewVisible(this.selectedDesView);
            selectedDesView.setText(getString(R.string.please_choose_photos, mMinPhotos, mMaxPhotos));
            okButton.setText(R.string.start_to_make);
            updateSelectButtonText(false);
        }


        // Syncs the title, select state and quality label with the starting page before any swipe
        // happens.
        onPhotoChanged(mSelectedPosition);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

        mPickerView.findViewById(R.id.large_view_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        changeIndicatorState(false);
        // Video-only lists have no bottom bar. Above 1000 entries the item list is built on a
        // worker thread behind a waiting dialog, and refreshRunnable calls doOnNext afterwards;
        // smaller lists are built inline and doOnNext runs at once.
        if (isVideoOnlyList) {
            hasBottomBar = false;
            if (mGsonList != null) {
                if (mGsonList.size() > 1000) {
                    buildVideoFileItemsAsync();
                } else {
                    buildVideoFileItems();
                    doOnNext();
                }
            }

            BTViewUtils.setViewGone(bottomBar);
        }

        // The strip and divider are shown only when there is a selection, overriding the earlier
        // init branch.
        if (showThumbBar && selectedFiles != null && selectedFiles.size() > 0) {
            thumbsView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            thumbsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the quality popup and the bottom mask together. The stored photo config list
     * and currentQualityType are passed so the popup can show the current choice. Does nothing
     * until photoConfigView exists.
     */
    private void setIndicatorVisible(boolean visible) {
        if (photoConfigView != null) {
            if (visible) {
                if (!photoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> configDatas =
                            BTEngine.singleton().getSpMgr().getSettingSp().getPhotoConfigDatas();
                    photoConfigView.show(configDatas, 5,
                            false, currentQualityType);
                }
            } else {
                if (photoConfigView.isShowing()) {
                    photoConfigView.hide();
                }
            }
            setThumbNumVisible(visible);
        }
    }

    private void setThumbNumVisible(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(bottomMask);
        } else {
            BTViewUtils.setViewGone(bottomMask);
        }
    }

    /**
     * For an original-quality type, appends the total size of the selected non-video entries in MB
     * with one decimal. Other types show only the title.
     */
    private void refreshQualityText() {
        if (qualityTv == null) {
            return;
        }
        if (qualityChooseShow) {
            String quality = Utils.getPhotoQualityTitle(currentQualityType);
            if (Utils.isOriQualityType(currentQualityType)) {
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    // File.length() returns 0 for missing paths, so remote entries add nothing to
                    // the sum despite the accumulator's name.
                    float videoSize = 0;
                    for (String file : selectedFiles) {
                        if (TextUtils.isEmpty(file)) continue;
                        if (!isVideoEntry(file)) {
                            videoSize = videoSize + new File(file).length();
                        }
                    }
                    // 保留一位小数
                    videoSize = videoSize / 1024 / 1024;
                    // Rounds half up to one decimal: 1.26 MB gives (1.26+0.05)*10 = 13.1, cast to
                    // 13, which is 1.3; 1.24 MB gives 12.9 → 12 → 1.2. A zero total falls back to
                    // the plain title.
                    videoSize = (int) ((videoSize + 0.05f) * 10) / 10f;

                    if (videoSize <= 0) {
                        qualityTv.setText(quality);
                    } else {
                        quality = quality + getResources().getString(R.string.original_photo_format,
                                String.valueOf(videoSize));
                        qualityTv.setText(quality);
                    }
                } else {
                    qualityTv.setText(quality);
                }
            } else {
                qualityTv.setText(quality);
            }
        }
    }

    /**
     * buildVideoFileItems fills mFileItemList on an executor thread while the waiting dialog is
     * up. The UI refresh is posted to the main handler and skipped if the activity is finishing or
     * the pager is gone.
     */
    private void buildVideoFileItemsAsync() {
        showBTWaittingDialog();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                buildVideoFileItems();
                if (isFinishing() || mViewPager == null) {
                    return;
                }
                MyApplication.mHandler.post(refreshRunnable);
            }
        });
    }

    /**
     * Runs on the main thread after the async build. It closes the dialog, tells the adapter the
     * item list changed, and then runs doOnNext, which also refreshes the page state.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            hideBTWaittingDialog();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            doOnNext();
        }
    };

    @Override
    protected void initItems() {
        if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
            buildMixedFileItems();
        } else {
            super.initItems();
        }
    }

    /**
     * Each non-empty entry becomes a FileItem that keeps its mGsonList index i as position and
     * key. An item list that is null stays null when every entry is empty.
     */
    private void buildMixedFileItems() {
        if (mGsonList == null || mGsonList.isEmpty()) {
            return;
        }
        if (mFileItemList != null) {
            mFileItemList.clear();
        }

        String file;
        boolean fileExists;
        for (int i = 0; i < mGsonList.size(); i++) {
            file = mGsonList.get(i);
            if (TextUtils.isEmpty(file)) {
                continue;
            }

            FileItem fi = new FileItem(0, i, BaseItem.createKey(i));
            fileExists = false;
            try {
                fileExists = new File(file).exists();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The existence check comes first, so a local path containing "http" is still treated
            // as local. Remote strings that contain "cloudUrl" fall through to the video/photo
            // tests.
            if (!fileExists && file.contains("http") && !file.contains("cloudUrl")) {
                fi.url = file;//是否已经上传到服务器
            } else if (BTFileUtils.getMediaType(file) == BTFileUtils.MediaType.VIDEO) {
                // video
                fi.isVideo = true;
                fi.fitType = 3;

                fi.url = file;
            } else {
                // Local photos keep the raw entry in gsonData for the base loader; videos and
                // remote items carry it in url instead.
                fi.gsonData = file;
            }
            if (mFileItemList == null) {
                mFileItemList = new ArrayList<FileItem>();
            }
            mFileItemList.add(fi);
        }
    }

    @Override
    protected void doOnNext() {
        super.doOnNext();
        onPhotoChanged(mSelectedPosition);
    }

    /**
     * Used when every entry is a video. Each non-empty entry gets url set to the raw string, with
     * no type or existence check.
     */
    private void buildVideoFileItems() {
        if (mGsonList == null || mGsonList.isEmpty()) {
            return;
        }
        if (mFileItemList != null) {
            mFileItemList.clear();
        } else {
            mFileItemList = new ArrayList<FileItem>();
        }

        String file;
        for (int i = 0; i < mGsonList.size(); i++) {
            file = mGsonList.get(i);
            if (TextUtils.isEmpty(file)) {
                continue;
            }

            FileItem fi = new FileItem(0, i, BaseItem.createKey(i));
            fi.url = file;
            fi.isVideo = true;
            fi.fitType = 3;
            mFileItemList.add(fi);
        }
    }

    /**
     * Pins the OK button to the right edge, vertically centered, using dimension resources. It is
     * called only when viewVideoOnly is set, so the video width is the one applied.
     */
    private void adjustOkButtonLayout() {
        if (okButton == null) {
            return;
        }
        int span = getResources()
                .getDimensionPixelSize(R.dimen.large_normal_text_margin_right);
        int height = getResources()
                .getDimensionPixelSize(R.dimen.large_normal_text_height);
        int dmensionWidth = getResources()
                .getDimensionPixelSize(R.dimen.large_normal_text_width);
        int dmensionVideoWidth = getResources()
                .getDimensionPixelSize(R.dimen.large_only_video_text_width);
        int width = viewVideoOnly ? dmensionVideoWidth : dmensionWidth;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        params.rightMargin = span;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        okButton.setLayoutParams(params);
    }

    /**
     * Guards against a second submit from fast repeated taps within the same call chain. It is
     * reset after finish.
     */
    private boolean resultSubmitting = false;

    /**
     * With nothing selected, the entry on the current page becomes the selection. It is rejected
     * if the mall minimum of 960x1280 fails or an existing file is under 1024 bytes. An empty
     * selection with no usable current entry shows a tip instead of submitting.
     */
    private void onOkClick() {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            String file = null;
            if (mGsonList != null && !mGsonList.isEmpty()
                    && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
                file = mGsonList.get(mSelectedPosition);
            }
            if (isFromMall && FileDataUtils.checkPhotoSizeInvalid(file, 960, 1280)) {
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return;
            }
            if (!TextUtils.isEmpty(file)) {
                try {
                    File kitFile = new File(file);
                    if (kitFile.exists() && kitFile.length() < 1024) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (selectedFiles == null) {
                    selectedFiles = new ArrayList<String>();
                }
                selectedFiles.add(file);
            }
        }
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            submitResult();
        } else {
            CommonUI.showTipInfo(this, R.string.import_media_select_photo_null);
        }
    }

    /**
     * Sends the confirmed selection with "ok" true. Lists over 500 are parked in MediaPicker
     * static fields (with "large_list" for files) to keep the result Intent small.
     */
    private void submitResult() {
        if (resultSubmitting) {
            return;
        }
        resultSubmitting = true;
        Intent intent = new Intent();
        if (hasSelectedPhoto()) {
            intent.putExtra("selected_quality_type", currentQualityType);
        }
        intent.putExtra("multi_sel", multiSel);

        if (selectedFiles != null && selectedFiles.size() > 500) {
            MediaPicker.resultSelectedFiles = selectedFiles;
            intent.putExtra("large_list", true);
        } else {
            intent.putStringArrayListExtra("filename", selectedFiles);
        }

        // Indexes are recomputed here so they match selectedFiles at the moment of submission.
        updateSelectedIndexes();
        if (selectedIndexes != null && selectedIndexes.size() > 500) {
            MediaPicker.resultSelectedIndexes = selectedIndexes;
        } else {
            intent.putIntegerArrayListExtra("index_list", selectedIndexes);
        }
        // media_type is 3 for the video-only list, 1 for photo mode, and 4 for every other mode.
        if (isVideoOnlyList) {
            intent.putExtra("media_type", 3);
        } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
            intent.putExtra("media_type", 1);
        } else {
            intent.putExtra("media_type", 4);
        }

        intent.putExtra("ok", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.largeview_fade_out);
        resultSubmitting = false;
    }



    @Override
    protected void onVideoClick() {
        // Uses the pager position directly as the index into mFileItemList.
        FileItem fi = mFileItemList.get(mSelectedPosition);
        if (fi != null) {
            playVideoItem(fi);
        }
    }

    /**
     * A server FileData goes to the base class's playVideo; otherwise a non-empty url is handed to
     * BTVideoUtils. Non-video items are ignored.
     */
    private void playVideoItem(FileItem fi) {
        if (!fi.isVideo) {
            return;
        }
        if (fi.fileData != null) {
            playVideo(0, 0, fi.local, fi.fileData, false, mIsEvent, true);
        } else if (!TextUtils.isEmpty(fi.url)) {
            BTVideoUtils.playVideo(this, fi);
        }
    }

    @Override
    public void putCustomExtras(Intent data) {
        // Adds the video-only flag to whatever extras the base class puts.
        super.putCustomExtras(data);
        data.putExtra("view_video_only", viewVideoOnly);
    }

    /**
     * Reports whether the entry is a video. It checks the server file
     * type first, then the local file record's path, and finally the raw string's media type. Null
     * or empty input returns false.
     */
    private boolean isVideoEntry(String gsonData) {
        if (!TextUtils.isEmpty(gsonData)) {
            FileData fileData = findFileData(gsonData);
            if (fileData != null && fileData.getFileType() != null) {
                return FileDataUtils.isVideo(fileData.getFileType());
            }
            LocalFileData localFileData = findLocalFileData(gsonData);
            if (localFileData != null) {
                String filePath = localFileData.getExistFilePath();
                return BTFileUtils.getMediaType(filePath) == BTFileUtils.MediaType.VIDEO;
            } else {
                return BTFileUtils.getMediaType(gsonData) == BTFileUtils.MediaType.VIDEO;
            }
        }
        return false;
    }

    /**
     * An entry counts as remote when FileDataUtils can parse it into a FileData.
     */
    private boolean isRemoteFile(String gsonData) {
        return !TextUtils.isEmpty(gsonData) && findFileData(gsonData) != null;
    }

    /**
     * The entry string is parsed again on every call. Callers such as countVideos therefore
     * re-parse each selected entry on each check.
     */
    @Nullable
    private FileData findFileData(String gsonData) {
        return !TextUtils.isEmpty(gsonData) ? FileDataUtils.createFileData(gsonData) : null;
    }

    @Nullable
    private LocalFileData findLocalFileData(String gsonData) {
        return !TextUtils.isEmpty(gsonData) ? FileDataUtils.createLocalFileData(gsonData) : null;
    }


    /**
     * Updates the "n/total" title, the select button state, the exclusion-mode video rule, the
     * quality label, and the thumb strip highlight for a new page.
     */
    @Override
    protected void onPhotoChanged(int position) {
        if (mAdapter != null) {
            // Position is zero-based, so the first of 12 pages shows "1/12".
            String titleText = (position + 1) + "/" + mAdapter.getCount();
            if (titleView != null) {
                titleView.setText(titleText);
            }

            String gsonData = null;
            if (mGsonList != null && !mGsonList.isEmpty()
                    && position >= 0 && position < mGsonList.size()) {
                gsonData = mGsonList.get(position);
            }
            if (selectButton != null && !viewVideoOnly) {
                if (!TextUtils.isEmpty(gsonData) && selectedFiles != null &&
                        !selectedFiles.isEmpty()) {
                    selectButton.setSelected(selectedFiles.contains(gsonData));
                } else {
                    selectButton.setSelected(false);
                }
            }
        }
        if (hasPhotoRemindView != null) {
            hasPhotoRemindView.setVisibility(View.GONE);
        }
        boolean isVideo = false;
        if (mFileItemList != null && position >= 0 && position < mFileItemList.size()) {
            FileItem fi = mFileItemList.get(position);
            if (fi != null) {
                isVideo = fi.isVideo;
            }
        }

        // In exclusion mode videos cannot be picked from this button. The reminder appears only
        // when a photo is already selected.
        if (selectButton != null && isExclusion) {
            if (isVideo) {
                if (hasSelectedPhoto() && hasPhotoRemindView != null) {
                    hasPhotoRemindView.setVisibility(View.VISIBLE);
                }
                selectButton.setVisibility(View.GONE);
            } else {
                selectButton.setVisibility(View.VISIBLE);
            }
        }

        // Passes whether the current page is a photo; updateQualityVisibility then always
        // refreshes the label text through refreshQualityText.
        updateQualityVisibility(!isVideo);
        if (thumbsView != null) {
            thumbsView.selectItem(position);
        }
    }

    /**
     * 所选列表中是否有照片
     */
    private boolean hasSelectedPhoto() {
        // Unlike isVideoEntry, this looks only at the raw string's media type and does not consult
        // FileData or LocalFileData.
        if (selectedFiles != null) {
            for (String gsonData : selectedFiles) {
                if (BTFileUtils.getMediaType(gsonData) == BTFileUtils.MediaType.IMAGE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * qualityTv的显示隐藏
     */
    private void updateQualityVisibility(boolean isPhoto) {
        // In mixed mode the label is shown only on photo pages; in other modes it is shown
        // whenever quality choice is enabled. The text set here is then overwritten by
        // refreshQualityText when an original type adds a size.
        if (qualityTv != null) {
            if (qualityChooseShow) {
                if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
                    if (isPhoto) {
                        qualityTv.setVisibility(View.VISIBLE);
                        qualityTv.setText(Utils.getPhotoQualityTitle(currentQualityType));
                    } else {
                        qualityTv.setVisibility(View.GONE);
                    }
                } else {
                    qualityTv.setVisibility(View.VISIBLE);
                    qualityTv.setText(Utils.getPhotoQualityTitle(currentQualityType));
                }
            } else {
                qualityTv.setVisibility(View.GONE);
            }
        }
        refreshQualityText();
    }

    /**
     * Sets the OK button label, and for bbStory its enabled state, from the selection count.
     * addOne counts an entry about to be added: checkAndAddSelection calls this before
     * toggleSelect appends, so 2 selected with addOne shows 3.
     */
    private void updateSelectButtonText(boolean addOne) {
        if (isBbStory) {
            int selectedSize = 0;
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                selectedSize = selectedFiles.size();
                if (addOne) {
                    selectedSize++;
                }
            } else {
                if (addOne) {
                    selectedSize = 1;
                }
            }
            if (selectedSize > 0) {
                okButton.setText(getString(R.string.start_to_make_count, selectedSize));
            } else {
                okButton.setText(getString(R.string.start_to_make));
            }

            // With the default mMinPhotos of -1 the button is always enabled.
            if (selectedSize >= mMinPhotos) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        } else if (!viewVideoOnly) {
            int selectedSize = 0;
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                selectedSize = selectedFiles.size();
                if (addOne) {
                    selectedSize++;
                }
            } else {
                if (addOne) {
                    selectedSize = 1;
                }
            }
            // With a cap the label shows count and max, except mixed non-exclusion mode, which
            // shows only the count. Without a cap only the count is shown. With nothing selected
            // it falls back to a plain "next"/"OK" text.
            if (selectedSize > 0) {
                if (mMaxPhotos > 0) {
                    if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
                        if (isExclusion) {
                            if (toStickerEditor) {
                                okButton.setText(getString(R.string.select_next_step_format_2,
                                        selectedSize, mMaxPhotos));
                            } else {
                                okButton.setText(getString(R.string.select_photo_format,
                                        selectedSize, mMaxPhotos));
                            }
                        } else {
                            if (toStickerEditor) {
                                okButton.setText(getString(R.string.select_next_step_format_1,
                                        selectedSize));
                            } else {
                                okButton.setText(getString(R.string.select_photo_format_1,
                                        selectedSize));
                            }
                        }
                    } else {
                        if (toStickerEditor) {
                            okButton.setText(getString(R.string.select_next_step_format_2,
                                    selectedSize, mMaxPhotos));
                        } else {
                            okButton.setText(getString(R.string.select_photo_format,
                                    selectedSize, mMaxPhotos));
                        }
                    }
                } else {
                    okButton.setText(getString(R.string.select_photo_format_1, selectedSize));
                }
            } else {
                if (toStickerEditor) {
                    okButton.setText(getString(R.string.select_next_step));
                } else {
                    okButton.setText(getString(R.string.select_single_video_ok));
                }
            }
        }
    }

    /**
     * Toggles the entry on the current page, then resyncs the quality label for that entry's type
     * and the button's selected state from the resulting selection.
     */
    private void onSelectClick() {
        String gsonData = null;
        if (mGsonList != null && !mGsonList.isEmpty()
                && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
            gsonData = mGsonList.get(mSelectedPosition);
        }
        toggleSelect(gsonData, true, false);
        boolean selected = false;
        if (selectedFiles != null) {
            selected = selectedFiles.contains(gsonData);
        }
        updateQualityVisibility(!isVideoEntry(gsonData));
        selectButton.setSelected(selected);
        // In preview entrance with the thumb strip, OK is disabled once the last entry is removed.
        if (showThumbBar && okButton != null && largeViewEntrance == MediaPicker.ENTRANCE.ENTRANCE_CLICK_PREVIEW) {
            okButton.setEnabled(selectedFiles != null && !selectedFiles.isEmpty());
        }
    }

    /**
     * 当前图片的日期粒度ID
     */
    private long getCurrentMediaDateToken() {
        if (mediaDateTokens != null && this.mSelectedPosition >= 0 &&
                mSelectedPosition < mediaDateTokens.length) {
            return mediaDateTokens[mSelectedPosition];
        }
        return 0;
    }

    /**
     * 选中非预览列表中的图片，checkbox选中按钮
     */
    private void toggleSelect(String fileName, boolean change, boolean isPreSelect) {
        // Removes a selected entry when change is set. Otherwise it validates the entry and adds
        // it in multi-select, or hands it to checkAndAddSelection, which finishes the screen, in
        // single-select. Empty names are ignored.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        boolean isVideo = isVideoEntry(fileName);
        if (selectedFiles != null && selectedFiles.contains(fileName) && change) {
            // 待选列表中已包含
            selectedFiles.remove(fileName);
            // In thumb entrance the strip is hidden as soon as the selection becomes empty.
            if (largeViewEntrance == MediaPicker.ENTRANCE.ENTRANCE_CLICK_THUMB && selectedFiles.size() == 0) {
                thumbsView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            updateSelectButtonText(false);
            if (thumbsView != null) {
                thumbsView.toggleSelect(mSelectedPosition, fileName, false, getCurrentMediaDateToken());
            }
        } else if (multiSel) {
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            boolean fileExists = false;
            try {
                fileExists = new File(fileName).exists();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Video-only lists need the file to exist locally. Other local videos must exist, and
            // local images must exist, have a supported format and be at least 1024 bytes. Remote
            // entries skip these checks.
            if (isVideoOnlyList) {
                if (!fileExists) {
                    CommonUI.showTipInfo(this, R.string.file_error);
                    return;
                }
            } else if (!isRemoteFile(fileName)) {
                if (isVideo) {
                    if (!fileExists) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                } else {
                    if (!fileExists || !Utils.isSupportedImageFormat(fileName)) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }

                    File kitFile = new File(fileName);
                    if (!kitFile.exists()
                            || kitFile.length() < 1024) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                }
            }

            // The entry is appended only after the limit checks pass. checkAndAddSelection has
            // already updated the button text counting it.
            if (checkAndAddSelection(fileName, isVideo)) {
                if (selectedFiles == null) {
                    selectedFiles = new ArrayList<String>();
                }
                selectedFiles.add(fileName);
                if (showThumbBar && selectedFiles.size() > 0) {
                    thumbsView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
                if (thumbsView != null) {
                    thumbsView.toggleSelect(mSelectedPosition, fileName, true, getCurrentMediaDateToken());
                }
            }
        } else {
            // Single-select applies the same existence and 1024-byte checks. A passing entry makes
            // checkAndAddSelection return the result and finish.
            if (!isRemoteFile(fileName)) {
                File file = new File(fileName);
                if (isVideo) {
                    if (!file.exists()) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                } else {
                    if (!file.exists() || file.length() < 1024) {
                        CommonUI.showTipInfo(this, R.string.file_error);
                        return;
                    }
                }
            }
            checkAndAddSelection(fileName, isVideoEntry(fileName));
        }
    }

    /**
     * 计数所选列表中的视频
     */
    private int countVideos() {
        int count = 0;
        if (selectedFiles != null) {
            for (String file : selectedFiles) {
                // Each entry goes through isVideoEntry, so remote and local records are classified
                // the same way as in toggleSelect.
                if (isVideoEntry(file)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Decides whether an entry may join the selection; it never adds it itself. In single-select
     * mode an accepted entry returns at once as a single "filename" string with media_type 3 or 1
     * and finishes the activity.
     */
    private boolean checkAndAddSelection(String selectedFileName, boolean isVideo) {
        if (!multiSel) {
            if (isFromMall) {
                if (FileDataUtils.checkPhotoSizeInvalid(selectedFileName, 960, 1280)) {
                    CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                    return false;
                }
            }
            Intent data = new Intent();
            data.putExtra("multi_sel", multiSel);
            data.putExtra("filename", selectedFileName);
            data.putExtra("media_type", isVideo ? 3 : 1);

            data.putExtra("ok", true);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        // bbStory rejects the entry when the count already equals mMaxPhotos, or when it is a GIF,
        // fails the 300x300 size check, or fails the 2.5 ratio check.
        if (isBbStory) {
            if (selectedFiles != null && selectedFiles.size() == mMaxPhotos) {
                CommonUI.showTipInfo(this, R.string.str_im_number_is_max);
                return false;
            }
            if (FileDataUtils.isGIF(selectedFileName)) {
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            if (FileDataUtils.checkPhotoSizeInvalid(selectedFileName, 300, 300)) {
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            if (FileDataUtils.checkPhotoRatioInvalid(selectedFileName, 2.5f)) {
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            updateSelectButtonText(true);
            return true;
        }
        if (mMaxPhotos > 0) {
            if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
                if (isVideo) {
                    int videos = countVideos();
                    // Mixed mode caps videos at 3 on top of the total cap; a fourth video is
                    // refused even when mMaxPhotos is 9 and only 3 items are selected.
                    if (videos >= 3) {
                        CommonUI.showTipInfo(this,
                                getResources().getQuantityString(R.plurals.can_only_select_num_videos,
                                        3, 3));
                        return false;
                    }
                }
                if (mMaxPhotos > 0 && selectedFiles != null &&
                        selectedFiles.size() >= mMaxPhotos) {
                    CommonUI.showTipInfo(this,
                            getResources().getQuantityString(R.plurals.select_media_up_to,
                                    mMaxPhotos, mMaxPhotos));
                    return false;
                }
            } else {
                // Other modes only cap the total, wording the tip for videos or photos.
                if (selectedFiles != null && selectedFiles.size() >= mMaxPhotos) {
                    CommonUI.showTipInfo(this, isVideoOnlyList ?
                            getResources().getQuantityString(R.plurals.can_only_select_num_videos,
                                    mMaxPhotos, mMaxPhotos) :
                            getResources().getQuantityString(R.plurals.select_photo_up_to,
                                    mMaxPhotos, mMaxPhotos));
                    return false;
                }
            }
        }
        // Mall selections must also pass the 960x1280 size check before the button text counts
        // them.
        if (isFromMall) {
            if (FileDataUtils.checkPhotoSizeInvalid(selectedFileName, 960, 1280)) {
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return false;
            }
        }
        updateSelectButtonText(true);
        return true;
    }

    /**
     * 更新所选图片的index
     */
    private void updateSelectedIndexes() {
        if (mGsonList == null || mGsonList.isEmpty()
                || selectedFiles == null || selectedFiles.isEmpty()) {
            if (selectedIndexes != null) {
                selectedIndexes.clear();
            }
            return;
        }

        // Each selected entry maps to the first equal entry in mGsonList by linear search. Entries
        // not found in the list add no index.
        for (int i = 0; i < selectedFiles.size(); i++) {
            String fileName = selectedFiles.get(i);
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            for (int j = 0; j < mGsonList.size(); j++) {
                if (TextUtils.equals(mGsonList.get(j), fileName)) {
                    if (selectedIndexes == null) {
                        selectedIndexes = new ArrayList<Integer>();
                    }
                    selectedIndexes.add(j);
                    break;
                }
            }
        }
    }

    @Override
    protected void back() {
        if (photoConfigView != null && photoConfigView.isShowing()) {
            photoConfigView.hide();
            setThumbNumVisible(false);
            return;
        }
        Intent data = new Intent();
        updateSelectedIndexes();
        if (selectedIndexes != null && selectedIndexes.size() > 500) {
            MediaPicker.resultSelectedIndexes = selectedIndexes;
        } else {
            data.putIntegerArrayListExtra("index_list", selectedIndexes);
        }
        // 如果有照片的话，传递当前所选画质
        if (hasSelectedPhoto()) {
            data.putExtra("selected_quality_type", currentQualityType);
        }
        if (selectedFiles != null && selectedFiles.size() > 500) {
            MediaPicker.resultSelectedFiles = selectedFiles;
            data.putExtra("large_list", true);
        } else {
            data.putStringArrayListExtra("filename", selectedFiles);
        }

        data.putExtra("multi_sel", multiSel);
        data.putExtra("ok", false);
        if (isVideoOnlyList) {
            data.putExtra("media_type", 3);
        } else if (selectMode == MediaPicker.SELECT_MODE.MODE_PHOTO) {
            data.putExtra("media_type", 1);
        } else {
            data.putExtra("media_type", 4);
        }
        // remove 大图浏览列表
        if(mLarge){
            BTEngine.singleton().getTempMgr().setMediaGsonList(null);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Clears the date tokens and selected list shared through TempMgr after teardown, so a
        // later picker does not read them.
        super.onDestroy();
        BTEngine.singleton().getTempMgr().setMediaDateToken(null);
        BTEngine.singleton().getTempMgr().setSelectedFileList(null);
    }

    /**
     * Reports that it changes only the transformation matrix and never the view's bounds. It is
     * used for the slide-out halves.
     */
    static class NonBoundsTranslateAnimation extends TranslateAnimation {
        NonBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                    int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    /**
     * Applies the same bounds and matrix reporting to a whole set. The constructor passes false,
     * so children keep their own interpolators.
     */
    static class NonBoundsAnimationSet extends AnimationSet {
        NonBoundsAnimationSet() {
            super(false);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    /**
     * Built once and reused. The top bar moves one own-height down from above while fading in, the
     * bottom bar one own-height up from below; the Out sets reverse this. Each set lasts 200 ms
     * and reports to this activity.
     */
    private void initAnimations() {
        if (hideBarsInAnim == null) {
            hideBarsInAnim = new NonBoundsAnimationSet();

            hideBarsInAnim.setInterpolator(new AccelerateInterpolator());
            hideBarsInAnim.addAnimation(new AlphaAnimation(0, 1));
            hideBarsInAnim.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0));
            hideBarsInAnim.setDuration(200);
            hideBarsInAnim.setAnimationListener(this);
        }

        if (showBarsInAnim == null) {
            showBarsInAnim = new NonBoundsAnimationSet();
            showBarsInAnim.setInterpolator(new AccelerateInterpolator());
            showBarsInAnim.addAnimation(new AlphaAnimation(0, 1));
            showBarsInAnim.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
            showBarsInAnim.setDuration(200);
            showBarsInAnim.setAnimationListener(this);
        }

        if (hideBarsOutAnim == null) {
            hideBarsOutAnim = new NonBoundsAnimationSet();
            hideBarsOutAnim.setInterpolator(new AccelerateInterpolator());
            hideBarsOutAnim.addAnimation(new AlphaAnimation(1, 0));
            hideBarsOutAnim.addAnimation(new NonBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
            hideBarsOutAnim.setDuration(200);
            hideBarsOutAnim.setAnimationListener(this);
        }

        if (showBarsOutAnim == null) {
            showBarsOutAnim = new NonBoundsAnimationSet();
            showBarsOutAnim.setInterpolator(new AccelerateInterpolator());
            showBarsOutAnim.addAnimation(new AlphaAnimation(1, 0));
            showBarsOutAnim.addAnimation(new NonBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
            showBarsOutAnim.setDuration(200);
            showBarsOutAnim.setAnimationListener(this);
        }
    }

    @Override
    protected void onImageViewClick() {
        if (isBarsShown) {
            showToolbars();
        } else {
            hideToolbars();
        }
    }

    /**
     * Slides the bars out. The flag is cleared before the animation, so onAnimationEnd leaves them
     * INVISIBLE.
     */
    private void showToolbars() {
        isBarsShown = false;
        initAnimations();
        topBar.startAnimation(hideBarsOutAnim);
        if (hasBottomBar) {
            bottomBar.startAnimation(showBarsOutAnim);
        }
    }

    /**
     * The flag is set after startAnimation but before the end callback, which fires on a later
     * frame, so the bars end VISIBLE.
     */
    private void hideToolbars() {
        initAnimations();
        topBar.startAnimation(hideBarsInAnim);
        if (hasBottomBar) {
            bottomBar.startAnimation(showBarsInAnim);
        }
        isBarsShown = true;
    }

    @Override
    protected void alphaSlideOut() {
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    @Override
    protected Bitmap loadImage(int position, BaseLargeViewActivity.PhotoView imageView) {
        if (isVideoOnlyList) {
            return loadImageOrThumb(position, imageView);
        } else {
            if (selectMode == MediaPicker.SELECT_MODE.MODE_MEDIA) {
                return loadImageOrThumb(position, imageView);
            } else {
                return super.loadImage(position, imageView);
            }
        }
    }

    /**
     * Returns null when the list is missing or the position is out of range. Videos also yield
     * null because their thumbnail loads asynchronously into the view.
     */
    private Bitmap loadImageOrThumb(int position, BaseLargeViewActivity.PhotoView imageView) {
        if (mFileItemList == null) {
            return null;
        }
        if (mFileItemList.size() > 0 && position < mFileItemList.size()) {
            FileItem fileItem = mFileItemList.get(position);
            if (fileItem == null) {
                return null;
            }
            if (fileItem.isVideo) {
                return loadVideoThumbnail(fileItem, imageView);
            } else {
                return loadImage(fileItem, imageView);
            }
        }

        return null;
    }

    /**
     * A fresh request tag is stored on the item before the loader draws the first thumbnail frame
     * into the view; the bitmap is never returned directly.
     */
    private Bitmap loadVideoThumbnail(FileItem fi, BaseLargeViewActivity.PhotoView imageView) {
        VideoThumbnailRequest request =
                SimpleImageLoader.with(this)
                        .thumbnail(fi.url);

        fi.requestTag = Request.generateRequestTag();
        request.setRequestTag(fi.requestTag);
        request.first().into(imageView);
        return null;
    }

    @Override
    public void onThumbClick(int position, String path) {
        try {
            if (largeViewEntrance == MediaPicker.ENTRANCE.ENTRANCE_CLICK_PREVIEW) {
                if (position >= 0 && mViewPager != null) {
                    mViewPager.setCurrentItem(position, false);
                }
            } else {
                //大图预览
                if (mGsonList != null && !TextUtils.isEmpty(path)) {
                    int gsonPos = mGsonList.indexOf(path);
                    if (gsonPos >= 0) {
                        mViewPager.setCurrentItem(gsonPos, false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCheckSelected(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        if (largeViewEntrance == MediaPicker.ENTRANCE.ENTRANCE_CLICK_PREVIEW) {
            return selectedFiles != null && selectedFiles.contains(fileName);
        } else {
            if (mGsonList != null && mSelectedPosition >= 0 && mSelectedPosition < mGsonList.size()) {
                return TextUtils.equals(fileName, mGsonList.get(mSelectedPosition));
            }
            return false;
        }
    }

    @Override
    public String getUrlByIndex(int index) {
        if (mGsonList != null && index >= 0 && index < mGsonList.size()) {
            return mGsonList.get(index);
        }
        return null;
    }
}
