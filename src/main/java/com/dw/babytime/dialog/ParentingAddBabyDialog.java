/*
 * Shows an in-layout dialog with up to three baby avatars and names, two action buttons and fade
 * animations. After inflation, onFinishInflate looks up the child views and wires both buttons to
 * hide the view and then notify the OnDlgClickListener. setBabyInfos fills the name slots at once
 * and the image slots as each asynchronous avatar load completes, then picks the message and
 * button texts for the no-baby or changed-baby case. show and hide fade alpha over animDuration
 * and switch visibility, and detaching from the window drops the listener, so it must be set again
 * if the view is attached later.
 */
package com.dw.babytime.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class ParentingAddBabyDialog extends RelativeLayout {
    private Context context;
    private TextView message1;
    private TextView message2;
    private TextView leftButton;
    private TextView rightButton;

    private View leftAvatarLayout;
    private View rightAvatarLayout;
    private View middleAvatarLayout;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private ImageView middleAvatar;
    private TextView leftAvatarName;
    private TextView rightAvatarName;
    private TextView middleAvatarName;

    private Drawable defaultAvatar;
    private OnDlgClickListener dlgClickListener;
    /**
     * Fade length in milliseconds, shared by show and hide, since ObjectAnimator.setDuration takes
     * milliseconds.
     */
    private final int animDuration = 250;

    public ParentingAddBabyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ParentingAddBabyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ParentingAddBabyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        message1 = (TextView)findViewById(R.id.tv_msg1);
        message2 = (TextView)findViewById(R.id.tv_msg2);
        leftButton = (TextView)findViewById(R.id.tv_left);
        rightButton = (TextView)findViewById(R.id.tv_right);


        leftAvatarLayout = findViewById(R.id.ll_avatar_left);
        rightAvatarLayout = findViewById(R.id.ll_avatar_right);
        middleAvatarLayout = findViewById(R.id.ll_avatar_middle);
        leftAvatar = (ImageView)findViewById(R.id.iv_avatar_left);
        rightAvatar = (ImageView)findViewById(R.id.iv_avatar_right);
        middleAvatar = (ImageView)findViewById(R.id.iv_avatar_middle);
        leftAvatarName = (TextView)findViewById(R.id.tv_avatar_left);
        rightAvatarName = (TextView)findViewById(R.id.tv_avatar_right);
        middleAvatarName = (TextView)findViewById(R.id.tv_avatar_middle);

        defaultAvatar = context.getResources().getDrawable(R.drawable.ic_default_avatar);

        // The left button hides the dialog and then reports onPositiveClick; it carries the OK
        // text in no-baby mode and the to-set text otherwise.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (null != dlgClickListener) {
                    dlgClickListener.onPositiveClick();
                }
            }
        });

        // The right button reports onNegativeClick; its label is add-baby in no-baby mode and OK
        // otherwise, so the listener has to read the callback together with the hasNoBaby value it
        // passed to setBabyInfos.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (null != dlgClickListener) {
                    dlgClickListener.onNegativeClick();
                }
            }
        });
    }

    public void setDlgClickListener(OnDlgClickListener dlgClickListener) {
        this.dlgClickListener = dlgClickListener;
    }

    /**
     * A null or empty list returns before any text is set, so the messages and buttons keep their
     * earlier texts. Only the first three entries are shown: with maxCount 1 the baby goes to the
     * middle slot, with 2 to left and right, and with 3 to left, right and then middle.
     */
    public void setBabyInfos(List<BabyData> babyDatas, boolean hasNoBaby) {
        if (null == babyDatas || babyDatas.isEmpty()) {
            return;
        }
        int maxCount = Math.min(3, babyDatas.size());
        for (int i = 0; i < maxCount; i++) {
            BabyData babyData = babyDatas.get(i);
            String avatarUrl = "";
            String nickName = "";
            // A null entry or blank fields fall back to an empty avatar string and an empty name.
            if (null != babyData && !TextUtils.isEmpty(babyData.getAvatar())) {
                avatarUrl = babyData.getAvatar();
            }
            if (null != babyData && !TextUtils.isEmpty(babyData.getNickName())) {
                nickName = babyData.getNickName();
            }
            //设置名字
            setAvatarName(nickName, i, maxCount);
            //设置头像
            final int avatarIndex = i;
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
            fileItem.isAvatar = true;
            // A value containing "http" is loaded as a URL; anything else, including the empty
            // fallback, is passed as gsonData.
            if (avatarUrl.contains("http")) {
                fileItem.url = avatarUrl;
            } else {
                fileItem.gsonData = avatarUrl;
            }
            fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_add_avatar_width);
            fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_add_avatar_height);
            // getContext() must be an Activity or the cast throws ClassCastException. Loading is
            // asynchronous, so avatarIndex and maxCount are captured as final copies of this
            // iteration's values for the callbacks.
            BTImageLoader.loadImage((Activity) getContext(), fileItem, new ITarget() {
                @Override
                public void loadResult(Object resource,int status) {
                    onLoadBitmap((Bitmap) resource,status);
                }

                // Placeholder and error both pass null, which setAvatarBitmap ignores, so the slot
                // keeps whatever image it already showed.
                @Override
                public void loadPlaceholder(Drawable placeHolder,int status) {
                    setAvatarBitmap(null, avatarIndex, maxCount);
                }

                @Override
                public void loadError(Drawable errDr, int status) {
                    setAvatarBitmap(null, avatarIndex, maxCount);
                }

                public void onLoadBitmap(Bitmap bitmap,int status) {
                    setAvatarBitmap(bitmap, avatarIndex, maxCount);
                }
            });
        }

        // Only the no-baby case shows the first message line; the changed-baby case hides it and
        // puts its single title in the second line.
        if (hasNoBaby) {
            message1.setVisibility(VISIBLE);
            message1.setText(context.getResources().getString(R.string.str_parenting_no_baby_dialog_title1));
            message2.setText(context.getResources().getString(R.string.str_parenting_no_baby_dialog_title2));
            leftButton.setText(context.getResources().getString(R.string.str_guide_finish_info_ok));
            rightButton.setText(context.getResources().getString(R.string.str_babylist_addbaby));
        } else {
            message1.setVisibility(GONE);
            message2.setText(context.getResources().getString(R.string.str_parenting_baby_changed_dialog_title));
            leftButton.setText(context.getResources().getString(R.string.str_to_set));
            rightButton.setText(context.getResources().getString(R.string.str_guide_finish_info_ok));
        }
    }

    /**
     * Uses the same slot mapping as setAvatarBitmap, so a baby's name and picture land in the same
     * layout. With maxCount 2, index 1 also hides the middle layout so only left and right remain;
     * with maxCount 3 the middle stays for index 2.
     */
    private void setAvatarName(String name, int index, int maxCount) {
        switch (index) {
            case 0:
                if (maxCount == 1) {
                    middleAvatarLayout.setVisibility(VISIBLE);
                    middleAvatarName.setText(name);
                    leftAvatarLayout.setVisibility(GONE);
                    rightAvatarLayout.setVisibility(GONE);
                } else {
                    leftAvatarLayout.setVisibility(VISIBLE);
                    leftAvatarName.setText(name);
                }
                break;
            case 1:
                rightAvatarLayout.setVisibility(VISIBLE);
                rightAvatarName.setText(name);
                if (maxCount == 2) {
                    middleAvatarLayout.setVisibility(GONE);
                }
                break;
            case 2:
                middleAvatarLayout.setVisibility(VISIBLE);
                middleAvatarName.setText(name);
                break;
        }
    }

    /**
     * Called from the loader callbacks, possibly after setAvatarName has already arranged the
     * slots; a null bitmap returns without touching any view. The bitmap is passed through
     * BTBitmapUtils.getCircleCornerBitmap with 0 before display, and any exception there or while
     * setting the image is printed and swallowed so one failed avatar leaves the rest of the
     * dialog working.
     */
    private void setAvatarBitmap(Bitmap bitmap, int index, int maxCount) {
        if (null == bitmap) {
            return;
        }
        try {
            bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
            switch (index) {
                case 0:
                    if (maxCount == 1) {
                        middleAvatarLayout.setVisibility(VISIBLE);
                        middleAvatar.setImageBitmap(bitmap);
                        leftAvatarLayout.setVisibility(GONE);
                        rightAvatarLayout.setVisibility(GONE);
                    } else {
                        leftAvatarLayout.setVisibility(VISIBLE);
                        leftAvatar.setImageBitmap(bitmap);
                    }
                    break;
                case 1:
                    rightAvatarLayout.setVisibility(VISIBLE);
                    rightAvatar.setImageBitmap(bitmap);
                    break;
                case 2:
                    middleAvatarLayout.setVisibility(VISIBLE);
                    middleAvatar.setImageBitmap(bitmap);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a view that is not VISIBLE is faded in, so repeated calls do not restart the animation.
     * Visibility is switched on first and alpha then runs from 0 to 1.
     */
    public void show() {
        if (View.VISIBLE == getVisibility()) {
            return;
        }
        BTViewUtils.setViewVisible(this);
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        oa.setDuration(animDuration);
        oa.start();
    }

    /**
     * Returns early only when GONE, so an INVISIBLE view still runs the fade. Visibility turns
     * GONE in onAnimationEnd after alpha reaches 0, so the view stays VISIBLE for the 250 ms fade.
     */
    public void hide() {
        if (View.GONE == getVisibility()) {
            return;
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        oa.setDuration(animDuration);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BTViewUtils.setViewGone(ParentingAddBabyDialog.this);
            }
        });
        oa.start();
    }

    /**
     * Callbacks for the two buttons; each runs after hide has started the fade-out.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * Clearing the listener on detach means a view attached again needs a new setDlgClickListener
     * call before clicks reach anyone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != dlgClickListener) {
            dlgClickListener = null;
        }
    }
}
