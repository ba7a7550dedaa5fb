/*
 * Holds one audio album's data on top of what it inherits from LibBaseItem: start and end bounds,
 * a picture string, its audio list and categories, and play counters. Each of its eleven private
 * fields has a plain getter and setter that store and return the value as given, with no checks or
 * copying.
 */
package com.dw.btime.dto.library;

import java.util.List;

public class LibAlbum extends LibBaseItem {
    /**
     * The bounds are boxed Integers, so they can be null, and unboxing a null one into an int
     * throws NullPointerException; nothing here keeps a start at or below its end.
     */
    private Integer preStart;           //孕前开始时间
    private Integer preEnd;             //孕前结束时间
    private Integer babyStart;          //亲宝贝开始时间
    private Integer babyEnd;
    private String picData;

    /**
     * The setter keeps the caller's list itself, so later changes made through either reference
     * show up in the album.
     */
    private List<LibAudio> audioList;   //歌曲列表
    private List<Category> categories;

    private Integer playNum;            //播放次数

    private Integer playNumOnYesterday;
    private Integer playNumOnWeek;
    /**
     * songNum is stored on its own and is not derived from audioList, so setting the list leaves
     * it unchanged.
     */
    private Integer songNum;


    public String getPicData() {
        return picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public Integer getPreStart() {
        return preStart;
    }

    public void setPreStart(Integer preStart) {
        this.preStart = preStart;
    }

    public Integer getPreEnd() {
        return preEnd;
    }

    public void setPreEnd(Integer preEnd) {
        this.preEnd = preEnd;
    }

    public Integer getBabyStart() {
        return babyStart;
    }

    public void setBabyStart(Integer babyStart) {
        this.babyStart = babyStart;
    }

    public Integer getBabyEnd() {
        return babyEnd;
    }

    public void setBabyEnd(Integer babyEnd) {
        this.babyEnd = babyEnd;
    }

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<LibAudio> audioList) {
        this.audioList = audioList;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public Integer getPlayNumOnYesterday() {
        return playNumOnYesterday;
    }

    public void setPlayNumOnYesterday(Integer playNumOnYesterday) {
        this.playNumOnYesterday = playNumOnYesterday;
    }

    public Integer getPlayNumOnWeek() {
        return playNumOnWeek;
    }

    public void setPlayNumOnWeek(Integer playNumOnWeek) {
        this.playNumOnWeek = playNumOnWeek;
    }

    public Integer getSongNum() {
        return songNum;
    }

    public void setSongNum(Integer songNum) {
        this.songNum = songNum;
    }
}
