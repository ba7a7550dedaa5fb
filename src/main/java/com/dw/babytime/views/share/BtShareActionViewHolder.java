/*
 * Binds one action item: maps an action type code to an icon and a title string, puts them on the
 * item's image and text views, and colours the text by style. setInfo sets everything from the
 * code, while update later replaces the icon and text directly. Both view lookups happen once, in
 * the constructor.
 */
package com.dw.babytime.views.share;

import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_COLLECT;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_DELETE;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_DOWNLOAD;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_EDIT;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_PICTURE;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_ACTION_TYPE_ORIGIN_VIDEO;
import static com.dw.babytime.views.share.IShareConst.S_STYLE_DARK;
import static com.dw.babytime.views.share.IShareConst.S_STYLE_LIGHT;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;

public class BtShareActionViewHolder extends BtBaseShareViewHolder {
    private ImageView thumbView;
    private TextView titleView;
    private int actionType;
    public BtShareActionViewHolder(View rootView) {
        super(rootView);
        // A layout without these ids leaves the field null, and every later step checks for that.
        thumbView = rootView.findViewById(R.id.thumb_iv);
        titleView = rootView.findViewById(R.id.title_tv);
    }

    public void setInfo(int style, int actionType) {
        this.actionType = actionType;
        int iconRes = getActionIconRes(this.actionType);
        // An unmatched code yields 0, and the icon the layout already shows is kept.
        if (thumbView != null && iconRes > 0) {
            thumbView.setImageResource(iconRes);
        }
        if (titleView != null) {
            // An unmatched code yields null, which setText shows as empty text.
            String title = getActionTitleRes(actionType);
            titleView.setText(title);
            // Any other style value leaves the text colour unchanged.
            if (style == S_STYLE_LIGHT) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.black2));
            } else if (style == S_STYLE_DARK) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Replaces what setInfo showed; a resId of 0 or less keeps the current icon, while the title
     * is always applied, null included.
     */
    public void update(int resId, String title) {
        if (thumbView != null && resId > 0) {
            thumbView.setImageResource(resId);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 操作按钮文字
     */
    private String getActionTitleRes(int actionType) {
        String title = null;
        int resId = 0;
        switch (actionType) {
            case S_SHARE_ACTION_TYPE_COLLECT:
                resId = R.string.str_share_v2_action_collect;
                break;
            case S_SHARE_ACTION_TYPE_DOWNLOAD:
                resId = R.string.str_share_v2_action_download;
                break;
            case S_SHARE_ACTION_TYPE_DELETE:
                resId = R.string.str_share_v2_action_delete;
                break;
            case S_SHARE_ACTION_TYPE_EDIT:
                resId = R.string.str_share_v2_action_edit;
                break;
            case S_SHARE_ACTION_TYPE_ORIGIN_PICTURE:
                resId = R.string.str_share_v2_action_origin_picture;
                break;
            case S_SHARE_ACTION_TYPE_ORIGIN_VIDEO:
                resId = R.string.str_share_v2_action_origin_video;
                break;
            default:
                break;
        }
        // Generated resource ids are nonzero, so 0 marks a code outside the six actions and null
        // is returned.
        if (resId != 0) {
            title = rootView.getContext().getString(resId);
        }
        return title;
    }

    /**
     * 操作icon资源
     */
    private int getActionIconRes(int actionType) {
        int res = 0;
        switch (actionType) {
            case S_SHARE_ACTION_TYPE_COLLECT:
                res = R.drawable.ic_share_v2_action_collect;
                break;
            case S_SHARE_ACTION_TYPE_DOWNLOAD:
                res = R.drawable.ic_share_v2_action_download;
                break;
            case S_SHARE_ACTION_TYPE_DELETE:
                res = R.drawable.ic_share_v2_action_delete;
                break;
            case S_SHARE_ACTION_TYPE_EDIT:
                res = R.drawable.ic_share_v2_action_edit;
                break;
            case S_SHARE_ACTION_TYPE_ORIGIN_PICTURE:
                res = R.drawable.ic_share_v2_action_origin_picture;
                break;
            case S_SHARE_ACTION_TYPE_ORIGIN_VIDEO:
                res = R.drawable.ic_share_v2_action_origin_video;
                break;
            default:
                break;
        }
        // setInfo treats the 0 returned for unmatched codes as no icon.
        return res;
    }

    /**
     * Layout that BtShareActionRowView inflates for each action item.
     */
    public static int getLayoutId() {
        return R.layout.item_view_share_action;
    }
}
