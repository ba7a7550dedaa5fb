/*
 * Binds one comment or like notification about a baby activity into a list row. Its avatar, time,
 * title and content views are fields inherited from DynamicListBaseItemView. setInfo chooses
 * between a thumbnail, a flag icon and a description text from the item's file list and activity
 * type. It then fills the title and content from either the comment or the like, and finally the
 * time line. The thumbnail bitmap arrives later through the image loader target returned by
 * getThumb, which forwards it to setThumb.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TextViewEx;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class DynamicCommentLikeItemView extends DynamicListBaseItemView {
    private ImageView thumbView;
    private ImageView flagIcon;
    private MonitorTextView desText;
    private boolean reset;
    private boolean hidden;
    private OnThumbClickListener thumbClickListener;

    public DynamicCommentLikeItemView(Context context) {
        super(context);
    }

    public DynamicCommentLikeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound after inflation, and the avatar click reports the owner id and teacher
        // flag held on the view at click time, with 0 as the third argument.
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, 0L);
                }
            }
        });
        mDivLine = (ImageView) findViewById(R.id.div);
        thumbView = (ImageView) findViewById(R.id.photo);
        flagIcon = (ImageView) findViewById(R.id.flag);
        desText = (MonitorTextView) findViewById(R.id.des_tv);
    }

    /**
     * A null item returns before any view is touched, leaving the row's previous content.
     */
    public void setInfo(BabyDynamicCommentLikeItem item) {
        hidden = false;
        if (item == null) {
            return;
        }

        reset = false;
        mActId = item.actId;
        mLogTrackInfo = item.logTrackInfo;
        mBid = item.bid;
        mOwnerId = item.ownId;

        if (item.needDiv) {
            mDivLine.setVisibility(View.VISIBLE);
        } else {
            mDivLine.setVisibility(View.GONE);
        }

        // With no files, the flag hides and the description comes from the activity: growth data
        // for actType 3, pregnancy weight for actType 8, otherwise item.des. For actType 2 only
        // the flag hides, so the thumbnail and description keep their earlier visibility.
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            flagIcon.setVisibility(View.GONE);
            if (item.actType != 2) {
                thumbView.setVisibility(View.GONE);
                if (item.actType == 3) {
                    GrowthData growthData = Utils.isSt(item.activity);
                    // Returning here also skips the unsupported-activity tip, the title, the
                    // content and the time, which keep the values from the row's last binding.
                    if (growthData == null) {
                        desText.setVisibility(View.GONE);
                        return;
                    }
                    String height = null;
                    String weight = null;
                    String head = null;
                    // Only positive values are shown; height and head are divided by 10 and weight
                    // by 1000 before labelling. For example, height 755 gives "75.5 cm", weight
                    // 9200 gives "9.2 kg" and head 450 gives "45.0 cm".
                    if (growthData.getHeight() != null && growthData.getHeight() > 0) {
                        height = String.valueOf(growthData.getHeight() / 10.0f);
                    }
                    if (growthData.getWeight() != null && growthData.getWeight() > 0) {
                        weight = String.valueOf(growthData.getWeight() / 1000.0f);
                    }
                    if (growthData.getHead() != null && growthData.getHead() > 0) {
                        head = String.valueOf(growthData.getHead() / 10.0f);
                    }
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(height)) {
                        sb.append(height).append(" cm");
                    }
                    if (!TextUtils.isEmpty(weight)) {
                        sb.append("\n").append(weight).append(" kg");
                    }
                    if (!TextUtils.isEmpty(head)) {
                        sb.append("\n").append(head).append(" cm");
                    }
                    // An item with no positive measurement hides the description.
                    if (!TextUtils.isEmpty(sb)) {
                        desText.setBTText(sb);
                        desText.setVisibility(View.VISIBLE);
                    } else {
                        desText.setBTText("");
                        desText.setVisibility(View.GONE);
                    }
                } else if (item.actType == 8) {
                    PregnantWeight pw = Utils.isPregSt(item.activity);
                    if (pw == null) {
                        desText.setVisibility(View.GONE);
                        return;
                    }
                    String height = null;
                    String weight = null;
                    // Same scaling as the growth branch but without head: height 1620 gives "162.0
                    // cm" and weight 55500 gives "55.5 kg".
                    if (pw.getHeight() != null && pw.getHeight() > 0) {
                        height = String.valueOf(((float) pw.getHeight()) / 10);
                    }
                    if (pw.getWeight() != null && pw.getWeight() > 0) {
                        weight = String.valueOf(((float) pw.getWeight()) / 1000);
                    }
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(height)) {
                        sb.append(height).append(" cm");
                    }
                    if (!TextUtils.isEmpty(weight)) {
                        sb.append("\n").append(weight).append(" kg");
                    }
                    if (!TextUtils.isEmpty(sb)) {
                        desText.setBTText(sb);
                        desText.setVisibility(View.VISIBLE);
                    } else {
                        desText.setBTText("");
                        desText.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(item.des)) {
                    desText.setBTText(item.des);
                    desText.setVisibility(View.VISIBLE);
                } else {
                    desText.setBTText("");
                    desText.setVisibility(View.GONE);
                }
            }
        } else {
            // With files present, the thumbnail shows and the description hides. actType 1 shows
            // the small flag drawable, actType 0 hides it, and any other type keeps the flag's
            // previous state.
            desText.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);
            if (item.actType == 1) {
                flagIcon.setVisibility(View.VISIBLE);
                flagIcon.setImageResource(R.drawable.ic_dynamic_video_flag_small);
            } else if (item.actType == 0) {
                flagIcon.setVisibility(View.GONE);
            }
        }
        // Runs after the branches above, so the unsupported tip overrides whatever description
        // they chose.
        if(item.isUnSupportActivity){
            //如果发现是不支持的类型
            desText.setVisibility(View.VISIBLE);
            desText.setText(Common.getUnsupportTip(getContext()));
        }
        if (item.commentItem != null) {
            // commentType 1 shows a fixed resource string instead of the comment text.
            if (item.commentItem.commentType == 1) {
                mContentTv.setBTText(getResources().getString(R.string.unsupport_comment));
            } else if (!TextUtils.isEmpty(item.commentItem.text)) {
                mContentTv.setBTText(item.commentItem.text);
            } else {
                mContentTv.setText("");
            }

            // 评论、回复，标题是用户名称，内容是评论或回复的内容
            if (!TextUtils.isEmpty(item.commentItem.ownerName)
                    && !TextUtils.isEmpty(item.commentItem.replytoName)) {
                // 回复，标题是 张三 回复 张三的评论
                mTitleTv.setBTText(getResources().getString(R.string.str_baby_dynamic_reply, item.commentItem.ownerName, item.commentItem.replytoName));
            } else {
                // Without a reply-to name, or without an owner name, the title is just the owner
                // name, which may be empty.
                mTitleTv.setBTText(item.commentItem.ownerName);
            }
        } else if (item.likeItem != null) {
            if (!TextUtils.isEmpty(item.likeItem.ownerName)) {
                mTitleTv.setBTText(item.likeItem.ownerName);
            } else {
                mTitleTv.setBTText("");
            }
            // 赞，按快捷赞的类型显示内容
            if (item.likeItem.likeType == 1) {
                // likeType values 1 to 5 each map to a quick-like string; any other value clears
                // the content.
                mContentTv.setText(R.string.str_quicklike_cute);
            } else if (item.likeItem.likeType == 2) {
                mContentTv.setText(R.string.str_quicklike_love);
            } else if (item.likeItem.likeType == 5) {
                mContentTv.setText(R.string.str_quicklike_amaze);
            } else if (item.likeItem.likeType == 3) {
                mContentTv.setText(R.string.str_quicklike_emb);
            } else if (item.likeItem.likeType == 4) {
                mContentTv.setText(R.string.str_quicklike_risus);
            } else {
                mContentTv.setText("");
            }
        }

        // The relative time from createtime is formatted into a resource string, and the time view
        // is made visible on every complete binding.
        CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
        String timeStr = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
        mTimeTv.setText(timeStr);
        mTimeTv.setVisibility(View.VISIBLE);
    }

    public void setOnThumbClickListener(
            OnThumbClickListener onThumbClickListener) {
        this.thumbClickListener = onThumbClickListener;
    }

    public void setThumb(Bitmap bmp) {
        if (thumbView == null) {
            return;
        }
        // A null bitmap shows a flat colour drawable rather than the previous image.
        if (bmp == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
            return;
        }
        thumbView.setImageBitmap(bmp);
    }

    public void hideThumb() {
        if (thumbView != null) {
            thumbView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the one target instance held by the view; the image loader's bitmap goes to setThumb
     * and the status is ignored.
     */
    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap data, int status) {
            onThumbResult(data, status);
        }

        public void onThumbResult(Bitmap target, int status) {
            setThumb(target);
        }
    };

    public static interface OnThumbClickListener {
        public void onThumbClick(long id);
    }
}
