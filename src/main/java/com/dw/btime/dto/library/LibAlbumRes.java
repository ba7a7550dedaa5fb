/*
 * Response holder pairing one LibAlbum in data with a list of LibAudio entries. Both are stored
 * and returned by reference, and either is null until it is set.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibAlbumRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private LibAlbum data;
    private List<LibAudio> audios;

    public LibAlbum getData() {
        return data;
    }
    public void setData(LibAlbum data) {
        this.data = data;
    }
    public List<LibAudio> getAudios() {
        return audios;
    }
    public void setAudios(List<LibAudio> audios) {
        this.audios = audios;
    }
}
