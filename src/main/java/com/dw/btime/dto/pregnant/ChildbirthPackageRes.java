/*
 * Response wrapper adding one ChildbirthPackage to the CommonRes fields; the setter stores the
 * given reference as is, so later changes to that object show through.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

public class ChildbirthPackageRes extends CommonRes {
    private ChildbirthPackage childbirthPackage;

    public ChildbirthPackage getChildbirthPackage() {
        return childbirthPackage;
    }

    public void setChildbirthPackage(ChildbirthPackage childbirthPackage) {
        this.childbirthPackage = childbirthPackage;
    }
}
