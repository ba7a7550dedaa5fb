/*
 * Response delivering file configuration: the supported file types with their extensions and
 * content types, plus a list of FarmData entries.
 */
package com.dw.btime.dto.file;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class FileConfigRes extends CommonRes
{
    /**
     * Declared as ArrayList rather than List, so callers must pass that concrete type to the
     * setter.
     */
    private ArrayList<FileType> fileTypeList;
    private ArrayList<FarmData> farmDataList;

    public ArrayList<FileType> getFileTypeList()
    {
        return fileTypeList;
    }

    public void setFileTypeList(ArrayList<FileType> fileTypeList)
    {
        this.fileTypeList = fileTypeList;
    }

    public ArrayList<FarmData> getFarmDataList() {
        return farmDataList;
    }

    public void setFarmDataList(ArrayList<FarmData> farmDataList) {
        this.farmDataList = farmDataList;
    }
}
