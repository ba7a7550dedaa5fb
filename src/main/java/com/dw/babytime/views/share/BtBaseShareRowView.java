/*
 * Lays out a horizontally scrolling row of item views, one per type code. setInfo records the
 * style and clears the row. For each code it asks the subclass, through onCreateViewHolder and
 * onBindViewHolder, for a holder, wires the holder's root view click to the row listener with that
 * code, and adds the view to an inner horizontal LinearLayout. layoutChildView then measures the
 * items and sets the container's padding and each item's side margins from the spacing fields.
 * Holders stay in a SparseArray keyed by code, so getHolder can find them later.
 */
package com.dw.babytime.views.share;

import static com.dw.babytime.views.share.IShareConst.S_SHARE_LAYOUT_FLEX_CENTER;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_LAYOUT_FLEX_START;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.core.utils.ScreenUtils;

public abstract class BtBaseShareRowView extends HorizontalScrollView implements IShareRowView{
    /**
     * Style code from the last setInfo; subclasses pass it to their holders when binding.
     */
    protected int mStyle;
    private OnShareItemClickListener itemClickListener;
    private LinearLayout containerView;
    /**
     * A repeated code keeps only the last holder, and a null holder is stored as null.
     */
    private SparseArray<BtBaseShareViewHolder> holders;
    private int layoutFlex = S_SHARE_LAYOUT_FLEX_START;// 是否等比居中布局
    /**
     * Wanted gap at each end of the row, in pixels.
     */
    private int needContainerPadding;
    /**
     * Smallest gap between neighbouring items; it is also the gap used when the items don't fit or
     * the layout flex is start.
     */
    private int minDividerWidth;
    /**
     * Gap between items chosen by the last layoutChildView; each item gets half of it as its left
     * and right margin.
     */
    private int dividerWidth;
    /**
     * Container side padding chosen by the last layoutChildView; in centred layout it can fall
     * below zero, because the half margins make up the end gap.
     */
    private int containerPadding;

    public BtBaseShareRowView(Context context) {
        super(context);
        init();
    }

