/*
 * Holds the preview, video and picture size lists that getAllSupportSize returns together.
 */
package com.dw.btime.qbb_camera.config;

import android.graphics.Rect;

import java.util.List;

public class SupportSizesResult {
    public List<Rect> mSupportPreviewSizes;
    public List<Rect> mSupportVideoSizes;
    public List<Rect> mSupportPictureSizes;
}
