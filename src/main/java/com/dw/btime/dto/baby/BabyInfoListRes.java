package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response holding a list of baby infos and the kind of list.
 */
public class BabyInfoListRes extends CommonRes {
    private List<BabyInfo> list;
    private Integer type;

    /**
     * Null until assigned. The list is returned itself, and type is a boxed Integer.
     */
    public List<BabyInfo> getList() {
        return list;
    }

    public Integer getType() {
        return type;
    }
}
