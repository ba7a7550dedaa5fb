/*
 * Stores a POI code and the time it was last requested in the private "location_file" preferences.
 */
package com.dw.babytime.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LocationSp {
    private SharedPreferences sharedPreferences = null;
    private Context mContext;

    public LocationSp(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        sharedPreferences = this.mContext.getSharedPreferences("location_file", Context.MODE_PRIVATE);
    }

    /**
     * Returns null, never an empty string, when no code is saved.
     */
    public String getPoiCode() {
        if(sharedPreferences != null) {
            String poiCode = sharedPreferences.getString("key_poi_code", "");
            if (!TextUtils.isEmpty(poiCode)) {
                return poiCode;
            }
        }
        return null;
    }

    public void setPoiCode(String poiCode) {
        // Null or empty input is ignored, so a saved code cannot be cleared here.
        if(TextUtils.isEmpty(poiCode)) return;
        sharedPreferences.edit().putString("key_poi_code", poiCode).apply();
    }

    public void setLastRequestPoiCodeTime(){
        long now = System.currentTimeMillis();
        sharedPreferences.edit().putLong("key_last_request_poi_code_time", now).apply();
    }

    /**
     * Returns 0 when no request time was ever recorded; the value is in wall-clock milliseconds.
     */
    public long getLastRequestPoiCodeTime(){
        if(sharedPreferences != null) {
            return sharedPreferences.getLong("key_last_request_poi_code_time", 0);
        }
        return 0;
    }
}
