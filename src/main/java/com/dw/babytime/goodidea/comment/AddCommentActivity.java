/*
 * Runs one screen that writes either a comment on an answer or a reply inside a comment thread,
 * with the mode picked by the boolean extra idea_from_comment that the static builders set or
 * leave at its false default. onCreate reads the extras, then initViews wires the title bar, emoji
 * and keyboard toggles, a 200-character limit with a live counter, and a photo zone that allows
 * one picture for comments and none for replies. Submitting builds a ContentData list, text first
 * and then uploaded pictures as JSON, and hands it to QuoraMgr behind a waiting dialog. The
 * outcome arrives on the "/quora/comment/add" or "/quora/reply/add" receiver, which closes the
 * screen on success. Photo state (mAddedFiles, mPhotoCount, MAX_PHOTO_COUNT) and mContentEt are
 * shared with the base activity.
 */
package com.dw.babytime.goodidea.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.community.CommunityFixedThumbView;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.media.largeview.DeleteLargeViewActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.AutoFixedThumbBaseView;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.quora.Comment;
import com.dw.btime.dto.quora.CommentRes;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Reply;
import com.dw.btime.dto.quora.ReplyDataRes;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the touch listener of the text field and as the click listener of the photo zone's
 * thumbnails, so both routes end in methods of this class.
 */
public class AddCommentActivity extends CommunityNewTopicBaseActivity implements View.OnTouchListener, AutoFixedThumbBaseView.OnThumbClickListener{

    private CommunityFixedThumbView photoZoneView;
    private Button submitButton;
    private TitleBar titleBar;
    /**
     * Read from idea_aid; it is sent as the aid of a new Comment and of a new Reply alike.
     */
    private long aid;
    /**
     * Stays 0 when the three-argument comment builder is used; submitComment only sets it on the
     * Comment when positive.
     */
    private long qid;
    /**
     * Passed to requestAddComment; only the comment builders put it.
     */
    private String answerSecret;

    /**
     * Passed to requestAddReply; only the reply builders put it.
     */
    private String commentSecret;
    /**
     * Forwarded to requestAddReply; both reply builders set it to false.
     */
    private boolean fromTreasuryDetail;

    private ImageView addPhotoButton;
    private ImageView expressionButton;
    private ImageView keyboardButton;
    private View commentBar;
    /**
     * Tracks whether the emoji panel is treated as open; every change is followed by
     * updateExpressionButtons so the two icons match it.
     */
    private boolean expressionShown = false;

    /**
     * True for a comment and false for a reply; it also decides the title, hint, photo limit and
     * which submit method runs.
     */
    private boolean fromComment = false;

    private String replyTip;
    private long targetUid;
    /**
     * 0 means the reply targets the comment itself; submitReply turns 0 into a null replyTo.
     */
    private long replyId;
    private long commentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras must be read before initViews, because initViews branches on fromComment.
        fromComment = intent.getBooleanExtra("idea_from_comment", false);
        aid = intent.getLongExtra("idea_aid", 0);
        qid = intent.getLongExtra("idea_qid", 0);
        answerSecret = intent.getStringExtra("idea_asecret");
        commentSecret = intent.getStringExtra("idea_csecret");
        fromTreasuryDetail = intent.getBooleanExtra("from_treasury_comment_detail", false);

        replyTip = intent.getStringExtra("community_reply_tip");
        targetUid = intent.getLongExtra("uid", 0);
        replyId = intent.getLongExtra("community_reply_id", 0);
        commentId = intent.getLongExtra("community_comment_id", 0);

