package com.dw.btime.dto.feedback;

import java.io.Serializable;

/**
 * A feedback message of the user, with optional image data.
 */
public class Feedback implements Serializable {
    /**
     * Setters only. Nothing in this class reads imgData or text back.
     */
    private String imgData;
    private String text;

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public void setText(String text) {
        this.text = text;
    }
}
