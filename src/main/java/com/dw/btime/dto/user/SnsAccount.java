/*
 * Holds one social network account with its token, expiry date and SnsUserDetail profile. snsType
 * and snsUid can be both read and set, while expireDate, snsToken and userDetail can only be set,
 * so code here never reads them back.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A social network account used to sign in.
 */
public class SnsAccount implements Serializable {
    private Date expireDate;
    private String snsToken;
    private Integer snsType;
    private String snsUid;
    private SnsUserDetail userDetail;

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }

    public Integer getSnsType() {
        return snsType;
    }

    public void setSnsType(Integer snsType) {
        this.snsType = snsType;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public void setUserDetail(SnsUserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
