/*
 * Shows one answer's header, text, photo, counts and like state in a row, and turns taps into
 * OnClickListener calls. The constructor finds the views and attaches most click handlers once.
 * Those handlers read the uid, secret and isLike fields that setInfo overwrites on each bind, so a
 * tap reports the most recently bound answer. Images are loaded from outside through the two
 * ITarget objects returned by getAvatarIv and getPhotoIv, which put the bitmap or a default into
 * the ImageViews. Like taps play an animation and are ignored while zaning is true.
 */
package com.dw.babytime.goodidea.answer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.emoji.MonitorTextView;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.CommunityUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.Date;
import java.util.List;

public class AnswerDetailContentHolder extends BaseRecyclerHolder{

    private Context context;
    /** 用户头像*/
    private ImageView avatarIv;
    /** 用户名*/
    private TextView usernameTv;
    /** 宝宝年龄*/
    private TextView babyAgeTv;
    /**图片*/
    private ImageView photoIv;
    /** 回答内容*/
    private MonitorTextView contentTv;
    /** 回答发布时间*/
    private TextView createTimeTv;
    /** 图片布局*/
    private View imgLayout;
    /** 图片个数*/
    private TextView imgNumTv;
    /** 问题标题*/
    private MonitorTextView titleTv;
    /** 评论数*/
    private TextView commentNumTv;
    /** 赞数*/
    private TextView likeNumTv;
    /** 是否赞*/
    private ImageView likeIv;
    /** 用户id*/
    private long uid;
    /** 回答secret*/
    private String secret;
    /** 评论布局*/
    private FrameLayout commentLayout;
    /** 赞布局*/
    private LinearLayout likeLayout;
    /** 是否点赞*/
    private boolean isLike = false;
    /** 赞动画*/
    private final Animation zanAnimation;
    /**
     * Blocks repeated like taps. It is set true when the animation starts and is changed back only
     * when setInfo copies the item's zaning value.
     */
    private boolean zaning = false;

    /** 事件监听点击*/
    private AnswerDetailContentHolder.OnClickListener listener;

    public AnswerDetailContentHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        avatarIv = itemView.findViewById(R.id.iv_avatar);
        usernameTv = itemView.findViewById(R.id.tv_username);
        babyAgeTv = itemView.findViewById(R.id.tv_user_baby_time);
        photoIv = itemView.findViewById(R.id.iv_img_resource);
        contentTv = itemView.findViewById(R.id.tv_answer_content);
        createTimeTv = itemView.findViewById(R.id.tv_answer_time);
        imgLayout = itemView.findViewById(R.id.rl_img_resource);
        imgNumTv = itemView.findViewById(R.id.tv_img_num);
        titleTv = itemView.findViewById(R.id.tv_answer_detail_title);
        commentNumTv = itemView.findViewById(R.id.tv_answer_detail_add_comment);
        likeNumTv = itemView.findViewById(R.id.tv_answer_detail_add_like);
        likeIv = itemView.findViewById(R.id.iv_answer_detail_add_like);
        commentLayout = itemView.findViewById(R.id.fl_answer_detail_add_comment);
        likeLayout = itemView.findViewById(R.id.ll_answer_detail_add_like);


