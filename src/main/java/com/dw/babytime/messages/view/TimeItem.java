package com.dw.babytime.messages.view;

import android.content.Context;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.Common;

import java.util.Date;

/**
 * Time row between subscription messages: the message time as a relative label.
 */
public class TimeItem extends BaseItem {
    public CharSequence time;

    public TimeItem(int itemType, Date date, Context context) {
        super(itemType);
        // Computed once here; the label does not change while the row is kept.
        time = Common.getTimeSpan(context, date);
    }
}
