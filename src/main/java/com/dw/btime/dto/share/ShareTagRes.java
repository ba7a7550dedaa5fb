/*
 * Response that adds one package-private ShareTag field, declared after its accessors, to the
 * CommonRes fields.
 */
package com.dw.btime.dto.share;

import com.dw.btime.dto.commons.CommonRes;

public class ShareTagRes extends CommonRes {
    public ShareTag getShareTag() {
        return shareTag;
    }
    public void setShareTag(ShareTag shareTag) {
        this.shareTag = shareTag;
    }
    ShareTag shareTag;
}
