package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * A subscription message.
 */
public class MsgData implements Serializable {
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }
}
