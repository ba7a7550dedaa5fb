/*
 * Holds one tip ad on top of AdBaseItem: text content, a selected value stored as Integer and a
 * Long tid; both wrappers may be null, so check before unboxing.
 */
package com.dw.btime.dto.ad;

public class AdTip extends AdBaseItem {
    private String content;
    private Integer selected;
    private Long tid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }
}
