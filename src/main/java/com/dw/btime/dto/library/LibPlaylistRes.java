/*
 * Response holder wrapping a single LibPlaylist in data. The object is stored and returned without
 * copying.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibPlaylistRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private LibPlaylist data;
    public LibPlaylist getData() {
        return data;
    }

    public void setData(LibPlaylist data) {
        this.data = data;
    }
}