    public BtBaseShareRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BtBaseShareRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Both spacing values are computed once, through ScreenUtils.dp2px; the setters replace
        // them for the next setInfo.
        needContainerPadding = ScreenUtils.dp2px(getContext(), 16);
        minDividerWidth = ScreenUtils.dp2px(getContext(), 4);
        containerView = new LinearLayout(getContext());
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This left padding holds only until layoutChildView replaces both side paddings.
        containerView.setPadding(ScreenUtils.dp2px(getContext(), 9), 0, 0, 0);
        addView(containerView, params);
        holders = new SparseArray<>();
    }

    @Override
    public void setInfo(int style, int... values) {
        mStyle = style;
        // Null or empty input returns before clearing, so the old items stay and only the style
        // changes; existing holders are not rebound.
        if (values == null || values.length == 0) {
            return;
        }
        // Views and holders are cleared together, so getHolder only finds holders from this call.
        containerView.removeAllViews();
        holders.clear();

        // Items must be added first, because layoutChildView measures and spaces whatever the
        // container then holds.
        setInfoInternal(values);

        layoutChildView();
    }

    /**
     * Array order is the left-to-right order of the items.
     */
    private void setInfoInternal(int[] values) {
        for (int shareType : values) {
            BtBaseShareViewHolder holder = onCreateViewHolder(containerView, shareType);
            // The holder is stored before the null check, so a code whose holder is null or lacks
            // a root view is still mapped but adds no view.
            holders.put(shareType, holder);

            if (holder == null || holder.rootView == null) {
                continue;
            }
            // addView throws for a view that already has a parent, so the view is detached first.
            if (holder.rootView.getParent() != null) {
                ((ViewGroup) holder.rootView.getParent()).removeView(holder.rootView);
            }

            onBindViewHolder(holder, shareType);
            // Each click reports the captured code of its own item; the listener field is read at
            // click time, so a listener set after setInfo still applies.
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onShareItemClick(v, shareType);
                    }
                }
            });
            containerView.addView(holder.rootView);
        }
    }

    /**
     * Sets the padding and margins from the items' measured widths and layoutFlex. In centred
     * layout with enough spare width, the width beyond the two end gaps is split evenly between
     * items. Otherwise the items keep the minimum gap. Except for a lone centred item, the padding
     * plus an end item's half margin equals needContainerPadding.
     */
    protected void layoutChildView() {
        int childCount = containerView.getChildCount();
        int measureWidth = getMeasuredWidth();
        // Before the first measure pass the width is 0, so the screen width is used instead.
        if (measureWidth == 0) {
            measureWidth = BTScreenUtils.getScreenWidth(getContext());
        }
        int needWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = containerView.getChildAt(i);
            if (childAt != null) {
                // Each item is measured with at most the row width on both axes; the summed widths
                // are the space the items need with no gaps.
                childAt.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST));
                needWidth += childAt.getMeasuredWidth();
            }
        }
        if (layoutFlex == S_SHARE_LAYOUT_FLEX_CENTER) {
            int deltaWidth = measureWidth - needWidth;
            // Example: width 1080 and four items of 150 give needWidth 600 and delta 480; with an
            // end gap of 48 and a minimum gap of 12 the threshold is 96 + 36 = 132, so this branch
            // runs.
            if (deltaWidth > getNeedContainerPadding() * 2 + getMinDividerWidth() * (childCount - 1)) {
                // Continuing the example, the gap is (480 - 96) / 3 = 128; a single item has no
                // inner gap, so it keeps the minimum.
                dividerWidth = childCount == 1 ? minDividerWidth : (int) ((deltaWidth - getNeedContainerPadding() * 2) / ((childCount - 1) * 1.0f));
                // The margins take dividerWidth times the item count, so the padding is half of
                // what remains: (480 - 512) / 2 = -16, and -16 plus a half margin of 64 gives the
                // end gap of 48. A lone item of width 150 gets (930 - 12) / 2 = 459, which centres
                // it.
                containerPadding = (int) ((deltaWidth - dividerWidth * childCount) / 2f);
            } else {
                // With little spare width the padding is 48 - 6 = 42, so the end gap is still 48.
                dividerWidth = getMinDividerWidth();
                containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2f);
            }
        } else {
            dividerWidth = getMinDividerWidth();
            containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2f);
        }
        containerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        containerView.setPadding(containerPadding, 0, containerPadding, 0);

        for (int i = 0; i < childCount; i++) {
            View childAt = containerView.getChildAt(i);
            if (childAt != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                // Half the gap on each side of every item puts neighbours dividerWidth apart; the
                // cast drops an odd pixel, so a gap of 13 gives margins of 6.
                layoutParams.rightMargin = layoutParams.leftMargin = (int) (dividerWidth / 2f);
                childAt.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        // The fling speed is cut to a quarter, so 4000 becomes 1000 and the row travels less far.
        super.fling(velocityY / 4);
    }

    public BtBaseShareViewHolder getHolder(int shareType) {
        // Returns null for a code not in the last non-empty setInfo, or for one whose holder was
        // null.
        return holders == null ? null : holders.get(shareType);
    }

    public LinearLayout getContainerView() {
        return containerView;
    }

    public void setLayoutFlex(int layoutFlex) {
        this.layoutFlex = layoutFlex;
    }

    public int getLayoutFlex() {
        return layoutFlex;
    }

    public int getNeedContainerPadding() {
        return needContainerPadding;
    }

    public void setNeedContainerPadding(int needContainerPadding) {
        this.needContainerPadding = needContainerPadding;
    }

    public int getMinDividerWidth() {
        return minDividerWidth;
    }

    public void setMinDividerWidth(int minDividerWidth) {
        this.minDividerWidth = minDividerWidth;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getContainerPadding() {
        return containerPadding;
    }

    public void setContainerPadding(int containerPadding) {
        this.containerPadding = containerPadding;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(View v, int shareType);
    }
}
