/*
 * Message payload for homework events in a class. It holds the homework Activity, one
 * HomeWorkSubmitData entry, and a title and avatar string for the receiver, each as a nullable
 * field with plain accessors.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;

import java.io.Serializable;

public class MsgLitClassHomeWorkData implements Serializable {
    private Activity activity;
    /**
     * Holds one submission; the activity and the submission are set independently, and nothing
     * here links them.
     */
    private HomeWorkSubmitData submitData;
    /**
     * receiverTitle and receiverAvatar also appear with the same types in the student card sign
     * and exchange payloads.
     */
    private String receiverTitle;
    private String receiverAvatar;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HomeWorkSubmitData getSubmitData() {
        return submitData;
    }

    public void setSubmitData(HomeWorkSubmitData submitData) {
        this.submitData = submitData;
    }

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
