/*
 * Serializable description of one supported file type: its numeric type code, file and thumbnail
 * extensions, and file and thumbnail content types. It holds the same five properties as
 * FileTypeEnum, but as a mutable bean that FileConfigRes carries in its list.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class FileType implements Serializable
{
    /**
     * Boxed Integer, so an unset type code is null rather than zero.
     */
    private Integer fileType;
    private String ext;
    private String thumbExt;
    private String fileContentType;
    private String thumbContentType;

    public Integer getFileType()
    {
        return fileType;
    }

    public void setFileType(Integer fileType)
    {
        this.fileType = fileType;
    }

    public String getExt()
    {
        return ext;
    }

    public void setExt(String ext)
    {
        this.ext = ext;
    }

    public String getThumbExt()
    {
        return thumbExt;
    }

    public void setThumbExt(String thumbExt)
    {
        this.thumbExt = thumbExt;
    }

    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }

    public String getThumbContentType() {
        return thumbContentType;
    }

    public void setThumbContentType(String thumbContentType) {
        this.thumbContentType = thumbContentType;
    }
}
