/*
 * Response wrapper adding a single UserMsg to the CommonRes fields; getUserMsg returns null unless
 * setUserMsg has stored one.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.model.UserMsg;

public class UserMsgRes extends CommonRes {
    private UserMsg userMsg;

    public UserMsg getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsg userMsg) {
        this.userMsg = userMsg;
    }
}
