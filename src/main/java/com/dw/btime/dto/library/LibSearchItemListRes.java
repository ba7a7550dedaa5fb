/*
 * Search result response extending CommonRes with three separate SearchItem lists, adList, list
 * and topicList, plus the matched words as strings. Each list is null until its setter runs.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class LibSearchItemListRes extends CommonRes {

    private List<SearchItem> adList;

    private List<String> matchWords;
    private List<SearchItem> list;
    private List<SearchItem> topicList;

    public List<SearchItem> getAdList() {
        return adList;
    }

    public void setAdList(List<SearchItem> adList) {
        this.adList = adList;
    }

    /**
     * Declared final, as is setList, so a subclass cannot override how the main result list is
     * read or written, unlike the other accessors here.
     */
    public final List<SearchItem> getList() {
        return list;
    }

    public final void setList(List<SearchItem> list) {
        this.list = list;
    }

    public void setTopicList(List<SearchItem> topicList) {
        this.topicList = topicList;
    }

    public List<SearchItem> getTopicList() {
        return topicList;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
    }
}
