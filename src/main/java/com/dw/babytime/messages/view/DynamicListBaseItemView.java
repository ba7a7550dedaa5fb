/*
 * Provides the shared base for list item views on the messages screen. It holds the header views,
 * ids and avatar listener that subclasses fill in, shows an avatar with a fallback drawable, and
 * lays out a four-slot quick-like area. Avatar images arrive through avatarTarget, which drops any
 * result whose request tag no longer matches avatarFileItem, so setAvatarFileItem should be called
 * with the bound item before its load is started with getAvatar. Quick-like slots are looked up by
 * initQuickZone once a subclass has assigned mQuickLikeZone, and are then filled by
 * setQuickLikeInfo.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.timeline.view.ActiListItem;
import com.dw.babytime.timeline.view.ActiListItemView;
import com.dw.babytime.views.TextViewEx;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.List;

public class DynamicListBaseItemView extends RelativeLayout {
    public static final int MAX_LINE = 5;
    public static final int CONTENT_TEXT_SIZE = 14;
    protected int mIndex;
    protected TextViewEx mContentTv;
    protected MonitorTextView mTitleTv;
    protected TextView mTimeTv;
    protected ImageView mAvatarIv;
    protected long mBid;

    protected long mOwnerId;
    protected boolean mIsTeacher;
    protected long mActId;
    protected long mSid;
    protected long mCid;
    protected String mLogTrackInfo;

    protected OnAvatarClickListener mOnAvatarClickListener;

    protected View mQuickLikeZone;
    protected View mCuteZone, mLoveZone, mEmbZone, mRisusZone;
    protected TextView mCuteTv, mLoveTv, mEmbTv, mRisusTv;
    protected ImageView mCuteIv, mLoveIv, mEmbIv, mRisusIv;
    protected ImageView mDivLine;

    /**
     * Avatar descriptor of the bound item; its requestTag is what each incoming avatar load is
     * matched against.
     */
    protected FileItem avatarFileItem;
    /**
     * Picks the fallback drawable when a load yields no bitmap; getAvatar sets it and the result
     * handler reads it, so the last getAvatar call decides.
     */
    private boolean useDefaultAvatar;

    /**
     * One target is reused for every avatar request of this view. If avatarFileItem was replaced
     * or cleared after the request began, the tags differ and the bitmap is ignored, so a late
     * image meant for an earlier item never lands here.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object source, int requestTag) {
            setAvatarForRequest((Bitmap) source, requestTag);
        }

        public void setAvatarForRequest(Bitmap avatar, int tag) {
            if (avatarFileItem != null && avatarFileItem.requestTag == tag) {
                setAvatar(avatar, useDefaultAvatar);
            }
        }

    };

    public DynamicListBaseItemView(Context context) {
        super(context);
    }

    public DynamicListBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        mOnAvatarClickListener = onAvatarClickListener;
    }

    /**
     * Stores the fallback choice, then returns the same shared target on every call.
     */
    public ITarget<Bitmap> getAvatar(boolean isTeacher) {
        this.useDefaultAvatar = isTeacher;
        return avatarTarget;
    }

    /**
     * A null bitmap means no image: teachers get the generic default avatar and everyone else gets
     * the relative default drawable. This does nothing until a subclass assigns mAvatarIv.
     */
    public void setAvatar(Bitmap avatar, boolean isTeacher) {
        if (mAvatarIv == null) {
            return;
        }
        if (avatar != null) {
            mAvatarIv.setImageBitmap(avatar);
        } else {
            if(isTeacher){
                mAvatarIv.setImageResource(R.drawable.ic_default_avatar);
            }else {
                mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * Must run after mQuickLikeZone is set. Icon and text are looked up inside each zone's result
     * without a null check, so the layout needs all four zone ids.
     */
    protected void initQuickZone() {
        if (mQuickLikeZone == null) {
            return;
        }
        mCuteZone = mQuickLikeZone.findViewById(R.id.view_cute);
        mCuteTv = mCuteZone.findViewById(R.id.tv_cute);
        mCuteIv = mCuteZone.findViewById(R.id.iv_cute);
        mLoveZone = mQuickLikeZone.findViewById(R.id.view_love);
        mLoveTv = mLoveZone.findViewById(R.id.tv_love);
        mLoveIv = mLoveZone.findViewById(R.id.iv_love);
        mEmbZone = mQuickLikeZone.findViewById(R.id.view_emb);
        mEmbTv = mEmbZone.findViewById(R.id.tv_emb);
        mEmbIv = mEmbZone.findViewById(R.id.iv_emb);
        mRisusZone = mQuickLikeZone.findViewById(R.id.view_risus);
        mRisusTv = mRisusZone.findViewById(R.id.tv_risus);
        mRisusIv = mRisusZone.findViewById(R.id.iv_risus);
    }

    /**
     * Fills the slots by position, not by meaning: the first type returned goes to the cute slot,
     * the second to the love slot, and so on. Slots past the number of types get type 0. For
     * example, types [2, 4] put type 2 in the cute slot and type 4 in the love slot, and the last
     * two slots get 0. A null type list leaves every slot as it was.
     */
    protected void setQuickLikeInfo(List<ActiListItem.QuickLikeItem> likeItems) {
        List<Integer> types = ActiListItemView.getQuickLikeType(likeItems);
        if (types != null) {
            int count = types.size();
            int type1 = 0;
            if (0 < count) {
                type1 = types.get(0);
            }
            List<ActiListItem.QuickLikeItem> likes = ActiListItemView.getQuickLikesByType(likeItems, type1);
            ActiListItemView.setQuickLike1(getContext(), mCuteZone, mCuteIv, mCuteTv, type1, likes);
            int type2 = 0;
            if (1 < count) {
                type2 = types.get(1);
            }
            likes = ActiListItemView.getQuickLikesByType(likeItems, type2);
            ActiListItemView.setQuickLike1(getContext(), mLoveZone, mLoveIv, mLoveTv, type2, likes);
            int type3 = 0;
            if (2 < count) {
                type3 = types.get(2);
            }
            likes = ActiListItemView.getQuickLikesByType(likeItems, type3);
            ActiListItemView.setQuickLike1(getContext(), mEmbZone, mEmbIv, mEmbTv, type3, likes);
            int type4 = 0;
            if (3 < count) {
                type4 = types.get(3);
            }
            likes = ActiListItemView.getQuickLikesByType(likeItems, type4);
            ActiListItemView.setQuickLike1(getContext(), mRisusZone, mRisusIv, mRisusTv, type4, likes);
        }
    }

    /**
     * Missing views make this a no-op, and a null or empty likes list hides the slot with its icon
     * and text. When cut is false the slot is shown but its icon stays hidden.
     */
    protected void setQuickLike(Context context, View zone, ImageView iconIv, TextView tv, int type,
                                List<ActiListItem.QuickLikeItem> likes, boolean cut) {
        if (zone == null || iconIv == null || tv == null) {
            return;
        }
        if (likes == null || likes.isEmpty()) {
            iconIv.setVisibility(GONE);
            tv.setVisibility(GONE);
            zone.setVisibility(GONE);
            return;
        }
        zone.setVisibility(VISIBLE);
        iconIv.setVisibility(VISIBLE);
        tv.setVisibility(VISIBLE);

        try {
            // Set icon and text
            int resId = 0;
            String text = "";
            // Types 1 to 5 each pick an icon and a label; any other type leaves resId at 0 and the
            // label empty.
            if (type == 1) {
                resId = R.drawable.ic_quicklike_bud;
                text = context.getResources().getString(R.string.str_quicklike_cute);
            } else if (type == 2) {
                resId = R.drawable.ic_quicklike_like;
                text = context.getResources().getString(R.string.str_quicklike_love);
            } else if (type == 5) {
                resId = R.drawable.ic_quicklike_lol;
                text = context.getResources().getString(R.string.str_quicklike_amaze);
            } else if (type == 3) {
                resId = R.drawable.ic_quicklike_lol;
                text = context.getResources().getString(R.string.str_quicklike_emb);
            } else if (type == 4) {
                resId = R.drawable.ic_quicklike_happy;
                text = context.getResources().getString(R.string.str_quicklike_risus);
            }

            if (cut) {
                iconIv.setImageResource(resId);
                iconIv.setVisibility(VISIBLE);
            } else {
                iconIv.setVisibility(GONE);
            }

            // Joins the likers' names with the label. An exception here is only printed, and the
            // slot keeps the visibility set above.
            String owners = ActiListItemView.getLikeOwnerString(context, likes);
            tv.setText(ActiListItemView.getCommentText(context, owners, text, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * A null item keeps the previous avatarFileItem, so loads tagged for it still apply.
     */
    public void setAvatarFileItem(BaseItem baseItem) {
        if (baseItem != null) {
            avatarFileItem = baseItem.avatarItem;
        }
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(long bid, boolean isTeacher, long ownerId);
    }

    /**
     * Callbacks from item views to their host for detail, media, like, comment, share and seek
     * actions; isLiking lets the view ask whether a like is in progress.
     */
    public interface OnOperListener {
        void onDetail(long actId);

        void onThumbClick(long aid, int index);

        void onSingleClick(int index, long id, int type);

        void onAudioPlay(long id, String path, String function, int pos);

        void onLike(long actId, boolean liked, String logTrackInfo);

        boolean onLongClickLike(long commentId, boolean isTeacher, String logTrackInfo);

        void showCommentBar(long actId);

        void onShare(long bid, long timelineId);

        void onSeekTo(int index, long timelineId, int pos);

        boolean isLiking();
    }
}
