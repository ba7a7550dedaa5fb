/*
 * Write-only holder of latitude and longitude as Doubles: with setters only, code fills it but
 * cannot read it back through this class.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * The user's location sent to the server.
 */
public class UserLocation implements Serializable {
    private Double latitude;
    private Double longitude;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
