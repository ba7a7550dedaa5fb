/*
 * Response holder wrapping a single LibArticle in data, returned exactly as stored.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibArticleRes extends CommonRes{
    private LibArticle data;

    public void setData(LibArticle data) {
        this.data = data;
    }
    public LibArticle getData() {
        return this.data;
    }
}
