/*
 * Holds a list of Reply objects inside a CommonRes; getList returns the stored list itself, or
 * null.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response holding replies.
 */
public class ReplyListRes extends CommonRes {
    private List<Reply> list;

    public List<Reply> getList() {
        return list;
    }
}
