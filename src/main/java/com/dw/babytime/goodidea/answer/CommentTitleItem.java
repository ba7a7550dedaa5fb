/*
 * A list item that carries its view type and a section title. Calling update replaces the title in
 * place.
 */
package com.dw.babytime.goodidea.answer;

import com.dw.babytime.base.BaseItem;

public class CommentTitleItem extends BaseItem {
    public String title;


    public CommentTitleItem(int viewType, String title) {
        super(viewType);
        this.title = title;
    }

    public void update(String title) {
        this.title = title;
    }
}
