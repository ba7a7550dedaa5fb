/*
 * Holds one row of a permission selection list: a title, a description and two flags, checked and
 * lasted, that start out false.
 */
package com.dw.babytime.timeline.view;

import com.dw.babytime.base.BaseItem;

public class SelectPermissionItem extends BaseItem {
    public String title;
    public String desc;
    public boolean checked;
    public boolean lasted;

    public SelectPermissionItem(int itemType) {
        super(itemType);
    }

    /**
     * t becomes the title and f becomes the description.
     */
    public SelectPermissionItem(int itemType, String t, String f) {
        super(itemType);
        title = t;
        desc = f;
    }
}
