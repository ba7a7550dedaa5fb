/*
 * Response extending CommonRes that carries one list of page item data along with paging values: a
 * start, a count, a list id and an index.
 */
package com.dw.btime.dto.commons;

import java.util.List;

public class ReactNativeDataRes extends CommonRes{

    /**
     * Like the paging fields below it, this is null until the setter is called.
     */
    private List<ReactNativePageData> itemDatas;
    /**
     * The paging fields are Integer, not int, so each can be null when unset. Unboxing start or
     * count into an int without a null check throws a NullPointerException.
     */
    private Integer start;
    private Integer count;
    private Integer listId;
    private Integer index;

    public List<ReactNativePageData> getItemDatas() {
        return itemDatas;
    }

    public void setItemDatas(List<ReactNativePageData> itemDatas) {
        this.itemDatas = itemDatas;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getListId() {
        return listId;
    }

    public void setListId(Integer listId) {
        this.listId = listId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
