/*
 * Renders one comment row and turns taps on it into OnCommentOperListener callbacks.
 * onFinishInflate binds the child views and click handlers, so the view must come from a layout
 * that has those ids. setInfo then copies the ids, secret, like state and tracking info from a
 * CommentItem into fields that the click handlers read later. setInfo also builds up to REPLY_NUM
 * reply rows, each with its own click and long-click listener, and sizes the first attached photo.
 * Bitmaps arrive separately through the avatar and thumb targets that getAvatar and getThumb
 * expose to an image loader.
 */
package com.dw.babytime.goodidea.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.BTClickSpanTextView;
import com.dw.babytime.views.BTMovementMethod;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Date;
import java.util.List;

/**
 * 评论 Item 视图
 */
public class IdeaCommentItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener {

    private Context context;
    private ImageView avatarView;
    private ImageView thumbView;
    private MonitorTextView nameView;
    private TextView timeView;
    private TextView likeCountView;
    private ImageView likeIconView;
    private MonitorTextView contentView;
    private LinearLayout replyLayout;
    private View lineView;

    /**
     * Set from the bound user in setInfo; setAvatar uses it to choose the male or female default
     * image when no bitmap is given.
     */
    private String gender;
    /**
     * Stays 0 when the comment has no user, and is then still what the avatar tap passes to
     * onAvatar.
     */
    private long avatarUid;
    /**
     * Most reply rows shown inline; beyond this a "more" row is added instead.
     */
    public static final int REPLY_NUM = 2;
    /**
     * Like state from the last setInfo. Taps send its inverse as the requested state but never
     * flip it here, so only a new setInfo changes it.
     */
    private boolean liked = false;
    private long commentId;
    private String commentSecret;
    /**
     * Only the first attached file is kept; the thumb tap passes it even if it is still null.
     */
    private FileItem photoItem = null;
    /**
     * Colour applied to the user-name spans inside reply rows.
     */
    private int topTextColor;
    private Animation likeAnimation;
    /**
     * Blocks further like taps once an animation has started, until setInfo reloads it from the
     * bean's zaning flag.
     */
    private boolean zaned = false;
    /**
     * Passed through untouched to the like and thumb callbacks.
     */
    private String logTrackInfo;

    /**
     * 事件回调
     */
    public interface OnCommentOperListener {
        /**
         * 回复
         * @param uid 回复评论的用户 uid
         * @param replyId 回复评论的回复 id
         * @param replyName 回复评论的用户名称
         * @param commentId 评论 id
         * @param commentSecret 评论密钥
         * @param replySecret 回复评论的回复 密钥
         */
        void onReply(long uid, long replyId, String replyName, long commentId, String commentSecret, String replySecret);

        void onLongReplyClick(long commentId, long replyId, String replySecret);
        void onReplyMoreClick(long commentId, String commentSecret);
        /**
         * like is the requested new state, i.e. the inverse of the current liked value.
         */
        void onCommentLiked(long commentId, String commentSecret, boolean like, String logTrackInfo);
        void onCommentThumbClick(FileItem fileItem, String logTrackInfo);
        /**
         * Also reached from clickable name spans in reply rows, through onSpanClick.
         */
        void onAvatar(long uid);
    }

    /**
     * Optional; each handler checks it for null, so taps do nothing without it.
     */
    private OnCommentOperListener listener;

