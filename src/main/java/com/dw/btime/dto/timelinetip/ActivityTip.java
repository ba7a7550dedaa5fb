package com.dw.btime.dto.timelinetip;

import java.io.Serializable;
import java.util.Date;

/**
 * A tip shown in the timeline between its begin and end time.
 */
public class ActivityTip implements Serializable {
    /**
     * Either bound may be null; check before comparing, since Date.before and Date.after throw
     * NullPointerException on a null argument.
     */
    private Date beginTime;
    private Integer displayStyle;
    private Date endTime;
    private Long id;

    public Date getBeginTime() {
        return beginTime;
    }

    public Integer getDisplayStyle() {
        return displayStyle;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Long getId() {
        return id;
    }
}
