/*
 * Integer ids of the EXIF directories; TYPE_IFD_COUNT equals the number of ids.
 */
package com.dw.btime.media.camera.exif;

public interface IfdId {
    int TYPE_IFD_0 = 0;
    int TYPE_IFD_1 = 1;
    int TYPE_IFD_EXIF = 2;
    int TYPE_IFD_INTEROPERABILITY = 3;
    int TYPE_IFD_GPS = 4;
    int TYPE_IFD_COUNT = 5;
}
