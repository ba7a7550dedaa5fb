/*
 * Card that extends UserBaseCard with a list of PostTagDetailSimple entries.
 */
package com.dw.btime.dto.community;

import java.util.List;

public class UserPostTagCard extends UserBaseCard {
    private List<PostTagDetailSimple> list;

    public List<PostTagDetailSimple> getList() {
        return list;
    }

    public void setList(List<PostTagDetailSimple> list) {
        this.list = list;
    }
}
