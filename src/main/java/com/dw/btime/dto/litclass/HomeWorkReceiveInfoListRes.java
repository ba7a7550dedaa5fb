/*
 * Response object wrapping one list of HomeWorkReceiveInfo; the list is stored and returned as
 * given, and may be null.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HomeWorkReceiveInfoListRes extends CommonRes {

    private List<HomeWorkReceiveInfo> infos;

    public List<HomeWorkReceiveInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<HomeWorkReceiveInfo> infos) {
        this.infos = infos;
    }
}
