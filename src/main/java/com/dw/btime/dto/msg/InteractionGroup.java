/*
 * Groups UserMsg items under one groupType with an unreadCount. groupType and msgList can be set,
 * but unreadCount has only a getter, so replacing the list leaves the count unchanged.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.model.UserMsg;

import java.io.Serializable;
import java.util.List;

/**
 * A group of interaction messages of one kind, with its unread count.
 */
public class InteractionGroup implements Serializable {
    private Integer groupType;
    private List<UserMsg> msgList;
    private Integer unreadCount;

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }
}
