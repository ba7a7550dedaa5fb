/*
 * Extends IErrorCode with negative local codes for upload failures, grouped by cause: image copy
 * and clip, image out of memory, temp file creation, video copy and clip, missing file and
 * unsupported video.
 */
package com.dw.babytime.engine;

import com.dw.core.utils.IErrorCode;

public class ErrorCode extends IErrorCode {
    public static final int UPLOAD_COPY_IMG_FILE_ERROR = -200;
    public static final int UPLOAD_COPY_AND_CLIP_IMG_FILE_ERROR = -201;
    public static final int UPLOAD_COPY_IMG_OOM = -202;
    public static final int UPLOAD_ERROR_TEMP_CREATE_FAILED = -300;
    public static final int UPLOAD_COPY_VIDEO_FILE_ERROR = -210;
    public static final int UPLOAD_COPY_AND_CLIP_VIDEO_FILE_ERROR = -211;
    public static final int UPLOAD_ERROR_FILE_NOT_EXIST = -404;
    public static final int UPLOAD_VIDEO_NOT_SUPPORT = -500;
}
