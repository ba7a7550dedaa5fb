package com.dw.btime.dto.idea;

import java.io.Serializable;

/**
 * An item of the ideas list: its type and its data as JSON.
 */
public class IdeaItem implements Serializable {
    private String data;
    private Integer type;

    /**
     * There are no setters, so data and type stay null unless deserialization fills them.
     */
    public String getData() {
        return data;
    }

    public Integer getType() {
        return type;
    }
}
