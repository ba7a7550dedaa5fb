/*
 * List item that carries a view type and two flags, which Custom20pxDiv.setInfo uses to show its
 * top and bottom images.
 */
package com.dw.babytime.views;

import com.dw.babytime.base.BaseItem;

public class Custom20PxItem extends BaseItem {

    public boolean top;
    public boolean bottom;

    public Custom20PxItem(int viewType, boolean topViewVisible, boolean bottomViewVisible) {
        super(viewType);
        this.top = topViewVisible;
        this.bottom = bottomViewVisible;
    }


}
