/*
 * Holds a fixed app name, a static app key returned by getAppKey, fixed class-path and class-name
 * strings, and three per-instance settings: a gesture flag defaulting to true, an ids string
 * defaulting to empty and a token-invalid flag defaulting to false.
 */
package com.dw.babytime.engine;

public class Config {
    public static final String APP_NAME = "btime.android.oversea";
    /**
     * Static and not final, so assigning it changes what getAppKey returns on every instance.
     */
    public static String APP_KEY = "4b873cf7";

    private boolean needShowGesture = true;
    private Object tag = null;
    private String invisIds = "";
    private boolean tokenInvalid = false;

    public String getAppKey() {
        return APP_KEY;
    }

    public String getClassPath() {
        return "be1254op855";
    }

    public String getClassName() {
        return "Btime.class";
    }

    public boolean isNeedShowGesture() {
        return needShowGesture;
    }

    public void setNeedShowGesture(boolean needShowGesture) {
        this.needShowGesture = needShowGesture;
    }

    public String getInvisIds() {
        return invisIds;
    }

    public void setInvisIds(String ids_out) {
        this.invisIds = ids_out;
    }

    public boolean isTokenInvalid() {
        return tokenInvalid;
    }

    public void setTokenInvalid(boolean tokenInvalid) {
        this.tokenInvalid = tokenInvalid;
    }
}
