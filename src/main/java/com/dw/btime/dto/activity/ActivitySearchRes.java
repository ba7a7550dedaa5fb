package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response to an activity search: the activities found.
 */
public class ActivitySearchRes extends CommonRes {
    private List<Activity> list;

    /**
     * Null until assigned. Returns the stored list itself, not a copy.
     */
    public List<Activity> getList() {
        return list;
    }
}
