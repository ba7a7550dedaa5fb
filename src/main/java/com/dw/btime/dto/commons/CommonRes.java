package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of every server response: the result code rc (0 is success) and what comes with it.
 */
public class CommonRes implements Serializable {
    private Integer ccdVersion;
    private String errorInfo;
    private String msgInfo;
    private Integer rc;
    private String serAppInfo;
    private Date serverTime;

    public Integer getCcdVersion() {
        return ccdVersion;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    /**
     * rc == 0 unboxes rc and throws NullPointerException when rc is null. Use
     * Integer.valueOf(0).equals(rc) instead.
     */
    public Integer getRc() {
        return rc;
    }

    public void setRc(Integer rc) {
        this.rc = rc;
    }

    public String getSerAppInfo() {
        return serAppInfo;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getServerTime() {
        return serverTime;
    }
}
