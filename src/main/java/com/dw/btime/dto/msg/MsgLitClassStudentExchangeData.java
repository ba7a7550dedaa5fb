/*
 * Message payload for student card exchange events that holds only a receiver title and avatar
 * string, each a nullable field with plain accessors.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgLitClassStudentExchangeData  implements Serializable  {
    private String receiverTitle;
    private String receiverAvatar;


    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }
}
