/*
 * Shows one comment and its replies on a single screen: the comment is bound into a list header
 * and the replies become rows of the shared mItems list, drawn by ReplyAdapter. onCreate reads the
 * ids and secret from the intent, builds the views, then asks the engine for the reply list. Every
 * result, for the list, likes, added or deleted replies and reports, arrives as a message on a
 * receiver registered by path. Those receivers update shared fields (liked, likeCount, authorUid,
 * replies, mItems) and refresh the header or the adapter. mItems keeps the row order top marker
 * (type 1), reply rows (type 0), bottom marker (type 2), and every insert and remove below relies
 * on that order.
 */
package com.dw.babytime.goodidea.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.media.largeview.BaseLargeViewActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BTClickSpanTextView;
import com.dw.babytime.views.BTMovementMethod;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.quora.Comment;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Reply;
import com.dw.btime.dto.quora.ReplyDataRes;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the clickable-span listener so each reply row's text view can call back into this
 * activity through setOnClickableSpanListener.
 */
public class CommentDetailActivity extends BTListBaseActivity implements BTClickSpanTextView.OnClickableSpanListener {

    /**
     * Set in bindComment from the comment author's name and used to build the reply hint; stays
     * null when the author has no name, and the hint string is still formatted with it from the
     * input box and onActivityResult.
     */
    private String screenName;
    private MonitorTextView nameView;
    /**
     * Set from the comment's uid both in the list receiver and in bindComment; isOwnComment, the
     * long-click menu and the top reply editor all compare against it.
     */
    private long authorUid;
    private TextView timeView;
    private TextView likeCountView;
    private ImageView likeIconView;
    private View likeButton;
    private MonitorTextView contentView;
    private MonitorTextView commentEdit;
    private ImageView thumbView;
    private ImageView paddingView;
    private ImageView avatarView;
    /**
     * Read from the intent with default 0; the list, like and add-reply receivers drop any message
     * whose bundle carries a different comment id.
     */
    private long commentId;
    /**
     * Holds the requested like state optimistically: the like receiver overwrites it from the
     * message bundle and inverts it again when the request failed.
     */
    private boolean liked;
    /**
     * Baseline taken from the server in bindComment; refreshLikeState adds or subtracts one only
     * after a successful like change.
     */
    private int likeCount;
    /**
     * Reply models from the last list result, with replies added on this screen appended at the
     * end by addReply.
     */
    private List<Reply> replies;
    private ReplyAdapter adapter;
    /**
     * Files of the comment, set only when it has any; the thumbnail click passes all of them to
     * the gallery.
     */
    private List<FileItem> files;
    private Animation likeAnim;
    /**
     * Id passed through to like, delete and reply-editor requests together with the comment id.
     */
    private long aid;
    /**
     * Comment secret from the intent, sent along with the list, like and delete requests and
     * handed to the reply editor.
     */
    private String secret;
    /**
     * Uid passed in by the caller; showReplyOptions offers delete on other people's replies when
     * it equals the current user.
     */
    private long answerUid;
    /**
     * Guards the like button: set when the animation starts and cleared only when a like update
     * message for this comment arrives, so repeated taps are ignored until then.
     */
    private boolean likeAnimating = false;
    /**
     * Error toasts in the receivers are shown only while this is false, so failures that arrive
     * after onPause stay silent.
     */
    private boolean paused;
    public static final String KEY_CSECRET = "key_csecret";
    /**
     * Colour applied as a foreground span to user names inside each reply row.
     */
    private int ownTopTextColor;
    /**
     * Transparent spacer added as the list footer; bindComment shows it only when the input box is
     * hidden.
     */
    private ImageView footerView;
    /**
     * Read from the intent with default 0; a user id equal to it gets the extra label string
     * appended to the displayed name.
     */
    private long questionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        // Loaded once and reused for every like tap; playLikeAnimation cancels and restarts it.
        likeAnim = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        Intent intent = getIntent();
        commentId = intent.getLongExtra("community_comment_id", 0);
        aid = intent.getLongExtra("key_aid", 0);
        secret = intent.getStringExtra(KEY_CSECRET);
        answerUid = intent.getLongExtra("key_answer_uid", 0);
        questionId = intent.getLongExtra("key_quid", 0);
        // Resolved here because getView uses it for every reply row it binds.
        ownTopTextColor = getResources().getColor(R.color.community_own_top_text_nor_light);
        // The layout must be set before initViews looks up its views, and initViews must run
        // before loadReplies, which changes the loading state of those views.
        setContentView(R.layout.treasury_comment_detail);
        initViews();
        loadReplies();
    }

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
     * Swaps the icon to the state the tap will produce before any request is sent: with liked
     * false the liked icon is shown. liked itself is left unchanged here; refreshLikeState sets
     * the final icon when the like update message is handled.
     */
    private void playLikeAnimation(){
        if(likeIconView != null && likeAnim != null){
            if(liked){
                likeIconView.setImageResource(R.drawable.ic_community_item_like);
            }else{
                likeIconView.setImageResource(R.drawable.ic_community_item_liked);
            }
            // Cancelling and clearing first makes a second tap restart the animation from its
            // beginning instead of leaving the running one in place.
            likeAnim.cancel();
            likeIconView.clearAnimation();
            likeIconView.startAnimation(likeAnim);
            // Blocks further taps until the like update receiver clears this flag.
            likeAnimating = true;
        }
    }

    private void finishActivity(){
        finish();
    }

    /**
     * Each receiver below runs for every message on its path, so each one checks ids or flags in
     * the message bundle before touching this screen's state.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/quora/reply/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A message with no bundle keeps cid at 0 and is ignored unless this screen was
                // opened with comment id 0.
                long cid = 0;
                Bundle bd = msg.getData();
                if(bd != null){
                    cid = bd.getLong("community_comment_id", 0);
                }
                if(cid != commentId){
                    return;
                }
                // Leaves the state set by loadReplies with setState(1, ...) before either the
                // success or the error branch runs.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ReplyDataRes res = (ReplyDataRes) msg.obj;
                    if (res != null) {
                        mLogTrack = res.getLogTrackInfo();
                        Comment comment = res.getComment();
                        // Called even with a null comment, in which case bindComment shows the
                        // empty view and the reply rows are left unchanged.
                        bindComment(comment);
                        if(comment != null){
                            if(comment.getUid() != null){
                                authorUid = comment.getUid();
                            }
                            // A result without a reply list keeps the previous replies, so
                            // setReplies rebuilds the rows from the old data.
                            if(res.getReplyList() != null) {
                                replies = res.getReplyList();
                            }
                            setReplies(replies);
                        }
                    }
                } else {
                    // The three not-exist errors each show their own message; any other error
                    // shows the generic empty view only while no rows exist, so a failed reload
                    // keeps replies already on screen.
                    if(msg.arg1 == IQuora.Error.COMMENT_NOT_EXIST){
                        setEmptyVisible(true, false, getResources().getString(R.string.str_community_comment_not_exsit));
                    }else if(msg.arg1 == IQuora.Error.ANSWER_NOT_EXIST){
                        setEmptyVisible(true, false, getResources().getString(R.string.answer_be_deleted));
                    }else if(msg.arg1 == IQuora.Error.QUESTION_NOT_EXIST){
                        setEmptyVisible(true, false, getResources().getString(R.string.question_be_deleted));
                    }else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/quora/comment/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long cid = 0;
                Bundle bd = msg.getData();
                if(bd != null){
                    cid = bd.getLong("community_comment_id", 0);
                }
                if(cid != commentId){
                    return;
                }
                // The bundle carries the like state that was requested, not the previous one; on
                // failure the flip below turns it back into the previous state.
                if(bd != null){
                    liked = bd.getBoolean("community_comment_like", false);
                }
                boolean success = true;
                if (!BaseActivity.isMessageOK(msg)) {
                    // Restores the state that held before the tap, e.g. a failed like request
                    // turns liked from true back to false.
                    liked = !liked;
                    if (!paused) {
                        // Network errors are shown by code, other errors by the text getErrorInfo
                        // extracts from the message.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                    success = false;
                }
                // The icon always follows liked, but the count changes only when success is true,
                // so a failed request leaves the count untouched.
                refreshLikeState(success);
                // Re-enables the like button whatever the outcome.
                likeAnimating = false;
            }
        });
        registerMessageReceiver("/quora/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                // When the bundle is present the flag defaults to false, so add results from other
                // screens that do not set it are ignored.
                boolean fromDetail = true;
                long commId = 0;
                if(bundle != null){
                    fromDetail = bundle.getBoolean("from_treasury_comment_detail", false);
                    commId = bundle.getLong("community_comment_id", 0);
                }
                // Only replies sent from the editor opened here for this same comment are added;
                // the editor is started with the flag set to true in openReplyEditor.
                if (fromDetail && commId == commentId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        ReplyDataRes replyDataRes = (ReplyDataRes) msg.obj;
                        if(replyDataRes != null && replyDataRes.getReplyList() != null && !replyDataRes.getReplyList().isEmpty()){
                            List<Reply> list = replyDataRes.getReplyList();
                            // The last element of the returned list is taken as the newly added
                            // reply.
                            Reply reply = list.get(list.size() - 1);
                            addReply(reply);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/quora/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bd = msg.getData();
                // No comment id is checked here; removeReplyById does nothing when no row has this
                // reply id.
                long rid = 0;
                if(bd != null){
                    rid = bd.getLong("community_reply_id", 0);
                }
                if (BaseActivity.isMessageOK(msg)) {
                    removeReplyById(rid);
                    // The success tip is shown even while paused, unlike the error toasts below.
                    CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_community_delete_success);
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Results of report requests: both the success tip and errors are shown only while the
        // screen is not paused.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        CommonUI.showTipInfo(CommentDetailActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CommentDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CommentDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends the new reply to the model list and inserts its row just before the bottom marker,
     * creating the top and bottom markers when this is the first reply row. Example: with mItems
     * empty, the markers make it [top, bottom], findFooterIndex returns 1, and the result is [top,
     * reply, bottom].
     */
    private void addReply(Reply reply){
        if(reply == null){
            return;
        }
        if(replies == null){
            replies = new ArrayList<Reply>();
        }
        replies.add(reply);
        if(!hasReplyItems()){
            // Markers are added only if the first row is not already a top marker, so an existing
            // top row is not duplicated.
            if(mItems.size() == 0 || (mItems.size() > 0 && mItems.get(0).itemType != 1)){
                mItems.add(0, new BaseItem(1));
                mItems.add(new BaseItem(2));
            }
        }

        ReplyItem item = new ReplyItem(0, reply);
        int index = 0;
        if(mItems != null){
            // findFooterIndex falls back to 0 when no bottom marker exists, which places the row
            // at the head.
            index = findFooterIndex();
            mItems.add(index, item);
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first reply row whose id matches, then, if no reply rows remain, drops the first
     * top and first bottom marker so no empty frame is left.
     */
    private void removeReplyById(long rid) {
        boolean refresh = false;
        if(mItems != null){
            int removeIndex = -1;
            for(int i=0; i<mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item == null){
                    continue;
                }
                // The cast holds because only ReplyItem rows carry item type 0 in this list.
                if(item.itemType == 0 && ((ReplyItem)item).replyId == rid){
                    removeIndex = i;
                    break;
                }
            }
            if(removeIndex != -1){
                mItems.remove(removeIndex);
                refresh = true;
            }
            if(!hasReplyItems()){
                // Each loop removes while iterating and breaks straight after the removal, so the
                // iterator is never advanced past a structural change.
                for(BaseItem item : mItems){
                    if(item.itemType == 1){
                        mItems.remove(item);
                        break;
                    }
                }
                for(BaseItem item : mItems){
                    if(item.itemType == 2){
                        mItems.remove(item);
                        break;
                    }
                }
            }
        }
        // The adapter is notified only when a reply row was actually removed.
        if(refresh && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the position of the first bottom marker (type 2), or 0 when there is none.
     */
    private int findFooterIndex(){
        if(mItems != null){
            for(int i=0; i<mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 2){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * True as soon as one reply row (type 0) exists; used to decide when markers are created or
     * removed.
     */
    private boolean hasReplyItems(){
        for(BaseItem item : mItems){
            if(item.itemType == 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the icon from liked and adjusts the count by one only on success. Example: count 3, a
     * successful like makes it 4 and shows 4; a failed like leaves 3. A count of 0 or below shows
     * empty text.
     */
    private void refreshLikeState(boolean succes){
        if(likeCountView == null){
            return;
        }
        if(liked){
            likeIconView.setImageResource(R.drawable.ic_community_item_liked);
        }else{
            likeIconView.setImageResource(R.drawable.ic_community_item_like);
        }
        if(succes){
            if(liked){
                likeCount ++;
            }else{
                likeCount --;
            }
        }
        if(likeCount > 0){
            likeCountView.setText(likeCount + "");
        }else{
            likeCountView.setText("");
        }
    }

    /**
     * Rebuilds the rows from the server list: each reply reuses the existing ReplyItem with the
     * same id (updated in place and taken out of the old list) or gets a new one. A top marker
     * goes before the entry at index 0 and a bottom marker after the last index, e.g. [r1, r2]
     * gives [top, r1, r2, bottom]; an empty or null list gives no rows.
     */
    private void setReplies(List<Reply> replies) {
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        if(replies != null){
            long id = 0;
            for(int i=0; i<replies.size(); i++){
                Reply reply = replies.get(i);
                if(reply == null){
                    continue;
                }
                if(reply.getRid() != null){
                    id = reply.getRid();
                }
                ReplyItem newData = null;
                if(mItems != null){
                    for(int j=0; j<mItems.size(); j++){
                        BaseItem itemb = mItems.get(j);
                        if(itemb != null && itemb.itemType == 0){
                            ReplyItem item = (ReplyItem) itemb;
                            if(id == item.replyId){
                                // Reusing the old item keeps its object while its fields are
                                // refreshed from the new reply.
                                item.update(reply);
                                mItems.remove(j);
                                newData = item;
                            }
                        }
                    }
                }
                if(newData == null){
                    newData = new ReplyItem(0, reply);
                }
                if(i == 0){
                    newItems.add(new BaseItem(1));
                }
                newItems.add(newData);
                if(i == replies.size() - 1){
                    newItems.add(new BaseItem(2));
                }
            }
        }
        // The old list is replaced as a whole, so rows not matched above are dropped.
        mItems = newItems;
        // The adapter is created and attached on the first result; later results only notify it.
        if(adapter == null){
            adapter = new ReplyAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_community_detail_comment);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        // Returning true makes the empty view consume every touch so nothing beneath it receives
        // taps while it is shown.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // The activity itself is the scroll listener; the base class provides the callbacks.
        mListView.setOnScrollListener(this);
        commentEdit = (MonitorTextView) findViewById(R.id.comment_et);
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a name get the fix-name dialog with action 2; onActivityResult
                // reopens the reply editor when that action comes back.
                if(Utils.isEmptyUserName()){
                    CommonUI.showFixNameErrorDlg(CommentDetailActivity.this, 2, 0L);
                }else{
                    String replyTip = getResources().getString(R.string.str_reply_format, screenName);
                    // Reply id 0 aims the reply at the comment itself rather than at another
                    // reply.
                    openReplyEditor(replyTip, commentId, 0, authorUid, true);
                }
            }
        });
        // Header and footer are added here, before setReplies first sets the adapter on the list.
        addHeaderView();
        addFooterView();
    }

    /**
     * Builds a transparent spacer whose height comes from a dimension resource; bindComment
     * decides whether it is visible.
     */
    private void addFooterView(){
        footerView = new ImageView(this);
        footerView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        footerView.setScaleType(ImageView.ScaleType.FIT_XY);
        footerView.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.community_post_div_height)
        );
        footerView.setLayoutParams(params);
        mListView.addFooterView(footerView);
    }

    /**
     * Puts the screen into loading state 1 and requests the replies; the list receiver handles the
     * result and leaves that state.
     */
    private void loadReplies(){
        setState(1, false, true, false);
        BTEngine.singleton().getQuoraMgr().requestReplyList(commentId, secret);
    }

    private void addHeaderView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because ListView.addHeaderView supplies the list's own layout
        // params.
        View view = inflater.inflate(R.layout.community_comment_detail_list_head, null);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        nameView = (MonitorTextView) view.findViewById(R.id.displayName);
        timeView = (TextView) view.findViewById(R.id.time_tv);
        likeCountView = (TextView) view.findViewById(R.id.zan_tv);
        likeIconView = (ImageView) view.findViewById(R.id.zan_iv);
        likeButton = view.findViewById(R.id.btn_zan);
        contentView = (MonitorTextView) view.findViewById(R.id.content_tv);

        paddingView = (ImageView) view.findViewById(R.id.padding_iv);
        thumbView = (ImageView) view.findViewById(R.id.thumb);
        mListView.addHeaderView(view);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery at index 0 with per-file lists derived from files, which
                // bindComment sets only when the thumbnail is shown.
                toPhotoGallery(CommunityUtils.getFiles(files), 0, CommunityUtils.getGsonList(files), CommunityUtils.getRadioFiles(files),
                        CommunityUtils.getWidths(files), CommunityUtils.getHeights(files), CommunityUtils.getFitType(files));
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a pending like are ignored; otherwise the toggled state !liked is
                // requested.
                if(!likeAnimating) {
                    playLikeAnimation();
                    requestLike(commentId, secret, !liked, mLogTrack);
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Receives the loaded avatar bitmap and falls back to a default image when the load gives
     * none.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int errCode) {
            showAvatar(result, errCode);
        }
        public void showAvatar(Bitmap bitmap, int errCode){
            if(avatarView != null){
                if(bitmap != null){
                    avatarView.setImageBitmap(bitmap);
                }else{
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    };

    /**
     * Packs the gallery lists into the intent through Utils.putIntentExtra and starts the large
     * view activity.
     */
    protected void toPhotoGallery(ArrayList<String> list, int current, ArrayList<String> gsonList,
                                  ArrayList<String> calculateList, ArrayList<Integer> widthList,
                                  ArrayList<Integer> heightList, ArrayList<Integer> fitTypeList) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, list, current, gsonList, calculateList,
                widthList, heightList, fitTypeList);
        startActivity(intent);
    }

    private Handler handler = new Handler();

    /**
     * Sends the like request and the like status update together, 200 ms after the tap, on the
     * main-thread handler created with this activity.
     */
    private void requestLike(final long id, final String secret, final boolean liked, final String logTrack){
        if(handler != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getQuoraMgr().requestCommentLike(id, secret, liked, aid);
                    BTEngine.singleton().getQuoraMgr().sendCommentLikeStatusUpdate(aid, id, liked);
                }
            }, 200);
        }
    }

    /**
     * Fills the header from the comment: name, time and age line, like state and count, text,
     * thumbnail, avatar, and whether the reply input or the spacer is visible. A null comment
     * shows the empty view, but the header is still filled from the item built below.
     */
    private void bindComment(Comment comment){
        if(comment == null){
            setEmptyVisible(true, false, null);
        }else{
            setEmptyVisible(false, false, null);
        }
        CommentItem data = new CommentItem(0, comment);
        // Resets the optimistic like state to the server's value each time the comment is bound.
        liked = data.liked;
        Date mBirthday = data.mBirthday;
        int mBabyType = data.mBabyType;
        if(data.libUserItem != null){
            authorUid = data.libUserItem.uid;
            if(!TextUtils.isEmpty(data.libUserItem.screenName)){
                screenName = data.libUserItem.screenName;
                String answer = getResources().getString(R.string.str_idea_vector);
                // The extra label is appended when the author's uid equals questionId, the same
                // check decorateName makes for reply rows.
                nameView.setBTTextSmall(screenName + (authorUid == questionId ? answer : "" ));
                String replyTip = getResources().getString(R.string.str_reply_format, screenName);
                commentEdit.setBTHintSmall(replyTip);
            }else{
                nameView.setText("");
                commentEdit.setHint(getResources().getString(R.string.str_community_reply));
            }
            if(data.libUserItem.avatarItem != null){
                // Display sizes are set on the avatar item before it is loaded further down.
                data.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                data.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        }else{
            nameView.setText("");
        }
        // The relative time comes first, joined to the age text by the space string. When the time
        // is empty the age text is used alone, and when both are empty the view is hidden.
        CharSequence mSpan = Common.getTimeSpan(this, data.createTime);
        String ageStr = Utils.getBabyAge(this, mBirthday, data.createTime, mBabyType);
        if(!TextUtils.isEmpty(mSpan)){
            ageStr = mSpan + getResources().getString(R.string.str_space_help) + ageStr;
        }
        if(!TextUtils.isEmpty(ageStr)){
            timeView.setText(ageStr);
            timeView.setVisibility(View.VISIBLE);
        }else{
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the row's space in the header.
            timeView.setVisibility(View.INVISIBLE);
        }
        if(data.liked){
            likeIconView.setImageResource(R.drawable.ic_community_item_liked);
        }else{
            likeIconView.setImageResource(R.drawable.ic_community_item_like);
        }
        if (data.likeNum > 0) {
            likeCountView.setText(data.likeNum + "");
        } else {
            likeCountView.setText("");
        }
        // Later like changes are counted from this value.
        likeCount = data.likeNum;
        // Non-empty parts are joined with no separator between them.
        StringBuilder contents = new StringBuilder();
        if(data.contents != null){
            for(String content: data.contents){
                if(!TextUtils.isEmpty(content)){
                    contents.append(content);
                }
            }
        }
        // the padding view is only shown when there is a picture but no text
        boolean isShowPaddingIv = false;
        if(!TextUtils.isEmpty(contents)){
            contentView.setBTTextSmall(contents);
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setText("");
            contentView.setVisibility(View.GONE);
            isShowPaddingIv = true;
        }

        if(data.libUserItem != null && data.libUserItem.avatarItem != null){
            data.libUserItem.avatarItem.isAvatar = true;
            BTImageLoader.loadImage(this, data.libUserItem.avatarItem, avatarTarget);
        }
        // Only the first file is shown as the thumbnail, at the fixed size set on it just before
        // loading.
        if(data.fileItemList != null && !data.fileItemList.isEmpty()){
            files = data.fileItemList;
            thumbView.setVisibility(View.VISIBLE);
            FileItem fileItem = data.fileItemList.get(0);
            if(fileItem != null){
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
            BTImageLoader.loadImage(this, fileItem, thumbView);
        }else{
            thumbView.setVisibility(View.GONE);
            // Without files the padding view stays hidden even when there is no text.
            isShowPaddingIv = false;
        }
        if(isShowPaddingIv){
            paddingView.setVisibility(View.VISIBLE);
        }else{
            paddingView.setVisibility(View.GONE);
        }
        // Relies on authorUid having been set above; the author of the comment gets no reply
        // input, and the spacer takes its place at the end of the list.
        if(isOwnComment()){
            commentEdit.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        }else{
            commentEdit.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the comment author's uid with the signed-in user's uid.
     */
    private boolean isOwnComment(){
        return authorUid == BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Starts the reply editor. The flag from_treasury_comment_detail is set so the add-reply
     * receiver accepts the result, and replyId 0 means a reply to the comment itself.
     */
    private void openReplyEditor(String replyTip, long commentId, long replyId, long uid, boolean fromTop){
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("idea_aid", aid);
        intent.putExtra("uid", uid);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        intent.putExtra("idea_csecret", secret);
        startActivity(intent);
    }

    /**
     * Caches the reply text view of a type 0 row; top and bottom rows are inflated without a
     * holder.
     */
    static class ReplyViewHolder{
        BTClickSpanTextView replyTextView;
    }

    /**
     * Draws three kinds of rows, one per item type: 0 reply, 1 top marker, 2 bottom marker,
     * matching getViewTypeCount of 3.
     */
    class ReplyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mItems == null? 0: mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position >= 0 && position < mItems.size()){
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * The view type equals itemType, so recycled views are always of the right kind and the
         * inflate branches can depend on it.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if(item == null){
                return null;
            }
            // New views are inflated by type; only reply rows get a holder stored as tag.
            if(convertView == null){
                if(item.itemType == 0){
                    convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.community_reply_list_item, parent, false);
                    ReplyViewHolder holder = new ReplyViewHolder();
                    holder.replyTextView = (BTClickSpanTextView) convertView.findViewById(R.id.reply_tv);
                    convertView.setTag(holder);
                }else if(item.itemType == 1){
                    convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.community_reply_item_top, parent, false);
                }else if(item.itemType == 2){
                    convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.community_reply_item_bottom, parent, false);
                }
            }
            if(item.itemType == 0){
                ReplyItem replyItem = (ReplyItem) item;
                ReplyViewHolder holder = (ReplyViewHolder) convertView.getTag();
                if(holder != null){
                    String spaceHelp = getResources().getString(R.string.str_space_help);
                    // Both names pass through decorateName, so the label is part of the text the
                    // colour spans cover.
                    String userName = decorateName(replyItem.uid, replyItem.userName);
                    String userToName = decorateName(replyItem.uidTo, replyItem.userToName);
                    String replay = getResources().getString(R.string.str_msg_reply_replied);
                    String replayMaohao = getResources().getString(R.string.str_community_maohao);
                    String content = replayMaohao + replyItem.data;
                    // An empty name is replaced by two space strings so the coloured range still
                    // has a length.
                    if(TextUtils.isEmpty(userName)){
                        userName = (spaceHelp + spaceHelp);
                    }
                    if(TextUtils.isEmpty(userToName)){
                        userToName = (spaceHelp + spaceHelp);
                    }
                    if(!TextUtils.isEmpty(content)){
                        // Span bounds come from string lengths. Example: a 3-character name and a
                        // 2-character connector give endUserName 3 and endUserNameStr 5; a
                        // 4-character target name then colours 5 to 9.
                        int endUserName = userName.length();
                        int endUserNameStr = (userName + replay).length();
                        int endUserToName = userToName.length();
                        if(replyItem.replyTo == 0){//回复主评论
                            String contentBody = userName + content.trim();
                            holder.replyTextView.setSpannableString(contentBody);
                            holder.replyTextView.setOnClickableSpanListener(CommentDetailActivity.this);
                            // Only the replier's name is coloured when the reply is to the comment
                            // itself.
                            holder.replyTextView.addForegroundColorSpan(ownTopTextColor, 0, endUserName, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }else{
                            String contentBody = userName + replay + userToName + content.trim();
                            holder.replyTextView.setSpannableString(contentBody);
                            holder.replyTextView.setOnClickableSpanListener(CommentDetailActivity.this);
                            holder.replyTextView.addForegroundColorSpan(ownTopTextColor, 0, endUserName, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // The second span starts right after the name plus connector, covering
                            // the target name.
                            holder.replyTextView.addForegroundColorSpan(ownTopTextColor, endUserNameStr, endUserNameStr + endUserToName, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        holder.replyTextView.setup(true);
                        // Listeners are recreated on every bind because recycled views may show a
                        // different reply.
                        holder.replyTextView.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, userName, replyItem.rsecret));
                        holder.replyTextView.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId, replyItem.rsecret));
                        holder.replyTextView.setVisibility(View.VISIBLE);
                        // The movement method lets the text view react to touches on its spans.
                        BTMovementMethod methods = BTMovementMethod.getInstance();
                        holder.replyTextView.setMovementMethod(methods);
                        holder.replyTextView.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
                    }else{
                        holder.replyTextView.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Appends the label string when questionId is set and equals the uid. Example: questionId 7,
     * uid 7 gives the name plus the label; questionId 0 never adds it.
     */
    private String decorateName(long uid, String userName){
        String answer = getResources().getString(R.string.str_idea_vector);
        return (questionId != 0 && uid == questionId ? userName + answer : userName);
    }

    /**
     * Long press on a reply: the comment author gets the menu with delete; everyone else gets
     * showReplyOptions, which decides delete by reply ownership or answerUid. Returns true so the
     * press also does not fire a click.
     */
    class ReplyLongClickListener implements View.OnLongClickListener{

        private long replyId;
        private String secret;

        ReplyLongClickListener(long replyId, String secret){
            this.replyId = replyId;
            this.secret = secret;
        }

        @Override
        public boolean onLongClick(View v) {
            boolean isAuthor = (authorUid == BTEngine.singleton().getUserMgr().getUID());
            if(isAuthor){
                showReplyOptionsWithDelete(replyId, secret);
            }else{
                showReplyOptions(replyId, secret);
            }
            return true;
        }
    }

    /**
     * Tap on a reply: the replier themself gets the menu with delete; others open the editor aimed
     * at that reply and its author.
     */
    class ReplyClickListener implements View.OnClickListener{

        private long replyId;
        private long uid;
        private String replyPrefix;
        private String secret;

        ReplyClickListener(long uid, long replyId, String nameTo, String secret){
            // The prefix is built from the name already decorated or padded in getView, so it
            // matches the text on screen.
            this.replyPrefix = getResources().getString(R.string.str_reply_format, nameTo);
            this.replyId = replyId;
            this.uid = uid;
            this.secret = secret;
        }

        @Override
        public void onClick(View v) {
            boolean isMe = (this.uid == BTEngine.singleton().getUserMgr().getUID());
            if(isMe){
                showReplyOptionsWithDelete(replyId, secret);
            }else{
                openReplyEditor(replyPrefix, commentId, replyId, uid, true);
            }
        }
    }

    /**
     * The menu has copy and cancel, plus delete in the middle when the user wrote the reply or
     * equals answerUid. In the two-item menu index 1 is cancel, which is why the delete branch
     * checks the same flags again.
     */
    private void showReplyOptions(long replyId, String replySecret){
        ReplyItem item = findReplyItem(replyId);
        long replier = 0;
        if(item != null){
            replier = item.uid;
        }
        // When no row matches, replier stays 0 and the reply counts as mine only if the current
        // uid is also 0.
        boolean isMine = (replier == BTEngine.singleton().getUserMgr().getUID());
        boolean isAuthor = (answerUid == BTEngine.singleton().getUserMgr().getUID());
        String copyStr = getResources().getString(R.string.str_community_copy);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String reportStr = getResources().getString(R.string.str_community_report);
        String cancelStr = getResources().getString(R.string.str_community_cancel);
        String[] items = {copyStr, cancelStr};
        if(isAuthor && !isMine){
            items = new String[]{copyStr, deleteStr, cancelStr};
        }else if(isMine){
            items = new String[]{copyStr, deleteStr, cancelStr};
        }
        final ReplyItem replyItem = item;
        final boolean ownReply = isMine;
        final boolean asAuthor = isAuthor;
        BTDialogV2.showListDialog(this, 0, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if(index == 0){//复制
                    if(replyItem != null){
                        copyToClipboard(replyItem.data);
                    }
                }else if(index == 1){
                    //删除操作
                    if(ownReply || asAuthor){
                        showBTWaittingDialog();
                        BTEngine.singleton().getQuoraMgr().requestDeleteReply(aid, commentId, replyId, replySecret);
                    }
                }
            }
        });
    }

    /**
     * Always offers copy, delete and cancel, so index 1 sends the delete without further checks;
     * callers reach it only for the comment author or the reply's own author.
     */
    private void showReplyOptionsWithDelete(long replyId, String replySecret){
        ReplyItem item = findReplyItem(replyId);
        long replier = 0;
        if(item != null){
            replier = item.uid;
        }
        boolean isMine = (replier == BTEngine.singleton().getUserMgr().getUID());
        String copyStr = getResources().getString(R.string.str_community_copy);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String reportStr = getResources().getString(R.string.str_community_report);
        String cancelStr = getResources().getString(R.string.str_community_cancel);
        String[] items = {copyStr, deleteStr, cancelStr};
        if(isMine){
            items = new String[]{copyStr, deleteStr, cancelStr};
        }
        final ReplyItem replyItem = item;
        BTDialogV2.showListDialog(this, 0, items, true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if(index == 0){//复制
                    if(replyItem != null){
                        copyToClipboard(replyItem.data);
                    }
                }else if(index == 1){//删除操作
                    // The waiting dialog is closed by the delete receiver when the result arrives.
                    showBTWaittingDialog();
                    BTEngine.singleton().getQuoraMgr().requestDeleteReply(aid, commentId, replyId, replySecret);
                }
            }
        });
    }

    /**
     * The tip is shown only when setText reports success.
     */
    private void copyToClipboard(String data){
        if(ClipboardUtils.setText(this, data)){
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * Linear search for the first reply row with this id; returns null when none matches or mItems
     * is null.
     */
    private ReplyItem findReplyItem(long replyId){
        if(mItems != null){
            for(int i=0; i<mItems.size(); i++){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 0) {
                    ReplyItem replyItem = (ReplyItem) item;
                    if(replyId == replyItem.replyId){
                        return replyItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getBTCacheDirName() {
        return FileConfig.getFilesCachePath();
    }

    /**
     * Convenience overload that passes questionId 0, so no name gets the extra label in reply
     * rows.
     */
    public static Intent newIntent(Context context, long aid, long commentId, String csecret, long answerUid){
        return newIntent(context, aid, commentId, csecret, answerUid, 0L);
    }

    /**
     * Writes the same extra keys that onCreate reads.
     */
    public static Intent newIntent(Context context, long aid, long commentId, String csecret, long answerUid, long questionId){
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("key_aid", aid);
        intent.putExtra("key_answer_uid", answerUid);
        intent.putExtra("key_quid", questionId);
        intent.putExtra(KEY_CSECRET, csecret);
        return intent;
    }

    @Override
    public void onSpanClick(long uid) {

    }

    /**
     * Only RESULT_OK results are handled; request code 149 carrying action 2, the action given to
     * the name-fix dialog in initViews, reopens the reply editor for the comment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 149){
            int fromAction = -1;
            if(data != null){
                fromAction = data.getIntExtra("from_community_fix_action", -1);
            }
            if(fromAction == 2){
                String replyTip = getResources().getString(R.string.str_reply_format, screenName);
                openReplyEditor(replyTip, commentId, 0, authorUid, true);
            }
        }
    }
}
