/*
 * Message payload that pairs an Activity with a QuickLike, both from the dto.activity package
 * rather than the litclass types used by MsgLitClassActivityQuickLike.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.QuickLike;

import java.io.Serializable;

public class MsgActivityQuickLike implements Serializable {
    private Activity activity;
    private QuickLike quickLike;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }

    public QuickLike getQuickLike() {
        return quickLike;
    }
}
