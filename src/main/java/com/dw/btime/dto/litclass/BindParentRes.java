/*
 * Response object pairing a LitClass with a Parent; with no declared constructor, Java supplies
 * the no-argument one and both fields start null.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class BindParentRes extends CommonRes {
    private LitClass litClass;

    private Parent parent;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public Parent getParent() {
        return parent;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }
}
