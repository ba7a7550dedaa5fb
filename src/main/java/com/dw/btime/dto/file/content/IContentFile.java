/*
 * Constants-only interface giving the API paths for uploading content files, fetching them, and
 * uploading to a farm.
 */
package com.dw.btime.dto.file.content;

public interface IContentFile {
    String APIPATH_CONTENT_FILE_UPLOAD = "/file/content/upload";
    String APIPATH_CONTENT_FILE_GET = "/file/content/get";
    String APIPATH_UPLOAD_TO_FARM = "/file/upload/to/farm";
}
