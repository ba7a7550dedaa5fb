/*
 * Serializable group of SearchItem results with an Integer libType, a title and a needMore flag.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.SearchItem;

import java.io.Serializable;
import java.util.List;

public class SearchGroup implements Serializable {
    private Integer libType;
    private String title;
    /**
     * Primitive boolean, so it defaults to false and is never null, unlike libType; isNeedMore
     * follows the JavaBeans getter form for booleans.
     */
    private boolean needMore;
    private List<SearchItem> list;

    public Integer getLibType() {
        return libType;
    }

    public void setLibType(Integer libType) {
        this.libType = libType;
    }

    public List<SearchItem> getList() {
        return list;
    }

    public void setList(List<SearchItem> list) {
        this.list = list;
    }

    public boolean isNeedMore() {
        return needMore;
    }

    public void setNeedMore(boolean needMore) {
        this.needMore = needMore;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
