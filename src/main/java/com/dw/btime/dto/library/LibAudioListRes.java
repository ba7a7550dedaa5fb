/*
 * Response holder for a list of LibAudio items with a nullable total count and updateTime, both
 * Long. getList and setList are final, so subclasses cannot override them.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibAudioListRes extends CommonRes {
    private List<LibAudio> list;

    private Long count;
    private Long updateTime;

    public Long getCount() {
        return count;
    }
    public void setCount(Long count) {
        this.count = count;
    }
    public final List<LibAudio> getList() {
        return list;
    }
    public final void setList(List<LibAudio> list) {
        this.list = list;
    }
    public Long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
