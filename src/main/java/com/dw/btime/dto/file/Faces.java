/*
 * Serializable record of face detection output: the list of detected faces plus the width and
 * height of the image they were found in.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.List;

public class Faces implements Serializable {
    private List<FaceInfo> faceInfos;

    /**
     * Boxed Long, so the size is null when not reported.
     */
    private Long imageW;

    private Long imageH;

    public List<FaceInfo> getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(List<FaceInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }

    public Long getImageW() {
        return imageW;
    }

    public void setImageW(Long imageW) {
        this.imageW = imageW;
    }

    public Long getImageH() {
        return imageH;
    }

    public void setImageH(Long imageH) {
        this.imageH = imageH;
    }
}
