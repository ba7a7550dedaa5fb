/*
 * Pairs one idea Comment with a list of User objects in a CommonRes. Both fields have only
 * getters.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

/**
 * Response holding one comment and its users.
 */
public class CommentRes extends CommonRes {
    private Comment comment;
    private List<User> users;

    public Comment getComment() {
        return comment;
    }

    public List<User> getUsers() {
        return users;
    }
}
