/*
 * Plain serializable holder for one clip's settings: an input path, start and end positions, two
 * trim-bar positions, a maximum duration, width, height, duration, a scroll value and two long
 * values. Each getter and setter reads or writes its field directly with no checks, so nothing
 * here keeps values in range or in order. Accessor names use underscores while the fields use
 * camel case, and Java serialization records the camel-case field names.
 */
package com.dw.babytime.media.clipper;

import java.io.Serializable;

public class VideoClipper implements Serializable {
    /**
     * Path of the input; null until setInput_file is called.
     */
    private String inputFile;
    private int startPos;
    private int endPos;
    private long createTime;
    private long actd;
    private int leftTrimBarLeft;
    private int rightTrimBarLeft;
    private int maxDuration;
    private int width;
    private int height;
    private int duration;
    private int scrollx;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The create_time accessors are the only way to reach createTime; no getCreateTime exists.
     */
    public long getCreate_time() {
        return createTime;
    }

    public void setCreate_time(long create_time) {
        this.createTime = create_time;
    }

    public long getActd() {
        return actd;
    }

    public void setActd(long actd) {
        this.actd = actd;
    }

    public String getInput_file() {
        return inputFile;
    }

    public void setInput_file(String input_file) {
        this.inputFile = input_file;
    }

    /**
     * getMax_dration and setMax_dration read and write maxDuration under that spelling.
     */
    public int getMax_dration() {
        return maxDuration;
    }

    public void setMax_dration(int max_dration) {
        this.maxDuration = max_dration;
    }

    public int getStart_pos() {
        return startPos;
    }

    public void setStart_pos(int start_pos) {
        this.startPos = start_pos;
    }

    public int getEnd_pos() {
        return endPos;
    }

    public void setEnd_pos(int end_pos) {
        this.endPos = end_pos;
    }

    public int getLeft_trim_bar_left() {
        return leftTrimBarLeft;
    }

    public void setLeft_trim_bar_left(int left_trim_bar_left) {
        this.leftTrimBarLeft = left_trim_bar_left;
    }

    public int getRight_trim_bar_left() {
        return rightTrimBarLeft;
    }

    public void setRight_trim_bar_left(int right_trim_bar_left) {
        this.rightTrimBarLeft = right_trim_bar_left;
    }

    public int getScrollx() {
        return scrollx;
    }

    public void setScrollx(int scrollx) {
        this.scrollx = scrollx;
    }
}
