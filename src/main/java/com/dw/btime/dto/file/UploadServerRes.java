/*
 * Response returning a single UploadServer entry alongside the common response fields from
 * CommonRes.
 */
package com.dw.btime.dto.file;

import com.dw.btime.dto.commons.CommonRes;

public class UploadServerRes extends CommonRes
{
    private UploadServer server;

    public UploadServer getServer()
    {
        return server;
    }

    public void setServer(UploadServer server)
    {
        this.server = server;
    }
}
