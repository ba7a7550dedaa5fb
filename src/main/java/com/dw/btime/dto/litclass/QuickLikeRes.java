/*
 * Response that wraps a single QuickLike from the litclass package on top of whatever CommonRes
 * carries.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class QuickLikeRes extends CommonRes {
    private QuickLike quickLike;

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }
}
