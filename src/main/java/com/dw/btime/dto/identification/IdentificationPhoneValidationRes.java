/*
 * Response object carrying one Integer, regUI, beside the CommonRes fields; it stays null until
 * set.
 */
package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;

public class IdentificationPhoneValidationRes extends CommonRes{
    private Integer regUI;

    public IdentificationPhoneValidationRes(){}

    public Integer getRegUI() {
        return regUI;
    }

    public void setRegUI(Integer regUI) {
        this.regUI = regUI;
    }


}
