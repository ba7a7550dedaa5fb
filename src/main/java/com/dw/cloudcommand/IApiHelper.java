/*
 * Callback for reporting a missing file by group ID and file ID, returning an int.
 */
package com.dw.cloudcommand;

public interface IApiHelper {
    int reportFileNotFind(long groupId, String fileId);

}
