/*
 * Renders one baby row in a list and also serves as the load target for that row's avatar bitmap.
 * The child views are looked up only in onFinishInflate, so the view must come from a layout
 * holding those IDs before setInfo or setBottomLineStyle is called. setInfo turns a
 * Common.BabyItem into the age or pregnancy text, text colour, task tip and badge visibility, with
 * parent mode overriding some of those choices. Avatar results reach setHeadIcon either through
 * this view's own ITarget methods or through headTarget, and both fall back to a default drawable
 * when no bitmap arrives.
 */
package com.dw.babytime.babylist.view;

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
import com.dw.babytime.common.Common;
import com.dw.babytime.util.BTDateUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.BabyAgeCalculateUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.IBaby;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.Date;

public class BabyItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView triangleView;
    private ImageView headIconView;
    private TextView nameView;
    private TextView infoView;
    private TextView taskCountView;
    private ImageView guardianView;
    private ImageView genderView;
    private TextView babyTipView;
    private ImageView bottomLineView, bottomLineMarginView;
    private ImageView maskView;

    private boolean headPending = false;
    /**
     * Picks between the two default avatar drawables in setHeadIcon; setInfo resets it to false on
     * every bind.
     */
    private boolean isLitClass = false;

    /**
     * Used for the info text when the age helpers report that the current age should be
     * highlighted; normalColor is used otherwise.
     */
    private int highlightColor;   //Y2
    private int normalColor;
    private Context context;

    public BabyItemView(Context context) {
        super(context);
        initColors(context);
    }

    public BabyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public BabyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors(context);
    }
    
    /**
     * Every constructor calls this, so the context and both colours are cached once and stay fixed
     * for the life of the view.
     */
    private void initColors(Context context) {
        this.context=context;
        highlightColor=context.getResources().getColor(R.color.Y2);
        normalColor=context.getResources().getColor(R.color.text_color_birthday_nor);
    }

    @Override
    protected void onFinishInflate() {
        // This is the only place the child fields are assigned; a view built in code without
        // inflation keeps them null, and setInfo would then fail on them.
        super.onFinishInflate();
        triangleView = (ImageView) findViewById(R.id.iv_triangle);
        headIconView = (ImageView) findViewById(R.id.iv_headicon);
        nameView = (TextView) findViewById(R.id.tv_name);
        infoView = (TextView) findViewById(R.id.tv_info);
        taskCountView = (TextView) findViewById(R.id.tv_task_count);
        babyTipView = (TextView) findViewById(R.id.tv_baby_tip);
        guardianView = (ImageView) findViewById(R.id.iv_guardian);
        genderView = (ImageView) findViewById(R.id.iv_gender);
        maskView = (ImageView) findViewById(R.id.mask_iv);
        bottomLineView = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineMarginView = (ImageView) findViewById(R.id.iv_bottom_line_margin);
    }

    /**
     * Exactly one of the two bottom lines is visible after each call, chosen by the flag.
     */
    public void setBottomLineStyle(boolean bigMargin) {
        if (bigMargin) {
            bottomLineView.setVisibility(View.VISIBLE);
            bottomLineMarginView.setVisibility(View.GONE);
        } else {
            bottomLineView.setVisibility(View.GONE);
            bottomLineMarginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggled by multi-select mode in setInfo; selectView is null-checked before its selected
     * state is set.
     */
    private View normalModeView;
    private ImageView selectView;

    /**
     * A null baby returns at once and leaves the previous binding on screen; otherwise every
     * visible field is rewritten, so recycled rows keep no state from an earlier item.
     */
    public void setInfo(Common.BabyItem baby, boolean isShowTime, boolean isShowTaskCount, boolean isParentMode) {
        if (baby == null) {
            return;
        }
        if (baby.isMultiSelectMode) {
            BTViewUtils.setViewGone(normalModeView);
            BTViewUtils.setViewVisible(selectView);
        } else {
            BTViewUtils.setViewGone(selectView);
            BTViewUtils.setViewVisible(normalModeView);
        }
        if(selectView!=null) {
            selectView.setSelected(baby.isBabySelected);
        }
        String tip = "";
        this.isLitClass = false;
        // The selected flag drives both the row background and the avatar mask, so the two change
        // together.
        setBackgroundResource(baby.isSelected ? R.drawable.list_selector3 : R.drawable.list_selector2);
        maskView.setImageResource(baby.isSelected ? R.drawable.bg_baby_avatar_mask_smooth1 : R.drawable.bg_baby_avatar_mask);
        headPending = false;
        nameView.setText(baby.nickName);
        // For a pregnancy id, both the text and the highlight decision are computed from the
        // current time against the stored birthday.
        if (Utils.isPregnancy(baby.babyId)) {
            infoView.setText(BabyAgeCalculateUtils.getPregnancyAgeWithMoments(getContext(), new Date(), baby.birthday, false, baby.actiNum, isShowTime));
            if (BabyAgeCalculateUtils.showHighLightWithPregnancy(new Date(), baby.birthday)) {
                infoView.setTextColor(highlightColor);
            } else {
                infoView.setTextColor(normalColor);
            }
        } else {
            // Parent mode shows only the plain age and always uses the normal colour, with no
            // highlight check.
            if (isParentMode) {
                infoView.setText(BTDateUtils.getBabyAge(context, baby.birthday));
                infoView.setTextColor(normalColor);
            } else {
                infoView.setText(BabyAgeCalculateUtils.getBornBabyAgeWithMoments(getContext(), new Date(), baby.birthday, true, baby.actiNum, baby.isParent, isShowTime));
                if (BabyAgeCalculateUtils.showHighLightWithBorn(new Date(),baby.birthday)){
                    infoView.setTextColor(highlightColor);
                }else{
                    infoView.setTextColor(normalColor);
                }
            }
        }
        // In parent mode a negative count is clamped to 0 and written back into the item, and a
        // tip is built even for 0; otherwise a tip exists only when the count is above 0.
        if (isShowTaskCount) {
            if (isParentMode) {
                if (baby.taskCount < 0) {
                    baby.taskCount = 0;
                }
                tip = getResources().getQuantityString(R.plurals.str_parent_task_count_completed,baby.taskCount,baby.taskCount);
            } else {
                if (baby.taskCount > 0) {
                    tip = getResources().getQuantityString(R.plurals.str_parent_task_count_completed,baby.taskCount,baby.taskCount);
                } else {
                    tip = "";
                }
            }
        }
        // The tip is appended to the age text with one space, so an age text "A" and a tip "B"
        // become "A B"; if the age text is empty the tip stands alone.
        if (!TextUtils.isEmpty(tip)) {
            if (!TextUtils.isEmpty(infoView.getText())) {
                tip = infoView.getText() + " " + tip;
            }
            infoView.setText(tip);
        }

        // INVISIBLE keeps the badge's space in the layout; parent mode below replaces this with
        // GONE.
        if (baby.right == IBaby.RELATIVE_RIGHT_ALL) {
            guardianView.setVisibility(VISIBLE);
        } else {
            guardianView.setVisibility(INVISIBLE);
        }
        // An applyState of -1 hides the triangle; every other value shows it.
        if (baby.applyState == -1) {
            triangleView.setVisibility(View.GONE);
        } else {
            triangleView.setVisibility(View.VISIBLE);
        }
        genderView.setVisibility(View.GONE);
        // Runs after the guardian check above, so in parent mode the guardian badge is always gone
        // whatever the baby's right.
        if (isParentMode) {
            taskCountView.setVisibility(GONE);
            guardianView.setVisibility(GONE);
        } else {
            if (baby.taskCount > 0) {
                taskCountView.setVisibility(VISIBLE);
            } else {
                taskCountView.setVisibility(GONE);
            }
        }
        if (baby.isNew) {
            babyTipView.setVisibility(VISIBLE);
        } else {
            babyTipView.setVisibility(GONE);
        }
        // This check can only turn the tip on, so either isNew or an unfinished relationship is
        // enough to show it.
        if (baby.isRelationshipUnfinished) {
            babyTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the separate headTarget rather than this view; both routes end in setHeadIcon.
     */
    public ITarget<Bitmap> getHeadImageView() {
        return headTarget;
    }

    /**
     * Casts the untyped result to Bitmap and ignores the token, so every result is applied to the
     * current row.
     */
    ITarget<Bitmap> headTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object res, int token) {
            applyHead((Bitmap) res, token);
        }

        public void applyHead(Bitmap head, int token) {
            setHeadIcon(head);
        }
    };

    /**
     * A null bitmap falls back to the default avatar, chosen by isLitClass.
     */
    public void setHeadIcon(Bitmap head) {
        if (head != null) {
            headIconView.setImageBitmap(head);
        } else {
            headIconView.setImageResource(isLitClass ? R.drawable.ic_lit_class_default_avatar : R.drawable.ic_default_avatar);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int token) {
        setHeadIcon(null);
    }

    @Override
    public void loadError(Drawable placeholder, int token) {
        setHeadIcon(null);
    }

    @Override
    public void loadResult(Bitmap resource, int token) {
        setHeadIcon(resource);
    }
}
