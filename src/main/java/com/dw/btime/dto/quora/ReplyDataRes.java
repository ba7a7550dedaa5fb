/*
 * Carries a Comment, the Reply list under it, user entries and a logTrackInfo string, all
 * read-only here. Its UserData is the com.dw.btime.dto.commons type, which is imported explicitly.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.UserData;

import java.util.List;

/**
 * Response holding a comment, its replies and their users.
 */
public class ReplyDataRes extends CommonRes {
    private Comment comment;
    private String logTrackInfo;
    private List<Reply> replyList;
    private List<UserData> userDataList;

    public Comment getComment() {
        return comment;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}
