/*
 * Response combining a list of ActivityStatis entries with their baby data, the latest photo,
 * video and liked activities, and top-level photo, video, liked-photo and liked-video counts.
 * Every value is set through a plain setter with no checks. The totals are stored as received and
 * are not summed from the entries in list, so the two can disagree if one is changed alone.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityStatisListRes extends CommonRes {
	private static final long serialVersionUID = 2131314564271729812L;
	private List<ActivityStatis> list;
    private BabyData baby;
    /**
     * Each latest-activity field is a separate reference, so one Activity may appear in several of
     * them and in the list entries at once.
     */
    private Activity latestPhotoAct;
    private Activity latestVideoAct;
    private Activity latestLikeAct;
    private Integer photoNum;
    private Integer videoNum;
    private Integer likePhotoNum;
    private Integer likeVideoNum;

    public List<ActivityStatis> getList() {
        return list;
    }

    public void setList(List<ActivityStatis> list) {
        this.list = list;
    }

    public void setLatestPhotoAct(Activity latestPhotoAct) {
        this.latestPhotoAct = latestPhotoAct;
    }

    public Activity getLatestPhotoAct() {
        return latestPhotoAct;
    }

    public void setLatestVideoAct(Activity latestVideoAct) {
        this.latestVideoAct = latestVideoAct;
    }

    public Activity getLatestVideoAct() {
        return latestVideoAct;
    }

    public void setLatestLikeAct(Activity latestLikeAct) {
        this.latestLikeAct = latestLikeAct;
    }

    public Activity getLatestLikeAct() {
        return latestLikeAct;
    }

    public void setBaby(BabyData baby) {
        this.baby = baby;
    }

    public BabyData getBaby() {
        return baby;
    }

    public Integer getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(Integer photoNum) {
        this.photoNum = photoNum;
    }

    public Integer getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(Integer videoNum) {
        this.videoNum = videoNum;
    }

    public Integer getLikePhotoNum() {
        return likePhotoNum;
    }

    public void setLikePhotoNum(Integer likePhotoNum) {
        this.likePhotoNum = likePhotoNum;
    }

    public Integer getLikeVideoNum() {
        return likeVideoNum;
    }

    public void setLikeVideoNum(Integer likeVideoNum) {
        this.likeVideoNum = likeVideoNum;
    }
}
