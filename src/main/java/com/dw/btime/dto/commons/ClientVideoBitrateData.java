package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * The bitrate to encode videos of up to the given size with.
 */
public class ClientVideoBitrateData implements Serializable {
    /**
     * All three are boxed Integers, null until assigned. Check them before any arithmetic.
     */
    private Integer height;
    private Integer videoBitrate;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public Integer getWidth() {
        return width;
    }
}
