/*
 * Plain holder for one POI code string, read and written through a getter and setter.
 */
package com.dw.btime.dto.commons;

public class LocationPOIData {
    private String poiCode;

    public String getPoiCode() {
        return poiCode;
    }

    public void setPoiCode(String poiCode) {
        this.poiCode = poiCode;
    }
}
