package com.dw.btime.dto.file;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response to a file upload: the file stored.
 */
public class FileDataRes extends CommonRes {
    private FileData fileData;

    /**
     * Nothing in this class assigns fileData, so it stays null unless deserialization fills it.
     */
    public FileData getFileData() {
        return fileData;
    }
}
