package com.dw.btime.dto.idea;

import com.dw.btime.dto.community.User;

import java.io.Serializable;
import java.util.List;

/**
 * Comments of a question and their users.
 */
public class CommentInfo implements Serializable {
    private List<User> users;

    /**
     * Returns the stored list itself, so changes to it change this object.
     */
    public List<User> getUsers() {
        return users;
    }
}
