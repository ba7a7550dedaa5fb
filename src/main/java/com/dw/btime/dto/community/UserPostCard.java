/*
 * Card that extends UserBaseCard with a list of MItemData feed items.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

public class UserPostCard extends UserBaseCard {
    private List<MItemData> list;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }
}
