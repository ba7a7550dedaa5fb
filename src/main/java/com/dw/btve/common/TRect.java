package com.dw.btve.common;

/**
 * A rectangle in pixels (left, top, right, bottom), as the video engine gives frame and output
 * areas.
 */
public final class TRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public TRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Width is right - left, so TRect(10, 20, 110, 70) is 100 by 50; flipped edges give negative
     * sizes.
     */
    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
