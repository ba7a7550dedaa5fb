/*
 * Plain data holder that extends BaseItem. The item type goes to the BaseItem constructor, and the
 * public fields start at zero, null or false.
 */
package com.dw.babytime.views.drag;

import com.dw.babytime.base.BaseItem;

public class AutoFixedItem extends BaseItem {
    public long fid = 0L;
    public String existFile = null;
    public String url = null;
    public String filename = null;
    public int fileSize = 0;
    public int loadState;
    public boolean last = false;
    public boolean islocal = false;
    public Object loadTag = null;
    public AutoFixedItem(int itemType) {
        super(itemType);
    }
}
