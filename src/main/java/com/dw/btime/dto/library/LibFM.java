/*
 * Describes one FM item, adding to LibBaseItem a url, a song count, two start/end pairs (pre and
 * baby), daily and weekly play counts, and a list of LibAudio entries. All accessors read and
 * write fields directly.
 */
package com.dw.btime.dto.library;

import java.util.List;

public class LibFM extends LibBaseItem {
    private static final long serialVersionUID = 1L;
    private String url;
    /**
     * songNum is stored on its own and is not computed from audioList, so the two can disagree if
     * only one is updated.
     */
    private Integer songNum;
    /**
     * preStart/preEnd and babyStart/babyEnd are nullable Integer bounds, with no check that a
     * start is at most its end.
     */
    private Integer preStart;
    private Integer preEnd;
    private Integer babyStart;
    private Integer babyEnd;
    private Integer playNumOnYesterday;
    private Integer playNumOnWeek;
    /**
     * audioList is shared with the caller, not copied.
     */
    private List<LibAudio> audioList;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public Integer getSongNum() {
        return songNum;
    }
    public void setSongNum(Integer songNum) {
        this.songNum = songNum;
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
    public List<LibAudio> getAudioList() {
        return audioList;
    }
    public void setAudioList(List<LibAudio> audioList) {
        this.audioList = audioList;
    }
}
