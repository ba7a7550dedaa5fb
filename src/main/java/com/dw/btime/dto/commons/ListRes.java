/*
 * Generic CommonRes carrying one list of T, with a setter so a response can be built locally.
 */
package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response holding a plain list.
 */
public class ListRes<T> extends CommonRes {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    /**
     * Stores the given list by reference, not as a copy.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}
