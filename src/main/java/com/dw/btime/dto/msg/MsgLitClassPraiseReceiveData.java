package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;

import java.io.Serializable;

/**
 * Message payload: a class praise was received.
 */
public class MsgLitClassPraiseReceiveData implements Serializable {
    private Activity activity;

    /**
     * Nothing in this class assigns activity, so it stays null unless deserialization fills it.
     */
    public Activity getActivity() {
        return activity;
    }
}
