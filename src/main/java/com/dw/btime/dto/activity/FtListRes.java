/*
 * Response that carries a list of FirstTimeData records on top of CommonRes; the list is null
 * until set.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class FtListRes extends CommonRes{
    private List<FirstTimeData> list;

    public List<FirstTimeData> getList() {
        return list;
    }

    public void setList(List<FirstTimeData> list) {
        this.list = list;
    }
}
