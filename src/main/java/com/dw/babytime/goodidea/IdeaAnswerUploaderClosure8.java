/*
 * Starts the uploader's task when none is running, or else sets needReschedule so it runs again
 * later.
 */
package com.dw.babytime.goodidea;

class IdeaAnswerUploaderClosure8 implements Runnable {
    final IdeaAnswerUploader uploader;
    IdeaAnswerUploaderClosure8(IdeaAnswerUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        if (!uploader.taskRunning) {
            uploader.startUploadTask();
        }else {
            uploader.needReschedule = true;
        }
    }
}
