/*
 * Read-only place with a name, an address and coordinates stored as integers, exposed through
 * getters only.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Where an activity was recorded; coordinates are degrees multiplied by 10^6.
 */
public class LocationData implements Serializable {
    private String address;
    /**
     * Example: 39.908722 degrees is stored as 39908722, and dividing by 1e6 gives degrees back; an
     * Integer holds up to about 2147 degrees, well past 180.
     */
    private Integer latitudeE6;
    private Integer longitudeE6;
    private String name;

    public String getAddress() {
        return address;
    }

    public Integer getLatitudeE6() {
        return latitudeE6;
    }

    public Integer getLongitudeE6() {
        return longitudeE6;
    }

    public String getName() {
        return name;
    }
}
