/*
 * Describes one playlist, adding to LibBaseItem two start/end pairs (pre and baby), libAlbum id,
 * name and secret, a url, play counts, its LibAudio list, an order value, a top time window,
 * suitableAge and tracking fields. Each accessor reads or writes one field with no validation or
 * copying, so lists and Dates are shared with the caller.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.Date;
import java.util.List;

public class LibPlaylist extends LibBaseItem {
    private static final long serialVersionUID = 1L;
    /**
     * preStart/preEnd and babyStart/babyEnd are nullable Integer bounds. Nothing here checks that
     * a start is at most its end, or that both ends are set.
     */
    private Integer preStart;
    private Integer preEnd;
    private Integer babyStart;
    private Integer babyEnd;
    /**
     * libAlbumId, libAlbumName and libAlbumSecret are plain values rather than a LibAlbum
     * reference, so nothing keeps them in step with any album object.
     */
    private Integer libAlbumId;
    private String libAlbumName;
    private String libAlbumSecret;
    private String url;
    private Integer playNumOnYesterday;
    private Integer playNumOnWeek;
    private List<LibAudio> audioList;
    /**
     * order is a nullable Integer. Sorting by it needs an explicit rule for null, since unboxing
     * null throws NullPointerException.
     */
    private Integer order;
    /**
     * topStartTime and topEndTime are independent Dates, and no check ensures that the start
     * precedes the end.
     */
    private Date topStartTime;
    private Date topEndTime;
    private String suitableAge;

    /**
     * trackApiIds is a String and trackApiList is a separate list. Neither is derived from the
     * other here.
     */
    private String trackApiIds;
    private List<AdTrackApi> trackApiList;
    /**
     * Spelled extrInfo here, unlike extInfo in LibArticle, so the bean property names differ
     * between the two classes.
     */
    private String extrInfo;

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
    public Integer getLibAlbumId() {
        return libAlbumId;
    }
    public void setLibAlbumId(Integer libAlbumId) {
        this.libAlbumId = libAlbumId;
    }
    public String getLibAlbumName() {
        return libAlbumName;
    }
    public void setLibAlbumName(String libAlbumName) {
        this.libAlbumName = libAlbumName;
    }
    public String getLibAlbumSecret() {
        return libAlbumSecret;
    }
    public void setLibAlbumSecret(String libAlbumSecret) {
        this.libAlbumSecret = libAlbumSecret;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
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
    public Integer getOrder() {
        return order;
    }
    public void setOrder(Integer order) {
        this.order = order;
    }
    public Date getTopStartTime() {
        return topStartTime;
    }
    public void setTopStartTime(Date topStartTime) {
        this.topStartTime = topStartTime;
    }
    public Date getTopEndTime() {
        return topEndTime;
    }
    public void setTopEndTime(Date topEndTime) {
        this.topEndTime = topEndTime;
    }
    public String getSuitableAge() {
        return suitableAge;
    }
    public void setSuitableAge(String suitableAge) {
        this.suitableAge = suitableAge;
    }
    public String getTrackApiIds() {
        return trackApiIds;
    }
    public void setTrackApiIds(String trackApiIds) {
        this.trackApiIds = trackApiIds;
    }
    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }
    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }
    public String getExtrInfo() {
        return extrInfo;
    }
    public void setExtrInfo(String extrInfo) {
        this.extrInfo = extrInfo;
    }
}
