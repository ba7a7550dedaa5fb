/*
 * Response holder wrapping a single LibFM in data, null until setData is called.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibFMRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private LibFM data;

    public LibFM getData() {
        return data;
    }

    public void setData(LibFM data) {
        this.data = data;
    }
}
