/*
 * CommonRes response holding a list of LibSearchKey entries, one separate LibSearchKey and a
 * default key string; the single entry is not linked to the list.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibSearchKeyListRes extends CommonRes {

    private List<LibSearchKey> list;
    private String defaultKey;
    private LibSearchKey libSearchKey;

    /**
     * Declared explicitly, so the no-argument constructor remains even if other constructors are
     * added.
     */
    public LibSearchKeyListRes() {
    }

    public LibSearchKey getLibSearchKey() {
        return libSearchKey;
    }

    public void setLibSearchKey(LibSearchKey item) {
        this.libSearchKey = item;
    }

    public void setList(List<LibSearchKey> list) {
        this.list = list;
    }

    public List<LibSearchKey> getList() {
        return list;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }
}
