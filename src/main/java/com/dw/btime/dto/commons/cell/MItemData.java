package com.dw.btime.dto.commons.cell;

import java.io.Serializable;

/**
 * An item of a cell: its type and its data as JSON.
 */
public class MItemData implements Serializable {
    private String data;
    private Integer type;

    /**
     * data is raw text whose form depends on type. This class does not check the two against each
     * other.
     */
    public String getData() {
        return data;
    }

    public Integer getType() {
        return type;
    }
}
