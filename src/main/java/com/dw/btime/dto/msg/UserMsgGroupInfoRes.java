/*
 * Response wrapper that adds one UserMsgGroupInfo to the CommonRes fields; info stays null until
 * setInfo is called.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.commons.CommonRes;

public class UserMsgGroupInfoRes extends CommonRes {
    private UserMsgGroupInfo info;

    public UserMsgGroupInfo getInfo() {
        return info;
    }

    public void setInfo(UserMsgGroupInfo info) {
        this.info = info;
    }
}
