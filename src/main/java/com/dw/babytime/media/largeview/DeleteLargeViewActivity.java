/*
 * Large-image viewer for locally picked photos that lets the user delete the current photo, swap
 * in an edited file and choose an upload quality before returning. onCreate reads the intent
 * extras, inflates the delete overlay from a ViewStub, wires its buttons and shows an "n/total"
 * title. Deletion and editing both work by index on three parallel lists from the base class
 * (mGsonList, mFileItemList, mCacheFiles), which must stay aligned. Leaving goes through
 * setIndicatorVisible, which packs the lists, quality type and edited flag into a RESULT_OK Intent
 * and finishes. Tapping the image toggles the top bar with 200 ms animations whose end callback
 * applies the final visibility.
 */
package com.dw.babytime.media.largeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.PhotoConfigView;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/** 可删除的大图查看页
 */
public class DeleteLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener{
    private View topBar;
    private TextView titleView;
    private View nextButton;
    private View progressView;
    private View bottomBar;
    private View editView;
    private TextView qualityTv;
    private PhotoConfigView photoConfigView;
    private View bottomMask;
    /**
     * Target state of the top bar. It is flipped before an animation starts, and onAnimationEnd
     * and onResume turn it into VISIBLE or INVISIBLE.
     */
    private boolean topBarShown = true;
    /**
     * Read from the intent and returned unchanged in the result.
     */
    private long actId = 0;
    private boolean editShow = true;          //是否显示编辑按钮，默认显示
    private boolean fromCamera = false;
    /**
     * Set once startDownload accepts an edited file, and returned as is_edited.
     */
    private boolean edited = false;
    private boolean showNextButton = false;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private Animation nextButtonInAnimation;
    private Animation nextButtonOutAnimation;

    /**
     * Stays -1 until the intent or the quality popup supplies a type; deleteCurrent resets it to
     * -1 when the last photo is removed.
     */
    private int selectedQualityType = -1;
    /**
     * True only when Utils.canPhotoQualityShow() and the quality_chooice_show extra are both true;
     * it decides whether the quality text and popup are offered at all.
     */
    private boolean qualityEnabled = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean qualityShow = getIntent().getBooleanExtra("quality_chooice_show", false);
        selectedQualityType = getIntent().getIntExtra("selected_quality_type", -1);

        actId = getIntent().getLongExtra("actId", 0);
        mViewLocaFile = getIntent().getBooleanExtra("view_local_file", false);
        fromCamera = getIntent().getBooleanExtra("from_camera", false);
        showNextButton = getIntent().getBooleanExtra("show_next_btn", false);
        editShow = getIntent().getBooleanExtra("edit_show", true);
        // The overlay is inflated from a ViewStub, so every later lookup of overlay controls goes
        // through mDeleteView.
        mDeleteView = ((ViewStub) findViewById(R.id.vs_delete)).inflate();