        // Avatar, username and baby age all report the same uid, read from the field at tap time.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAvatarClick(uid);
                }
            }
        });

        usernameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAvatarClick(uid);
                }
            }
        });

        babyAgeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAvatarClick(uid);
                }
            }
        });

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTitleClick();
                }
            }
        });

        // Passes the secret copied by the latest setInfo, which is still null if no item has been
        // bound.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAddCommentClick(secret);
                }
            }
        });

        // Loaded once per holder and reused by every playLikeAnimation call.
        zanAnimation = AnimationUtils.loadAnimation(context,
                R.anim.community_zan_anim);

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While zaning is true, taps do nothing. The type sent is 0 when the answer is
                // currently liked and 1 when it is not.
                if(!zaning){
                    playLikeAnimation();
                    if(listener != null){
                        listener.onAddLikeClick(isLike ? 0 : 1, secret);
                    }
                }
            }
        });
    }

    public void setListener(OnClickListener listener){
        this.listener = listener;
    }

    /**
     * A null item leaves every view and field as it was. Image loading and the click listener are
     * handled by the caller, not here.
     */
    public void setInfo(final AnswerDetailContentItem item){
        if(item != null){
            uid = item.uid;
            secret = item.asecret;
            titleTv.setBTText(TextUtils.isEmpty(item.questionTitle) ? "" : item.questionTitle);

            if(usernameTv != null){
                if(!TextUtils.isEmpty(item.username)){
                    usernameTv.setText(item.username);
                }else {
                    usernameTv.setText("");
                }
            }

            // An age needs both the birthday and the creation time; if either is missing, the age
            // text is cleared.
            if(item.babyBirthday != null && item.createTimeDate != null){
                setBabyAge(item.babyBirthday, item.createTimeDate, item.babyType);
            }else{
                setBabyAge(null, null, item.babyType);
            }

            // Photo visibility follows answerPhoto, but any nonzero imgNum makes the photo visible
            // again below.
            if(item.answerPhoto != null){
                BTViewUtils.setViewVisible(photoIv);
            }else {
                BTViewUtils.setViewGone(photoIv);
            }
            setContentText(item.contentDes);
            setCreateTime(item.createTimeDate);
            // With imgNum 0 the whole image area is hidden. With 2 or more, a plural count string
            // is shown; for example, imgNum 3 formats the plural resource with quantity 3. With
            // exactly 1, the count is hidden.
            if(item.imgNum == 0){
                BTViewUtils.setViewGone(imgLayout);
            }else{
                BTViewUtils.setViewVisible(imgLayout);
                BTViewUtils.setViewVisible(photoIv);
                if(item.imgNum >= 2){
                    BTViewUtils.setViewVisible(imgNumTv);
                    if(imgNumTv != null){
                        Resources resources = imgNumTv.getContext().getResources();
                        String format = resources.getQuantityString(R.plurals.str_audio_photo_num_format, item.imgNum, item.imgNum);
                        imgNumTv.setText(format);
                    }
                }else{
                    BTViewUtils.setViewGone(imgNumTv);
                }
                if(imgLayout != null){
                    // The listener is replaced on each bind so that it captures this item and
                    // reports its fileItemList.
                    imgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onPhotoClick(item.fileItemList);
                            }
                        }
                    });
                }
            }
            // A zero comment count shows empty text but leaves the view visible, unlike the like
            // count below, which is hidden at zero.
            if(item.commentNum == 0){
                commentNumTv.setText("");
            }else {
               commentNumTv.setText(""+CommunityUtils.getCommunityFormatNum(context, item.commentNum));
            }

            if(item.likeNum == 0){
                likeNumTv.setText("");
                BTViewUtils.setViewGone(likeNumTv);
            }else{
                likeNumTv.setText(""+CommunityUtils.getCommunityFormatNum(context, item.likeNum));
                BTViewUtils.setViewVisible(likeNumTv);
            }

            // isLike and zaning are restored from the item, so a recycled holder shows this
            // answer's like state and animation flag.
            isLike = item.isLike;
            zaning = item.zaning;
            if(item.isLike){
                likeIv.setImageResource(R.drawable.ic_community_item_liked);
            }else {
                likeIv.setImageResource(R.drawable.ic_community_item_like);
            }
        }
    }

    /**
     * Empty or null text clears the content view and hides it.
     */
    private void setContentText(String contentDes) {
        if(contentTv != null){
            if(!TextUtils.isEmpty(contentDes)){
                contentTv.setBTText(contentDes);
                BTViewUtils.setViewVisible(contentTv);
            }else{
                contentTv.setText("");
                BTViewUtils.setViewGone(contentTv);
            }
        }
    }

    /**
     * A null createTimeDate clears and hides the time text.
     */
    private void setCreateTime(Date createTimeDate){
        if(createTimeTv != null){
            String timeSpan3 = createTimeDate == null ? null : BTDateUtils.getTimeSpan3(createTimeTv.getContext(), createTimeDate.getTime());
            if(!TextUtils.isEmpty(timeSpan3)){
                createTimeTv.setText(timeSpan3);
                BTViewUtils.setViewVisible(createTimeTv);
            }else{
                createTimeTv.setText("");
                BTViewUtils.setViewGone(createTimeTv);
            }
        }
    }

    /**
     * Only a non-null birthday produces an age. setInfo passes either both dates non-null or both
     * null.
     */
    private void setBabyAge(Date babyBirth, Date createTime, int babyType){
        if(babyAgeTv != null){
            if(babyBirth != null){
                String ageDesc = Utils.getBabyAge(context, babyBirth, createTime, babyType);
                babyAgeTv.setText(ageDesc);
            }else{
                babyAgeTv.setText("");
            }
        }
    }

    /**
     * A null bitmap shows the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap){
        if(avatarIv != null){
            if(bitmap != null){
                avatarIv.setImageBitmap(bitmap);
            }else{
                avatarIv.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    private void playLikeAnimation() {
        // refreshLikeIcon draws the icon for the current isLike. Cancelling and clearing first
        // makes the animation restart from its beginning on each tap.
        if(likeIv != null && zanAnimation != null){
            refreshLikeIcon();
            zanAnimation.cancel();
            likeIv.clearAnimation();
            likeIv.startAnimation(zanAnimation);
            zaning = true;
        }
    }

    private void refreshLikeIcon(){
        if(isLike){
            likeIv.setImageResource(R.drawable.ic_community_item_liked);
        }else{
            likeIv.setImageResource(R.drawable.ic_community_item_like);
        }
    }

    //头像加载的target
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        // Target returned by getAvatarIv. The placeholder and error cases show the default avatar,
        // and a loaded bitmap goes through setAvatar.
        public void onBitmapLoaded(Bitmap bitmap, int mode) {
            setAvatar(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int mode) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int mode) {
            setAvatar(null);
        }

        @Override
        public void loadResult(Bitmap res, int mode) {
            onBitmapLoaded(res, mode);
        }
    };

    public ITarget<Bitmap> getAvatarIv() {
        return avatarTarget;
    }

    public void setPhoto(Bitmap bitmap){
        if(photoIv != null){
            if(bitmap != null){
                photoIv.setImageBitmap(bitmap);
            }else{
                // A null bitmap shows an opaque light gray fill.
                photoIv.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    //图片加载的target
    private ITarget<Bitmap> photoTarget = new ITarget<Bitmap>() {

        // Target returned by getPhotoIv. The placeholder and error cases show the gray fill from
        // setPhoto.
        public void onBitmapLoaded(Bitmap bitmap, int mode) {
            setPhoto(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int mode) {
            setPhoto(null);
        }

        @Override
        public void loadError(Drawable drawable, int mode) {
            setPhoto(null);
        }

        @Override
        public void loadResult(Bitmap res, int mode) {
            onBitmapLoaded(res, mode);
        }
    };

    /**
     * Returns the raw ImageView, which the adapter resizes before loading.
     */
    public ImageView getPhotoImageView(){
        return photoIv;
    }

    public ITarget<Bitmap> getPhotoIv() {
        return photoTarget;
    }

    /**
     * Implemented by the adapter. In onAddLikeClick, type is the 1 or 0 computed in the like tap
     * handler.
     */
    public interface OnClickListener{
        void onAvatarClick(long uid);
        void onTitleClick();
        void onAddCommentClick(String secret);
        void onAddLikeClick(int type, String secret);
        void onPhotoClick(List<FileItem> fileItems);
    }
}
