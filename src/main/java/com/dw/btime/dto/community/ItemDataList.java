/*
 * Carries one page of MItemData items, a separate list of User records, and list bookkeeping: a
 * list id, a total count, a start index and a start id. All fields are boxed, so each stays null
 * when a response leaves it out. The accessors only store and return references.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;
import java.util.List;

public class ItemDataList implements Serializable {
private List<MItemData> list;
    private List<User> userInfos;
    private Long listId;
    private Integer allCount;
    private Integer startIdx;
    private Long startId;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<User> userInfos) {
        this.userInfos = userInfos;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Integer getStartIdx() {
        return startIdx;
    }

    public void setStartIdx(Integer startIdx) {
        this.startIdx = startIdx;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
