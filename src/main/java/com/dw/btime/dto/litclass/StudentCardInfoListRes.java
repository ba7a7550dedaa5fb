/*
 * Response that holds a list of StudentCardInfo under the property name cardInfos and extends
 * CommonRes; the list stays null until setCardInfos is called.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class StudentCardInfoListRes extends CommonRes {

    private List<StudentCardInfo> cardInfos;

    public List<StudentCardInfo> getCardInfos() {
        return cardInfos;
    }

    public void setCardInfos(List<StudentCardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

}
