/*
 * Base screen for composing a community post with text, emoji, images or one video. An emoji panel
 * edits the text in mContentEt, and a list of attached items (mAddedFiles) is built from local
 * paths, cloud file data or shared URLs. The AddPhotoHelper created in onCreate reports each
 * selection through the listener callbacks below. Those callbacks update mAddedFiles or the video
 * trim state and then call the updateFixedThumbView hook, which is empty here. Multi-file uploads
 * run one at a time: callback records a result and either starts the next path or, after the last
 * one, closes the wait dialog. initSmiley uses findViewById, so it works only after the content
 * view is set.
 */
package com.dw.babytime.goodidea.comment;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.community.CommunityFixedThumbView;
import com.dw.babytime.emoji.MonitorEditText;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.BabyMgr;
import com.dw.babytime.engine.ErrorCode;
import com.dw.babytime.engine.handler.BTHandler;
import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.engine.handler.HandlerCallback;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTFileUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.ImageUrlUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExpressionAdapter;
import com.dw.babytime.views.Indicator;
import com.dw.babytime.views.ScrollLayout;
import com.dw.babytime.views.TagMonitorEditText;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the AddPhotoHelper result listener; it is registered with the helper in onCreate.
 */
public class CommunityNewTopicBaseActivity extends BaseActivity implements AddPhotoHelper.OnSimpleHelperResultListener {


