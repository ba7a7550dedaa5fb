/*
 * Read-only upload-quality option: a numeric type, a title and description, and whether it is the
 * default choice.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * A photo upload quality choice offered by the server.
 */
public class ClientPhotoConfigData implements Serializable {
    /**
     * Boxed Boolean, so null is possible; Boolean.TRUE.equals reads it without unboxing.
     */
    private Boolean defaultChoice;
    private String des;
    private String title;
    private Integer type;

    public Boolean getDefaultChoice() {
        return defaultChoice;
    }

    public String getDes() {
        return des;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }
}
