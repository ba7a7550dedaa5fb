package com.dw.babytime.engine;

/**
 * Run from ActivityUploader work; it reads and writes the uploader's flags with no locking.
 */
class ActivityUploaderClosure10 implements Runnable {
    final ActivityUploader uploader;
    
    ActivityUploaderClosure10(ActivityUploader uploader) {
        this.uploader = uploader;
    }
    
    // Starts an upload now, or marks one as pending while another is running.
    @Override
    public void run() {
        if (!this.uploader.taskRunning) {
            this.uploader.startUploadTask();
            return;
        }
        
        this.uploader.rerunRequested = true;
    }
}
