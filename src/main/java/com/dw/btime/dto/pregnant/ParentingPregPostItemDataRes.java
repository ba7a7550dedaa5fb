/*
 * Response body carrying a list of MItemData items with a list of community User objects, plus
 * startId, startIndex and listId values. All fields are boxed types and stay null until their
 * setters are called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.User;

import java.util.List;

public class ParentingPregPostItemDataRes extends CommonRes {
    private List<MItemData> itemDataList;
    private List<User> userList;
    /**
     * Both startId and startIndex are carried, each with its own setter, so a caller reading one
     * should not assume the other is set.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;

    public void setItemDataList(List<MItemData> itemDataList) {
        this.itemDataList = itemDataList;
    }

    public List<MItemData> getItemDataList() {
        return itemDataList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getStartId() {
        return startId;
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
}
