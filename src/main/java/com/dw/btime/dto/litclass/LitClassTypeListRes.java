/*
 * Response that carries a list of class types on top of CommonRes; the setter stores and the
 * getter returns the same list reference, without copying.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LitClassTypeListRes extends CommonRes {
    private List<LitClassType> litClassTypes;

    public List<LitClassType> getLitClassTypes() {
        return litClassTypes;
    }

    public void setLitClassTypes(List<LitClassType> litClassTypes) {
        this.litClassTypes = litClassTypes;
    }
}
