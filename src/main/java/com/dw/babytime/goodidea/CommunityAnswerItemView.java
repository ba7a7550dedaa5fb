/*
 * Shows one community answer row, with its question title, the answerer's name and badge, a time
 * and baby-age line, the comment and like counts, and the like state. Child views are looked up in
 * onFinishInflate. setInfo copies ids, secrets and counts into fields, and onClick later hands
 * those fields to an OnAnswerOperationBarClick. A like tap calls the listener and then flips the
 * count and state locally. Avatar bitmaps arrive through avatarTarget, with a gender-based default
 * bitmap used when the result is null.
 */
package com.dw.babytime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.QuoraMgr;
import com.dw.babytime.goodidea.comment.AddCommentActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.SoftReference;

public class CommunityAnswerItemView extends LinearLayout implements View.OnClickListener {

    private View questionLayout;
    private MonitorTextView titleView;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView actionView;
    private MonitorTextView timeView;
    private TextView commentNumView;
    private View commentButton;
    private ImageView zanIconView;
    private MonitorTextView zanNumView;
    private View zanButton;
    private MonitorTextView contentView;

    /**
     * Kept so that a like tap can write the new isLiked back into the bound item.
     */
    private IdeaAnswerItem answerItem;

    /**
     * Captured at bind time and read when a tap happens, so clicks always report the most recently
     * bound item.
     */
    private long qid, uid, aid;
    /**
     * zanNum is changed locally on each like tap. commentNum lets the listener choose between
     * opening the add-comment screen and the answer detail screen.
     */
    private int zanNum, commentNum;
    private boolean isLiked;
    private String logTrackInfo;

    private OnQuestionViewClick questionViewClickListener;
    private OnAnswerOperationBarClick answerOperationBarClickListener;

    /**
     * secret comes from the question and asecret from the answer; both are only passed through to
     * the listener.
     */
    private String secret;
    private String asecret;

    private String gender;
    /**
     * Decoded default avatars are cached per view. The garbage collector may clear them under
     * memory pressure, and getDefaultAvatar then decodes them again.
     */
    private SoftReference<Bitmap> maleDefaultAvatarRef;
    private SoftReference<Bitmap> femaleDefaultAvatarRef;

    public CommunityAnswerItemView(Context context) {
        super(context);
    }

