package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * One item of a class activity: its type and its data.
 */
public class ActivityItem implements Serializable {
    private String data;
    private Integer type;

    /**
     * There are no setters, so data and type stay null unless deserialization fills them.
     */
    public String getData() {
        return data;
    }

    public Integer getType() {
        return type;
    }
}
