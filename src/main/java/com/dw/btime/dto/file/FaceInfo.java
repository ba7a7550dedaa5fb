/*
 * Read-only box of one detected face given by left, top, right and bottom as boxed Floats; its
 * width is right minus left, for example 0.6 - 0.2 = 0.4.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * A face found in a photo: its bounds.
 */
public class FaceInfo implements Serializable {
    private Float bottom;
    private Float left;
    private Float right;
    private Float top;

    public Float getBottom() {
        return bottom;
    }

    public Float getLeft() {
        return left;
    }

    public Float getRight() {
        return right;
    }

    public Float getTop() {
        return top;
    }
}
