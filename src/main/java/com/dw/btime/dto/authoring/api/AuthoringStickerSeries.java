/*
 * One sticker series: ssId identifies it, scId names the category it belongs to, and stickers
 * lists the AuthoringSticker items shown under the title. Because scId is stored here, a series
 * still names its category when it is handled outside that category's serieses list.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AuthoringStickerSeries extends BaseObject {
    private Long ssId;
    private Long scId;
    private String title;
    private List<AuthoringSticker> stickers;

    public Long getSsId() {
        return ssId;
    }

    public void setSsId(Long ssId) {
        this.ssId = ssId;
    }

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
