/*
 * Read-only version-check response adding to CommonRes whether a newer version exists, its version
 * name and code, texts for the update dialog, a download URL with a separate sign string and
 * encryption code, and log tracking info. canCancel and forceShowDialog are Integers, and every
 * field may be null when it was never set.
 */
package com.dw.btime.dto.commons;

/**
 * Response to the version check: whether a newer version exists and how to get it.
 */
public class AppVersionRes extends CommonRes {
    private Integer canCancel;
    private String des;
    private String downloadUrl;
    private String downloadUrlSign;
    private String encryptionCode;
    private Integer forceShowDialog;
    private String logTrackInfo;
    /**
     * Boxed Boolean: isNewVersion returns null unless a value was set, and unboxing null in a
     * condition throws NullPointerException, so test it with Boolean.TRUE.equals.
     */
    private Boolean newVersion;
    private String updateButtonText;
    private String updateTitle;
    private String version;
    /**
     * Numeric version, which compares with plain integer comparison, whereas the version string
     * does not sort numerically (for example 10 sorts before 9 as text).
     */
    private Integer versionCode;

    public Integer getCanCancel() {
        return canCancel;
    }

    public String getDes() {
        return des;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadUrlSign() {
        return downloadUrlSign;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public Integer getForceShowDialog() {
        return forceShowDialog;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public Boolean isNewVersion() {
        return newVersion;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getVersion() {
        return version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }
}
