/*
 * A category with scId and title that owns a list of AuthoringStickerSeries, each holding its own
 * AuthoringSticker list.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AuthoringStickerCategory extends BaseObject {
    private Long scId;
    private String title;

    /**
     * Each series carries its own scId too; nothing here keeps that value equal to this category's
     * scId.
     */
    private List<AuthoringStickerSeries> serieses;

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

    public List<AuthoringStickerSeries> getSerieses() {
        return serieses;
    }

    public void setSerieses(List<AuthoringStickerSeries> serieses) {
        this.serieses = serieses;
    }
}
