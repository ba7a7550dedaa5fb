/*
 * Holds a page of idea comments together with the paging fields count, listId, startId and
 * startIndex and the users the comments refer to. Every field is read-only here, and each list
 * getter returns the stored list itself.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

/**
 * Response holding a page of comments and their users.
 */
public class CommentListRes extends CommonRes {
    private Integer count;
    private List<Comment> list;
    private Long listId;
    private Long startId;
    private Integer startIndex;
    private List<User> users;

    public Integer getCount() {
        return count;
    }

    public List<Comment> getList() {
        return list;
    }

    public Long getListId() {
        return listId;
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
