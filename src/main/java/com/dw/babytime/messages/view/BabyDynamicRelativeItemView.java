/*
 * Binds one relationship-activity entry into a list row. onFinishInflate looks up the child views
 * and routes avatar taps to the avatar listener inherited from the base item view. setInfo fills
 * the divider, the title and the time from a BabyDynamicRelativeItem and stores the owner id. An
 * avatar tap reports that stored id, so it is only meaningful after setInfo has run.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.common.Common;
import com.dw.babytime.emoji.MonitorTextView;

public class BabyDynamicRelativeItemView extends DynamicListBaseItemView{

    public BabyDynamicRelativeItemView(Context context) {
        super(context);
    }

    public BabyDynamicRelativeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDivLine = (ImageView)findViewById(R.id.div);
        mAvatarIv = (ImageView)findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView)findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView)findViewById(R.id.tv_title);
        // The handler reads mOwnerId and the listener when tapped, not when installed, so a later
        // setInfo or listener change takes effect without rewiring. The false and 0L arguments are
        // always passed unchanged.
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, 0L);
                }
            }
        });
    }

    public void setInfo(BabyDynamicRelativeItem info) {
        if (info != null) {
            if (info.needTop) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }
            mOwnerId = info.ownId;
            // Joins the two parts with one space only when both are present. Owner "Anna" and
            // title "joined" give "Anna joined", a title alone gives "joined", and both empty give
            // an empty title.
            StringBuilder titleSb = new StringBuilder("");
            if (!TextUtils.isEmpty(info.ownerName)) {
                titleSb.append(info.ownerName);
            }
            if (!TextUtils.isEmpty(info.title)) {
                if (titleSb.length() > 0) {
                    titleSb.append(" ");
                    titleSb.append(info.title);
                }else {
                    titleSb.append(info.title);
                }
            }
            if (mTitleTv != null) {
                mTitleTv.setBTText(titleSb.toString());
            }

            if (mTimeTv != null) {
                // Turns the creation time into a relative time span, then inserts it into a string
                // resource template, and forces the time view visible each time.
                CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), info.createtime);
                String timeStr = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
                mTimeTv.setText(timeStr);
                mTimeTv.setVisibility(VISIBLE);
            }
        }
    }

}
