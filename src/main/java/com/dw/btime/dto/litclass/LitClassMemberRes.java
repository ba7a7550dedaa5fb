/*
 * Response that wraps one class member on top of CommonRes; the member stays null until
 * setLitClassMember is called.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class LitClassMemberRes extends CommonRes {
    private LitClassMember litClassMember;

    public LitClassMember getLitClassMember() {
        return litClassMember;
    }

    public void setLitClassMember(LitClassMember litClassMember) {
        this.litClassMember = litClassMember;
    }
}
