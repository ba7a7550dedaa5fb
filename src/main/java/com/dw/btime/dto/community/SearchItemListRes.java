/*
 * Search response on top of CommonRes with three independent results: matched users, an
 * ItemDataList of items, and SearchItem entries held as adList. Each is set separately, so any one
 * may be null while the others are filled.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class SearchItemListRes extends CommonRes{
    private static final long serialVersionUID = 1L;

    private List<User> resultUserList;
    private ItemDataList itemDataList;
    private List<SearchItem> adList;

    public List<SearchItem> getAdList() {
        return adList;
    }

    public void setAdList(List<SearchItem> adList) {
        this.adList = adList;
    }

    public List<User> getResultUserList() {
        return resultUserList;
    }

    public void setResultUserList(List<User> resultUserList) {
        this.resultUserList = resultUserList;
    }

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }

}
