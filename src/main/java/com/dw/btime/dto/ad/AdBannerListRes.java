/*
 * Response adding a list of AdBanner to the CommonRes fields; the list is null until setBannerList
 * is called.
 */
package com.dw.btime.dto.ad;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AdBannerListRes extends CommonRes {

    private List<AdBanner> bannerList;

    public List<AdBanner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<AdBanner> bannerList) {
        this.bannerList = bannerList;
    }
}
