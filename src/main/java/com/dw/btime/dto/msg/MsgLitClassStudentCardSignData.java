/*
 * Message payload for student card sign events. It holds a receiver title and avatar and a list of
 * CardSignDataItem entries, so a single message can carry several sign records.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;

import java.io.Serializable;
import java.util.List;

public class MsgLitClassStudentCardSignData  implements Serializable {
    private String receiverTitle;
    private String receiverAvatar;

    /**
     * The list reference is stored and returned as is; it stays null until setList is called.
     */
    private List<CardSignDataItem> list;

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

    public List<CardSignDataItem> getList() {
        return list;
    }

    public void setList(List<CardSignDataItem> list) {
        this.list = list;
    }
}
