/*
 * Same body as PregnantUploaderClosure7: starts the upload task when none runs, otherwise only
 * sets restartPending.
 */
package com.dw.babytime.engine;

class PregnantUploaderClosure8 implements Runnable {
    final PregnantUploader uploader;
    
    PregnantUploaderClosure8(final PregnantUploader uploader) {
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
