/*
 * Response that carries a list of NoticeReceiveInfo entries on top of whatever CommonRes holds;
 * the list stays null until setInfos is called.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class NoticeReceiveInfoListRes extends CommonRes {
    private List<NoticeReceiveInfo> infos;
    public List<NoticeReceiveInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<NoticeReceiveInfo> infos) {
        this.infos = infos;
    }
}
