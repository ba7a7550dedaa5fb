package com.dw.btime.dto.commons.cell;

import java.io.Serializable;
import java.util.List;

/**
 * A cell of a mixed list: its type and its items.
 */
public class MCellItem implements Serializable {
    private List<MItemData> list;
    private Integer type;

    /**
     * Null until assigned. The list is returned itself, and type is a boxed Integer.
     */
    public List<MItemData> getList() {
        return list;
    }

    public Integer getType() {
        return type;
    }
}
