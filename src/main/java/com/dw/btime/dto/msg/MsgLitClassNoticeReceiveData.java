package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;

import java.io.Serializable;

/**
 * Message payload: a class notice was received.
 */
public class MsgLitClassNoticeReceiveData implements Serializable {
    private Activity activity;

    /**
     * With no setter, activity is filled only by deserialization or reflection.
     */
    public Activity getActivity() {
        return activity;
    }
}
