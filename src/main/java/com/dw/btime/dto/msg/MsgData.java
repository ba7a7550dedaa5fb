/*
 * Carries one subscription message: its title, content, detail, a picture string, a url and a
 * createDate. All six fields have only getters and are null until filled.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * A subscription message.
 */
public class MsgData implements Serializable {
    private String content;
    private Date createDate;
    private String detail;
    private String picture;
    private String title;
    private String url;

    public String getContent() {
        return content;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDetail() {
        return detail;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
