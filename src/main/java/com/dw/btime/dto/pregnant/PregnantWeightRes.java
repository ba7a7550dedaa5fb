package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one weight record and its timeline activity.
 */
public class PregnantWeightRes extends CommonRes {
    /**
     * Neither field has a setter and either may be null; check each before use.
     */
    private Activity activity;
    private PregnantWeight weight;

    public Activity getActivity() {
        return activity;
    }

    public PregnantWeight getWeight() {
        return weight;
    }
}
