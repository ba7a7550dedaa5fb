/*
 * Response that adds one VerificationInfo object to the fields inherited from CommonRes; the
 * accessors pass the reference through as given.
 */
package com.dw.btime.dto.cancellation;

import com.dw.btime.dto.commons.CommonRes;

public class VerificationInfoRes extends CommonRes {
    private VerificationInfo verificationInfo;

    public VerificationInfo getVerificationInfo() {
        return verificationInfo;
    }

    public void setVerificationInfo(VerificationInfo verificationInfo) {
        this.verificationInfo = verificationInfo;
    }
}
