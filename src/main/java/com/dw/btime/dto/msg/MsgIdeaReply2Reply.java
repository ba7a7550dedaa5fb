/*
 * Carries two Reply fields, reply and replyTo, above the same Comment, Answer and Question. All
 * five fields are read-only.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;

import java.io.Serializable;

/**
 * Message payload: a reply to a reply.
 */
public class MsgIdeaReply2Reply implements Serializable {
    private Answer answer;
    private Comment comment;
    private Question question;
    private Reply reply;
    /**
     * Here replyTo is a whole Reply object, unlike Reply's own replyTo field, which holds only a
     * Long id.
     */
    private Reply replyTo;

    public Answer getAnswer() {
        return answer;
    }

    public Comment getComment() {
        return comment;
    }

    public Question getQuestion() {
        return question;
    }

    public Reply getReply() {
        return reply;
    }

    public Reply getReplyTo() {
        return replyTo;
    }
}
