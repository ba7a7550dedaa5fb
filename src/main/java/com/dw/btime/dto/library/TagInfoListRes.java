/*
 * CommonRes response carrying a list of TagInfo entries, null until setList is called.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TagInfoListRes extends CommonRes {
    /**
     * Explicit serialVersionUID; changing it breaks reading streams written with 1L.
     */
    private static final long serialVersionUID = 1L;

    private List<TagInfo> list;

    public void setList(List<TagInfo> list) {
        this.list = list;
    }

    public List<TagInfo> getList() {
        return list;
    }
}
