/*
 * A feed item for a message about a relative. It takes the owner id, the owner name and a baby id
 * from the Relative and, when the baby is found, a bind title with its nickname. The constructor
 * then calls setBaseData, and update fills the same fields before calling updateBaseData with the
 * new message.
 */
package com.dw.babytime.messages.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.msg.model.UserMsg;

public class BabyDynamicRelativeItem extends BabyDynamicListBaseItem {

    public BabyDynamicRelativeItem(Context context, UserMsg userMsg, Relative relative, int type) {
        super(userMsg, type);
        if (relative != null) {
            this.relative = relative;
            if (relative.getUID() != null) {
                ownId = relative.getUID();
            }
            if (!TextUtils.isEmpty(relative.getTitle())) {
                ownerName = relative.getTitle();
            }
            if (relative.getBID() != null) {
                bid = relative.getBID();
                BabyData mBaby = null;
                // The title is set only when the baby manager knows this baby id; otherwise the
                // previous title is kept.
                mBaby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                if (mBaby != null) {
                    title = context.getResources().getString(R.string
                            .str_baby_dynamic_relative_bind, mBaby.getNickName());
                }
            }
        }
        setBaseData();
    }

    /**
     * Null fields in relative leave the earlier values in place.
     */
    public void update(Context context, UserMsg userMsg, Relative relative) {
        if (relative != null) {
            this.relative = relative;
            if (relative.getUID() != null) {
                ownId = relative.getUID();
            }
            if (!TextUtils.isEmpty(relative.getTitle())) {
                ownerName = relative.getTitle();
            }
            if (relative.getBID() != null) {
                bid = relative.getBID();
                BabyData mBaby = null;
                mBaby = BTEngine.singleton().getBabyMgr().getBaby(bid);
                if (mBaby != null) {
                    title = context.getResources().getString(R.string
                            .str_baby_dynamic_relative_bind, mBaby.getNickName());
                }
            }
        }
        updateBaseData(userMsg);
    }
}
