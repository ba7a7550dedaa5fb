/*
 * Describes one audio entry, adding to LibBaseItem its url, lrc text, album name and id, singer,
 * duration, play count, xmly ids, zipUpload, order and likeTime. All accessors are direct field
 * reads and writes with no validation.
 */
package com.dw.btime.dto.library;

public class LibAudio extends LibBaseItem {
    private String url;
    private String lrc;
    private String albumName;
    private String singer;
    /**
     * The Integer fields are nullable, so null means unset and is distinct from 0. Auto-unboxing a
     * null one into an int throws NullPointerException.
     */
    private Integer duration;
    private Integer playNum;
    private Integer albumId;
    /**
     * xmlyAudioId and xmlyAlbumId sit beside id and albumId as separate values. The class does not
     * relate them to each other or check them against each other.
     */
    private Integer xmlyAudioId;
    private Integer xmlyAlbumId;
    private Integer zipUpload;
    private Integer order;
    /**
     * likeTime is a Long, unlike the Integer fields above, so it can hold values beyond the int
     * range. It stays null until set.
     */
    private Long likeTime;
    public Integer getOrder() {
        return order;
    }
    public void setOrder(Integer order) {
        this.order = order;
    }
    public Integer getXmlyAudioId() {
        return xmlyAudioId;
    }
    public void setXmlyAudioId(Integer xmlyAudioId) {
        this.xmlyAudioId = xmlyAudioId;
    }
    public Integer getXmlyAlbumId() {
        return xmlyAlbumId;
    }
    public void setXmlyAlbumId(Integer xmlyAlbumId) {
        this.xmlyAlbumId = xmlyAlbumId;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return this.url;
    }
    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    public Integer getDuration() {
        return this.duration;
    }
    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }
    public Integer getPlayNum() {
        return this.playNum;
    }
    public void setLrc(String lrc) {
        this.lrc = lrc;
    }
    public String getLrc() {
        return this.lrc;
    }
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
    public String getAlbumName() {
        return this.albumName;
    }
    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }
    public Integer getAlbumId() {
        return this.albumId;
    }
    public String getSinger() {
        return singer;
    }
    public void setSinger(String singer) {
        this.singer = singer;
    }
    public Integer getZipUpload() {
        return zipUpload;
    }
    public void setZipUpload(Integer zipUpload) {
        this.zipUpload = zipUpload;
    }
    public Long getLikeTime() {
        return likeTime;
    }
    public void setLikeTime(Long likeTime) {
        this.likeTime = likeTime;
    }
}
