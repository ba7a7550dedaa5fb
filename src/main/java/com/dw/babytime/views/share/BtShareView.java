/*
 * Assembles a share sheet from child views found after inflation: a title, a row of share targets,
 * a row of actions, a font scale bar and a cancel button. setInfo applies one ShareConfigItem to
 * all of them in turn. It sets colours by style, shows or hides each part, fills both rows and
 * routes every click to one OnShareClickListener. The primary row is filled before the action row,
 * so its computed gap can become the action row's minimum gap. The update and visibility methods
 * later change single parts without rerunning setInfo.
 */
package com.dw.babytime.views.share;

import static com.dw.babytime.views.share.IShareConst.S_STYLE_DARK;
import static com.dw.babytime.views.share.IShareConst.S_STYLE_LIGHT;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.views.WebViewFontScaleBar;

public class BtShareView extends LinearLayout {
    private View shareView;
    private TextView titleView;
    private BtShareRowView primaryRowView;
    private BtShareActionRowView secondRowView;
    private WebViewFontScaleBar fontScaleBar;
    private View primaryDividerView;
    private View cancelDividerView;
    private TextView cancelView;
    private Space titleSpace;
    private Space cancelSpace;
    /**
     * Style from the last setInfo, reused by updateShareRowView.
     */
    private int style;
    /**
     * Read at each click, so it can be set before or after setInfo.
     */
    private OnShareClickListener shareClickListener;

    public BtShareView(Context context) {
        super(context);
    }

