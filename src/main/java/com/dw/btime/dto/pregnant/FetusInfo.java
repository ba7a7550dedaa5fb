/*
 * Plain data object extending BaseObject that describes a fetus: a bid, a preDate, two avatar
 * strings, size and weight figures, a tip and a url. Every field is a boxed type that stays null
 * until it is set.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

public class FetusInfo extends BaseObject {


    private Long bid;
    private Integer preDate;
    private String tinyAvatar;
    private String avatar;
    /**
     * Whole centimetres only, since the field is an Integer: a length of 4.5 cm would have to be
     * stored as 4 or 5.
     */
    private Integer crLength;//cm
    /**
     * Whole grams only, so a fractional value cannot be stored.
     */
    private Integer weight;//g
    private String tip;
    private String url;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    public String getTinyAvatar() {
        return tinyAvatar;
    }

    public void setTinyAvatar(String tinyAvatar) {
        this.tinyAvatar = tinyAvatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getCrLength() {
        return crLength;
    }

    public void setCrLength(Integer crLength) {
        this.crLength = crLength;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
