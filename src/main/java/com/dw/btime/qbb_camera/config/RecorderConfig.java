/*
 * Optional recording settings for changeToVideoRecordMode; the boxed types let each field stay
 * null.
 */
package com.dw.btime.qbb_camera.config;

import android.media.CamcorderProfile;

public class RecorderConfig {
    public CamcorderProfile baseProfile;
    public Integer video_orientation;
    public Float latitude;
    public Float longitude;
}
