package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

/**
 * Response holding the ideas list, the questions waiting for answers and their users.
 */
public class IdeaItemListRes extends CommonRes {
    private List<IdeaItem> list;
    private List<User> users;
    /**
     * Has the same element type as list but is a separate list, and each getter may return null on
     * its own.
     */
    private List<IdeaItem> waitAnswerQuestions;

    public List<IdeaItem> getList() {
        return list;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<IdeaItem> getWaitAnswerQuestions() {
        return waitAnswerQuestions;
    }
}