        setContentView(R.layout.treasury_add_comment);
        initViews();

        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, null);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_comment_title);
        // setRightTool returns the created view, which may be null, so styling is guarded; the
        // click is still received through setOnNextListener.
        submitButton = (Button) titleBar.setRightTool(2);
        if (submitButton != null) {
            BTViewUtils.setTitleBarRightBg(submitButton);
            submitButton.setText(R.string.idea_str_submit);
        }
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Comment mode submits at once. Reply mode first requires a user name, and
                // onActivityResult resubmits the reply for request code 149 when
                // from_community_fix_action is 2.
                if(fromComment) {
                    submitComment();
                } else {
                    if (Utils.isEmptyUserName()) {
                        CommonUI.showFixNameErrorDlg(AddCommentActivity.this, 2, 0L);
                    } else {
                        submitReply();
                    }

                }
            }
        });
        // Overrides the title set earlier so that it matches the mode.
        titleBar.setTitle(fromComment ? R.string.str_community_comment_title : R.string.str_community_reply_title);
        BTViewUtils.setTitleBarLeftBg((TextView) titleBar.setLeftTool(5));
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                handleCancel();
            }
        });
        addPhotoButton = findViewById(R.id.add_photo);
        addPhotoButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With MAX_PHOTO_COUNT at 1 in comment mode, a second photo is refused with the
                // plural tip. In reply mode the limit is 0, but the button is hidden.
                if (mPhotoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(mContentEt);
                    showPhotoSelectionDlg();
                } else {
                    CommonUI.showTipInfo(AddCommentActivity.this, getResources().getQuantityString(
                            R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }

            }
        });
        expressionButton = findViewById(R.id.expression);
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the panel is closed. The keyboard hide is requested first, and
                // SHOW_EXPRESS is posted after SHOW_EXPRESS_DELAY, so the panel appears after that
                // request rather than at the same moment.
                if(!expressionShown){
                    hideSoftKeyBoard(mContentEt);
                    if (mHandler != null) {
                        BTMessage msg = mHandler.obtainMessage(SHOW_EXPRESS);
                        mHandler.sendMessageDelayed(msg, SHOW_EXPRESS_DELAY);
                    }
                    expressionShown = true;
                    updateExpressionButtons();
                }
            }
        });

        keyboardButton = findViewById(R.id.key_board);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the emoji button: it only acts while the panel is open, and it brings
                // the keyboard back before hiding the panel.
                if(expressionShown) {
                    showSoftKeyBoard(mContentEt);
                    setExpressionVisible(false);
                    expressionShown = false;
                    updateExpressionButtons();
                }
            }
        });

        initSmiley();
        mContentEt = findViewById(R.id.content_et);
        mContentEt.setOnTouchListener(this);
        mContentEt.setOnFocusChangeListener(focusChangeListener);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Over the limit, the text is cut by afterBeyondMaxText around the cursor, re-set
                // with smiley spans, and the cursor is moved to its end. That setText fires this
                // watcher again with the shorter text, and the counter is refreshed on that second
                // pass when the result is within the limit.
                if (s.length() > MAX_CONTENT_COUNT) {
                    String maxText = Utils.afterBeyondMaxText(mContentEt.getSelectionStart(),
                            MAX_CONTENT_COUNT, s.toString());
                    mContentEt.setText(mSmileyParser.addSmileySpans(AddCommentActivity.this, maxText, false));
                    mContentEt.setSelection(maxText.length());
                    CommonUI.showTipInfo(AddCommentActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int textLen = s.toString().length();
                    mInputCountTv.setText(textLen + "/" + MAX_CONTENT_COUNT);
                }
            }
        });

        // The counter view is looked up after the watcher is added; this is harmless because the
        // watcher only runs once the text changes.
        mInputCountTv = findViewById(R.id.tv_count);
        mInputCountTv.setText("0/" + MAX_CONTENT_COUNT);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView promptTv = findViewById(R.id.tv_favorite_state);
        promptTv.setText(R.string.str_forum_post_uploading);
        commentBar = findViewById(R.id.comment_bar);
        expressionShown = false;
        updateExpressionButtons();
        // Both modes share a 200-character limit, while the photo limit below differs by mode.
        MAX_CONTENT_COUNT = 200;
        if (fromComment) {
            MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            MAX_PHOTO_COUNT = 0;
            // In reply mode the hint is the replyTip extra, which the builders fill with text
            // naming the target.
            mContentEt.setBTHintSmall(replyTip);
            addPhotoButton.setVisibility(View.GONE);
        }


        photoZoneView = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        // The photo zone gets the same limit as the add button and starts hidden;
        // updateFixedThumbView shows it once there is at least one photo.
        photoZoneView.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZoneView.setListener(this);
        photoZoneView.setVisibility(View.GONE);

        int[] attrs = photoZoneView.getSize();
        mItemWidth = attrs[0];
        mItemHeight = attrs[1];
    }

    /**
     * Refreshes the counter when the field gains focus. For any view other than mContentEt the
     * limit shown would be 0, but only mContentEt uses this listener.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()  {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                String str = ((EditText) v).getText().toString();
                int length = str.length();
                int maxCount = 0;
                if(v == mContentEt) {
                    maxCount = MAX_CONTENT_COUNT;
                }
                mInputCountTv.setText(length + "/" + maxCount);
            }
        }
    };

    /**
     * The icon of the active input mode gets the non-selected drawable and the other one the _sel
     * drawable. It returns early if either button was not found.
     */
    private void updateExpressionButtons(){
         ImageView expressionImg = expressionButton;
         ImageView keyboardImg = keyboardButton;
         if(expressionImg == null || keyboardImg == null){
             return;
         }
         if(expressionShown){
             expressionImg.setImageResource(R.drawable.ic_community_emoji_sel);
             keyboardImg.setImageResource(R.drawable.ic_community_key_board);
         } else {
             expressionImg.setImageResource(R.drawable.ic_community_emoji);
             keyboardImg.setImageResource(R.drawable.ic_community_key_board_sel);
         }
    }

    /**
     * The text is trimmed first, so empty or whitespace-only input only shows a tip and sends
     * nothing.
     */
    private void submitComment() {
        String content = mContentEt != null ? mContentEt.getText().toString().trim() : null;
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }
        Comment comment = new Comment();
        comment.setUid(BTEngine.singleton().getUserMgr().getUID());
        comment.setAid(aid);
        // A zero qid (from the builder without qid) is left off the Comment entirely.
        if(qid > 0) {
            comment.setQid(qid);
        }

        List<ContentData> comments = new ArrayList<ContentData>();
        ContentData data = new ContentData();
        data.setType(IQuora.ContentDataType.TEXT);
        data.setData(content);
        comments.add(data);

        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (CommunityFixedThumbView.CommunityImgItem item : mAddedFiles) {
                // Items without fileData are skipped, so only entries holding file data become
                // PICTURE elements, each one the Gson JSON of its FileData.
                if (item != null && item.fileData != null) {
                    ContentData struct = new ContentData();
                    struct.setType(IQuora.ContentDataType.PICTURE);
                    struct.setData(gson.toJson(item.fileData));
                    comments.add(struct);
                }
            }
        }

        comment.setCommentDataList(comments);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        // The waiting dialog stays up until the "/quora/comment/add" receiver hides it.
        BTEngine.singleton().getQuoraMgr().requestAddComment(answerSecret, comment);
    }

    /**
     * Posts a reply under comment commentId, addressed to targetUid. The content list has the same
     * shape as in submitComment.
     */
    private void submitReply() {
        // Same trimming rule as submitComment: whitespace-only text is refused before anything is
        // built.
        String content = mContentEt != null ? mContentEt.getText().toString().trim() : null;
        if (TextUtils.isEmpty(content)) {
            CommonUI.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }
        List<ContentData> comments = new ArrayList<ContentData>();
        ContentData data = new ContentData();
        data.setType(IQuora.ContentDataType.TEXT);
        data.setData(content);
        comments.add(data);

        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (CommunityFixedThumbView.CommunityImgItem fileData : mAddedFiles) {
                if (fileData != null && fileData.fileData != null) {
                    ContentData struct = new ContentData();
                    struct.setType(IQuora.ContentDataType.PICTURE);
                    struct.setData(gson.toJson(fileData.fileData));
                    comments.add(struct);
                }
            }
        }
        Reply reply = new Reply();
        reply.setAid(aid);
        reply.setCid(commentId);
        reply.setUid(BTEngine.singleton().getUserMgr().getUID());
        reply.setUidTo(targetUid);
        // For example, replyId 0 (buildIntentToReply2Comment never sets it) becomes null, so the
        // server gets no reply target beyond cid.
        reply.setReplyTo(replyId > 0 ? replyId : null);
        reply.setReplyDataList(comments);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        // aid and commentId travel both inside the Reply and as separate arguments; the result
        // comes back on "/quora/reply/add".
        BTEngine.singleton().getQuoraMgr().requestAddReply(reply, aid, commentId, commentSecret, fromTreasuryDetail);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Each receiver always hides the waiting dialog first. On success it closes the screen; on
        // failure it shows a network error by code, or else the message from getErrorInfo.
        registerMessageReceiver("/quora/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg) ) {
                    CommentRes commentRes = (CommentRes) msg.obj;
                    AddCommentActivity.this.finish();

                } else {
                    // While paused, failures are dropped without a message. The dialog is already
                    // hidden, and the draft stays for another try.
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(AddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(AddCommentActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg) ) {
                    ReplyDataRes replyRes = (ReplyDataRes) msg.obj;
                    AddCommentActivity.this.finish();
                } else {
                    if (paused) return;
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(AddCommentActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(AddCommentActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Set by onPause and cleared by onResume; it only gates error display in the receivers.
     */
    private boolean paused;
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Set on back key-down so that only a key-up whose down reached this activity triggers a
     * cancel.
     */
    private boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            // Returning true stops the default back handling, so leaving always goes through the
            // draft-confirmation path.
            handleCancel();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    /**
     * Shows two options, or three when getLastViewBaby returns a non-zero id. The click index maps
     * to the array order set below.
     */
    @Override
    protected void showPhotoSelectionDlg() {
        final String str0 = getString(R.string.str_babyinfo_dialog_take);
        final String str1 = getString(R.string.str_babyinfo_dialog_choose);
        final long uid = getLastViewBaby();

        int size = 2;
        if (uid != 0L) {
            size = 3;
        }
        final String[] operations = new String[size];
        // With a baby id the order is camera (0), cloud album (1), gallery (2). Without one it is
        // camera (0), gallery (1).
        if (size == 3) {
            operations[2] = str1;
            operations[1] = getString(R.string.album_for_baby);
            operations[0] = str0;
            BTDialogV2.showListDialog(AddCommentActivity.this, R.string.str_operation,
                    operations, true,
                    new BTDialogV2.OnDlgListItemClickListener() {

                        @Override
                        public void onListItemClick(int index) {
                            if (index == 0) {
                                mAddPhotoHelper.selectPhotoFromCamera(1, false,
                                        0L, false, false, true);
                            } else if (index == 1) {
                                // The album may return up to the remaining slots, for example
                                // MAX_PHOTO_COUNT 1 minus mPhotoCount 0 gives 1.
                                mAddPhotoHelper
                                        .selectPhotoFromCloudAlbum(
                                                uid,
                                                MAX_PHOTO_COUNT
                                                        - mPhotoCount,
                                                false, true, true, true);
                            } else if (index == 2) {
                                mAddPhotoHelper
                                        .selectPhotoFromGallery(1, false,
                                                0L, false, false, true);
                            }
                        }
                    });
        } else {
            operations[1] = str1;
            operations[0] = str0;

            BTDialogV2.showListDialog(AddCommentActivity.this,
                    R.string.str_operation, operations, true,
                    new BTDialogV2.OnDlgListItemClickListener() {

                        @Override
                        public void onListItemClick(int index) {
                            if (index == 0) {
                                mAddPhotoHelper.selectPhotoFromCamera(1, false,
                                        0L, false, false, true);
                            } else if (index == 1) {
                                mAddPhotoHelper.selectPhotoFromGallery(1, false,
                                        0L, false, false, true);
                            }
                        }
                    });
        }
    }

    @Override
    protected void updateFixedThumbView() {
        CommunityFixedThumbView view = photoZoneView;
        if(view == null) {
            return;
        }
        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }
        view.setItems(mAddedFiles);
        view.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the title bar's cancel button and the back key.
     */
    private void handleCancel() {
        exitWithConfirm();
        hideSoftKeyBoard(mContentEt);
    }

    /**
     * The text is not trimmed here, so whitespace alone still asks for confirmation even though
     * submit would refuse it. Any added photo also asks. Confirming closes the screen, and
     * cancelling keeps the draft.
     */
    private void exitWithConfirm() {
        String content = mContentEt != null ? mContentEt.getText().toString() : null;
        if (!TextUtils.isEmpty(content) || (mAddedFiles != null && !mAddedFiles.isEmpty())) {
            BTDialogV2.showCommonDialog(AddCommentActivity.this, R.string.str_prompt,
                    R.string.idea_have_content_cancel, R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            AddCommentActivity.this.finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            finish();
        }

    }

    @Override
    public void onThumbClick(int position) {
        if (mAddedFiles == null || mAddedFiles.size() <= 0) return;
        Gson gson = GsonUtil.createGson();
        Intent intent = new Intent(AddCommentActivity.this, DeleteLargeViewActivity.class);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mAddedFiles.size(); i++) {
            CommunityFixedThumbView.CommunityImgItem item = mAddedFiles.get(i);
            if (item != null) {
                if(item.isCloud) {
                    list.add(gson.toJson(item.fileData));
                } else {
                    list.add(item.path);
                }
            }
        }
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", position);
        intent.putExtra("from_edit", false);
        intent.putExtra("edit_show", true);
        intent.putStringArrayListExtra("gson_list", list);
        startActivityForResult(intent, 40);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // For request 40 the viewer's possibly edited list replaces the files through
        // updateCommentFile. Its first entry is taken as imgUrl.
        if(requestCode == 40) {
            ArrayList<String> array = null;
            String imgUrl = null;
            boolean isEdited = false;
            if (data != null) {
                array = data.getStringArrayListExtra("gson_list");
                isEdited = data.getBooleanExtra("is_edited", false);
                if(array != null && !array.isEmpty()) {
                    imgUrl = array.get(0);
                }
                updateCommentFile(array);
            }
            // After an edit in comment mode, the first image is uploaded again and the list
            // cleared. The zone is redrawn here only when no image came back; otherwise the redraw
            // is left to the upload path.
            if (fromComment && isEdited) {
                uploadImg(imgUrl);
                if(mAddedFiles != null) {
                    mAddedFiles.clear();
                }
                if(TextUtils.isEmpty(imgUrl)) {
                    updateFixedThumbView();
                }
            } else {
                updateFixedThumbView();
            }
        } else if (requestCode == 149) {
            int fromWhere = data != null ? data.getIntExtra("from_community_fix_action", -1) : -1;
            if (fromWhere == 2) {
                submitReply();
            }
        }
    }

    /**
     * Returning false lets the EditText still handle the touch (focus, cursor), while a press on
     * it closes the emoji panel.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(v.equals(mContentEt)) {
                    hideExpressionPanel();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the comment bar, the panel, the photo zone and the title bar closes the
        // panel. The event is always passed on afterwards.
        if(ev.getAction() == MotionEvent.ACTION_DOWN &&
                !BTViewUtils.isTouchInView(ev, commentBar) &&
                !BTViewUtils.isTouchInView(ev, mExpression) &&
                !BTViewUtils.isTouchInView(ev, photoZoneView) &&
                !BTViewUtils.isTouchInView(ev, titleBar)){
            hideExpressionPanel();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requests the soft keyboard on every call, whether or not the panel was open, so tapping
     * elsewhere also brings the keyboard up.
     */
    private void hideExpressionPanel(){
        setExpressionVisible(false);
        showSoftKeyBoard(mContentEt);
        expressionShown = false;
        updateExpressionButtons();
    }

    /**
     * This overload passes the upload result straight to callback on the listener's thread and
     * keeps the id in mUploadImgId. An empty path starts nothing.
     */
    @Override
    protected void uploadImg(final String path, final ArrayList<String> fileList) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        mUploadImgId = BTEngine.singleton().getQuoraMgr().uploadImg(path, new QuoraMgr.FileUploadListener() {
            @Override
            public void onFileUpload(int status, int progress, String localPath,
                                     FileData data) {
                callback(fileList, status, progress, localPath, data);
            }
        });
    }
    /**
     * This overload posts each upload callback to the UI thread before uploadImgDone and then
     * shows the upload prompt. An empty path returns before the prompt.
     */
    @Override
    protected void uploadImg(final String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        mUploadImgId = BTEngine.singleton().getQuoraMgr().uploadImg(path, new QuoraMgr.FileUploadListener() {

            @Override
            public void onFileUpload(final int status, final int progress, final String localPath, final FileData data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImgDone(status, progress, localPath, data);
                    }
                });
            }
        });
        setUploadPromptVisible(true);
    }
    /**
     * Comment mode for an answer inside a question; qid is stored so that submitComment sets it
     * when positive.
     */
    public static Intent buildIntentToComment(Context context, long qid, long aid, String answerSecret) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("idea_qid", qid);
        intent.putExtra("idea_asecret", answerSecret);
        return intent;
    }

    /**
     * Comment mode without a question id; qid then reads as 0 and is left off the Comment.
     */
    public static Intent buildIntentToComment(Context context, long aid, String answerSecret) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("idea_asecret", answerSecret);

        return intent;
    }

    /**
     * Reply mode aimed at the comment itself; no reply id is put, so replyId reads as 0 and
     * replyTo is sent as null.
     */
    public static Intent buildIntentToReply2Comment(Context context, long aid, long commentId, String commentSecret, String replyTip, long targetId) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", targetId);
        intent.putExtra("idea_from_comment", false);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("idea_csecret", commentSecret);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        return intent;
    }

    /**
     * Reply mode aimed at an earlier reply, through replyId and the target uid. idea_from_comment
     * is not put, so onCreate's false default selects reply mode.
     */
    public static Intent buildIntentToReply2Reply(Context context, long aid, long commentId, String commentSecret, long replyId, long targetId, String replyTip) {
        Intent intent = new Intent(context, AddCommentActivity.class);

        intent.putExtra("idea_aid", aid);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("idea_csecret", commentSecret);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("uid", targetId);
        return intent;
    }
}
