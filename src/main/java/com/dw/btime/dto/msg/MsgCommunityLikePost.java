/*
 * Message payload for a like on a community post. It holds the liking user's id, the liked Post
 * itself, the like time, the like record id, and a baby birthday and type, all as nullable fields
 * with plain accessors.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.community.Post;

import java.io.Serializable;
import java.util.Date;

public class MsgCommunityLikePost implements Serializable {
    private Long likeUid;
    /**
     * Holds the whole Post object rather than only its id; the getter returns the same stored
     * reference.
     */
    private Post post;
    /**
     * The mutable Date is shared with callers, because the accessors neither copy it nor wrap it.
     */
    private Date likeTime;
    private Long postLikeId;
    private Date babyBirthday;
    private Integer babyType;

    public Long getLikeUid() {
        return likeUid;
    }

    public void setLikeUid(Long likeUid) {
        this.likeUid = likeUid;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Date getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(Date likeTime) {
        this.likeTime = likeTime;
    }

    public Long getPostLikeId() {
        return postLikeId;
    }

    public void setPostLikeId(Long postLikeId) {
        this.postLikeId = postLikeId;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}
