/*
 * Extends CommonRes with a list of AuthoringFilter entries; the list is held by reference and
 * stays null until setFilters is called.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringFilterListRes extends CommonRes {
    private List<AuthoringFilter> filters;

    public List<AuthoringFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<AuthoringFilter> filters) {
        this.filters = filters;
    }
}
