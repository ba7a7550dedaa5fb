/*
 * Response holder pairing one LibAudio with one LibAlbum. The two are independent fields, and
 * nothing here checks that the audio belongs to that album.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibAudioRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private LibAudio audio;
    private LibAlbum album;
    public LibAudio getAudio() {
        return audio;
    }
    public void setAudio(LibAudio audio) {
        this.audio = audio;
    }
    public LibAlbum getAlbum() {
        return album;
    }
    public void setAlbum(LibAlbum album) {
        this.album = album;
    }

}
