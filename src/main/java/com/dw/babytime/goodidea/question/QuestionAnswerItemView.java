/*
 * Displays one QuestionAnswerItem as a list row. setAnswer() copies the item's name, baby age,
 * date, summary text, like and comment counts and pictures into the inflated child views, and
 * picks the summary's line limit and whether the local-status mask shows. The view also serves as
 * the image loader's ITarget<Bitmap>: loadResult() matches a request tag against the bound item's
 * FileItems and hands the bitmap to the multi-image view at that item's index. Taps on the avatar,
 * name or baby age all report the cached author uid through OnClickListener.
 * setMultImagesListener() must run before setAnswer(), because the listener reaches the
 * multi-image view only while binding.
 */
package com.dw.babytime.goodidea.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.goodidea.IdeaAnswerMultiImgView;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.Date;
import java.util.List;

/**
 * 这是参加图文问答的回答列表的回答Item
 */

public class QuestionAnswerItemView extends FrameLayout implements ITarget<Bitmap> {
    private IdeaAnswerMultiImgView multiImgView;
    private ImageView avatarView;
    private MonitorTextView userNameView;
    private TextView babyTimeView;
    private MonitorTextView contentView;
    private TextView zanCommentView;
    private TextView dateView;
    private ImageView talentView;
    private View localMaskView;

    /**
     * Picture items of the last bound answer, kept so loadResult() can map a request tag back to a
     * thumbnail slot.
     */
    private List<FileItem> fileItems;
    private OnClickListener clickListener;
    /**
     * Author uid of the bound answer, read when one of the three author views is tapped.
     */
    private long userId;
    private IdeaAnswerMultiImgView.MultImgListener multImgListener;

    public QuestionAnswerItemView(Context context) {
        this(context, null);
    }

