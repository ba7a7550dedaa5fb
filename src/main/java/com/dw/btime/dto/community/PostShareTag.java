/*
 * Groups four share values: an Integer shareFrom, a postfix string and two URL strings. The fields
 * have no access modifier, so any class in this package can read and write them directly without
 * the accessors.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostShareTag implements Serializable {
    Integer shareFrom;
    String postfix;
    String qbb6Url;
    String itemShareUrl;

    public Integer getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getItemShareUrl() {
        return itemShareUrl;
    }

    public void setItemShareUrl(String itemShareUrl) {
        this.itemShareUrl = itemShareUrl;
    }
}