    public CommunityAnswerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAnswerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child lookup needs the inflated children. A view built without inflation keeps null
        // children, so setInfo and the click wiring would fail.
        initViews();
    }

    private void initViews() {
        questionLayout = findViewById(R.id.layout_community_answer_question);
        titleView = (MonitorTextView) findViewById(R.id.tv_community_question_title);
        avatarView = (ImageView) findViewById(R.id.img_community_idea_user_avatar);
        nameView = (MonitorTextView) findViewById(R.id.tv_community_idea_user_name);
        actionView = (TextView) findViewById(R.id.tv_community_idea_action);
        timeView = (MonitorTextView) findViewById(R.id.time_tv);
        commentNumView = (TextView) findViewById(R.id.tv_community_idea_operation_bar_comment_num);
        zanIconView = (ImageView) findViewById(R.id.img_community_idea_operation_bar_zan);
        zanNumView = (MonitorTextView) findViewById(R.id.tv_community_idea_operation_bar_zan_num);
        commentButton = findViewById(R.id.view_community_idea_operation_comment);
        zanButton = findViewById(R.id.view_community_idea_operation_zan);
        contentView = (MonitorTextView) findViewById(R.id.tv_community_answer_content);

        // Both operation-bar buttons share this view's onClick, which tells them apart by view id.
        // The question area gets its own listener.
        commentButton.setOnClickListener(this);
        zanButton.setOnClickListener(this);
        questionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionViewClickListener != null) {
                    questionViewClickListener.onQuestionViewClick(qid, logTrackInfo);
                }
            }
        });
    }

    public void setOnAnswerOperationBarClick(OnAnswerOperationBarClick l) {
        answerOperationBarClickListener = l;
    }

    public void setOnQuestionViewClick (OnQuestionViewClick listener) {
        this.questionViewClickListener = listener;
    }

    public void setInfo(IdeaQuestionItem item) {
        // Returning early leaves every other view and field showing the previously bound item,
        // which matters for recycled rows.
        if (item == null || item.answerItem == null) {
            nameView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
            return;
        }

        logTrackInfo = item.logTrackInfo;
        answerItem = item.answerItem;
        qid = item.qid;
        secret = item.mSecret;
        asecret = answerItem.mAsecret;
        gender = item.answerItem.gender;

        titleView.setBTText(item.title);
        contentView.setBTText(item.answerItem.content);
        BTViewUtils.adjustTextViewLines(contentView);
        nameView.setBTText(item.answerItem.screenName);

        // 201: brand account badge, any other positive level: verified badge
        if (item.answerItem.userLevel == 201L) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_brand), null);
        } else if (item.answerItem.userLevel > 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_renzheng), null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }

        actionView.setText(R.string.str_answer_question);

        // Example: a time span T and an age A produce T plus the space string plus A. When only T
        // exists, the text ends with the space string. When both are empty, the view becomes
        // INVISIBLE, which keeps its layout space.
        CharSequence timeStr = Common.getTimeSpan(getContext(),
                item.answerItem.mCreateTime);

        String educationAgeStr = "";
        // The age is computed against the answer's creation time, so it is the baby's age when the
        // answer was posted.
        if (item.answerItem.mAnswerBabyBirthday != null) {
            educationAgeStr = Utils.getBabyAge(getContext(),
                    item.answerItem.mAnswerBabyBirthday,
                    item.answerItem.mCreateTime,
                    item.answerItem.mAnswerBabyType);
        }

        String infoStr;
        if (!TextUtils.isEmpty(timeStr)) {
            infoStr = timeStr + getResources().getString(R.string.str_space_help) + educationAgeStr;
        } else {
            infoStr = educationAgeStr;
        }
        if (!TextUtils.isEmpty(infoStr)) {
            timeView.setText(infoStr);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(INVISIBLE);
        }

        // Mutates the caller's item to request a square avatar at the avatar dimensions. Whatever
        // loads the image through avatarTarget reads these sizes.
        if (item.answerItem.avatarItem != null) {
            item.answerItem.avatarItem.isSquare = true;
            item.answerItem.avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.community_user_avatar_width);
            item.answerItem.avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.community_user_avatar_height);
        }

        if (item.answerItem != null) {
            uid = item.answerItem.uid;
            aid = item.answerItem.aid;
            isLiked = item.answerItem.isLiked;

            // A local answer has both buttons disabled and greyed out, the like icon set to its
            // disabled state, and the comment count blanked.
            if (QuoraMgr.isLocal(item.answerLocalStatus)) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
                commentNumView.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
                zanNumView.setTextColor(Color.LTGRAY);
                commentNumView.setTextColor(Color.LTGRAY);

                zanButton.setEnabled(false);
                commentButton.setEnabled(false);
                zanNum = 0;
                refreshZanNum();
                commentNumView.setText("");
            } else {
                zanButton.setEnabled(true);
                commentButton.setEnabled(true);
                zanNumView.setTextColor(getContext().getResources().getColor(R.color.black2));
                commentNumView.setTextColor(getContext().getResources().getColor(R.color.black2));
                commentNumView.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.ic_community_item_comment), null, null, null);
                if (isLiked) {
                    zanIconView.setImageResource(R.drawable.ic_community_item_liked);
                } else {
                    zanIconView.setImageResource(R.drawable.ic_community_item_like);
                }

                String numStr;
                // A count of zero or less shows empty text instead of "0".
                if (item.answerItem.commentNum > 0) {
                    numStr = CommunityUtils.getCommunityFormatNum(getContext(), item.answerItem.commentNum);
                    commentNumView.setText(numStr);
                } else {
                    commentNumView.setText("");
                }
            }
            // Stored in both branches; onClick passes it to the listener.
            commentNum = item.answerItem.commentNum;
            zanNum = item.answerItem.zanNum;
            refreshZanNum();

            if (item.answerItem.answerPhoto != null) {
                // Both dimensions use the same width resource, so the answer photo is requested as
                // a square.
                item.answerItem.answerPhoto.displayWidth = getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                item.answerItem.answerPhoto.displayHeight = getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
            }
        }
    }

    /**
     * Positive counts are formatted by CommunityUtils, and zero or less clears the text. For
     * example, unliking at a count of 1 leaves the label empty.
     */
    private void refreshZanNum() {
        if (zanNum > 0) {
            String numStr = CommunityUtils.getCommunityFormatNum(getContext(), zanNum);
            zanNumView.setText(numStr);
        } else {
            zanNumView.setText("");
        }
    }

    public static interface OnQuestionViewClick {
        void onQuestionViewClick(long qid, String logTrackInfo);
    }
    
    public static interface OnAnswerOperationBarClick {
        /**
         * onZanClick receives the like state from before the tap.
         */
        void onCommentClick(long qid, long aid, long uid, int commentNum, String asecret, String secret);
        void onZanClick(View view, boolean isLiked, long qid, long aid, String asecret);
    }
    
    /**
     * Default listener. A comment tap opens either the add-comment screen or the answer detail
     * screen, and a like tap animates the icon and sends the like request. One Animation instance
     * serves every row that shares this helper.
     */
    public static class OnAnswerOperationBarClickHelper implements CommunityAnswerItemView.OnAnswerOperationBarClick {
        private Animation zanAnimation;
        private Context context;

        public OnAnswerOperationBarClickHelper(Context context) {
            this.context = context;
            zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        }
        
        @Override
        public void onCommentClick(long qid, long aid, long uid, int commentNum, String asecret, String secret) {
            if (context != null) {
                // With no comments, the user goes straight to writing one; otherwise the answer
                // detail screen opens.
                if (commentNum <= 0) {
                    Intent addCommentIntent = AddCommentActivity.buildIntentToComment(context, aid, asecret);
                    context.startActivity(addCommentIntent);
                } else {
                    Intent intent = IdeaContainerActivity.buildIntentToNewAnswerDetail(context, qid, aid, secret, false, false, false, -1);
                    context.startActivity(intent);
                }
            }
        }
        
        @Override
        public void onZanClick(View view, boolean isLiked, long qid, long aid, String asecret) {
            // isLiked is the state before the tap. Example: when isLiked is true, the icon
            // switches to unliked and the request sends 0; when it is false, the request sends 1.
            animateZan((ImageView) view, isLiked);
            BTEngine.singleton().getQuoraMgr().requestLikeAnswer( qid, aid, isLiked ? 0 : 1, asecret);
        }
        
        private void animateZan(ImageView zanIconView, boolean isLiked) {
            if (zanIconView == null) {
                return;
            }
            // The icon shows the opposite of the pre-tap state right away, without waiting for the
            // request.
            if (isLiked) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIconView.setImageResource(R.drawable.ic_community_item_liked);
            }
            
            // Cancelling and clearing before starting makes a rapid second tap restart the shared
            // animation from its beginning.
            zanAnimation.cancel();
            zanIconView.clearAnimation();
            zanIconView.startAnimation(zanAnimation);
        }
    }
    
    /**
     * One target per view. The image loader's requestNum is ignored, so whichever result arrives
     * last is shown.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

		@Override
		public void loadResult(Bitmap result, int requestNum) {
			onAvatarLoaded(result, requestNum);
		}

		public void onAvatarLoaded(Bitmap result, int requestNum) {
			setAvatar(result);
		}
	};
    
    public SimpleITarget<Bitmap> getAvatarTarget() {
		return avatarTarget;
	}
    
    private void setAvatar(Bitmap result) {
        if (avatarView == null) {
            return;
        }

        if (result == null) {
            // A null result means the avatar did not load, so a default bitmap chosen by the bound
            // gender is shown instead.
            avatarView.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarView.setImageBitmap(result);
        }
    }

    /**
     * Returns the male default only when Utils.isMan accepts the gender. Every other gender, and
     * an empty one, gets the female default. A cached bitmap is decoded again when its reference
     * is missing, has been cleared or holds a recycled bitmap.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap defAvatar = null;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                if (maleDefaultAvatarRef == null || maleDefaultAvatarRef.get() == null || maleDefaultAvatarRef.get().isRecycled()) {
                    defAvatar = BitmapFactory
                            .decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    maleDefaultAvatarRef = new SoftReference<Bitmap>(defAvatar);
                } else {
                    defAvatar = maleDefaultAvatarRef.get();
                }
            } else {
                if (femaleDefaultAvatarRef == null || femaleDefaultAvatarRef.get() == null || femaleDefaultAvatarRef.get().isRecycled()) {
                    defAvatar = BitmapFactory
                            .decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleDefaultAvatarRef = new SoftReference<Bitmap>(defAvatar);
                } else {
                    defAvatar = femaleDefaultAvatarRef.get();
                }
            }
        } else {
            if (femaleDefaultAvatarRef == null || femaleDefaultAvatarRef.get() == null || femaleDefaultAvatarRef.get().isRecycled()) {
                defAvatar = BitmapFactory
                        .decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleDefaultAvatarRef = new SoftReference<Bitmap>(defAvatar);
            } else {
                defAvatar = femaleDefaultAvatarRef.get();
            }
        }
        return defAvatar;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap does nothing, not even the local like-count update.
        if (answerOperationBarClickListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_community_idea_operation_comment:
                answerOperationBarClickListener.onCommentClick(qid, aid, uid, commentNum, asecret, secret);
                break;
            case R.id.view_community_idea_operation_zan:
                // Only like taps check the network. With no network, a tip is shown and neither
                // the listener nor the count is touched.
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    CommonUI.showTipInfo(getContext(), R.string.err_current_network_not_work);
                    return;
                }

                // The listener gets the pre-tap state before the local flip. Example: with zanNum
                // 5 and isLiked false, the listener receives false, then zanNum becomes 6 and
                // isLiked becomes true.
                answerOperationBarClickListener.onZanClick(zanIconView, isLiked, qid, aid, asecret);
                if (isLiked) {
                    zanNum --;
                } else {
                    zanNum ++;
                }
                isLiked = !isLiked;
                // Writing the state back to the bound item makes a later setInfo with the same
                // item show the new like state.
                answerItem.isLiked = isLiked;
                refreshZanNum();
                break;
        }
    }
}
