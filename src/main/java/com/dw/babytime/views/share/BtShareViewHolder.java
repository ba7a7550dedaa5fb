/*
 * Binds one share target item: maps a share type code to an icon and a title string, places them
 * on the item's image and text views, and sets the text colour by style. The lookups run once in
 * the constructor, and setInfo does all the binding.
 */
package com.dw.babytime.views.share;

import static com.dw.babytime.views.share.IShareConst.S_SHARE_TYPE_FACEBOOK;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_TYPE_MESSENGER;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_TYPE_SMS;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_TYPE_TIMELINE;
import static com.dw.babytime.views.share.IShareConst.S_SHARE_TYPE_WHATS_APP;
import static com.dw.babytime.views.share.IShareConst.S_STYLE_DARK;
import static com.dw.babytime.views.share.IShareConst.S_STYLE_LIGHT;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;

public class BtShareViewHolder extends BtBaseShareViewHolder {
    private ImageView thumbView;
    private TextView titleView;
    private int shareType;
    public BtShareViewHolder(View rootView) {
        super(rootView);
        // A layout without these ids leaves the field null, which setInfo checks for.
        thumbView = rootView.findViewById(R.id.thumb_iv);
        titleView = rootView.findViewById(R.id.title_tv);
    }

    public void setInfo(int style, int shareType) {
        this.shareType = shareType;
        int iconRes = getIconRes(this.shareType);
        // Codes other than 0, 1, 2, 6 and 11 give 0, so the layout's icon is kept.
        if (thumbView != null && iconRes > 0) {
            thumbView.setImageResource(iconRes);
        }
        if (titleView != null) {
            String title = getTitleRes(shareType);
            // An unmatched code gives a null title, which setText shows as empty text; other style
            // values keep the colour.
            titleView.setText(title);
            // 根据样式设置文字颜色
            if (style == S_STYLE_LIGHT) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.black2));
            } else if (style == S_STYLE_DARK) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 分享文字按钮
     */
    private String getTitleRes(int shareType) {
        String title = null;
        int resId = 0;
        switch (shareType) {
            case S_SHARE_TYPE_FACEBOOK:
                resId = R.string.str_share_v2_facebook;
                break;
            case S_SHARE_TYPE_WHATS_APP:
                resId = R.string.str_share_v2_whats_app;
                break;
            case S_SHARE_TYPE_TIMELINE:
                resId = R.string.str_share_v2_timeline;
                break;
            case S_SHARE_TYPE_MESSENGER:
                resId = R.string.str_share_v2_messenger;
                break;
            case S_SHARE_TYPE_SMS:
                resId = R.string.str_share_v2_sms;
                break;
            default:
                break;
        }
        // Generated resource ids are nonzero, so 0 marks no match and null is returned.
        if (resId != 0) {
            title = rootView.getContext().getString(resId);
        }
        return title;
    }

    /**
     * 分享icon资源
     */
    private int getIconRes(int shareType) {
        int res = 0;
        switch (shareType) {
            case S_SHARE_TYPE_FACEBOOK:
                res = R.drawable.ic_share_v2_facebook;
                break;
            case S_SHARE_TYPE_WHATS_APP:
                res = R.drawable.ic_share_v2_whats_app;
                break;
            case S_SHARE_TYPE_TIMELINE:
                res = R.drawable.ic_share_v2_timeline;
                break;
            case S_SHARE_TYPE_MESSENGER:
                res = R.drawable.ic_share_v2_messenger;
                break;
            case S_SHARE_TYPE_SMS:
                res = R.drawable.ic_share_v2_sms;
                break;
            default:
                break;
        }
        // setInfo treats the 0 returned for unmatched codes as no icon.
        return res;
    }

    /**
     * Layout that BtShareRowView inflates for each share item.
     */
    public static int getLayoutId() {
        return R.layout.item_view_share;
    }
}
