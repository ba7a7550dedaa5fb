/*
 * Read-only result of a version and integrity check: the app id, the version as name, code and
 * description, and a check result string. It exposes getters only, so callers can read but not
 * change it.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Version and integrity check result of the installed app.
 */
public class AppVersionSecretInfo implements Serializable {
    private Integer appid;
    private String checkResult;
    private String version;
    private Integer versionCode;
    private String versionDesc;

    public Integer getAppid() {
        return appid;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public String getVersion() {
        return version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }
}
