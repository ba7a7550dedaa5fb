package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response holding the comments of one activity.
 */
public class CommentListRes extends CommonRes {
    private List<Comment> list;

    /**
     * Null until assigned. Returns the stored list itself, not a copy.
     */
    public List<Comment> getList() {
        return list;
    }
}
