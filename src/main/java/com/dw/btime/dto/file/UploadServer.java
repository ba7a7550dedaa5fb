package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * A server to upload files to, with its area.
 */
public class UploadServer implements Serializable {
    /**
     * There are no setters, so only deserialization or reflection can fill these fields.
     */
    private String area;
    private String server;

    public String getArea() {
        return area;
    }

    public String getServer() {
        return server;
    }
}
