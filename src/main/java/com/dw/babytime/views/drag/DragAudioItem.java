/*
 * BaseItem that also carries a duration, stored next to the item type passed to BaseItem.
 */
package com.dw.babytime.views.drag;

import com.dw.babytime.base.BaseItem;

public class DragAudioItem extends BaseItem {
    public long duration;
    public DragAudioItem(int itemType, long duration) {
        super(itemType);
        this.duration = duration;
    }
}
