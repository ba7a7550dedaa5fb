package com.dw.btime.dto.pregnant;

import java.io.Serializable;

/**
 * A report of a prenatal examination (a photo), with its local upload state.
 */
public class PrenatalCareReportItem implements Serializable {
    /**
     * All three fields may be null. type has no setter, so only data and local can be changed
     * here.
     */
    private String data;
    private Integer local;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getType() {
        return type;
    }
}
