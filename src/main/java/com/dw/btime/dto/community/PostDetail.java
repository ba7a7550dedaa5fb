/*
 * Holds a post detail in one serializable object: the Post, a host User, the users who liked it,
 * hot and full comment lists, a hot-comment count, and a second User held as userSelf. Every field
 * is null until set.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PostDetail implements Serializable {
    private Post post;
    private User host;
    private List<User> likedUserList;
    /**
     * Hot comments and all comments are separate CommentList objects, each set on its own.
     */
    private CommentList hotCommentList;
    private CommentList allCommentList;
    /**
     * Stored independently of hotCommentList, so it is not derived from that list here.
     */
    private Integer hotCommentCount;
    private User userSelf;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public User getHost() {
        return host;
    }

    public void setHost(User host) {
        this.host = host;
    }

    public List<User> getLikedUserList() {
        return likedUserList;
    }

    public void setLikedUserList(List<User> likedUserList) {
        this.likedUserList = likedUserList;
    }

    public CommentList getHotCommentList() {
        return hotCommentList;
    }

    public void setHotCommentList(CommentList hotCommentList) {
        this.hotCommentList = hotCommentList;
    }

    public CommentList getAllCommentList() {
        return allCommentList;
    }

    public void setAllCommentList(CommentList allCommentList) {
        this.allCommentList = allCommentList;
    }

    public Integer getHotCommentCount() {
        return hotCommentCount;
    }

    public void setHotCommentCount(Integer hotCommentCount) {
        this.hotCommentCount = hotCommentCount;
    }

    public User getUserSelf() {
        return userSelf;
    }

    public void setUserSelf(User userSelf) {
        this.userSelf = userSelf;
    }
}
