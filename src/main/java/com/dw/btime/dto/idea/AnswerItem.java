package com.dw.btime.dto.idea;

import java.io.Serializable;

/**
 * An item of a question's answer list: its type and the answer as JSON.
 */
public class AnswerItem implements Serializable {
    private String data;
    private Integer type;

    public String getData() {
        return data;
    }

    /**
     * The setters keep no link between data and type, so changing one leaves the other as it was.
     */
    public void setData(String data) {
        this.data = data;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
