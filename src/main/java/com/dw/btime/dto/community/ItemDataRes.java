/*
 * Response that adds a single MItemData, not a list, to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;

public class ItemDataRes extends CommonRes {

    private MItemData itemData;

    public MItemData getItemData() {
        return itemData;
    }

    public void setItemData(MItemData itemData) {
        this.itemData = itemData;
    }
}
