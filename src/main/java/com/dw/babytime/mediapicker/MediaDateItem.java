/*
 * Holds one titled time range with two image lists, and getImageList returns the full list while
 * toggleUp is true and the fd list otherwise.
 */
package com.dw.babytime.mediapicker;

import java.util.List;

public class MediaDateItem {
    public String mTitle;
    public long mStartTime;
    public long mEndTime;

    public IImageList allImageList;
    public IImageList fdImageList;
    public List<Long> fdPathIdList;
    public boolean toggleUp = true;

    public MediaDateItem(long startTime, long endTime, String title) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mTitle = title;
    }

    public IImageList getImageList() {
        return toggleUp ? allImageList : fdImageList;
    }
}
