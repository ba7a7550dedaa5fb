/*
 * Upload trigger: starts the uploader's task when it is not uploading, and otherwise sets
 * needRefresh on the busy uploader.
 */
package com.dw.babytime.goodidea.question;

/**
 * 启动上传
 */

class QuoraAnswerUploaderClosure8 implements Runnable {
    final QuoraAnswerUploader uploader;

    QuoraAnswerUploaderClosure8(QuoraAnswerUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        if (!uploader.uploading) {
            uploader.startUploadTask();
        } else {
            uploader.needRefresh = true;
        }
    }
}
