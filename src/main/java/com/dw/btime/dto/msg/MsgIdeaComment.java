/*
 * Bundles an idea Comment with the Answer and Question it sits under, so one object carries the
 * whole chain. All three fields are read-only.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;

import java.io.Serializable;

/**
 * Message payload: a comment on an answer.
 */
public class MsgIdeaComment implements Serializable {
    private Answer answer;
    private Comment comment;
    private Question question;

    public Answer getAnswer() {
        return answer;
    }

    public Comment getComment() {
        return comment;
    }

    public Question getQuestion() {
        return question;
    }
}
