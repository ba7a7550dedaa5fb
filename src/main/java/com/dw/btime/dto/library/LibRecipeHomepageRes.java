/*
 * Wraps one LibRecipeHomepage in a CommonRes response and carries three more values beside it: an
 * Integer startIndex and two Long ids, listId and startId. All four are independent fields;
 * setting one never updates another, and each is null until set.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeHomepageRes extends CommonRes {

    private LibRecipeHomepage homepage;
    private Integer startIndex;
    private Long listId;
    private Long startId;

    public LibRecipeHomepage getHomepage() {
        return homepage;
    }

    public void setHomepage(LibRecipeHomepage homepage) {
        this.homepage = homepage;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
