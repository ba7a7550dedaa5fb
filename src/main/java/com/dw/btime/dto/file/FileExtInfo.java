/*
 * Serializable container for a file's extended information, grouping face detection results with
 * location data; either may be left null.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class FileExtInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -56044316614140777L;

    private DetectInfo detectInfo;

    private LocationInfo locationInfo;

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    public void setDetectInfo(DetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
