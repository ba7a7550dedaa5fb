/*
 * Binds one baby-feed entry into a list row and forwards the row's taps to listeners. The row
 * shows a header, body text or growth figures, thumbnails, a like/comment/share bar, a quick-like
 * zone and comments. onFinishInflate looks up the child views and attaches click handlers. Those
 * handlers read the ids (mActId, mBid, mOwnerId, mLogTrackInfo) that setInfo copies from the bound
 * item, so taps only carry meaningful ids after setInfo has run. As an image-loader target, the
 * row gets bitmaps by request tag and maps each one to a thumbnail slot through the file list of
 * the item it currently shows.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.timeline.view.ActiImageView;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.timeline.view.ActivityCommentItemView;
import com.dw.babytime.timeline.view.ActivityCommentMoreItemView;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TextViewEx;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;

public class BabyDynamicNewActivityItemView extends DynamicListBaseItemView implements ITarget<Bitmap> {
    private ImageView bottomDivider;
    private ImageView operTopLine;
    private ImageView operBottomLine;
    private View photoZone;
    private ActiImageView thumbImage;
    private ImageView playBtn;
    private View operBar;
    private View zanBtn;
    private View commentBtn;
    private View shareBtn;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private OnOperListener operListener;
    private ImageView zanIv;
    private Animation zanAnimation;
    private TextView zanTv;
    /**
     * Copied from the bound item in setInfo. The like button sends its negation to the listener as
     * the requested new state, and the click handler itself never changes this field.
     */
    private boolean liked = false;
    private TextView growthHeightTv;
    private TextView fullTextTv;
    /**
     * All files of the bound item. loadResult searches this list to turn a request tag into a
     * thumbnail index.
     */
    private List<FileItem> fileItems;
    /**
     * The item last passed to setInfo. The deferred line-count check compares against it so a
     * recycled row does not apply a result that belongs to another item.
     */
    private BabyDynamicListBaseItem boundItem;

    private LinearLayout commentZone;
    /**
     * Comment rows inflated earlier, kept by display position and reused on later binds instead of
     * being inflated again.
     */
    private List<ActivityCommentItemView> commentItemViews = null;
    /**
     * Inflated the first time a list has more than three comments, then reused.
     */
    private ActivityCommentMoreItemView commentMoreItemView;

    private View llZan;

    private View commentQuickLikeZone;

    private View commentZoneView;

    private View growthZone;

    public BabyDynamicNewActivityItemView(Context context) {
        super(context);
    }

    public BabyDynamicNewActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnOperListener(OnOperListener listener) {
        this.operListener = listener;
    }

    /**
     * Without a listener this reports false, so like taps are never blocked.
     */
    private boolean isLikeInProgress() {
        if (operListener != null) {
            return operListener.isLiking();
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomDivider = (ImageView) findViewById(R.id.div_bottom);
        mDivLine = (ImageView) findViewById(R.id.div);
        growthZone = findViewById(R.id.growth_zone);
        growthHeightTv = (TextView) findViewById(R.id.growth_height);
        llZan = findViewById(R.id.ll_zan);
        photoZone = findViewById(R.id.photo_zone);
        // photoZone is dereferenced without a null check, so the layout has to contain photo_zone.
        thumbImage = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playBtn = (ImageView) photoZone.findViewById(R.id.btn_play);
        thumbImage.setListener(new ActiImageView.OnThumbClickListener() {

            @Override
            public void onThumbClick(int index) {
                if (operListener != null) {
                    // Reports the act id together with the index of the tapped thumbnail.
                    operListener.onThumbClick(mActId, index);
                }
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // In setInfo the play button is only made visible for items with actType 1.
                    operListener.onSingleClick(1, mActId, mIndex);
                }
            }
        });
        zanAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        // All callbacks are empty; the animation only gives visual feedback when updateLikeState
        // starts it.
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);

        mAvatarIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    // The owner id comes from setInfo; the false and 0L arguments are fixed for
                    // this row.
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, 0L);
                }
            }
        });
        operBar = findViewById(R.id.oper_bar);
        fullTextTv = (TextView) findViewById(R.id.tv_full_text);
        // The full-text link is optional in the layout. Tapping it opens the detail view for the
        // current act id.
        if (fullTextTv != null) {
            fullTextTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (operListener != null) {
                        operListener.onDetail(mActId);
                    }
                }
            });
        }



        commentQuickLikeZone = findViewById(R.id.comment_quick_like_zone);
        mQuickLikeZone = findViewById(R.id.act_quick_like_zone);
        commentZoneView = findViewById(R.id.comment_zone_view);
        commentZone = (LinearLayout) findViewById(R.id.act_comment_zone);

        // Runs after operBar has been looked up, because initOperBar returns early when it is
        // null.
        initOperBar();
        initQuickZone();
    }

    /**
     * If the layout has no oper bar, the like, comment and share fields stay null.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        operTopLine = (ImageView) findViewById(R.id.oper_top_line);
        operBottomLine = (ImageView) findViewById(R.id.oper_bottom_Line);
        zanBtn = operBar.findViewById(R.id.btn_zan);
        zanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while an earlier like request is still pending, so duplicate
                // requests are not sent.
                if (isLikeInProgress()) {
                    return;
                }

                // The local feedback runs first, then the listener gets !liked as the requested
                // state. When the item is not yet liked, the icon switches to the liked one;
                // otherwise only the animation replays.
                updateLikeState(!liked);
                if (operListener != null) {
                    operListener.onLike(mActId, !liked, mLogTrackInfo);
                }

            }
        });
        zanBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (operListener != null) {
                    // The listener decides whether the long press is consumed. Without a listener
                    // it returns false, so normal click handling continues.
                    return operListener.onLongClickLike(mActId, !liked, mLogTrackInfo);
                }
                return false;
            }
        });
        commentBtn = operBar.findViewById(R.id.btn_comment);
        commentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.showCommentBar(mActId);
                }
            }
        });
        shareBtn = operBar.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onShare(mActId, mBid);
                }
            }
        });
        zanIv = (ImageView) operBar.findViewById(R.id.zan_iv);
        zanTv = (TextView) operBar.findViewById(R.id.zan_tv);
    }

    /**
     * Utils.isSt returns null for non-growth activities, and then the text view keeps whatever
     * text and visibility it had. Values that are null or zero or less are skipped. Height and
     * head are divided by 10 and weight by 1000, for example 755 → "75.5" and 8250 → "8.25".
     */
    private void setupGrowth(BabyDynamicListBaseItem item) {
        GrowthData growthData = Utils.isSt(item.activity);
        if (growthData == null) {
            return;
        }
        String h = null;
        String w = null;
        String hw = null;
        Integer height = growthData.getHeight();
        Integer weight = growthData.getWeight();
        Integer head = growthData.getHead();
        if (height != null && height > 0) {
            h = String.valueOf(height / 10f);
        }
        if (weight != null && weight > 0) {
            w = String.valueOf(weight / 1000f);
        }
        if (head != null && head > 0) {
            hw = String.valueOf(head / 10f);
        }
        int count = 0;
        String text = "";
        boolean hasH = !TextUtils.isEmpty(h);
        boolean hasW = !TextUtils.isEmpty(w);
        boolean hasHw = !TextUtils.isEmpty(hw);

        // count records how many parts are already in the text. The break-line resource goes after
        // the first part and a plain "\n" before a third part. With all three values the text is
        // h, break-line, w, "\n", hw. With only w and hw it is w, break-line, hw.
        if (hasH) {
            text = getResources().getString(R.string.growth_description_str_h1, h);
            count = 1;
        }
        if (hasW) {
            if (count == 1) {
                text += (getResources().getString(R.string.growth_height_msg_break_line));
            }
            text += (getResources().getString(R.string.growth_description_str_w1, w));
            count++;
        }

        if (hasHw) {
            if (count == 1) {
                text += (getResources().getString(R.string.growth_height_msg_break_line));
            } else if (count == 2) {
                text += ("\n");
            }
            text += (getResources().getString(R.string.growth_description_str_hw1, hw));
        }
        if (!TextUtils.isEmpty(text)) {
            growthHeightTv.setText(text);
            growthHeightTv.setVisibility(VISIBLE);
        } else {
            growthHeightTv.setVisibility(GONE);
        }
    }


    /**
     * Works like setupGrowth but for pregnancy weight records, which have only height and weight.
     * The two are joined by the break-line resource when both are present.
     */
    private void setupPreGrowth(BabyDynamicListBaseItem item) {
        PregnantWeight pregnantWeight = Utils.isPregSt(item.activity);
        if (pregnantWeight == null) {
            return;
        }
        String h = null;
        String w = null;
        Integer height = pregnantWeight.getHeight();
        Integer weight = pregnantWeight.getWeight();
        if (height != null && height > 0) {
            h = String.valueOf(height / 10f);
        }
        if (weight != null && weight > 0) {
            w = String.valueOf(weight / 1000f);
        }
        int count = 0;
        String text = "";
        boolean hasH = !TextUtils.isEmpty(h);
        boolean hasW = !TextUtils.isEmpty(w);

        if (hasH) {
            text = getResources().getString(R.string.growth_description_str_h1, h);
            count = 1;
        }
        if (hasW) {
            if (count == 1) {
                text += (getResources().getString(R.string.growth_height_msg_break_line));
            }
            text += (getResources().getString(R.string.growth_description_str_w1, w));
        }

        if (!TextUtils.isEmpty(text)) {
            growthHeightTv.setText(text);
            growthHeightTv.setVisibility(VISIBLE);
        } else {
            growthHeightTv.setVisibility(GONE);
        }
    }

    /**
     * A null item returns at once and leaves the row showing its previous binding. addSize,
     * headerSize, top and bottom are only passed on to thumbImage.setImageViewState.
     */
    public void setInfo(final BabyDynamicListBaseItem item, int addSize, int headerSize, int top, int bottom) {
        if (item == null) {
            return;
        }
        boundItem = item;
        fileItems = item.getAllFileList();
        if (item.needTop) {
            mDivLine.setVisibility(View.VISIBLE);
        } else {
            mDivLine.setVisibility(View.GONE);
        }
        if (item.needBottom) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }
        // These inherited fields are read later by the click handlers set up in onFinishInflate
        // and initOperBar.
        liked = item.isLiked;
        mActId = item.actId;
        mLogTrackInfo = item.logTrackInfo;
        mBid = item.bid;
        mOwnerId = item.ownId;
        // Yields "ownerName title" when both are present, whichever one is non-empty otherwise,
        // and an empty string when neither is.
        StringBuilder titleBuild = new StringBuilder("");
        if (!TextUtils.isEmpty(item.ownerName)) {
            titleBuild.append(item.ownerName);
        }
        if (!TextUtils.isEmpty(item.title)) {
            if (TextUtils.isEmpty(item.ownerName)) {
                titleBuild.append(item.title);
            } else {

                titleBuild.append(" " + item.title);
            }
        }

        if (mTitleTv != null) {
            mTitleTv.setBTText(titleBuild.toString());
        }
        if (mTimeTv != null) {
            CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String timeText = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
            mTimeTv.setText(timeText);
            mTimeTv.setVisibility(VISIBLE);
        }
        // The top line of the oper bar is hidden on every bind.
        operTopLine.setVisibility(View.GONE);

        // Types 3 and 8 show the growth zone instead of body text. Type 3 reads growth data and
        // type 8 reads pregnant weight.
        if (item.actType == 3) {
            growthZone.setVisibility(VISIBLE);
            mContentTv.setVisibility(View.GONE);
            fullTextTv.setVisibility(View.GONE);
            setupGrowth(item);
        } else if (item.actType == 8) {
            growthZone.setVisibility(VISIBLE);
            mContentTv.setVisibility(View.GONE);
            fullTextTv.setVisibility(View.GONE);
            setupPreGrowth(item);
        } else{
            growthZone.setVisibility(GONE);
            if(mContentTv!=null){
                // The small bottom padding is used when the text is collapsed and the full-text
                // link sits below it. The large one is used when all of the text is shown.
                int padding10 = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_small);
                int padding10All = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_large);
                int paddingTop = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_top);

                if(!TextUtils.isEmpty(item.content)){
                    mContentTv.setBTText(item.content);
                    mContentTv.setVisibility(VISIBLE);

                    // The item caches the measured result, so binding the same item again after
                    // scrolling collapses it at once without waiting for layout.
                    if(item.hasMoreTextInited){
                        if(item.hasMoreText){
                            mContentTv.setMaxLines(5);
                            fullTextTv.setVisibility(View.VISIBLE);
                            mContentTv.setPadding(0,paddingTop,0,padding10);
                        }else{
                            mContentTv.setMaxLines(Integer.MAX_VALUE);
                            fullTextTv.setVisibility(View.GONE);
                            mContentTv.setPadding(0,paddingTop,0,padding10All);
                        }
                    }else{
                        // Starts with no line limit so the measured line count covers the whole
                        // text.
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        // Line count is only known after layout, so decide on collapsing afterwards
                        mContentTv.post(new Runnable() {
                            @Override
                            public void run() {
                                // This is a reference comparison. If the row was rebound before
                                // the posted task ran, the result is dropped and the item's flags
                                // stay unset.
                                if (boundItem != item) {
                                    return;
                                }
                                // More than five lines collapses, for example 7 lines → 5 lines
                                // shown plus the link. Exactly 5 lines shows everything.
                                if (mContentTv.getLineCount() > 5) {
                                    item.hasMoreText = true;
                                    mContentTv.setMaxLines(5);
                                    fullTextTv.setVisibility(View.VISIBLE);
                                    mContentTv.setPadding(0,paddingTop,0,padding10);
                                } else {
                                    item.hasMoreText = false;
                                    fullTextTv.setVisibility(View.GONE);
                                    mContentTv.setPadding(0,paddingTop,0,padding10All);
                                }
                                item.hasMoreTextInited = true;
                            }
                        });
                    }

                }else{
                    // Empty content clears and hides both the text and the link, so a recycled row
                    // shows no text from its previous item.
                    mContentTv.setText("");
                    mContentTv.setMaxLines(1);
                    mContentTv.setVisibility(GONE);
                    fullTextTv.setVisibility(View.GONE);
                }

            }
        }

        // The unsupported tip replaces the content and is made visible for every actType,
        // including the growth types.
        if (item.isUnSupportActivity) {
            mContentTv.setText(Common.getUnsupportTip(getContext()));
            mContentTv.setVisibility(View.VISIBLE);
        }
        // For actType 1 only the first file counts, giving 0 or 1 thumbnail whatever the list
        // size. Other types use the list size, and a null list gives 0.
        int thumbNum = 0;
        if (item.actType == 1) {
            FileItem audioFile = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                audioFile = item.fileItemList.get(0);
            }
            if (audioFile != null) {
                thumbNum = 1;
            }
        } else if (item.fileItemList != null) {
            thumbNum = item.fileItemList.size();
        }
        thumbImage.setThumbNum(thumbNum);
        if (thumbNum > 0) {
            photoZone.setVisibility(View.VISIBLE);
            thumbImage.setImageViewState(item.fileItemList, addSize, headerSize, top, bottom);
            // The play button appears only for actType 1 items whose audioData is null.
            if (item.actType == 1 && item.audioData == null) {
                playBtn.setVisibility(View.VISIBLE);
            } else {
                playBtn.setVisibility(View.GONE);
            }
        } else {
            photoZone.setVisibility(View.GONE);
        }

        // These two flags decide the quick-like margin and whether the shared container and bottom
        // line are shown.
        boolean showQuickLike = false;
        boolean showComment = false;

        if (mQuickLikeZone != null) {
            // A liked item shows the icon and label for the user's own like type; otherwise the
            // default like icon and text are shown.
            if (zanIv != null && zanTv != null) {
                if (item.isLiked) {
                    zanIv.setImageResource(getQuickLikeDrawable(item.curUserLikeType));
                    zanTv.setText(getQuickLikeStr(getContext(), item.curUserLikeType));
                } else {
                    zanIv.setImageResource(R.drawable.ic_community_item_like);
                    zanTv.setText(getResources().getString(R.string.str_like));
                }
            }

            if (item.likeList == null || item.likeList.isEmpty()) {
                mQuickLikeZone.setVisibility(View.GONE);
            } else {
                mQuickLikeZone.setVisibility(View.VISIBLE);
                setQuickLikeInfo(item.likeList);
                showQuickLike = true;
            }
        }

        if (commentZone != null) {
            if (item.commentList == null || item.commentList.isEmpty()) {
                commentZoneView.setVisibility(View.GONE);
            } else {
                commentZoneView.setVisibility(View.VISIBLE);
                setupComments(item.commentList, item.commentNum);
                showComment = true;
            }
        }

        // The margin is only changed when the quick-like zone is visible.
        if (showQuickLike) {
            updateQuickLikeMargin(showComment);
        }
        // When there are no likes and no comments, the bottom line and the outer container are
        // hidden together.
        if (!showQuickLike && !showComment) {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(View.GONE);
            }

            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(View.GONE);
            }
        } else {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(View.VISIBLE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Passes the bitmap to the thumbnail slot at index. A row without a thumbnail view ignores it.
     */
    public void setImage(Bitmap bitmap, int index) {
        if (thumbImage != null) {
            thumbImage.setImage(bitmap, index);
        }
    }

    /**
     * The bottom margin is 0 when comments follow directly and the large dimension otherwise.
     * Missing layout params are replaced with MATCH_PARENT by WRAP_CONTENT. The cast expects the
     * parent to be a LinearLayout.
     */
    private void updateQuickLikeMargin(boolean showComment) {
        if (mQuickLikeZone == null) {
            return;
        }
        LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) mQuickLikeZone.getLayoutParams();
        if (linearLayout == null) {
            linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        linearLayout.bottomMargin = (showComment ? 0 : getResources()
                .getDimensionPixelSize(R.dimen.baby_dynamic_quick_like_margin_bottom_large));
        mQuickLikeZone.setLayoutParams(linearLayout);
    }

    /**
     * Cancels and restarts the animation, so rapid taps start it again rather than letting it run
     * on. The icon switches to the liked one only when updateImage is true.
     */
    private void updateLikeState(boolean updateImage) {
        if (zanIv == null || zanAnimation == null) {
            return;
        }
        if (updateImage) {
            zanIv.setImageResource(R.drawable.ic_community_item_liked);
        }
        zanAnimation.cancel();
        zanIv.clearAnimation();
        zanIv.startAnimation(zanAnimation);
    }

    /**
     * The zone is emptied, then filled in three steps: regular comments among the first three list
     * positions, then a "more" row when the list has more than three entries, then every
     * isAfterMore comment. For example, with 5 entries where entry 4 is isAfterMore, entries 0 to
     * 2 are shown, then the more row, then entry 4.
     */
    private void setupComments(List<ActiListItem.ActCommentItem> comments, int commentNum) {
        if (commentZone == null) {
            return;
        }
        commentZone.removeAllViews();

        // Counts every entry, including nulls and isAfterMore ones.
        boolean needExpand = comments.size() > 3;

        if (commentItemViews == null) {
            commentItemViews = new ArrayList<>();
        }
        int index = 0;
        for (int i = 0; i < comments.size(); i++) {
            // Only the first three positions are checked, so a null or isAfterMore entry among
            // them leaves fewer regular rows; it does not pull in the fourth entry.
            if(i >= 3) break;


            ActiListItem.ActCommentItem commentItem = comments.get(i);
            if (commentItem == null) continue;
            if(commentItem.isAfterMore) continue;

            ActivityCommentItemView commentItemView = null;
            // Views are reused by display index. A view is inflated and cached only when the cache
            // is shorter than the index.
            if (index >= 0 && index < commentItemViews.size()) {
                commentItemView = commentItemViews.get(index);
            }

            if (commentItemView == null) {
                commentItemView = (ActivityCommentItemView) LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_comment_item_view, commentZone, false);
                commentItemViews.add(commentItemView);

            }
            commentItemView.setOnCommentClickListener(commentClickListener);
            commentItemView.setInfo(commentItem);
            try {
                // A failed add is printed and index does not advance, so the same cached view is
                // tried for the next comment.
                commentZone.addView(commentItemView);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (needExpand) {

            if (commentMoreItemView == null) {
                commentMoreItemView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_comment_more_item_view, commentZone, false);
            }
            // The more row gets the total comment count and the act id, not the number of hidden
            // entries.
            commentMoreItemView.setInfo(commentNum, mActId);
            commentMoreItemView.setOnCommentClickListener(commentClickListener);
            try {
                commentZone.addView(commentMoreItemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // index carries on from the first pass, so comments added after the more row reuse the
        // cached views that follow the ones already shown.
        for (int i = 0; i < comments.size(); i++) {
            ActiListItem.ActCommentItem commentItem = comments.get(i);
            if (commentItem == null) continue;
            if(!commentItem.isAfterMore) continue;

            ActivityCommentItemView commentItemView = null;
            if (index >= 0 && index < commentItemViews.size()) {
                commentItemView = commentItemViews.get(index);
            }

            if (commentItemView == null) {
                commentItemView = (ActivityCommentItemView) LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_comment_item_view, commentZone, false);
                commentItemViews.add(commentItemView);

            }

            commentItemView.setOnCommentClickListener(commentClickListener);
            commentItemView.setInfo(commentItem);

            try {
                commentZone.addView(commentItemView);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // The placeholder drawable is ignored; the matching slot gets a null bitmap.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // Like a placeholder, an error sends a null bitmap to the matching slot.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (fileItems == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if (item != null && item.requestTag == requestTag) {
                setImage(bitmap, item.index);
                return;
            }
        }
    }

    /**
     * Returns the screen x and y of the like area, or {0, 0} when the layout has none.
     */
    public int[] getPraiseLocation() {
        int[] outLocation = new int[2];
        if (llZan != null) {
            llZan.getLocationOnScreen(outLocation);
        }
        return outLocation;
    }

    /**
     * Types 1 to 5 each map to a short label; any other type gives an empty string.
     */
    public static String getQuickLikeStr(Context context, int type){
        if (type == 1){
            return context.getResources().getString(R.string.str_quicklike_cute_short);
        } else if (type == 2){
            return context.getResources().getString(R.string.str_quicklike_love_short);
        } else if (type == 5){
            return context.getResources().getString(R.string.str_quicklike_amaze_short);
        } else if (type == 3){
            return context.getResources().getString(R.string.str_quicklike_emb_short);
        } else if (type == 4){
            return context.getResources().getString(R.string.str_quicklike_risus_short);
        }
        return "";
    }
    /**
     * Types 3 and 5 share one icon, and type 2 uses the same icon as a plain like. Any unknown
     * type returns 0.
     */
    public static int getQuickLikeDrawable(int type){
        int drawable = 0;
        if (type == 1){
            drawable = R.drawable.ic_new_quicklike_bud1;
        } else if (type == 2){
            drawable = R.drawable.ic_community_item_liked;
        } else if (type == 5 || type == 3){
            drawable = R.drawable.ic_new_quicklike_lol1;
        } else if (type == 4){
            drawable = R.drawable.ic_new_quicklike_happy1;
        }
        return drawable;
    }
}
