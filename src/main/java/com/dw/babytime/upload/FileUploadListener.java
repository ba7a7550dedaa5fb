/*
 * Callbacks an upload task reports through: completion as a transfer state or as the server
 * response plus error text, and progress per file or per activity.
 */
package com.dw.babytime.upload;

import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.LocalFileData;

/**
 * 里面的方法可能在后台线程执行，不能进行界面操作。
 *
 */
public interface FileUploadListener {
	void onFileUploadDone(LocalFileData localFileData, int transState);
	void onFileUploadDone(LocalFileData localFileData,
			FileDataRes res, String error);
	void onNewProgress(LocalFileData localFileData, int progressType, long progress);
	void onNewActProgress(LocalFileData localFileData, int progressType, long progress);
}
