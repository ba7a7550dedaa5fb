/*
 * Shows one notification-setting row for a baby or a class: an avatar, a nickname, a guardian
 * badge and an accept toggle. setInfo copies the ids and the class flag from a BabyNoticeItem and
 * fills the widgets, and the toggle then reports back through OnCheckedListener. The view is also
 * an image-loading target, so avatar requests end in setHeadIcon. There a missing bitmap falls
 * back to a default avatar chosen by the class flag that setInfo stored, so setInfo should run
 * before the load finishes.
 */
package com.dw.babytime.btmore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.views.ToggleButtonH;
import com.dw.core.imageloader.request.target.ITarget;

public class BabyNoticeView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView headIcon;
    private TextView nickNameView;
    private ImageView guardianIcon;
    private ImageView genderIcon;
    private ToggleButtonH acceptToggle;

    private long babyId;
    private long classId;

    /**
     * Set by setInfo, it decides which id the toggle reports and which default avatar is used.
     */
    private boolean litClass;

    private OnCheckedListener checkedListener;

    public BabyNoticeView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.baby_notice_item, this, true);
        headIcon = (ImageView) view.findViewById(R.id.iv_headicon);
        nickNameView = (TextView) view
                .findViewById(R.id.tv_name);
        guardianIcon = (ImageView) view
                .findViewById(R.id.iv_guardian);
        genderIcon = (ImageView) view
                .findViewById(R.id.iv_gender);
        acceptToggle = (ToggleButtonH) view.findViewById(R.id.tg_accept);
        acceptToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                if (checkedListener != null) {
                    // A class row reports its class id and a baby row its baby id; for example,
                    // litClass true with cid 7 and babyId 3 calls onChecked(7, on, true).
                    checkedListener.onChecked(litClass ? classId : babyId, on, litClass);
                }
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
    }

    public void setInfo(BabyNoticeItem item) {
        if (item != null) {
            babyId = item.babyId;
            classId = item.cid;
            litClass = item.isLitClass;
            nickNameView.setText(item.nickName);
            if (item.right == 1) {
                guardianIcon.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                guardianIcon.setVisibility(INVISIBLE);
            }
            genderIcon.setVisibility(GONE);
            acceptToggle.setChecked(item.acceptNotice);
        }
    }

    public void setHeadIcon(Bitmap bitmap) {
        if (bitmap != null) {
            headIcon.setImageBitmap(bitmap);
        } else {
            if (litClass) {
                headIcon.setImageResource(R.drawable.ic_lit_class_default_avatar);
            } else{
                headIcon.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadResult(Bitmap bitmap, int i) {
        setHeadIcon(bitmap);
    }

    public interface OnCheckedListener {
        void onChecked(long babyId, boolean isChecked, boolean isLitClass);
    }
}
