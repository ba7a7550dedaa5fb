package com.dw.btime.dto.quora;

import java.io.Serializable;

/**
 * A part of the content of a question, answer, comment or reply: text or a file, by type.
 */
public class ContentData implements Serializable {
    private String data;
    private Integer local;
    /**
     * type decides whether data is text or a file. It is boxed, so switch (getType()) throws
     * NullPointerException when type is null.
     */
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
