/*
 * Builds its three children in code: avatar, name under it, and a hidden invite button last.
 * setInfo binds a RelaListRelItem: a slot with a relative shows that relative's title, and an
 * empty slot shows the dad or mom label plus, for users with full rights, the invite button. The
 * view is also the image-load target for the avatar. A loaded bitmap is shown, and otherwise a
 * default avatar is picked from the item most recently passed to setInfo. That shared item field
 * links setInfo, the invite click and the default choice.
 */
package com.dw.babytime.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.baby.Relative;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * One cell of the family grid: the relative's avatar and title. The mom and dad cells that no one
 * holds yet show an invite button instead, which hands the item to the invite listener.
 */
public class FamilyItemView extends LinearLayout implements ITarget<Bitmap> {

    public interface OnItemInviteClickListener {
        void onClickItemInvite(RelaListItem.RelaListRelItem item);
    }

    private ImageView avatarView;
    private TextView nameView;
    private TextView inviteView;
    /**
     * Last item given to setInfo, null if none; read by the invite click and by setDefaultAvatar.
     */
    private RelaListItem.RelaListRelItem item;
    private OnItemInviteClickListener inviteListener;

    public FamilyItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        // Full width and content height, so each cell spans its grid column.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Avatar size comes from the item_family_head dimens.
        addView(avatarView, new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.item_family_head_width),
                getResources().getDimensionPixelOffset(R.dimen.item_family_head_height)));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setTextColor(0xFF323232);
        // Long titles end in an ellipsis on one line instead of wrapping.
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(6);
        addView(nameView, nameParams);

        inviteView = new TextView(context);
        inviteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        inviteView.setTextColor(0xFF3F7FBF);
        inviteView.setGravity(Gravity.CENTER);
        inviteView.setPadding(dp(8), dp(4), dp(8), dp(4));
        // Hidden until setInfo binds an empty dad or mom slot with isRightAll set.
        inviteView.setVisibility(GONE);
        LayoutParams inviteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inviteParams.topMargin = dp(4);
        addView(inviteView, inviteParams);
        inviteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until both a listener is set and an item is bound.
                if (inviteListener != null && item != null) {
                    inviteListener.onClickItemInvite(item);
                }
            }
        });
    }

    /**
     * Density-scaled pixels, truncated: 8 dp is 16 px at density 2.0, and 6 dp is 9 px at density
     * 1.5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setClickInviteListener(OnItemInviteClickListener listener) {
        inviteListener = listener;
    }

    public void setInfo(RelaListItem.RelaListRelItem item) {
        this.item = item;
        // On null the item is cleared, but the texts and the invite button keep what the previous
        // binding set.
        if (item == null) {
            return;
        }
        Relative relative = item.relative;
        if (relative != null) {
            String title = relative.getTitle();
            // With no custom title, relationship codes other than 1000 map to a standard title via
            // Utils, and 1000 uses the relative's rsName instead.
            if (TextUtils.isEmpty(title) && relative.getRelationship() != null) {
                if (relative.getRelationship() != 1000) {
                    title = Utils.getTitleByRelationship(relative.getRelationship());
                } else {
                    title = relative.getRsName();
                }
            }
            // A null title shows as empty text; others lose surrounding spaces.
            nameView.setText(title != null ? title.trim() : "");
            // A filled slot never shows the button, which also hides one left from an earlier
            // empty-slot binding.
            inviteView.setVisibility(GONE);
        } else {
            // Any slot whose isDad is false gets the mom label, even when isMom is false too.
            nameView.setText(item.isDad ? R.string.str_dad : R.string.str_mom);
            // Only a guardian of the baby may invite.
            if ((item.isDad || item.isMom) && item.isRightAll) {
                // The button text follows the slot: daddy invite for dad, mom invite otherwise.
                inviteView.setText(item.isDad ? R.string.str_relative_invite_daddy : R.string.str_relative_invite_mom);
                inviteView.setVisibility(VISIBLE);
            } else {
                inviteView.setVisibility(GONE);
            }
        }
    }

    /**
     * Gender comes from Utils.isMan when a relative is present, else from the isDad flag. With no
     * item bound the female default is used.
     */
    private void setDefaultAvatar() {
        boolean isMan;
        if (item != null && item.relative != null) {
            isMan = Utils.isMan(item.relative);
        } else {
            isMan = item != null && item.isDad;
        }
        avatarView.setImageResource(isMan ? R.drawable.ic_relative_default_m : R.drawable.ic_relative_default_f);
    }

    /**
     * A null bitmap falls back to the default avatar.
     */
    @Override
    public void loadResult(Bitmap bitmap, int retCode) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            setDefaultAvatar();
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int retCode) {
        setDefaultAvatar();
    }

    @Override
    public void loadError(Drawable drawable, int retCode) {
        setDefaultAvatar();
    }
}
