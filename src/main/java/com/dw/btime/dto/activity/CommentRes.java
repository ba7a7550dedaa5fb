package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding one comment of an activity.
 */
public class CommentRes extends CommonRes {
    private Comment comment;

    /**
     * This class has no setter for comment. The getter returns whatever reference is held,
     * possibly null.
     */
    public Comment getComment() {
        return comment;
    }
}
