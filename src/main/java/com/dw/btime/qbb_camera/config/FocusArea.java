/*
 * Immutable weighted focus rectangle, built either from raw coordinates or from a Rect. All fields
 * are final and read only through getters.
 */
package com.dw.btime.qbb_camera.config;

import android.graphics.Rect;

/**
 * 对焦区域
 */

public class FocusArea {
    private final int x, y, width, height;
    private final int weight;
    public FocusArea(int x, int y, int width, int height, int weight){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.weight = weight;
    }

    /**
     * Negative left and top are clamped to 0, but width and height come from the unclamped rect,
     * so Rect(-10, 0, 90, 50) gives x 0 and width 100.
     */
    public FocusArea(Rect rect, int weight){
        this.x = rect.left < 0 ? 0 : rect.left;
        this.y = rect.top < 0 ? 0 : rect.top;
        this.width = rect.width();
        this.height = rect.height();
        this.weight = weight;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }
}
