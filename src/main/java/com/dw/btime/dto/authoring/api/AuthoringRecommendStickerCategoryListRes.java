/*
 * Extends CommonRes with a list of recommended sticker categories, each bringing its own stickers
 * and remind window; the list stays null until setCategories runs.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringRecommendStickerCategoryListRes extends CommonRes {
    private List<AuthoringRecommendStickerCategory> categories;

    public List<AuthoringRecommendStickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<AuthoringRecommendStickerCategory> categories) {
        this.categories = categories;
    }
}