        if (showNextButton) {
            nextButton = mDeleteView.findViewById(R.id.btn_largeview_next);
            // Next returns the result with call_next true, while back sends false.
            nextButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndicatorVisible(true);
                }
            }));
            BTViewUtils.setViewVisible(nextButton);
        }
        // Computed before updateQualityLayout at the end of onCreate, which reads it.
        qualityEnabled = Utils.canPhotoQualityShow() && qualityShow;
        photoConfigView = (PhotoConfigView) mDeleteView.findViewById(R.id.photo_quality_pop);
        photoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int type) {
                DeleteLargeViewActivity.this.selectedQualityType = type;
                // Original quality goes through updateQualityText so the total file size can be
                // appended; other types show only their title.
                if (Utils.isOriQualityType(selectedQualityType)) {
                    updateQualityText();
                } else {
                    // 更新低，中清晰度
                    qualityTv.setText(Utils.getPhotoQualityTitle(selectedQualityType));
                }

                setBottomMaskVisible(false);
            }
        });
        topBar = mDeleteView.findViewById(R.id.top_bar);
        BTStatusBarUtil.layoutTopbarForOppo(this, topBar);
        titleView = (TextView) topBar.findViewById(R.id.title);
        topBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        topBar.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });

        editView = mDeleteView.findViewById(R.id.tv_edit);
        bottomBar = mDeleteView.findViewById(R.id.del_bottom_bar);
        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bounds check keeps a stale mSelectedPosition from throwing. For a GIF cached
                // file the only action is a tip saying GIFs cannot be edited.
                if (mSelectedPosition >= 0 && mFileItemList != null && mSelectedPosition < mFileItemList.size()) {
                    FileItem item = mFileItemList.get(mSelectedPosition);
                    String filePath = item != null ? item.cachedFile : null;
                    if(FileDataUtils.isGIF(filePath)){//GIF图不支持编辑
                        CommonUI.showTipInfo(DeleteLargeViewActivity.this, R.string.str_gif_not_support_edit);
                    }
                }
            }
        });
        editView.setVisibility(editShow ? View.VISIBLE : View.GONE);

        qualityTv = (TextView) mDeleteView.findViewById(R.id.quality_tv);
        // Must run after qualityTv, editView and bottomBar have been found, because it returns
        // early if any of them is null.
        updateQualityLayout();

        bottomMask = mDeleteView.findViewById(R.id.bottom_mask);
        // Tapping the dim mask closes the quality popup and hides the mask.
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setThumbNumVisible(false);
            }
        });

        progressView = mDeleteView.findViewById(R.id.progress);
        // State 0 hides the spinner; only state 3 shows it.
        setLoadState(0);
        // The title is 1-based: position 0 of 5 photos reads "1/5".
        String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(title);
        changeIndicatorState(false);
        updateQualityText();
    }

    /**
     * Stores the state in the base-class mState and shows the progress view only for state 3.
     */
    private void setLoadState(int state) {
        mState = state;
        if (state == 3) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void back() {
        //判断photoConfigView是否处于弹出状态，
        //如果是，则收起photoConfigView，而不退出
        //如果否，则进行正常退出逻辑
        if (photoConfigView != null && photoConfigView.isShowing()) {
            photoConfigView.hide();
            setBottomMaskVisible(false);
        } else {
            // No popup is open, so the result is returned with call_next false and the activity
            // finishes.
            setIndicatorVisible(false);
        }
    }

    /**
     * Builds the result Intent and finishes; call is returned as call_next. When mLarge is true,
     * the gson list is left out of the Intent and the temp manager's media gson list is set to
     * null instead.
     */
    private void setIndicatorVisible(boolean call) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("filename", mCacheFiles);
        if (!mLarge) {
            intent.putStringArrayListExtra("gson_list", mGsonList);
        }else{
            BTEngine.singleton().getTempMgr().setMediaGsonList(null);
        }
        intent.putExtra("selected_quality_type", selectedQualityType);
        intent.putExtra("is_edited", edited);
        intent.putExtra("large_list", mLarge);
        intent.putExtra("actId", actId);
        intent.putExtra("call_next", call);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps each non-empty path, in insertion order, to the string form of its time in all, using
     * the current time for paths not in the map. It returns null rather than an empty list when
     * files is null or holds no non-empty entry. Example: files {"a", ""} with all {a=1000} gives
     * ["1000"]. A key mapped to null throws while unboxing in getSelectingDate, and the catch
     * skips that entry.
     */
    public static ArrayList<String> covert2LinkedList(LinkedHashSet<String> files, HashMap<String, Long> all) {
        ArrayList<String> list = null;
        if (files != null) {
            Object[] objects = files.toArray();
            if (files != null) {
                for (int i = 0; i < objects.length; i++) {
                    String o = (String) objects[i];
                    if (!TextUtils.isEmpty(o)) {
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        try {
                            list.add(String.valueOf(getSelectingDate(all, o)));
                        } catch (Exception e) {}
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the mapped time for item, or System.currentTimeMillis() when all is null or lacks
     * the key.
     */
    public static long getSelectingDate(HashMap<String, Long> all, String item) {
        long date = System.currentTimeMillis();
        if (all != null && all.containsKey(item)) {
            date = all.get(item);
        }
        return date;
    }

    /**
     * Uses mSelectedPosition rather than the position argument, so it relies on that field already
     * holding the new page.
     */
    @Override
    protected void onPhotoChanged(int position) {
        String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(title);
    }

    @Override
    protected void onImageViewClick() {
        // In event mode a tap leaves the viewer; otherwise it toggles the top bar.
        if (mIsEvent) {
            back();
        } else {
            if (topBarShown) {
                hideTopBar();
            } else {
                showTopBar();
            }
        }
    }

    /**
     * topBarShown is cleared first so onAnimationEnd will apply INVISIBLE. The hide animation runs
     * only while the bar is VISIBLE, and clearAnimation first drops any running show animation.
     */
    private void hideTopBar() {
        topBarShown = false;
        initBarAnimations();
        topBar.clearAnimation();
        if (isViewVisible(topBar)) {
            topBar.startAnimation(hideAnimation);
        }
        if (nextButton != null && showNextButton) {
            nextButton.startAnimation(nextButtonOutAnimation);
        }
    }

    /**
     * After hiding, the bar is INVISIBLE rather than GONE, so isViewVisible is false and the show
     * animation runs. The next button is made visible before its in-animation because the
     * out-animation's listener set it GONE.
     */
    private void showTopBar() {
        topBarShown = true;
        initBarAnimations();
        topBar.clearAnimation();
        if (!isViewVisible(topBar)) {
            topBar.startAnimation(showAnimation);
        }
        if (nextButton != null && showNextButton) {
            BTViewUtils.setViewVisible(nextButton);
            nextButton.startAnimation(nextButtonInAnimation);
        }
    }

    /**
     * Creates the show/hide animations once. Both run for 200 ms and
     * report to this activity, whose onAnimationEnd sets the final visibility.
     */
    private void initBarAnimations() {
        if (showAnimation == null) {
            showAnimation = new NoBoundsAnimationSet();
            AnimationSet set = showAnimation;
            set.setInterpolator(new AccelerateInterpolator());
            Animation alpha = new AlphaAnimation(0f, 1.0f);
            set.addAnimation(alpha);
            // The bar slides down from one own-height above its place (-1.0 relative to self) to 0
            // while fading in; the hide set mirrors this from 0 to -1.0 while fading out.
            TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            set.addAnimation(t);
            set.setDuration(200);
            set.setAnimationListener(this);
        }

        if (hideAnimation == null) {
            hideAnimation = new NoBoundsAnimationSet();
            AnimationSet set = hideAnimation;
            set.setInterpolator(new AccelerateInterpolator());
            Animation alpha = new AlphaAnimation(1.0f, 0.0f);
            set.addAnimation(alpha);
            TranslateAnimation t = new NoBoundsTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            set.addAnimation(t);
            set.setDuration(200);
            set.setAnimationListener(this);
        }

        // The next-button animations are loaded only when that button exists, and each is loaded
        // once.
        if (showNextButton) {
            if (nextButtonInAnimation == null) {
                nextButtonInAnimation = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_in);
            }
            if (nextButtonOutAnimation == null) {
                nextButtonOutAnimation = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_out);
                // Once the slide-out ends the button is set GONE, which is why showTopBar makes it
                // visible again.
                nextButtonOutAnimation.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(nextButton);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Null-safe, and treats INVISIBLE and GONE alike as not visible.
     */
    private static boolean isViewVisible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies topBarShown without animation when the activity comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(topBarShown) {
            topBar.setVisibility(View.VISIBLE);
        }else{
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by both bar animation sets; it reads topBarShown rather than checking which animation
     * ended.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(topBarShown) {
            topBar.setVisibility(View.VISIBLE);
        }else{
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * no bounds AnimationSet
     */
    static class NoBoundsAnimationSet extends AnimationSet {

        /**
         * super(false) stops children from taking the set's interpolator.
         */
        NoBoundsAnimationSet() {
            super(false);
        }

        /**
         * Reporting no bounds change and a matrix change tells the framework the animation only
         * transforms the view, which it uses when deciding what to redraw.
         */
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
     * Translation variant with the same bounds and matrix answers as NoBoundsAnimationSet; the
     * hide set uses it.
     */
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        public NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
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
     * Does nothing unless local files are being viewed and the gson list is non-empty. The file on
     * disk is deleted only when the photos came from the camera; otherwise only the list entries
     * are removed.
     */
    private void deleteCurrent() {
        if (!mViewLocaFile)
            return;
        if (mGsonList == null || mGsonList.isEmpty())
            return;
        // Removing the last photo clears every list, resets the quality type and leaves the viewer
        // through back().
        if (mGsonList.size() == 1) {
            if (fromCamera) {
                BTFileUtils.deleteFile(mGsonList.get(0));
            }
            mGsonList.clear();
            mFileItemList.clear();
            if (mCacheFiles != null) {
                mCacheFiles.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            selectedQualityType = -1;
            back();
        } else {
            // Clamps the index before removal, e.g. index 4 with 3 items becomes 2, and a negative
            // index becomes 0.
            if (mSelectedPosition >= mGsonList.size()) {
                mSelectedPosition = mGsonList.size() - 1;
            }
            if (mSelectedPosition < 0) mSelectedPosition = 0;
            // Removes in order from the gson list, the file items, the disk (camera only) and the
            // cache paths. Any exception is caught and the method carries on to re-clamp the
            // index.
            try {
                String gsonData = mGsonList.remove(mSelectedPosition);
                mFileItemList.remove(mSelectedPosition);
                if (fromCamera) {
                    BTFileUtils.deleteFile(gsonData);
                }
                mCacheFiles.remove(mSelectedPosition);
            } catch (Exception e) {
            }

            // After removal the index can equal the new size: deleting index 2 of 3 leaves 2 items
            // and moves the selection to 1. Both lists are checked in case their sizes now differ.
            if (mSelectedPosition >= mGsonList.size()) {
                mSelectedPosition = mGsonList.size() - 1;
            }
            if (mSelectedPosition >= mFileItemList.size()) {
                mSelectedPosition = mFileItemList.size() - 1;
            }
            String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
            titleView.setText(title);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            updateQualityText();
        }
    }

    /**
     * Shows text only when quality is enabled. For original quality with cached files, it appends
     * the total size of all those files in MB.
     */
    private void updateQualityText() {
        if (qualityTv == null) {
            return;
        }
        if (qualityEnabled) {
            String qualityText = Utils.getPhotoQualityTitle(selectedQualityType);
            if (Utils.isOriQualityType(selectedQualityType)) {
                // 若是原图，要显示图片大小
                if (mCacheFiles != null && !mCacheFiles.isEmpty()) {
                    // Sums the sizes of every cached path, skipping empty ones; File.length gives
                    // 0 for a missing file, so such a file adds nothing.
                    float fileSize = 0f;
                    for (String path : mCacheFiles) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        fileSize += (float) file.length();
                    }
                    fileSize = fileSize / 1024f / 1024f;
                    // Rounds to one decimal: 2.34 MB gives (int)(10*2.39)=23, shown as 2.3; 2.36
                    // MB gives (int)24.1=24, shown as 2.4. A total under 0.05 MB rounds to 0, and
                    // only the title is shown.
                    float showSize = ((int) (10 * (fileSize + 0.05f))) / 10f;
                    if (showSize <= 0) {
                        qualityTv.setText(qualityText);
                    } else {
                        String formatSize = getResources().getString(R.string.original_photo_format, String.valueOf(showSize));
                        qualityText += formatSize;
                        qualityTv.setText(qualityText);
                    }
                } else {
                    qualityTv.setText(qualityText);
                }
            } else {
                qualityTv.setText(qualityText);
            }
        }
    }

    /**
     * Opens the quality popup with the saved photo configs and the current type, or hides it. The
     * mask follows the same visibility whether or not the popup changed state.
     */
    private void setThumbNumVisible(boolean visible) {
        if (photoConfigView != null) {
            if (visible) {
                if (!photoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> configs = BTEngine.singleton().getSpMgr().getSettingSp().getPhotoConfigDatas();
                    photoConfigView.show(configs, 3, false, selectedQualityType);
                }
            } else {
                if (photoConfigView.isShowing()) {
                    photoConfigView.hide();
                }
            }
            setBottomMaskVisible(visible);
        }
    }

    private void setBottomMaskVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(bottomMask);
        } else {
            BTViewUtils.setViewGone(bottomMask);
        }
    }

    /**
     * With quality on, the edit button moves to the right with 24 dp end padding beside the
     * quality text. With quality off, it is centred with no padding, and the whole bottom bar is
     * hidden when the edit button is also hidden.
     */
    private void updateQualityLayout() {
        if (qualityTv == null || editView == null || bottomBar == null) {
            return;
        }

        if (qualityEnabled) {
            qualityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (qualityEnabled) {
                        setThumbNumVisible(true);
                    }
                }
            });
            BTViewUtils.setViewVisible(qualityTv);

            // The cast requires editView to sit in a FrameLayout; when it has no params yet,
            // full-width wrap-height params are created.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            editView.setLayoutParams(params);
            editView.setPadding(0, 0, ScreenUtils.dp2px(this, 24f), 0);
        } else {
            qualityTv.setOnClickListener(null);
            BTViewUtils.setViewGone(qualityTv);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            params.gravity = Gravity.CENTER;
            editView.setLayoutParams(params);
            editView.setPadding(0, 0, 0, 0);
            if (editView.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies an edited file only when local files are being viewed, then refreshes the size text
     * because the file has changed.
     */
    @Override
    public void onEditPhoto(String filePath, String qualityParam) {
        if (mViewLocaFile) {
            startDownload(filePath, qualityParam);
            updateQualityText();
        }
    }

    /**
     * Takes the target index from the third value that mAddPhotoHelper parses out of qualityParam,
     * and writes the edited path into that slot of the gson list, the FileItem and the cache
     * paths. A null parse result or an out-of-range index changes nothing; an array shorter than 3
     * throws and is caught.
     */
    private void startDownload(String filePath, String qualityParam) {
        if (mGsonList != null) {
            long[] ids = mAddPhotoHelper.parseBCameraExtInfo(qualityParam);
            if (ids != null) {
                try {
                    int position = (int) ids[2];
                    if (position >= 0 && position < mGsonList.size()) {
                        edited = true;
                        mGsonList.set(position, filePath);
                        updateFileItem(filePath, position);
                        mCacheFiles.set(position, filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Points the item's gsonData and cachedFile at the new path, clears fileData, then refreshes
     * the adapter; an empty path or a bad index is ignored.
     */
    private void updateFileItem(String filePath, int position) {
        if (mFileItemList != null && !mFileItemList.isEmpty() && !TextUtils.isEmpty(filePath)) {
            FileItem fileItem = position >= 0 && position < mFileItemList.size() ? mFileItemList.get(position) : null;
            if (fileItem != null) {
                fileItem.gsonData = filePath;
                fileItem.cachedFile = filePath;
                fileItem.fileData = null;
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * back() either closes the quality popup, so the activity stays, or finishes it; in the second
     * case the slide-out exit transition applies.
     */
    @Override
    protected void alphaSlideOut() {
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }
}
