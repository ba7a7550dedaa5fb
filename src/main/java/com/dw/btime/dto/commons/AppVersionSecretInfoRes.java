/*
 * Response carrying one AppVersionSecretInfo object alongside the shared CommonRes fields.
 */
package com.dw.btime.dto.commons;

public class AppVersionSecretInfoRes extends CommonRes{
    private AppVersionSecretInfo info;

    public AppVersionSecretInfo getInfo() {
        return info;
    }

    public void setInfo(AppVersionSecretInfo info) {
        this.info = info;
    }
}
