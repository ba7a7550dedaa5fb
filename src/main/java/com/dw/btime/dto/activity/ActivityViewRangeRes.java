/*
 * Response carrying one ActivityViewRange in a package-access field that stays null until set.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

public class ActivityViewRangeRes extends CommonRes {
    ActivityViewRange range;

    public ActivityViewRange getRange() {
        return range;
    }

    public void setRange(ActivityViewRange range) {
        this.range = range;
    }
}
