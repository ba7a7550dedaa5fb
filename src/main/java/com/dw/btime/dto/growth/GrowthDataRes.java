/*
 * Response object pairing one GrowthData record with one Activity next to the CommonRes fields;
 * both start null and are filled only through their setters, with no link enforced between the
 * two.
 */
package com.dw.btime.dto.growth;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.commons.CommonRes;

public class GrowthDataRes extends CommonRes {
    private GrowthData  growthData;
    private Activity    activity;

    public GrowthDataRes(){

    }
    public void setGrowthData(GrowthData growthData) {
        this.growthData = growthData;
    }

    public GrowthData getGrowthData() {
        return growthData;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

}
