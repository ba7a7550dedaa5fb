/*
 * Holds one Question, the cursor fields listId, startId and startIndex, and the users it refers
 * to, all inside a CommonRes. Every field is read-only through this class and stays null when it
 * was never filled.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

/**
 * Response holding one question, the cursor of its answers and their users.
 */
public class QuestionRes extends CommonRes {
    private Long listId;
    private Question question;
    private Long startId;
    private Integer startIndex;
    private List<User> users;

    public Long getListId() {
        return listId;
    }

    public Question getQuestion() {
        return question;
    }

    public Long getStartId() {
        return startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public List<User> getUsers() {
        return users;
    }
}
