/*
 * Response carrying an Activity, a baby name and an Integer right code, on top of CommonRes.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

public class ActivitySharedRes extends CommonRes {
    /**
     * These fields have package access, so classes in this package can read and write them without
     * the accessors.
     */
    String babyName;
    Activity activity;
    Integer right;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }
}