    /**
     * Passed to onGridItemClick as maxContent; a smiley is refused when the cursor position plus
     * the smiley's length reaches it.
     */
    protected int MAX_CONTENT_COUNT = 2000;
    protected int MAX_PHOTO_COUNT = 9;
    /**
     * Id of the upload whose result is awaited; 0 means none. Results with a different idx are
     * ignored, and a match resets it to 0, so a second result with the same id is dropped.
     */
    protected int mUploadImgId = 0;
    /**
     * While true, upload-failure tips are not shown.
     */
    protected boolean mPause = false;
    protected int mPhotoCount;
    protected SmileyParser mSmileyParser;
    protected SoftKeyInputHelper softKeyInputHelper;
    protected int mScreenWidth, mScreenHeight;
    protected int mItemWidth, mItemHeight;
    protected ScrollLayout mScrollView;
    protected View mExpression;
    protected TextView mInputCountTv;
    protected MonitorEditText mContentEt;
    protected View mUploadPrompt;
    protected AddPhotoHelper mAddPhotoHelper;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mVideoDuration;
    protected boolean isLocalVideo;
    protected String mLocalVideoPath;
    /**
     * Created lazily by whichever method first adds an item, and set to null in onDestroy. isVideo
     * and loadVideoThumb treat its first item as the post's video.
     */
    protected List<CommunityFixedThumbView.CommunityImgItem> mAddedFiles;
    protected View mVideoZone;
    protected ImageView mVideoThumb;
    protected CommunityFixedThumbView mPhotoZone;
    /**
     * mStartPos to mScrollPos hold the trim state from onCaptureVideo; loadVideoThumb uses
     * mStartPos as the frame position for the local video thumbnail.
     */
    protected int mStartPos;
    protected int mEndPos;
    protected int mVideoThumbWidth;
    protected int mVideoThumbHeight;
    protected int mVideoMode;
    /**
     * -1 means no trim bar position has been reported yet.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mScrollPos;

    /**
     * Message code that makes the handler show the emoji panel.
     */
    protected static final int SHOW_EXPRESS = 0;
    protected static final int SHOW_EXPRESS_DELAY = 250;
    /**
     * Every message counts as handled, but only SHOW_EXPRESS has an effect. onDestroy removes
     * pending messages before dropping the handler, so a queued show cannot run after the screen
     * is gone.
     */
    protected BTHandler mHandler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage message) {
            if (message.what == SHOW_EXPRESS) {
                setExpressionVisible(true);
            }
            return true;
        }
    });

    /**
     * Reads the video thumbnail size, registers this activity with AddPhotoHelper and caches the
     * screen size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_width);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_height);
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, this);
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
    }

    /**
     * Fills the emoji ScrollLayout with one GridView per page of 31 smileys and keeps the page
     * indicator in step with the current page.
     */
    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView iv = (ImageView) mExpression.findViewById(R.id.divider);
        iv.setVisibility(View.INVISIBLE);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        // Rounds up so a partial last page still gets a grid; for example, 100 smileys give
        // ceil(100 / 31) = 4 pages.
        int page = (int) Math.ceil(SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length * 1.0 / 31);
        for (int i = 0; i < page; i++) {
            GridView grid = (GridView) LayoutInflater.from(this).inflate(R.layout.expression_grid, null);
            // The page index i lets the adapter pick its slice of the shared smiley array.
            grid.setAdapter(new ExpressionAdapter(this, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, i));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap does nothing unless the content field exists and has focus, so the
                    // panel never edits a field the user is not typing in.
                    if (mContentEt != null && mContentEt.isFocused()) {
                        onGridItemClick(mContentEt, parent, view, position, id, MAX_CONTENT_COUNT);
                    }
                }
            });
            mScrollView.addView(grid);
        }
        // The page count must match the number of grids added, because onGridItemClick passes it
        // to SmileyParser.isDelete.
        mScrollView.setPageCount(page);

        indicator.setPageCount(page,
                R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused,
                getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        mScrollView.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int page) {
                indicator.setCurrentPage(page,
                        R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    /**
     * Returns the last viewed baby's id when Utils.getBabyRight gives 1 for it. Otherwise it
     * returns the first non-null baby in the list with that right, or 0 when the list is empty or
     * none qualifies.
     */
    protected long getLastViewBaby() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        long bid = BTEngine.singleton().getSpMgr().getCommonSp().getLastViewBaby();
        if (Utils.getBabyRight(babyMgr.getBaby(bid)) == 1) {
            return bid;
        }

        List<BabyData> babies = babyMgr.getBabyList();
        if (babies == null || babies.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < babies.size(); i ++) {
            BabyData baby = babies.get(i);
            if (baby != null && baby.getBID() != null) {
                if (Utils.getBabyRight(baby) == 1) {
                    return baby.getBID();
                }
            }
        }
        return 0;
    }

    /**
     * Releases the photo helper, the attached items, the keyboard helper and the handler. Each
     * field is null-checked, so the method is harmless if initialisation was partial.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if (mAddedFiles != null) {
            mAddedFiles.clear();
            mAddedFiles = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages();
            mHandler = null;
        }
    }

    /**
     * Hands state to AddPhotoHelper so a photo or camera request still in progress can survive
     * recreation of the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Changes visibility only on a real transition. Showing the panel first hides the soft
     * keyboard on mContentEt so the two do not overlap.
     */
    protected void setExpressionVisible(boolean visible) {
        if (mExpression != null) {
            if (visible) {
                if (mExpression.getVisibility() == View.INVISIBLE
                        || mExpression.getVisibility() == View.GONE) {
                    hideSoftKeyBoard(mContentEt);
                    mExpression.setVisibility(View.VISIBLE);
                }
            }else {
                if (mExpression.getVisibility() == View.VISIBLE) {
                    mExpression.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this,editText);
    }

    protected void showSoftKeyBoard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * Zero-pads the index to three digits inside an image tag: 5 gives "[img005]", 42 gives
     * "[img042]" and 123 gives "[img123]". An index outside 0..999 gives an empty string. Valid
     * tags are always 8 characters, and onGridItemClick relies on that length.
     */
    protected String getImgString(int index){
        if (index >= 0 && index < 10){
            return "[img00" + index + "]";
        } else if (index >= 10 && index < 100){
            return "[img0" + index + "]";
        } else if (index >= 100 && index < 1000){
            return "[img" + index + "]";
        }
        return "";
    }

    /**
     * Handles a tap on an emoji cell. The delete cell removes the image tag, smiley or single
     * character before the cursor; any other cell inserts that smiley at the cursor. Both branches
     * produce new text ntx and a new cursor pre. The result is then checked against the field's
     * length filter, smiley spans are applied again, and the text and cursor are written back.
     */
    protected void onGridItemClick(EditText editText, AdapterView<?> parent, View view, int position, long id, int maxContent) {
        if (editText == null) {
            return;
        }
        // pre starts as the current emoji page and is later reused as the new cursor position.
        int pre = mScrollView.getCurScreen();
        CharSequence ntx;
        // SmileyParser decides from the cell position, page and page count whether this cell is
        // the delete key.
        if (SmileyParser.isDelete(position, pre, mScrollView.getPageCount())) {
            CharSequence tx = editText.getText();
            if (TextUtils.isEmpty(tx)) {
                return;
            }
            // Length of an image tag, 8, taken from getImgString(0).
            int len = getImgString(0).length();
            int cursorPos = editText.getSelectionStart();
            // When a range is selected in a TagMonitorEditText, a synthetic DEL key event lets the
            // editor delete the selection with its own tag handling, and this method stops.
            if (cursorPos < editText.getSelectionEnd() && editText instanceof TagMonitorEditText) {
                editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                return ;
            }
            // Nothing lies before the cursor, so there is nothing to delete.
            if (cursorPos == 0) {
                return;
            }
            // With the cursor at 1, the first character is dropped by taking a subsequence; tx
            // becomes a new sequence, not the field's Editable.
            if (cursorPos == 1){
                tx = tx.subSequence(cursorPos, tx.length());
                -- cursorPos;
            } else if ( cursorPos > 1 && cursorPos < len){
                int num = Utils.checkExpression(cursorPos, tx.toString());
                if (num <= 0) {
                    // With no smiley to remove, a tag-aware editor gets a DEL key event so it can
                    // delete whole tags. Any other field loses one character.
                    if (editText instanceof TagMonitorEditText) {// let the tag-aware editor handle the delete key itself
                        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                        return ;
                    }
                    tx = editText.getEditableText().delete(cursorPos -1, cursorPos);
                    -- cursorPos;
                } else {
                    tx = editText.getEditableText().delete(cursorPos - num, cursorPos);
                    cursorPos -= num;
                }
            } else if (cursorPos >= len) {
                //检测是图片的标签删除，检测是否是第几张图片的img表情，直接删除
                String str = tx.subSequence(cursorPos - len, cursorPos).toString();
                // Checks the 8 characters before the cursor for an image tag. For example, in
                // "hi[img003]" with the cursor at 10, characters 2..10 form "[img003]", so all of
                // them are removed and the cursor moves to 2.
                if (!TextUtils.isEmpty(str) && str.startsWith("[img") && str.endsWith("]")) {
                    tx = editText.getEditableText().delete(cursorPos - len, cursorPos);
                    cursorPos -= len;
                } else {
                    // Not an image tag: the same smiley check and single-character fallback as for
                    // shorter cursors.
                    int num = Utils.checkExpression(cursorPos, tx.toString());
                    if (num <= 0) {
                        if (editText instanceof TagMonitorEditText) {// let the tag-aware editor handle the delete key itself
                            editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                            return ;
                        }
                        tx = editText.getEditableText().delete(cursorPos - 1, cursorPos);
                        -- cursorPos;
                    } else {
                        tx = editText.getEditableText().delete(cursorPos - num, cursorPos);
                        cursorPos -= num;
                    }
                }
            }
            // Delete branch result: the edited text, and the cursor after the removed span.
            ntx = tx;
            pre = cursorPos;
        } else {
            // Insert branch: the smiley text comes from its global index, page * 31 + position.
            int cpos = editText.getSelectionStart();
            CharSequence E = mSmileyParser.getText(getSmileyIndex(pre, position));
            int elen = E != null ? E.length() : 0;
            // The limit is checked against the cursor position, not the total length. With the
            // cursor at 1995, a 6-character smiley and a maximum of 2000, 2001 >= 2000, so a tip
            // is shown and nothing is inserted.
            if (cpos + elen >= maxContent) {
                CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
                return;
            }
            SpannableStringBuilder tx = new SpannableStringBuilder(editText.getText());
            // When the cursor is inside the text, it is rebuilt as the prefix, the smiley, then
            // the suffix. With the cursor at the end, or -1 when there is no selection, the smiley
            // is appended.
            if (cpos >= 0 && cpos != tx.length()) {
                SpannableStringBuilder acc = new SpannableStringBuilder(tx.subSequence(0, cpos));
                acc.append(E);
                acc.append(tx.subSequence(cpos, tx.length()));
                tx = acc;
            } else {
                tx.append(E);
            }
            if (TextUtils.isEmpty(tx)) {
                return;
            }
            ntx = tx;
            // Places the cursor right after the inserted smiley.
            pre = cpos + elen;
        }

        // Reads the private mMax of the first LengthFilter by reflection and abandons the edit if
        // the new cursor lies beyond it. If reflection fails, the error is printed and the edit
        // goes ahead.
        InputFilter[] fis = editText.getFilters();
        if (null != fis) {
            for (InputFilter fi : fis) {
                if (fi instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter len = (InputFilter.LengthFilter) fi;
                    Class<? extends InputFilter.LengthFilter> lenclz = len.getClass();
                    try {
                        Field field = lenclz.getDeclaredField("mMax");
                        field.setAccessible(true);
                        int value = field.getInt(len);
                        if (pre > value) {
                            return;
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Spans are rebuilt over the whole text, so existing smileys keep rendering after setText
        // replaces the content.
        CharSequence wtx = mSmileyParser.addSmileySpans(this, ntx, false);
        if (wtx == null || TextUtils.isEmpty(wtx)) {
            editText.setText("");
        } else {
            try {
                editText.setText(wtx);
                editText.requestFocus();
                // A negative cursor is clamped to 0 before setSelection.
                if (pre >= 0) {
                    editText.setSelection(pre);
                } else {
                    editText.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single chosen photo goes straight to the uploadImg hook instead of being added to
     * mAddedFiles.
     */
    @Override
    public void onSelectPhoto(String path, long orientation,
                              boolean cloud) {
        uploadImg(path);
    }

    @Override
    public void onEditPhoto(String path, String filterPath) {
    }
    /**
     * A list of chosen photos is added as local items without uploading.
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> pathList,
                                  long[] orientationList, int[] wList, int[] hList,
                                  boolean cloud, int borderType) {
        addPaths(pathList);
    }

    /**
     * Stores the captured clip's size, duration and trim state and marks the post as having a
     * local video; a null path is ignored.
     */
    @Override
    public void onCaptureVideo(String path, Uri thumbUri, int outWidth,
                               int outHeight, long outDuration, int startPos, int endPos, int videoDuration, int videoMode,int leftTrimBarLeft,int rightTrimBarLeft,
                               int scrollPos) {
        if (path == null) {
            return;
        }

        mVideoWidth = outWidth;
        mVideoHeight = outHeight;
        mStartPos = startPos;
        mEndPos = endPos;
        mVideoMode = videoMode;
        mVideoDuration = videoDuration;

        // In mode 1 the end position is the full clip duration, whatever endPos was passed.
        if (mVideoMode == 1) {
            mEndPos = mVideoDuration;
        }
        mLeftTrimBarLeft = leftTrimBarLeft;
        mRightTrimBarLeft = rightTrimBarLeft;
        mScrollPos = scrollPos;

        isLocalVideo = true;
        mLocalVideoPath = path;
        updateFixedThumbView();
    }

    @Override
    public void onSelectCloudVideo(String data) {

    }

    @Override
    public void onEditVideo(String path, int startPos, int distance, long outDuration, int width, String height) {
    }

    @Override
    public void onClipDelete() {

    }

    /**
     * Turns each cloud path into a cloud item and refreshes the thumbnail view once after the
     * loop. A path whose FileData, URL array or conversion fails is skipped.
     */
    @Override
    public void onSelectCloudPhotos(List<String> pathList, ArrayList<String> fileUrlList) {
        if (pathList != null && pathList.size() > 0) {
            if (mAddedFiles == null) {
                mAddedFiles = new ArrayList<>();
            }
            for (String path : pathList) {
                try {
                    FileData fileData = FileDataUtils.createFileData(path);
                    if (fileData == null) {
                        continue;
                    }
                    // When the local file at urls[1] exists, it becomes the item's path; otherwise
                    // urls[4] is used.
                    String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (urls == null) {
                        continue;
                    }
                    CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    if (BTFileUtils.isFileExist(urls[1])) {
                        item.path = urls[1];
                    }else {
                        item.path = urls[4];
                    }
                    mAddedFiles.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateFixedThumbView();
        }
    }

    @Override
    public void onSelectVideoList(ArrayList<String> pathList, long[] orientationList, int[] wList, int[] hList, long[] durationList) {
    }

    protected void updateFixedThumbView() {

    }

    /**
     * Hides the upload prompt for any result, but acts only on the awaited upload id. Success adds
     * a local item and refreshes the view; failure shows a tip unless the screen is paused.
     */
    protected void uploadImgDone(int error, int idx, String url, FileData fileData) {
        setUploadPromptVisible(false);
        if (idx == mUploadImgId && mUploadImgId != 0) {
            mUploadImgId = 0;
            if (ErrorCode.isOK(error)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.path = url;
                item.fileData = fileData;
                item.isCloud = false;
                mAddedFiles.add(item);
                updateFixedThumbView();
            } else {
                if (!mPause) {
                    CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
                }
            }
        }
    }
    /**
     * Counts finished uploads for the progress title; it is shown as count out of paths.size().
     */
    private  int uploadCount = 0;
    /**
     * Moves an upload result to the UI thread, records it, and updates the wait dialog's progress.
     * If the finished path is the last in the list, the dialog closes and the view refreshes once.
     * Otherwise the next path is uploaded, which keeps uploads sequential.
     */
    protected void callback(final ArrayList<String> paths, final int error, final int idx, final String path, final FileData fileData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleUploadResult(error, idx, path, fileData);
                uploadCount ++;
                updateBTWaittingDialogTitle(getResources().getString(R.string.str_community_file_upload_progress_tip,uploadCount,paths.size()));
                if (isLastPath(paths, path)) {
                    hideBTWaittingDialog(true);
                    updateFixedThumbView();
                } else {
                    String nextPath = getNextPath(paths, path);
                    uploadImg(nextPath, paths);
                }
            }
        });
    }

    /**
     * Compares by string value with the list's final element; an empty or null list is never
     * "last".
     */
    private boolean isLastPath(ArrayList<String> paths, String path) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        String last = paths.get(paths.size() - 1);
        return TextUtils.equals(last, path);
    }

    /**
     * Returns the element after the first match for path. An empty path returns the first element.
     * No match leaves i at 0, so the first element is returned as well: for [a, b, c], path b
     * gives c and path x gives a.
     */
    private String getNextPath(ArrayList<String> paths, String path) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(path)) {
            return paths.get(0);
        }

        int i = 0;
        for (int j = 0; j < paths.size(); j ++) {
            if (TextUtils.equals(paths.get(j), path)) {
                i = j + 1;
                break;
            }
        }

        if (i >= 0 && i < paths.size()) {
            return paths.get(i);
        }

        return null;
    }

    /**
     * Like uploadImgDone, but it neither hides the prompt nor refreshes the view, because callback
     * refreshes once when the whole batch ends.
     */
    private void handleUploadResult(int error, int idx, String url, FileData fileData) {
        if (idx == mUploadImgId && mUploadImgId != 0) {
            mUploadImgId = 0;
            if (ErrorCode.isOK(error)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.path = url;
                item.fileData = fileData;
                item.isCloud = false;
                mAddedFiles.add(item);
            } else {
                if (!mPause) {
                    CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
                }
            }
        }
    }

    /**
     * Appends a local item for each non-empty path and refreshes the view even when nothing was
     * added.
     */
    private void addPaths(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }

        for (String p : paths) {
            if (!TextUtils.isEmpty(p)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
                }
                CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                item.isCloud = false;
                item.path = p;
                mAddedFiles.add(item);
            }
        }
        updateFixedThumbView();
    }

    protected void uploadImg(String path) {
    }

    protected void uploadImg(String path, ArrayList<String> paths) {
    }

    /**
     * Acts only on the first path and the first attached item; an empty list clears all items
     * instead. The path string is parsed into FileData, and the item becomes a cloud item with its
     * URL-derived path. If parsing throws, the item becomes a local item pointing at the raw
     * string.
     */
    protected void updateCommentFile(ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            return;
        }
        CommunityFixedThumbView.CommunityImgItem item = null;
        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            item = mAddedFiles.get(0);
        }
        String url = pathList.get(0);
        boolean hasError = false;
        if (!TextUtils.isEmpty(url) && item != null) {
            try {
                FileData fileData = FileDataUtils.createFileDataThrowEx(url);
                // A null FileData or URL array returns early and leaves the item unchanged.
                if (fileData == null) {
                    return;
                }
                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                if (urls == null) {
                    return;
                }
                item.fileData = fileData;
                item.isCloud = true;
                if (BTFileUtils.isFileExist(urls[1])) {
                    item.path = urls[1];
                }else {
                    item.path = urls[4];
                }
            }catch (Exception e) {
                hasError = true;
                e.printStackTrace();
            }
            if (hasError) {
                item.isCloud = false;
                item.path = url;
            }
        }
    }


    /**
     * Rebuilds the attached items as shared items. A string containing "http" is kept as the
     * item's url, and its display path is taken from pathList at the same index, so pathList must
     * be at least that long. Any other string is parsed as FileData; if parsing throws, it is
     * added as a local item with the raw string as its path.
     */
    protected void initAddedFiles(ArrayList<String> fileUrls, ArrayList<String> pathList) {
        if (mAddedFiles != null) {
            mAddedFiles.clear();
        }
        if (fileUrls == null || fileUrls.isEmpty()) {
            return;
        }
        for (int i=0; i< fileUrls.size(); i++) {
            String url = fileUrls.get(i);
            if (!TextUtils.isEmpty(url)) {
                boolean hasError = false;
                if(url.contains("http")) {
                    CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                    item.isShare = true;
                    item.url = url;
                    item.isCloud = true;
                    item.path = pathList.get(i);
                    if (mAddedFiles == null) {
                        mAddedFiles = new ArrayList<>();
                    }
                    mAddedFiles.add(item);
                }else {
                    try {
                        FileData fileData = FileDataUtils.createFileDataThrowEx(url);
                        if (fileData == null) {
                            // A null FileData or URL array skips this entry; only an exception
                            // takes the fallback below.
                            continue;
                        }
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                        if (urls == null) {
                            continue;
                        }
                        CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                        item.fileData = fileData;
                        item.isShare = true;
                        item.isCloud = true;
                        if (BTFileUtils.isFileExist(urls[1])) {
                            item.path = urls[1];
                        }else {
                            item.path = urls[4];
                        }
                        if (mAddedFiles == null) {
                            mAddedFiles = new ArrayList<>();
                        }
                        mAddedFiles.add(item);
                    }catch (Exception e) {
                        hasError = true;
                        e.printStackTrace();
                    }
                    if (hasError) {
                        CommunityFixedThumbView.CommunityImgItem item = new CommunityFixedThumbView.CommunityImgItem();
                        item.isCloud = false;
                        item.isShare = true;
                        item.path = url;
                        if (mAddedFiles == null) {
                            mAddedFiles = new ArrayList<>();
                        }
                        mAddedFiles.add(item);
                    }
                }

            }
        }
    }

    /**
     * Replaces mAddedFiles with a new list in pathList order. Existing items found by
     * findAddedItem are reused, new strings are parsed as cloud file data, and a parse exception
     * falls back to a local item. Items absent from pathList are dropped, and an empty pathList
     * clears the list.
     */
    protected void updateAddedFiles(ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            return;
        }

        List<CommunityFixedThumbView.CommunityImgItem> items = new ArrayList<>();
        for (String path : pathList) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            CommunityFixedThumbView.CommunityImgItem item = findAddedItem(path);
            if (item != null) {
                items.add(item);
            } else {
                boolean hasError = false;
                try {
                    FileData fileData = FileDataUtils.createFileDataThrowEx(path);
                    if (fileData == null) {
                        continue;
                    }
                    String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                    if (urls == null) {
                        continue;
                    }
                    item = new CommunityFixedThumbView.CommunityImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    if (BTFileUtils.isFileExist(urls[1])) {
                        item.path = urls[1];
                    }else {
                        item.path = urls[4];
                    }
                   items.add(item) ;
                }catch (Exception e) {
                    hasError = true;
                    e.printStackTrace();
                }

                if (hasError) {
                    item = new CommunityFixedThumbView.CommunityImgItem();
                    item.isCloud = false;
                    item.path = path;
                    items.add(item);
                }
            }
        }
        mAddedFiles = items;
    }

    /**
     * Cloud items match either on their FileData serialised with Gson or on their path; local
     * items match on path only. Null entries are skipped and the first match wins.
     */
    private CommunityFixedThumbView.CommunityImgItem findAddedItem(String path) {
        if (TextUtils.isEmpty(path) || mAddedFiles == null || mAddedFiles.isEmpty()) {
            return null;
        }

        for (CommunityFixedThumbView.CommunityImgItem it : mAddedFiles) {
            if (it == null) {
                continue;
            }
            if (it.isCloud) {
                if (path.equals(GsonUtil.createGson().toJson(it.fileData)) || path.equals(it.path)) {
                    return it;
                }
            } else  {
                if (path.equals(it.path)) {
                    return it;
                }
            }
        }
        return null;
    }
    /**
     * A local captured video takes priority; otherwise the first attached item decides, through
     * its FileData.
     */
    protected boolean isVideo() {
        if (isLocalVideo) {
            return true;
        }

        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            CommunityFixedThumbView.CommunityImgItem item = mAddedFiles.get(0);
            return item != null && FileDataUtils.isVideo(item.fileData);
        }

        return false;
    }

    protected void showPhotoSelectionDlg() {
    }

    /**
     * Puts up a placeholder, then loads a thumbnail into thumbTarget. For a local video the frame
     * at mStartPos is used. Otherwise the first item's FileData gives a URL array: index 0 is the
     * origin, index 1 the checksum, and when index 2 is "larger", index 4 is the target URL and
     * index 5 the rotation. Nothing loads without a checksum.
     */
    protected void loadVideoThumb() {
        if (isLocalVideo) {
            setVideoThumb(null);
            if (!TextUtils.isEmpty(mLocalVideoPath)) {
                BTImageLoader.loadVideoThumbnail(this, mLocalVideoPath,
                        mVideoThumbWidth, mVideoThumbHeight, true, mStartPos, thumbTarget, Request.generateRequestTag());
            }
        } else {
            if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
                CommunityFixedThumbView.CommunityImgItem item = mAddedFiles.get(0);
                if (item != null) {
                    FileData fileData = item.fileData;
                    if (fileData == null) {
                        return;
                    }
                    String[] urls = ImageUrlUtil.getFitinImageUrl(fileData,
                            mVideoThumbWidth, mVideoThumbHeight,true);
                    String originUrl = null;
                    String targetUrl = null;
                    int qiniuRotate = 0;
                    String checkSum = null;
                    if (urls != null) {
                        originUrl = urls[0];
                        checkSum = urls[1];
                        if ("larger".equals(urls[2])) {
                            targetUrl = urls[4];
                            qiniuRotate = Integer.parseInt(urls[5]);
                        }
                    }
                    if (!TextUtils.isEmpty(checkSum)) {
                        BTImageLoader.loadImage(this, originUrl, targetUrl, checkSum,
                                1, mVideoThumbWidth, mVideoThumbHeight,
                                qiniuRotate, thumbTarget, Request.generateRequestTag());
                    }
                }
            }
        }
    }

    /**
     * Turns a page and cell into a smiley index with 31 cells per page; page 2, cell 5 gives 67.
     */
    private int getSmileyIndex(int page, int index) {
        return page * 31 + index;
    }

    /**
     * A null bitmap shows a solid light-grey placeholder; a missing view is ignored.
     */
    protected void setVideoThumb(Bitmap thumb) {
        if (mVideoThumb == null) {
            return;
        }
        if (thumb == null) {
            mVideoThumb.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            mVideoThumb.setImageBitmap(thumb);
        }
    }

    /**
     * Fades the upload prompt in or out only on a real visibility change. Hiding uses INVISIBLE,
     * so the prompt keeps its layout space.
     */
    protected void setUploadPromptVisible(boolean visible) {
        if (mUploadPrompt != null) {
            if (visible) {
                if (mUploadPrompt.getVisibility() == View.INVISIBLE
                        || mUploadPrompt.getVisibility() == View.GONE) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    mUploadPrompt.startAnimation(anim);
                }
            }else {
                if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                    mUploadPrompt.setVisibility(View.INVISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    mUploadPrompt.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Receives thumbnails from both branches of loadVideoThumb; the rotation is ignored and the
     * bitmap goes to setVideoThumb.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int qiniuRotate) {
            setThumb(result, qiniuRotate);
        }

        public void setThumb(Bitmap thumb, int qiniuRotate) {
            setVideoThumb(thumb);
        }
    };
}
