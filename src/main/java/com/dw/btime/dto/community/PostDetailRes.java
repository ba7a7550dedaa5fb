/*
 * Wraps a PostDetail and an AdBanner on top of the CommonRes fields. The two are set
 * independently, so either can be null without affecting the other.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.CommonRes;

public class PostDetailRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private PostDetail postDetail;
    private AdBanner adBanner;

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public PostDetail getPostDetail() {
        return postDetail;
    }

    public void setPostDetail(PostDetail postDetail) {
        this.postDetail = postDetail;
    }
}
