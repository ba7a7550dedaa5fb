/*
 * Pairs an activity with a comment, both taken from the dto.activity package. The activity can be
 * replaced through its setter; the comment can only be read.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;

import java.io.Serializable;

/**
 * Message payload: a comment on an activity.
 */
public class MsgActivityComment implements Serializable {
    private Activity activity;
    private Comment comment;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Comment getComment() {
        return comment;
    }
}
