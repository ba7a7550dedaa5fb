/*
 * Response carrying a list of hot keys plus one separate default key, on top of the common
 * response fields.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HotKeyListRes extends CommonRes {

    private List<HotKey> keyList;
    /**
     * Held apart from keyList, and nothing here checks that it appears in that list.
     */
    private HotKey keyDefault;

    public List<HotKey> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<HotKey> keyList) {
        this.keyList = keyList;
    }

    public HotKey getKeyDefault() {
        return keyDefault;
    }

    public void setKeyDefault(HotKey keyDefault) {
        this.keyDefault = keyDefault;
    }
}
