/*
 * Response holder carrying a single lrc String for an audio entry, null until set.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibAudioLrcRes extends CommonRes {
    private String audioLrc;

    public String getAudioLrc() {
        return audioLrc;
    }
    public void setAudioLrc(String audioLrc) {
        this.audioLrc = audioLrc;
    }
}
