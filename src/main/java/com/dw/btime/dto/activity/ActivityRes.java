/*
 * Response wrapping a single Activity and its BabyData on top of CommonRes; both are plain
 * references that stay null until set.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;

public class ActivityRes extends CommonRes {
    private static final long serialVersionUID = -7418931107944543428L;
    private Activity acti;
    private BabyData babyData;

    public Activity getActi() {
        return acti;
    }

    public void setActi(Activity acti) {
        this.acti = acti;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
    public BabyData getBabyData() {
        return babyData;
    }
}
