/*
 * Extends CommonRes with one QuoraData and a Page, both null until set; unlike CommentDataRes it
 * does not itself declare Serializable.
 */
package com.dw.btime.dto.quora;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.Page;

public class QuoraDataRes extends CommonRes {
    private QuoraData quoraData;
    private Page page;

    public QuoraData getQuoraData() {
        return quoraData;
    }

    public void setQuoraData(QuoraData quoraData) {
        this.quoraData = quoraData;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
