/*
 * Holds the display state of one config row: title, description, the type code reported on click,
 * and flags for selection and for the top and bottom divider lines.
 */
package com.dw.babytime.timeline.view;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.commons.ClientPhotoConfigData;

public class PhotoConfigItem extends BaseItem {
    public boolean selected = false;
    public String title;
    public String des;
    public int type;
    public boolean needTopLine;
    public boolean isLast = false;

    public PhotoConfigItem(ClientPhotoConfigData data, boolean isSelected, int itemType) {
        super(itemType);
        // With null data, title, des and type keep their field defaults (null, null, 0) and
        // selected stays false.
        if(data != null) {
            title = data.getTitle() == null ? "" : data.getTitle();
            des = data.getDes() == null ? "" : data.getDes();
            // A missing type becomes -1. That value is passed on unchanged when the row is
            // clicked.
            type = data.getType() == null ? -1 : data.getType();
            this.selected = isSelected;
        }
    }
}
