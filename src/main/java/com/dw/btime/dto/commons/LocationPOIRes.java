/*
 * Response extending CommonRes with one LocationPOIData, which is null until set; its POI code is
 * reached through getLocation().
 */
package com.dw.btime.dto.commons;

public class LocationPOIRes extends CommonRes {
    private LocationPOIData location;

    public LocationPOIData getLocation() {
        return location;
    }

    public void setLocation(LocationPOIData location) {
        this.location = location;
    }
}
