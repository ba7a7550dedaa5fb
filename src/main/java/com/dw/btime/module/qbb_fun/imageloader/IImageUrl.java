/*
 * Declares how stored image files map to download URLs and local cache paths, with sizing variants
 * that return string arrays. SMALLER, LARGER and RIGHT label whether a cached file matches the
 * requested size exactly or is only a neighbouring size.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;

public interface IImageUrl {

    String SMALLER = "smaller";
    String LARGER = "larger";
    String RIGHT = "right";

    String getFileUrl(long fid, String secret, FileType fileType, int size,
                      boolean square, boolean isVideo);

    /**
     * result[0]: fileUrl
     * result[1]: fileFullPath
     *
     * @param file 图片数据
     */
    String[] getFileUrl(FileData file);

    String[] getFitInImageUrl(FileData file, int requestedWidth,
                              int requestedHeight, boolean isVideo, boolean cropToFill);

    String[] getFitinImageUrl(FileData file, int requestedWidth,
                              int requestedHeight, boolean isVideo);

    String[] getLargeImageUrl(FileData file);
}
