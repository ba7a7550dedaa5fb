/*
 * Serializable base that gives each subclass, such as Relative, two optional strings, a
 * log-tracking value and an algorithm id, with plain accessors.
 */
package com.dw.btime.dto.base;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String logTrackInfo;
    private String algorithmId;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(String algorithmId) {
        this.algorithmId = algorithmId;
    }
}
