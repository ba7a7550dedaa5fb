package com.dw.btime.dto.audit;

import java.io.Serializable;

/**
 * A complaint (report) of a user about content of another user.
 */
public class Complain implements Serializable {
    private Long reporter;
    private Integer source;
    private Long uid;

    /**
     * These are setters only. Nothing in this class reads reporter, source or uid back.
     */
    public void setReporter(Long reporter) {
        this.reporter = reporter;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
