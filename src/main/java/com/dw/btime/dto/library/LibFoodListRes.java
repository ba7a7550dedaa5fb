/*
 * Response holder for a page of LibFood items with a nullable Long count. The list is stored and
 * returned as given, without copying.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibFoodListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private Long count;
    private List<LibFood> list;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setList(List<LibFood> list) {
        this.list = list;
    }

    public List<LibFood> getList() {
        return list;
    }
}
