/*
 * Serializable record with an id, a record time, a description and name, two icon data strings,
 * two colour strings and a tracking string. Each field has a getter and setter that store and
 * return the value unchanged. Every field is a reference type, so each may be null.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;

public class FirstTimeData implements Serializable {

    /**
     * Java serialization checks this identifier when reading instances back; altering it makes
     * earlier serialized data unreadable.
     */
    private static final long serialVersionUID = -608525514628027858L;
    private Long ftid;
    private Date recordTime;
    private String des;
    private String name;
    /**
     * Icon data and colours are kept as raw strings, with no parsing or validation in this class.
     */
    private String smallIconData;
    private String bigIconData;
    private String normalColor;
    private String focusColor;
    private String logTrackInfo;

    /**
     * The field is ftid but the accessors are getFTid and setFTid, so code expecting getFtid will
     * not find them.
     */
    public Long getFTid() {
        return ftid;
    }
    public void setFTid(Long ftid) {
        this.ftid = ftid;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallIconData() {
        return smallIconData;
    }

    public void setSmallIconData(String smallIconData) {
        this.smallIconData = smallIconData;
    }

    public String getBigIconData() {
        return bigIconData;
    }

    public void setBigIconData(String bigIconData) {
        this.bigIconData = bigIconData;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public String getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