    public IdeaCommentItemView(Context context) {
        super(context);
        initView(context);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        // Every constructor runs this, so the colour and animation are loaded once per instance,
        // before any reply row or like tap needs them.
        this.context = context;
        topTextColor = getResources().getColor(R.color.community_own_top_text_nor_light);
        likeAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    public void setOnCommentOperListener(OnCommentOperListener listener) {
        this.listener = listener;

    }

    /**
     * Returns quietly if inflation has not bound the icon yet. The icon shows the current liked
     * value, not the toggled one.
     */
    private void startLikeAnimation() {
        if (this.likeIconView == null || this.likeAnimation == null) {
            return;
        }
        if (this.liked) {
            this.likeIconView.setImageResource(R.drawable.ic_community_item_liked);
        } else {
            this.likeIconView.setImageResource(R.drawable.ic_community_item_like);
        }
        // Cancel and clear first so a restart replays the animation from its first frame.
        this.likeAnimation.cancel();
        this.likeIconView.clearAnimation();
        this.likeIconView.startAnimation(this.likeAnimation);
        // Set here, so a second tap is ignored until setInfo rebinds the row.
        zaned = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (ImageView) findViewById(R.id.user_avatar);
        this.thumbView = (ImageView) findViewById(R.id.thumb);
        this.nameView = (MonitorTextView) findViewById(R.id.displayName);
        this.timeView = (TextView) findViewById(R.id.time_tv);
        this.likeCountView = (TextView) findViewById(R.id.zan_tv);
        this.likeIconView = (ImageView) findViewById(R.id.zan_iv);
        this.contentView = (MonitorTextView) findViewById(R.id.content_tv);
        this.replyLayout = (LinearLayout) findViewById(R.id.replay_view);
        this.lineView = findViewById(R.id.line);

        // A tap only fires the callback when no like animation is already in progress for this
        // binding.
        findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!zaned) {
                    startLikeAnimation();
                    if (listener != null) {
                        listener.onCommentLiked(commentId, commentSecret, !liked, logTrackInfo);
                    }
                }

            }
        });

        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentThumbClick(photoItem, logTrackInfo);
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatar(avatarUid);
                }
            }
        });
    }

    /**
     * 隐藏详情视图
     */
    private void hideDetailViews() {
        // Guards against calls made before onFinishInflate has bound the views.
        if (thumbView == null || replyLayout == null) {
            return;
        }
        thumbView.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
    }

    /**
     * 设置数据信息
     *
     * @param commentBean 评论数据
     * @param hiddenTag 是否隐藏详情
     */
    public void setInfo(final CommentItem commentBean, final boolean hiddenTag) {
        // A null bean leaves the previous binding on screen. The views below are used without null
        // checks, so this must only run after inflation.
        if (commentBean == null) {
            return;
        }
        this.commentSecret = commentBean.csecret;
        // Restores the in-flight like guard from the bean, so a recycled row does not keep the
        // previous comment's blocked state.
        this.zaned = commentBean.zaning;
        this.commentId = commentBean.commentId;
        this.logTrackInfo = commentBean.logTrackInfo;
        this.liked = commentBean.liked;

        // 宝贝出生日期
        Date babyBir = commentBean.mBirthday;
        // 宝贝类型
        int babyType = commentBean.mBabyType;
        // 插入昵称
        if (commentBean.libUserItem != null) {
            this.gender = commentBean.libUserItem.gender;
            this.avatarUid = commentBean.libUserItem.uid;
            if (!TextUtils.isEmpty(commentBean.libUserItem.screenName)) {
                // When the commenter's uid equals quid, the name gets the str_idea_vector suffix;
                // replies use the same uid test.
                if (commentBean.uid == commentBean.quid) {
                    nameView.setBTTextSmall(commentBean.libUserItem.screenName + getResources().
                            getString(R.string.str_idea_vector));
                } else {
                    nameView.setBTTextSmall(commentBean.libUserItem.screenName);
                }
            } else {
                nameView.setText("");
            }

            if (commentBean.libUserItem.avatarItem != null) {
                // Writes the list head size into the bean's avatar FileItem, so whoever loads the
                // avatar sees the displayed dimensions.
                commentBean.libUserItem.avatarItem.displayWidth = getResources()
                        .getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                commentBean.libUserItem.avatarItem.displayHeight = getResources()
                        .getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }
        } else {
            // Clears the uid so an avatar tap on a recycled row does not report the previous user.
            this.avatarUid = 0;
            nameView.setText("");
        }
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // 时间 + 宝贝年龄
        // 时间
        String timeStr = "";
        if (commentBean.createTime != null) {
            timeStr = BTDateUtils.getTimeSpan3(context, commentBean.createTime.getTime());
        }
        // 宝贝年龄
        String ageStr = Utils.getBabyAge(context, babyBir, commentBean.createTime, babyType);
        //拼接
        if (!TextUtils.isEmpty(timeStr)) {
            // Time comes first, then the spacing string, then the age. If the age is empty the
            // text ends with the spacing string.
            ageStr = timeStr + getResources().getString(R.string.str_space_help) + ageStr;
        }
        if (!TextUtils.isEmpty(ageStr)) {
            this.timeView.setText(ageStr);
            this.timeView.setVisibility(VISIBLE);
        } else {
            this.timeView.setText("");
            // INVISIBLE rather than GONE keeps the row height stable when there is no time.
            this.timeView.setVisibility(INVISIBLE);
        }

        // 是否赞了
        if (liked) {
            this.likeIconView.setImageResource(R.drawable.ic_community_item_liked);
        } else {
            this.likeIconView.setImageResource(R.drawable.ic_community_item_like);
        }

        // 赞总数
        if (commentBean.likeNum > 0) {
            // Only positive counts are shown; zero or a negative count leaves the label blank.
            this.likeCountView.setText(CommunityUtils.getCommunityFormatNum(getContext(), commentBean.likeNum));
        } else {
            this.likeCountView.setText("");
        }

        // 内容
        StringBuilder builder = new StringBuilder();
        if (commentBean.contents != null) {
            // Fragments are joined with no separator, and empty or null ones are skipped.
            for (String content :commentBean.contents) {
                if (!TextUtils.isEmpty(content)) {
                    builder.append(content);
                }
            }
        }
        if (!TextUtils.isEmpty(builder)) {
            // Trimming applies only to the ends of the joined text; whitespace between fragments
            // is kept.
            this.contentView.setBTText(builder.toString().trim());
            this.contentView.setVisibility(VISIBLE);
        } else {
            this.contentView.setText("");
            this.contentView.setVisibility(GONE);
        }

        // 是否隐藏详情
        if (hiddenTag) {
            // In hidden mode replies and photo are not rebuilt, and photoItem keeps its earlier
            // value.
            hideDetailViews();
        } else {
            // 添加回复
            if (commentBean.replyItemList == null || commentBean.replyItemList.isEmpty()) {
                this.replyLayout.setVisibility(GONE);
            } else {
                // quid is passed on as the uid that reply rows compare against for the name
                // suffix.
                addReplyViews(commentBean.replyNum, commentBean.replyItemList, commentBean.quid, commentBean.csecret);
                this.replyLayout.setVisibility(VISIBLE);
            }
            setDetailItemPhoto(commentBean.fileItemList);
        }

        // Hides the divider on the comment marked as the last one.
        if (commentBean.isBottom) {
            BTViewUtils.setViewGone(lineView);
        } else {
            BTViewUtils.setViewVisible(lineView);
        }
    }

    /**
     * 设置评论文件
     */
    private void setDetailItemPhoto(List<FileItem> list) {
        // No files means no thumbnail; photoItem is not cleared here.
        if (list == null || list.isEmpty()) {
            this.thumbView.setVisibility(GONE);
            return;
        }
        this.thumbView.setVisibility(VISIBLE);
        // If the first entry is null the thumb is still shown, but photoItem keeps whatever it
        // held before.
        if (list.get(0) != null) {
            this.photoItem = list.get(0);
            list.get(0).displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
            list.get(0).displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
        }
    }

    /**
     * 添加回复
     */
    private void addReplyViews(int realReplyNum, List<ReplyItem> replyItemList, long uid, String commentSecret) {
        // replyLayout is cleared only after these checks pass; an empty list is handled by the
        // caller hiding the layout instead.
        if (replyLayout == null || replyItemList == null || replyItemList.isEmpty()) {
            return;
        }
        this.replyLayout.removeAllViews();
        boolean ifMore = false;
        // The "more" row depends on the larger of the server count and the list size. With
        // replyNum 5 and 2 items, 5 > 2 adds it; with replyNum 0 and 3 items, 3 > 2 adds it too.
        realReplyNum = Math.max(realReplyNum, replyItemList.size());
        if (realReplyNum > REPLY_NUM) {
            ifMore = true;
        }
        // Never more rows than the list holds: 1 item gives 1 row, 4 items give 2.
        int replyCount = Math.min(replyItemList.size(), REPLY_NUM);
        boolean needMargin;
        ReplyItem bean = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_margin_top);

        // One LayoutParams object with the top margin is shared by every row after the first.
        for (int i = 0; i < replyCount; i++) {
            bean = replyItemList.get(i);
            if (bean == null) {
                continue;
            }

            View v = createReplyView(bean, uid, commentSecret);
            if (v != null) {
                // The margin follows the list index, not the number of rows added, so if item 0 is
                // null the first visible row still gets a top margin.
                if (i != 0) {
                    needMargin = true;
                } else {
                    needMargin = false;
                }
                if (needMargin) {
                    this.replyLayout.addView(v, layoutParams);
                } else {
                    this.replyLayout.addView(v);
                }
            }
        }
        if (ifMore) {
            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            moreParams.gravity = Gravity.CENTER_HORIZONTAL;
            moreParams.topMargin = getResources().
                    getDimensionPixelSize(R.dimen.community_comment_reply_more_margin_top);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).
                    inflate(R.layout.idea_reply_more, null);
            this.replyLayout.addView(layout, moreParams);
            // Captures the commentSecret parameter; commentId is read from the field when the tap
            // happens.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyMoreClick(commentId, commentSecret);
                    }
                }
            });
        }
    }

    /**
     * Keeps one reply's data so a tap on its row can start a reply to that user.
     */
    class ReplyClickListener implements OnClickListener {
        private String replyPrefix;
        private long replyId;
        private long replyUid;
        private String commentSecret;
        private String replySecret;

        public ReplyClickListener(long replyUid, long replyId, String replyName,
                                  String commentSecret, String replySecret) {
            // The name is passed through the str_reply_format resource here, and onReply receives
            // that formatted text rather than the bare name.
            this.replyPrefix = getResources().getString(R.string.str_reply_format, replyName);
            this.replyId = replyId;
            this.replyUid = replyUid;
            this.commentSecret = commentSecret;
            this.replySecret = replySecret;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReply(replyUid, replyId, replyPrefix, commentId, commentSecret, replySecret);
            }
        }
    }

    /**
     * Each reply row has its own instance carrying that reply's id and secret.
     */
    class ReplyLongClickListener implements OnLongClickListener {
        private long replyId;
        private String replySecret;

        public ReplyLongClickListener(long replyId, String replySecret) {
            this.replyId = replyId;
            this.replySecret = replySecret;
        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press only when a listener exists; otherwise it returns false so
            // the press is not treated as handled.
            if (listener != null) {
                listener.onLongReplyClick(commentId, replyId, replySecret);
                return true;
            }
            return false;
        }
    }

    /**
     * 创建回复视图
     */
    private View createReplyView(ReplyItem bean, long uid, String commentSecret) {
        // Returning null makes addReplyViews skip the row.
        if (bean == null) {
            return null;
        }
        String space = getResources().getString(R.string.str_space_help);
        BTClickSpanTextView replayTv = (BTClickSpanTextView) LayoutInflater.from(context).
                inflate(R.layout.community_reply_item, null);

        // 赋值
        String userName;
        // Writer and addressee each get the suffix when their uid equals the comment's quid.
        if (bean.uid == uid) {
            userName = bean.userName + getResources().getString(R.string.str_idea_vector);
        } else {
            userName = bean.userName;
        }
        String nextReplyName;
        if (bean.uidTo == uid) {
            nextReplyName = bean.userToName + getResources().getString(R.string.str_idea_vector);
        } else {
            nextReplyName = bean.userToName;
        }
        String nextReplyStr = getResources().getString(R.string.str_msg_reply_replied);
        String maohaoStr = getResources().getString(R.string.str_community_maohao) + bean.data;
        // Empty names become two copies of the spacing string, so the coloured name ranges still
        // cover some characters.
        if (TextUtils.isEmpty(userName)) {
            userName = space + space;
        }
        if (TextUtils.isEmpty(nextReplyName)) {
            nextReplyName = space + space;
        }
        // Empty only when both the colon resource and bean.data are empty; a null data value is
        // appended as text.
        if (TextUtils.isEmpty(maohaoStr)) {
            return null;
        }
        // Span bounds are character offsets into the combined text. A 3-character writer name and
        // a 2-character connector give firstLength 3 and secondLength 5, so the addressee name is
        // coloured from 5 to 5 + its length.
        int firstLength = userName.length();
        int secondLength = (userName + nextReplyStr).length();
        int thirdLength = nextReplyName.length();
        replayTv.resetSpannableString();
        // replyTo 0 means the text is "writer: text" with one coloured name; otherwise the
        // addressee and connector are inserted and a second name is coloured.
        if (bean.replyTo == 0) {
            replayTv.setSpannableString(userName + maohaoStr.trim());
            replayTv.setOnClickableSpanListener(this);
            replayTv.addForegroundColorSpan(topTextColor, 0, firstLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            replayTv.setSpannableString(userName + nextReplyStr + nextReplyName + maohaoStr.trim());
            replayTv.setOnClickableSpanListener(this);
            replayTv.addForegroundColorSpan(topTextColor, 0, firstLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            replayTv.addForegroundColorSpan(topTextColor, secondLength, secondLength + thirdLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Registered after the spans, with a movement method so spans inside the text receive
        // touches, and a highlight colour for the pressed span.
        replayTv.setup(true);
        // Passes the writer's userName after the suffix and space handling above.
        replayTv.setOnClickListener(new ReplyClickListener(bean.uid, bean.replyId, userName, commentSecret, bean.rsecret));
        replayTv.setOnLongClickListener(new ReplyLongClickListener(bean.replyId, bean.rsecret));
        replayTv.setMovementMethod(BTMovementMethod.getInstance());
        replayTv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
        return replayTv;
    }

    /**
     * 设置头像
     */
    public void setAvatar(Bitmap bmp) {
        if (this.avatarView == null) {
            return;
        }
        // A null bitmap, such as a failed load, falls back to a default chosen by the gender
        // stored in setInfo.
        if (bmp == null) {
            if (Utils.isMan(this.gender)) {
                this.avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                this.avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            this.avatarView.setImageBitmap(bmp);
        }
    }

    /**
     * Kept in a field so each row hands the same target object to the image loader; the from
     * argument is ignored.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap value, int from) {
            applyBitmap(value, from);
        }

        public void applyBitmap(Bitmap bmp, int from) {
            setAvatar(bmp);
        }
    };

    /**
     * The caller passes this to an image load so the result ends up in setAvatar.
     */
    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap value, int from) {
            applyBitmap(value, from);
        }

        public void applyBitmap(Bitmap bmp, int from) {
            setThumb(bmp);
        }
    };

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    /**
     * 设置缩略图
     */
    public void setThumb(Bitmap bmp) {
        if (this.thumbView == null) {
            return;
        }
        if (bmp == null) {
            // A null bitmap gives a solid colour placeholder instead of leaving the previous
            // image.
            this.thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            this.thumbView.setImageBitmap(bmp);
        }
    }

    @Override
    public void onSpanClick(long uid) {
        if (listener != null) {
            listener.onAvatar(uid);
        }
    }
}
