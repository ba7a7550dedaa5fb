/*
 * Response body that carries a list of UserMsg records, a startId value and two user lists of
 * different types, UserData and community User. Each field is a plain reference that stays null
 * until its setter is called, and each setter stores the list it is given as is, so the list is
 * not copied.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.user.UserData;

import java.util.List;

public class UserMsgListRes extends CommonRes {
    /**
     * Boxed Long, so an absent value stays null rather than zero.
     */
    private Long startId;
    private List<UserMsg> msgList;
    private List<UserData> userDataList;
    private List<User> commUserList;

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }

	public List<UserData> getUserDataList() {
		return userDataList;
	}

	public void setUserDataList(List<UserData> userDataList) {
		this.userDataList = userDataList;
	}

    public List<User> getCommUserList() {
        return commUserList;
    }

    public void setCommUserList(List<User> commUserList) {
        this.commUserList = commUserList;
    }
}
