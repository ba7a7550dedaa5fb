/*
 * Response holder for a page of articles. list holds the LibArticle items, topicList holds
 * SearchItem entries, count is a nullable Long total and commentList is a LibraryCommentList, all
 * stored by reference.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class LibArticleListRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private List<LibArticle> list;
    private List<SearchItem> topicList;

    private Long count;
    private LibraryCommentList commentList;

    public LibraryCommentList getCommentList() {
        return commentList;
    }
    public void setCommentList(LibraryCommentList commentList) {
        this.commentList = commentList;
    }
    public List<SearchItem> getTopicList() {
        return topicList;
    }
    public void setTopicList(List<SearchItem> topicList) {
        this.topicList = topicList;
    }
    /**
     * getList and setList are final, so subclasses cannot override how the list is read or
     * written.
     */
    public final List<LibArticle> getList() {
        return list;
    }
    public final void setList(List<LibArticle> list) {
        this.list = list;
    }
    public Long getCount() {
        return count;
    }
    public void setCount(Long count) {
        this.count = count;
    }

}
