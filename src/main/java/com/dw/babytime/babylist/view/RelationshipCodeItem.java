/*
 * Holds one relationship code as a list item, copying id, code, title, language and gender out of
 * a RelationshipCode; the constructor delegates to update when a code is given. Neither checked
 * nor isLast is set here.
 */
package com.dw.babytime.babylist.view;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.baby.RelationshipCode;

public class RelationshipCodeItem extends BaseItem {
    public int id;
    public int code;
    public String title;
    public String gender;
    public String lang;
    public boolean checked;
    public boolean isLast;
    public RelationshipCodeItem(int type, RelationshipCode relationshipCode) {
        super(type);
        if(relationshipCode != null)
            update(relationshipCode);
    }

    /**
     * A null id or code keeps the current value, 0 for a new item; title, lang and gender become
     * "" when empty or null, so they are never null after update.
     */
    public void update(RelationshipCode relationshipCode) {
        if(relationshipCode == null)
            return;
        if(relationshipCode.getId() != null)
            id = relationshipCode.getId();
        if(relationshipCode.getCode() != null)
            code = relationshipCode.getCode();
        title = TextUtils.isEmpty(relationshipCode.getTitle()) ? "":relationshipCode.getTitle();
        lang = TextUtils.isEmpty(relationshipCode.getLang()) ? "":relationshipCode.getLang();
        gender = TextUtils.isEmpty(relationshipCode.getGender()) ? "":relationshipCode.getGender();
    }
}