    public BtShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All lookups happen here, so every other method needs inflation to have finished; a
        // missing id leaves its field null.
        shareView = findViewById(R.id.share_view);
        titleView = findViewById(R.id.title_tv);
        primaryRowView = findViewById(R.id.share_row_view);
        secondRowView = findViewById(R.id.share_action_row_view);
        fontScaleBar = findViewById(R.id.font_scale_bar);
        primaryDividerView = findViewById(R.id.primary_divider_view);
        cancelDividerView = findViewById(R.id.cancel_divider_view);
        cancelView = findViewById(R.id.cancel_tv);
        cancelSpace = findViewById(R.id.cancel_space);
    }

    public void setInfo(ShareConfigItem config) {
        // A null config leaves every child as it was.
        if (config == null) {
            return;
        }
        style = config.getStyle();
        // Any other style keeps the current background and title colour.
        if (style == S_STYLE_LIGHT) {
            shareView.setBackgroundColor(getResources().getColor(R.color.white));
            titleView.setTextColor(getResources().getColor(R.color.black2));
        } else if (style == S_STYLE_DARK) {
            shareView.setBackgroundColor(getResources().getColor(R.color.color_share_bg_black));
            titleView.setTextColor(getResources().getColor(R.color.white));
        }

        if (TextUtils.isEmpty(config.getTitle())) {
            BTViewUtils.setViewVisible(titleSpace);
            BTViewUtils.setViewGone(titleView);
        } else {
            BTViewUtils.setViewVisible(titleView);
            BTViewUtils.setViewInVisible(titleSpace);
            int titleColor = config.getTitleTextColor();
            // A title colour of 0 counts as none given, so the style colour set above stays.
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
        }
        int[] primaryShareTypes = config.getPrimaryShareTypes();
        // The row is hidden for empty types but is still passed to setInfo below, which then
        // returns early and keeps any earlier items.
        if (primaryShareTypes == null || primaryShareTypes.length == 0) {
            BTViewUtils.setViewGone(primaryRowView);
        } else {
            BTViewUtils.setViewVisible(primaryRowView);
        }
        if (primaryRowView != null) {
            primaryRowView.setInfo(style, primaryShareTypes);
            // A new listener is set on each setInfo; it forwards the item's type code unchanged.
            primaryRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override public void onShareItemClick(View v, int shareType) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(v, shareType);
                    }
                }
            });
        }
        int[] secondActionTypes = config.getSecondActionTypes();
        if (secondActionTypes == null || secondActionTypes.length == 0) {
            BTViewUtils.setViewGone(secondRowView);
        } else {
            BTViewUtils.setViewVisible(secondRowView);
        }
        if (secondRowView != null) {
            // This runs after the primary row is filled, so getDividerWidth holds its fresh gap.
            // Using that gap as the action row's minimum keeps the action items at least as far
            // apart as the share items. For example, a primary gap of 128 makes the action row use
            // 128 wherever its own spare width can't give more.
            if (primaryRowView.getVisibility() == View.VISIBLE && primaryRowView.getDividerWidth() > 0) {
                secondRowView.setMinDividerWidth(primaryRowView.getDividerWidth());
            }
            secondRowView.setInfo(style, secondActionTypes);
            secondRowView.setOnShareItemClickListener(new BtBaseShareRowView.OnShareItemClickListener() {
                @Override public void onShareItemClick(View v, int shareType) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(v, shareType);
                    }
                }
            });
        }
        if (primaryRowView.getVisibility() == View.VISIBLE && secondRowView.getVisibility() == View.VISIBLE) {
            BTViewUtils.setViewVisible(primaryDividerView);
        } else {
            BTViewUtils.setViewGone(primaryDividerView);
        }


        if (config.isShowFontScaleBar()) {
            BTViewUtils.setViewVisible(fontScaleBar);
        } else {
            BTViewUtils.setViewGone(fontScaleBar);
        }
        if (fontScaleBar != null) {
            fontScaleBar.setTextScale(config.getFontScale());
            fontScaleBar.setListener(new WebViewFontScaleBar.WebViewFontScaleChangedListener() {
                @Override public void onFontScaleChanged(int progress) {
                    // The config passed to this setInfo call is captured, so the progress is
                    // stored in it before the listener hears of it.
                    if (config != null) {
                        config.setFontScale(progress);
                    }
                    if (shareClickListener != null) {
                        shareClickListener.onFontScaleClick(fontScaleBar, progress);
                    }
                }
            });
        }

        if (config.isCanCancel()) {
            BTViewUtils.setViewGone(cancelDividerView);
            BTViewUtils.setViewGone(cancelSpace);
            BTViewUtils.setViewVisible(cancelView);
            int cancelTextColor = config.getCancelTextColor();
            if (cancelView != null) {
                // As with the title, a cancel colour of 0 keeps the layout's colour.
                if (cancelTextColor != 0) {
                    cancelView.setTextColor(cancelTextColor);
                }
                cancelView.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        if (shareClickListener != null) {
                            shareClickListener.onCancelClick(v);
                        }
                    }
                });
            }
        } else {
            BTViewUtils.setViewGone(cancelDividerView);
            BTViewUtils.setViewGone(cancelView);
            BTViewUtils.setViewGone(cancelSpace);
        }
    }

    /**
     * Changes one action item in place, and does nothing if that action type was not in the last
     * non-empty action row setInfo; a resId of 0 or less keeps the icon.
     */
    public void updateSecondShareActionView(int actionType, int resId, String actionTitle) {
        if (secondRowView != null) {
            BtBaseShareViewHolder holder = secondRowView.getHolder(actionType);
            if (holder != null && holder instanceof BtShareActionViewHolder) {
                ((BtShareActionViewHolder) holder).update(resId, actionTitle);
            }
        }
    }

    /**
     * Shows or hides one action item without respacing the row, so the gaps stay as the last
     * layoutChildView set them.
     */
    public void updateSecondShareActionViewVisible(int actionType, boolean show) {
        if (secondRowView != null) {
            BtBaseShareViewHolder holder = secondRowView.getHolder(actionType);
            if (holder != null) {
                if (show) {
                    BTViewUtils.setViewVisible(holder.rootView);
                } else {
                    BTViewUtils.setViewGone(holder.rootView);
                }
            }
        }
    }

    /**
     * 设置顶部标题显示隐藏
     */
    public void setTitleBarVisible(boolean show) {
        if (titleView != null) {
            if (show) {
                BTViewUtils.setViewVisible(titleView);
            } else {
                BTViewUtils.setViewGone(titleView);
            }
        }
    }

    /**
     * 设置显示隐藏
     */
    public void setShareRowViewVisible(boolean show) {
        if (primaryRowView != null) {
            if (show) {
                BTViewUtils.setViewVisible(primaryRowView);
            } else {
                BTViewUtils.setViewGone(primaryRowView);
            }
        }
    }

    /**
     * 刷新分享rowview
     */
    public void updateShareRowView(int... types) {
        // Forces the row visible and rebuilds it with the stored style; empty types leave the old
        // items showing, and the action row's minimum gap is not refreshed.
        if (primaryRowView != null) {
            primaryRowView.setVisibility(View.VISIBLE);
            primaryRowView.setInfo(style, types);
        }
    }

    /**
     * 设置显示隐藏 工具条控制
     */
    public void setFontScalebarVisible(boolean show) {
        if (fontScaleBar != null) {
            if (show) {
                BTViewUtils.setViewVisible(fontScaleBar);
            } else {
                BTViewUtils.setViewGone(fontScaleBar);
            }
        }
    }

    /**
     * 设置字体大小
     */
    public void setFontScaleSize(int size) {
        if (fontScaleBar != null) {
            fontScaleBar.setTextScale(size);
        }
    }

    public void setOnShareClickListener(OnShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Receives every event from the sheet: the type code of a tapped share or action item, a new
     * font scale progress, and the cancel tap.
     */
    public interface OnShareClickListener {
        void onShareClick(View v, int shareType);
        void onFontScaleClick(View v, int progress);
        void onCancelClick(View v);
    }

    public static int getLayoutId() {
        return R.layout.view_share;
    }
}
