package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;

import java.io.Serializable;

/**
 * Message payload: a comment on a class activity.
 */
public class MsgLitClassActivityComment implements Serializable {
    private Activity activity;

    /**
     * There is no setter, so activity stays null unless deserialization fills it.
     */
    public Activity getActivity() {
        return activity;
    }
}
