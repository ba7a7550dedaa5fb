package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * What an invitation to the family shows when shared: title, text, picture and link.
 */
public class InviteContentInfo implements Serializable {
    private String description;
    private Integer inviteType;
    private String picture;
    private String title;
    private String webpageUrl;

    /**
     * Every field has a getter only and is null until assigned. A share built from them has to
     * handle each missing value.
     */
    public String getDescription() {
        return description;
    }

    public Integer getInviteType() {
        return inviteType;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
