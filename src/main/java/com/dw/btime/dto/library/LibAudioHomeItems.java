/*
 * Groups the content of one audio home section under a categoryId: two AdBanner lists, recommended
 * items, playlists and albums, plus a start value and titles. It implements Serializable itself,
 * so every object its fields hold must also be serializable for an instance to serialize without
 * NotSerializableException. Lists are stored and returned by reference, not copied.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdBanner;

import java.io.Serializable;
import java.util.List;

public class LibAudioHomeItems implements Serializable{
    /**
     * Fixed stream version for Java serialization. Changing it makes instances serialized earlier
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private Integer categoryId;
    private List<AdBanner> adBannerList;
    /**
     * adStreamList is a second AdBanner list kept apart from adBannerList. The class never merges
     * the two or copies between them.
     */
    private List<AdBanner> adStreamList;
    private List<LibRecommendItem> recommenditemList;
    private List<LibPlaylist> playlistList;
    private List<LibAlbum> albumList;

    /**
     * start is a nullable Integer with no default, so callers see null, not 0, until it is set.
     */
    private Integer start;
    private String playlistTitle;
    private String recAlbumTitle;
    private String recAlbumSubTitle;

    public Integer getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
    public List<AdBanner> getAdBannerList() {
        return adBannerList;
    }
    public void setAdBannerList(List<AdBanner> adBannerList) {
        this.adBannerList = adBannerList;
    }
    public List<LibRecommendItem> getRecommenditemList() {
        return recommenditemList;
    }
    public void setRecommenditemList(List<LibRecommendItem> recommenditemList) {
        this.recommenditemList = recommenditemList;
    }
    public List<LibPlaylist> getPlaylistList() {
        return playlistList;
    }
    public void setPlaylistList(List<LibPlaylist> playlistList) {
        this.playlistList = playlistList;
    }
    public List<LibAlbum> getAlbumList() {
        return albumList;
    }
    public void setAlbumList(List<LibAlbum> albumList) {
        this.albumList = albumList;
    }
    public List<AdBanner> getAdStreamList() {
        return adStreamList;
    }
    public void setAdStreamList(List<AdBanner> adStreamList) {
        this.adStreamList = adStreamList;
    }
    public Integer getStart() {
        return start;
    }
    public void setStart(Integer start) {
        this.start = start;
    }
    public String getPlaylistTitle() {
        return playlistTitle;
    }
    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }
    public String getRecAlbumTitle() {
        return recAlbumTitle;
    }
    public void setRecAlbumTitle(String recAlbumTitle) {
        this.recAlbumTitle = recAlbumTitle;
    }
    public String getRecAlbumSubTitle() {
        return recAlbumSubTitle;
    }
    public void setRecAlbumSubTitle(String recAlbumSubTitle) {
        this.recAlbumSubTitle = recAlbumSubTitle;
    }
    /**
     * Static accessor for the serialization constant. It returns the same value whichever
     * instance, if any, is involved.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
