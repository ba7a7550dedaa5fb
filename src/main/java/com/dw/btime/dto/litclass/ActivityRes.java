/*
 * Response object carrying one Activity together with a LitClass; both fields start null and are
 * set independently, with no check that they belong together.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class ActivityRes extends CommonRes {

    private Activity activity;

    private LitClass litClass;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public ActivityRes() {

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
