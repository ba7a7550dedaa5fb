/*
 * Message payload that pairs a litclass QuickLike with the litclass Activity it was made on; it
 * mirrors MsgActivityQuickLike but uses the class-activity types.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.QuickLike;

import java.io.Serializable;

public class MsgLitClassActivityQuickLike  implements Serializable {

    private QuickLike quickLike;
    private Activity activity;

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
