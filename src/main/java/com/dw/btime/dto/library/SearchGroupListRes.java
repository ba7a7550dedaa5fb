/*
 * CommonRes response that returns SearchGroup entries in list, a separate SearchItem adList and
 * the matched words as strings.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class SearchGroupListRes extends CommonRes {

    /**
     * These two fields are package-private while matchWords is private, so only these two can be
     * reached directly by code in the same package.
     */
    List<SearchItem> adList;
    List<SearchGroup> list;
    private List<String> matchWords;

    public List<SearchItem> getAdList() {
        return adList;
    }

    public void setAdList(List<SearchItem> adList) {
        this.adList = adList;
    }

    public List<SearchGroup> getList() {
        return list;
    }

    public void setList(List<SearchGroup> list) {
        this.list = list;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
    }
}
