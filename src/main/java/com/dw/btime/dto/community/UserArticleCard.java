/*
 * Card that extends UserBaseCard with a list of LibArticle library articles.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.library.LibArticle;

import java.util.List;

public class UserArticleCard extends UserBaseCard {
    private List<LibArticle> list;

    public List<LibArticle> getList() {
        return list;
    }

    public void setList(List<LibArticle> list) {
        this.list = list;
    }
}
