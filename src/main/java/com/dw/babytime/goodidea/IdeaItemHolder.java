/*
 * Binds one question-and-answer card in a recycler list and passes its taps to an
 * OnParentingIdeaListener. setInfo copies ids, the raw answer string, tracking strings and the
 * question data from an IdeaQuestionItem into fields. It then fills the title, answer text, author
 * name and like/comment line, and switches the thumbnail, the answer area and the add-answer
 * button on or off. The three click handlers set in the constructor read those fields when the tap
 * happens, not when they are created, so a recycled holder reports the values of the item it now
 * shows. Images arrive through the two ITarget objects returned by getAnswerThumb and getAvatar,
 * which end in setThumb and setAvatar.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.views.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.quora.QuestionData;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class IdeaItemHolder extends BaseRecyclerImgHolder {

    /**
     * Every tap goes here; each of the three handlers checks it for null, so taps made before
     * setOnParentingIdeaListener is called do nothing.
     */
    private OnParentingIdeaListener listener;

    private MonitorTextView titleView;
    private MonitorTextView contentView;
    private ImageView thumbView;
    private View thumbLayout;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView zanCmtView;
    private View answerLayout;
    private TextView addAnswerView;

    private Context appContext;

    /**
     * qid, answer, answerLog and trackApiList are written by setInfo and read by the click
     * handlers at tap time.
     */
    public long qid;
    public String answer;
    public List<AdTrackApi> trackApiList;
    public String answerLog;
    public String cardTrackInfo;

    private long answerId;
    private String title;

    /**
     * Passed whole to onAddAnswerClick, so the listener gets the question DTO without looking it
     * up by qid.
     */
    public QuestionData mQuestionData;

    public IdeaItemHolder(View itemView, Context context) {
        super(itemView);
        // The application context is kept instead of the passed one; here it is only used to
        // format the like and comment counts.
        appContext = context.getApplicationContext();
        titleView = itemView.findViewById(R.id.title_tv);
        contentView = itemView.findViewById(R.id.content_tv);
        thumbView = itemView.findViewById(R.id.img_idea_item);
        thumbLayout = itemView.findViewById(R.id.fl_img);
        avatarView = itemView.findViewById(R.id.iv_idea_avatar);
        nameView = itemView.findViewById(R.id.tv_username);
        zanCmtView = itemView.findViewById(R.id.tv_zan_num_and_cmt_num);
        answerLayout = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        // A tap on the answer area reports the answer's own track info and ad track list, not the
        // question's.
        answerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnswerClick(qid, answer, answerLog, trackApiList);
                }
            }
        });
        addAnswerView = itemView.findViewById(R.id.tv_idea_add_answer);
        // A tap on the add-answer button passes the full QuestionData, the title and the
        // question-level track info.
        addAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddAnswerClick(mQuestionData, qid, title, logTrackInfo);
                }
            }
        });

        // A tap anywhere else on the row reports the question-level track info together with the
        // answer's ad track list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionTitleClick(qid, answer, logTrackInfo, trackApiList);
                }
            }
        });
    }

    public void setOnParentingIdeaListener(OnParentingIdeaListener listener) {
        this.listener = listener;
    }

    /**
     * A null item leaves every view and field untouched, so the holder keeps showing whatever it
     * showed before.
     */
    public void setInfo(IdeaQuestionItem item) {
        if (item != null) {
            mQuestionData = item.mQuestionData;
            logTrackInfo = item.logTrackInfo;
            qid = item.qid;
            answer = item.mAnswer;
            title = item.title;
            if (item.answerItem != null) {
                answerId = item.answerItem.aid;
            }
            if (titleView != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    titleView.setBTText(item.title);
                } else {
                    titleView.setText("");
                }
            }
            // The needAnswer branch at the end of this method sets answerLayout again, so that
            // later choice is the one the answer area keeps.
            if (item.needShowAnswerContent) {
                BTViewUtils.setViewVisible(answerLayout);
            } else {
                BTViewUtils.setViewGone(answerLayout);
            }

            IdeaAnswerItem answerItem = item.answerItem;
            if (answerItem != null) {
                // These two values feed the answer-area and row click handlers.
                trackApiList = answerItem.adTrackApiList;
                answerLog = answerItem.logTrackInfo;
                if (contentView != null) {
                    if (!TextUtils.isEmpty(answerItem.content)) {
                        contentView.setBTText(answerItem.content);
                    } else {
                        contentView.setText("");
                    }
                }
                if (nameView != null) {
                    if (!TextUtils.isEmpty(answerItem.screenName)) {
                        nameView.setBTTextSmaller(answerItem.screenName);
                    } else {
                        nameView.setText("");
                    }
                }
                setZanAndCmtNum(answerItem.zanNum, answerItem.commentNum);

                // With a photo, the answer text is capped at 3 lines; without one,
                // BTViewUtils.adjustTextViewLines decides the line count.
                if (answerItem.answerPhoto != null) {
                    BTViewUtils.setViewVisible(thumbLayout);
                    contentView.setMaxLines(3);
                } else {
                    BTViewUtils.setViewGone(thumbLayout);
                    BTViewUtils.adjustTextViewLines(contentView);
                }
            } else {
                // With no answer, the track list is cleared so taps don't carry the previous
                // item's ad tracking, and the thumbnail and count line are hidden.
                trackApiList = null;
                BTViewUtils.setViewGone(thumbLayout);
                if (contentView != null) {
                    contentView.setBTText("");
                }
                if (zanCmtView != null) {
                    BTViewUtils.setViewGone(zanCmtView);
                    zanCmtView.setText("");
                }
            }

            // Exactly one of the add-answer button and the answer area ends up visible.
            if (item.needAnswer) {
                BTViewUtils.setViewVisible(addAnswerView);
                BTViewUtils.setViewGone(answerLayout);
            } else {
                BTViewUtils.setViewGone(addAnswerView);
                BTViewUtils.setViewVisible(answerLayout);
            }
        }
    }

    /**
     * Builds one line from the like and comment counts. It picks singular or plural and joins the
     * two parts with a middle dot. A count of zero or less counts as absent; if both are absent
     * the view is hidden and its old text is not cleared. Example: zanNum 1 and cmtNum 0 give the
     * formatted 1 plus " Like". zanNum 5 and cmtNum 1 give the formatted 5, " Likes · ", the
     * formatted 1 and " Comment".
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtView != null) {
            boolean zanHasData = false;
            boolean cmtHasData = false;
            if (zanNum > 0) {
                zanHasData = true;
            }
            if (cmtNum > 0) {
                cmtHasData = true;
            }
            if (!zanHasData && !cmtHasData) {
                BTViewUtils.setViewGone(zanCmtView);
            } else {
                // This joined form is only kept when both counts are shown; the other branches
                // overwrite it.
                String likes = " Likes \u00B7 ";
                if (!zanHasData) {
                    String comments = " Comments";
                    if (cmtNum == 1) {
                        comments = " Comment";
                    }
                    zanCmtView.setText(CommunityUtils.getCommunityFormatNum(appContext, cmtNum) + comments);
                    BTViewUtils.setViewVisible(zanCmtView);
                } else if (!cmtHasData) {
                    likes = " Likes";
                    if (zanNum == 1) {
                        likes = " Like";
                    }
                    zanCmtView.setText(CommunityUtils.getCommunityFormatNum(appContext, zanNum) + likes);
                    BTViewUtils.setViewVisible(zanCmtView);
                } else {
                    if (zanNum == 1) {
                        likes = " Like \u00B7 ";
                    }
                    String comments = " Comments";
                    if (cmtNum == 1) {
                        comments = " Comment";
                    }
                    zanCmtView.setText(CommunityUtils.getCommunityFormatNum(appContext, zanNum) + likes + CommunityUtils.getCommunityFormatNum(appContext, cmtNum) + comments);
                    BTViewUtils.setViewVisible(zanCmtView);
                }
            }
        }
    }

    /**
     * A null bitmap, which the target sends for placeholder and error states, shows a plain colour
     * fill so a recycled row doesn't keep the old image.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same null fallback as setThumb, with its own fill colour.
     */
    @Override
    public void setAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            avatarView.setImageDrawable(new ColorDrawable(Color.parseColor("#ebebeb")));
        } else {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * Load callbacks for the answer thumbnail: a result goes to setThumb, while placeholder and
     * error both reset to the fill colour; the from argument is not used.
     */
    private ITarget<Bitmap> answerThumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int from) {
            onBitmapLoaded(result, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int from) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setThumb(null);
        }

        public void onBitmapLoaded(Bitmap result, int from) {
            setThumb(result);
        }
    };
    /**
     * The same target instance is returned on every call.
     */
    public ITarget<Bitmap> getAnswerThumb() {
        return answerThumbTarget;
    }

    /**
     * Does for the avatar what answerThumbTarget does for the thumbnail, ending in setAvatar.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int from) {
            onBitmapLoaded(result, from);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int from) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            setAvatar(null);
        }

        public void onBitmapLoaded(Bitmap result, int from) {
            setAvatar(result);
        }
    };
    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }


}
