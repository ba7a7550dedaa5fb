/*
 * Extends CommonRes with a flat list of AuthoringSticker items, with no category or series
 * grouping; it is null until setStickers runs.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringStickerListRes extends CommonRes {
    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
