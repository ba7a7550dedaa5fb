/*
 * Response that adds a single class field to CommonRes; the field is null until it is set.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class LitClassRes extends CommonRes {
    private LitClass litClass;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }
}
