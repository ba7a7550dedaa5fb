/*
 * Streams a file into a multipart HTTP body in 4096-byte chunks, passing the file length taken at
 * construction and the running byte count to an optional listener after each chunk. Another thread
 * can call cancel(); the volatile flag is seen by the writing loop, which then aborts with an
 * IOException so the HTTP client stops sending the request.
 */
package com.dw.babytime.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class FileBodyEx extends FileBody {
	
	public interface ProgressListener {
		void onProgress(long total, long progress);
	}
	
	private long totalLength;
	private long bytesWritten;
	private ProgressListener progressListener;
	private volatile boolean canceled;
	
	public FileBodyEx(File file) {
		super(file);
		// A null file leaves the total at 0, so a listener would receive 0 as the total.
		if(file != null) totalLength = file.length();
		canceled = false;
		bytesWritten = 0;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
    	
    	if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
    	InputStream in = null;
        try {
           in = new FileInputStream(getFile());
           int l;
           byte[] tmp = new byte[4096];
           while((l=in.read(tmp))!=-1) {
               // Checked after each read and before that buffer is written, so at most one buffer
               // is read after cancellation and none of it is sent.
               if (canceled) {
            	   throw new IOException("Canceled");
               }
        	   out.write(tmp,0,l);
        	   bytesWritten += l;
        	   if (progressListener != null) {
        		   progressListener.onProgress(totalLength, bytesWritten);
        	   }
           }
           out.flush();
        } catch(Exception e) {
            e.printStackTrace();
            // Non-I/O failures are rewrapped as IOException to fit the writeTo signature; I/O ones
            // are rethrown unchanged.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e.toString());
        } finally {
            if (in != null) {
            	in.close();
            }
        }    	
    }
    
    public void cancel() {
    	canceled = true;
    }
    
    public void setProgressListener(ProgressListener progressListener) {
    	this.progressListener = progressListener;
    }
    
}
