/*
 * Response that adds one ItemDataList payload to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class ItemDataListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private ItemDataList dataList;

    public ItemDataList getDataList() {
        return dataList;
    }

    public void setDataList(ItemDataList dataList) {
        this.dataList = dataList;
    }
}
