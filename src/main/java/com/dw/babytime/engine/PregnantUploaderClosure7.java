/*
 * Runnable that starts the uploader's task when taskRunning is false, and otherwise only sets
 * restartPending to true.
 */
package com.dw.babytime.engine;

class PregnantUploaderClosure7 implements Runnable {
    final PregnantUploader uploader;
    
    PregnantUploaderClosure7(final PregnantUploader uploader) {
        this.uploader = uploader;
    }
    
    @Override
    public void run() {
        if (!this.uploader.taskRunning) {
            this.uploader.runUploadTask();
        }
        else {
            this.uploader.restartPending = true;
        }
    }
}
