/*
 * Serializable holder for a list of PostTagFeedItem; the list is null until set.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PostTagFeedItemList implements Serializable{
    private List<PostTagFeedItem> list;

    public List<PostTagFeedItem> getList() {
        return list;
    }

    public void setList(List<PostTagFeedItem> list) {
        this.list = list;
    }
}
