/*
 * Response adding two package-private strings, a phone and an imQQ value, to CommonRes; both are
 * null until set.
 */
package com.dw.btime.dto.commons;

public class FeedbackExtraInfoRes extends CommonRes {

    String phone;
    String imQQ;

    public String getImQQ() {
        return imQQ;
    }

    public void setImQQ(String imQQ) {
        this.imQQ = imQQ;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
