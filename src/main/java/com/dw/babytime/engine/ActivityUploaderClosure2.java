package com.dw.babytime.engine;

/**
 * Same body as ActivityUploaderClosure10; it reads and writes the uploader's flags with no
 * locking.
 */
class ActivityUploaderClosure2 implements Runnable {
    final ActivityUploader uploader;
    
    ActivityUploaderClosure2(ActivityUploader uploader) {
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
