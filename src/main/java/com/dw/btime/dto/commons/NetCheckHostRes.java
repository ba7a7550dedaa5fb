/*
 * Response extending CommonRes with two host strings, one for ping and one for trace route checks;
 * both stay null until set.
 */
package com.dw.btime.dto.commons;

public class NetCheckHostRes  extends CommonRes{
    private String pingHost;

    private String tracertHost;

    public String getPingHost() {
        return pingHost;
    }

    public void setPingHost(String pingHost) {
        this.pingHost = pingHost;
    }

    public String getTracertHost() {
        return tracertHost;
    }

    public void setTracertHost(String tracertHost) {
        this.tracertHost = tracertHost;
    }
}
