package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Cursor of a paged list: where the next page starts.
 */
public class Page implements Serializable {
    private Long listId;
    /**
     * start is a String while startId and startIndex are numbers. Each is null until assigned.
     */
    private String start;
    private Long startId;
    private Integer startIndex;

    public Long getListId() {
        return listId;
    }

    public String getStart() {
        return start;
    }

    public Long getStartId() {
        return startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }
}
