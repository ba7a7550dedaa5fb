/*
 * Describes a recommended sticker category: recoScId, title, its stickers, and a remind window
 * given by a start Date and an end Date. Both Dates are kept as the same mutable objects that were
 * passed in, so changing a Date after setting it also changes this object. Nothing here checks
 * that the start comes before the end, or that either one is set.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class AuthoringRecommendStickerCategory extends BaseObject {
    private Long recoScId;
    private String title;
    private List<AuthoringSticker> stickers;
    private Date remindStartTime;
    private Date remindEndTime;

    public Date getRemindEndTime() {
        return remindEndTime;
    }

    public void setRemindEndTime(Date remindEndTime) {
        this.remindEndTime = remindEndTime;
    }

    public Date getRemindStartTime() {
        return remindStartTime;
    }

    public void setRemindStartTime(Date remindStartTime) {
        this.remindStartTime = remindStartTime;
    }

    public Long getRecoScId() {
        return recoScId;
    }

    public void setRecoScId(Long recoScId) {
        this.recoScId = recoScId;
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