    public QuestionAnswerItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionAnswerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_question_answer_view, this, true);
        setBackgroundColor(Color.WHITE);
        // 16dp of padding on the left, right and top, and none at the bottom.
        int pdLeft = ScreenUtils.dp2px(context, 16);
        int pdTop = ScreenUtils.dp2px(context, 16);
        int pdBottom = ScreenUtils.dp2px(context, 0);
        setPadding(pdLeft, pdTop, pdLeft, pdBottom);
        multiImgView = (IdeaAnswerMultiImgView) findViewById(R.id.answer_imgview);
        avatarView = (ImageView) findViewById(R.id.img_question_answer_user_avatar);
        userNameView = (MonitorTextView) findViewById(R.id.tv_question_answer_user_name);
        babyTimeView = (TextView) findViewById(R.id.tv_question_answer_user_baby_time);
        contentView = (MonitorTextView) findViewById(R.id.tv_question_answer_content);
        zanCommentView = (TextView) findViewById(R.id.tv_zan_comment_num);
        dateView = (TextView) findViewById(R.id.tv_question_answer_date);
        talentView = (ImageView) findViewById(R.id.talent);
        localMaskView = findViewById(R.id.img_question_answer_local_mask);
        // The avatar, name and baby-age views share one action, so a tap on any of them reports
        // the same uid.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        babyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
    }

    public void setListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for the author views. The uid is whatever setAnswer() last copied from the item,
     * which is -1 when the item was built from an answer without a uid.
     */
    public interface OnClickListener {
        void onAvatarClick(long uid);
    }

    /**
     * Binds every view from item, or clears them all when item is null. It has to run on each
     * reuse of the row so that the previous answer's data is overwritten.
     */
    public void setAnswer(QuestionAnswerItem item) {
        if (item != null) {
            fileItems = item.fileItemList;
            if (!TextUtils.isEmpty(item.userName)) {
                setUserName(item.userName);
            } else {
                setUserName("");
            }
            userId = item.uid;
            // The answer's creation time is passed as the second date for the age text.
            setBabyTime(item.mBabyBirthday, item.mCreateTime, item.mBabyType);
            if (item.mCreateTime != null) {
                setTime(item.mCreateTime.getTime());
            } else {
                setTime(-1L);
            }
            // Only the avatar's target size is filled in here, and it is written back into the
            // item when either side is still 0. The avatar bitmap itself is not set by this
            // method.
            if (item.avatarItem != null) {
                if (item.avatarItem.displayWidth == 0 || item.avatarItem.displayHeight == 0) {
                    item.avatarItem.displayWidth = getContext().getResources().
                            getDimensionPixelOffset(
                                    R.dimen.idea_detail_answer_avatar_width_height);
                    item.avatarItem.displayHeight = getContext().getResources().
                            getDimensionPixelOffset(
                                    R.dimen.idea_detail_answer_avatar_width_height);
                }
            }

            setContent(item.contentDes);
            setMultiImages(item.fileItemList, item.itemType);
            setZanAndCommentNum(item.praiseNum, item.commentNum);
            // Answers without pictures get up to 9 summary lines, and those with pictures get 6.
            if (item.fileItemList == null || item.fileItemList.isEmpty()) {
                contentView.setMaxLines(9);
            } else {
                contentView.setMaxLines(6);
            }
            // Any positive local status shows the mask over the row; 0 or below hides it.
            if (item.answerLocalStatus > 0) {
                BTViewUtils.setViewVisible(localMaskView);
            } else {
                BTViewUtils.setViewGone(localMaskView);
            }
        } else {
            BTViewUtils.setViewGone(localMaskView);
            setAvatar(null);
            setUserName("");
            setBabyTime(null, null, 0);
            setContent("");
            // With a null list the multi-image view is hidden, and the -1 type only reaches its
            // setInfo call.
            setMultiImages(null, -1);
            setZanAndCommentNum(0, 0);
            // 0 is not negative, so setTime formats it instead of hiding the date view.
            setTime(0L);
        }
    }


    /**
     * Builds one line from the like and comment counts after clamping negatives to 0, and hides
     * the view when both are 0. Singular forms print the raw number, while plurals go through
     * CommunityUtils.getCommunityFormatNum. For example, likes 0 and comments 1 give "1 Comment",
     * and likes 5 and comments 0 give the formatted 5 followed by " Likes".
     */
    public void setZanAndCommentNum(int zanNum, int commentNum) {
        if (zanNum < 0) {
            zanNum = 0;
        }
        if (commentNum < 0) {
            commentNum = 0;
        }
        if (zanCommentView != null) {
            if (zanNum <= 0 && commentNum <= 0) {
                zanCommentView.setText("");
                BTViewUtils.setViewGone(zanCommentView);
            } else {
                if (zanNum <= 0) {
                    if (commentNum == 1) {
                        zanCommentView.setText(commentNum + " Comment");
                    } else {
                        zanCommentView.setText(CommunityUtils.getCommunityFormatNum(getContext(), commentNum) + " Comments");
                    }
                    BTViewUtils.setViewVisible(zanCommentView);
                } else if (commentNum <= 0) {
                    if (zanNum == 1) {
                        zanCommentView.setText(zanNum + " Like");
                    } else {
                        zanCommentView.setText(CommunityUtils.getCommunityFormatNum(getContext(), zanNum) + " Likes");
                    }
                    BTViewUtils.setViewVisible(zanCommentView);
                } else {
                    // When both counts are shown, both numbers are formatted and a middle dot
                    // joins the two parts. For example, 1 like and 3 comments give the formatted
                    // 1, " Like · ", the formatted 3, then " Comments".
                    final String likeStr = (zanNum == 1) ? " Like \u00b7 " : " Likes \u00b7 ";
                    final String commentStr = (commentNum == 1) ? " Comment" : " Comments";
                    zanCommentView.setText(CommunityUtils.getCommunityFormatNum(getContext(), zanNum) +
                            likeStr +
                            CommunityUtils.getCommunityFormatNum(getContext(), commentNum) +
                            commentStr);
                    BTViewUtils.setViewVisible(zanCommentView);
                }
            }
        }
    }

    /**
     * A null bitmap falls back to the default avatar drawable.
     */
    public void setAvatar(Bitmap bm) {
        if (avatarView != null) {
            if (bm != null) {
                avatarView.setImageBitmap(bm);
            } else {
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    public void setUserName(String userName) {
        if (userNameView != null) {
            userNameView.setBTText(userName);
        }
    }

    /**
     * setAnswer() passes the answer's creation time as birthdayDetail. Both dates and babyType go
     * to Utils.getBabyAge unchanged.
     */
    public void setBabyTime(Date birthday, Date birthdayDetail, int babyType) {
        if (babyTimeView != null) {
            if (birthday != null) {
                String s = Utils.getBabyAge(getContext(), birthday, birthdayDetail, babyType);
                babyTimeView.setText(s);
            } else {
                babyTimeView.setText("");
            }
        }
    }

    /**
     * Null or empty text hides the view, but the text is still set, so a hidden view does not keep
     * an earlier answer's text.
     */
    public void setContent(String text) {
        if (TextUtils.isEmpty(text)) {
            BTViewUtils.setViewGone(contentView);
        } else {
            BTViewUtils.setViewVisible(contentView);
        }
        if (contentView != null) {
            // The second argument is 15dp converted to pixels for this device.
            contentView.setBTText(text, ScreenUtils.dp2px(contentView.getContext(), 15));
        }
    }

    /**
     * A negative time hides the date view; any other value is shown as BTDateUtils.getTimeSpan3
     * formats it.
     */
    public void setTime(long time) {
        if (time < 0) {
            dateView.setText("");
            BTViewUtils.setViewGone(dateView);
        } else {
            String timeText = BTDateUtils.getTimeSpan3(getContext(), time);
            BTViewUtils.setViewVisible(dateView);

            dateView.setText(timeText);
        }
    }

    /**
     * The view is hidden for a null or empty list, but the listener and the list are passed on in
     * both cases.
     */
    private void setMultiImages(List<FileItem> fileItems, int commentType) {
        if (multiImgView == null) {
            return;
        }

        if (fileItems == null || fileItems.isEmpty()) {
            BTViewUtils.setViewGone(multiImgView);
        } else {
            BTViewUtils.setViewVisible(multiImgView);
        }

        multiImgView.setListener(multImgListener);
        multiImgView.setInfo(fileItems, commentType);
    }

    /**
     * index is the FileItem's own index field, as looked up in loadResult().
     */
    public void setThumb(Bitmap bitmap, int index) {
        if (multiImgView == null) {
            return;
        }
        multiImgView.setThumb(index, bitmap);
    }

    public void setMultImagesListener(IdeaAnswerMultiImgView.MultImgListener listener) {
        multImgListener = listener;
    }

    /**
     * Placeholder drawables are ignored.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {

    }

    /**
     * A failed load goes to loadResult() with a null bitmap, so the matching slot receives null.
     */
    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Only the first non-avatar item whose requestTag matches receives the bitmap, and avatar
     * results are not handled here. When no item matches, or the bound answer has no pictures, the
     * result is dropped.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item.requestTag == requestTag && !item.isAvatar) {
                    setThumb(bitmap, item.index);
                    break;
                }
            }
        }
    }
}
