/*
 * Schedules block uploads: each addFile call picks a transcoding or plain block task for the file,
 * registers it in a shared list and runs it on its own thread. Capacity is checked first: one
 * transcoding task at a time, and three plain block tasks or a custom limit. The list is guarded
 * by its own monitor. Finished or cancelled tasks are pruned only when capacity is counted, so the
 * lookup and cancel methods also see stale entries.
 */
package com.dw.babytime.upload;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.engine.LocalFileData;

import java.util.ArrayList;
import java.util.Iterator;

public class FileUploaderPost {
    ArrayList<FileUploadBaseRunnable> runnables = new ArrayList<FileUploadBaseRunnable>();
	/**
	 * A positive value replaces the default limit of 3 plain block tasks; 0 or less keeps the
	 * default.
	 */
	public int mCustomMaxUploadTask;

	public void setCustomMaxUploadTask(int customMaxUploadTask) {
		mCustomMaxUploadTask = customMaxUploadTask;
	}

	/**
	 * True only for files needing video splitting that have no recorded blocks or lack their last
	 * blocks; when all blocks, including the last, are recorded, the plain block task is chosen.
	 */
	public boolean needTransCoding(LocalFileData lfd){
		boolean trans =false;
		if(lfd == null){
			return trans;
		}
		
		TableBlockUpload tb = TableBlockUpload.Instance();
		BlockUploadDBAdapter bu = BlockUploadDBAdapter.Instance();
		String path = lfd.getUploadTempPath();
		trans = BlockFileUploadBaseRunnable.needVideoSplitter(lfd);
		ArrayList<TableBlockUpload.FileBlock> fb = tb.getFileBlocks(bu, path);
		
		if(trans && (fb.size()<=0 || !tb.haveLastBlocks(bu, path)) ){
			//需要转码
			
			return true;
		}
		return false;
	}
	
	public boolean isTaskFull(LocalFileData lfd){
		if(lfd == null){
			return false;
		}
		
		if(needTransCoding(lfd)){
			synchronized (runnables) {
				// At most one transcoding task may be running at once.
				int count=countRunning(TransBlockFileUploadRunnable.class);
				
				if(count>=1)
					return true;
				else
					return false;
			}
		}else{

			synchronized (runnables) {
				int count=countRunning(BlockFileUploadRunnable.class);
				int addTotal =  3;
				if(mCustomMaxUploadTask > 0){
					addTotal = mCustomMaxUploadTask;
				}
				if(count>=addTotal)
					return true;
				else
					return false;
			}
		}
	}
	
	/** Drops finished and cancelled tasks, then counts the running ones of the type; hold the runnables lock. */
	private int countRunning(Class<? extends FileUploadBaseRunnable> type) {
		int count=0;
		Iterator<FileUploadBaseRunnable> it = runnables.iterator();
		while (it.hasNext()) {
			FileUploadBaseRunnable runnab = it.next();
			if(!runnab.isRunning() || runnab.isCanceled()){
				it.remove();
			}else if(type.isInstance(runnab)){
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns false, starting nothing, when the limit for this file's kind of task is reached.
	 */
	public boolean addFile(Context context, LocalFileData localfile, long filelength, 
    		FileUploadListener listener, long id, long actId, int type, boolean imUpload) {
		if (isTaskFull(localfile)) {
			return false;
		}
		
		FileUploadBaseRunnable r = null;
		if(needTransCoding(localfile)){
			//需要转码
			r = new TransBlockFileUploadRunnable(localfile, filelength, listener, id, actId, type);
		}else{
			r = new BlockFileUploadRunnable(localfile, filelength, listener, id, actId, type);
		}
		r.setIMUpload(imUpload);
		synchronized (runnables) {
			runnables.add(r);			
		}
		Thread t = new Thread(r);
		t.start();
		
		return true;
	}
	
	public void removeFile(LocalFileData localfile) {
		if (localfile == null) {
			return;
		}
		long actId = 0;
		int itemIndex = -1;
		if (localfile.getActid() != null) {
			actId = localfile.getActid();
		}
		if (localfile.getItemIndex() != null) {
			itemIndex = localfile.getItemIndex();
		}
		// A file without an activity id or item index cannot match a task, so nothing is
		// cancelled.
		if (actId == 0 || itemIndex < 0) {
			return;
		}
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (r.getLocalFileData().getActid() == actId &&
						r.getLocalFileData().getItemIndex() == itemIndex) {
					// The listener is nulled first so the cancelled task sends no callback, and
					// actid is set to 0 so later id lookups no longer find it.
					r.mListener = null;
					r.getLocalFileData().setActid(0L);
					r.cancel();
					if (r instanceof BlockFileUploadBaseRunnable) {
						// Video tasks stop their splitter, re-entering the lock this thread
						// already holds; other block tasks delete their temp files.
						if (BlockFileUploadBaseRunnable.needVideoSplitter(localfile)) {
							stopVideoSplitter(localfile);
						}else{
							BlockFileUploadBaseRunnable.deleteTempFile(r.getLocalFileData());
						}
					}
				}
			}	
		}	
    }
	
	/**
	 * Unlike the per-item variant, this cancels every task of the activity without touching
	 * splitters or temp files.
	 */
	public void removeFile(long actId) {
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (r.getLocalFileData().getActid() == actId) {
					r.mListener = null;
					r.getLocalFileData().setActid(0L);
					r.cancel();
				}
			}	
		}	
    }
	
	/**
	 * Skips finished and cancelled tasks but does not prune them from the list.
	 */
	public boolean hasUploadingByActId(long actId) {
		boolean hasUploading = false;
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (r.isRunning() && 
						!r.isCanceled() && 
						r.getLocalFileData().getActid() == actId) {
					hasUploading = true;
				}
			}	
		}	
		return hasUploading;
    }
	
	public boolean hasUploadingById(long pid) {
		boolean hasUploading = false;
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (r.isRunning() && 
						!r.isCanceled() && 
						r.getLocalFileData().getPid() == pid) {
					hasUploading = true;
				}
			}
		}
		return hasUploading;
    }
	
	/**
	 * Matches by source path, so every transcoding task with the same source is stopped.
	 */
	public void stopVideoSplitter(LocalFileData localfile) {
		if (localfile == null) {
			return;
		}
		String filePath = localfile.getSrcFilePath();
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (filePath.equals(r.getLocalFileData().getSrcFilePath())) {
					if (r instanceof TransBlockFileUploadRunnable) {
						((TransBlockFileUploadRunnable)r).stopVideoSplitter();
					}
				}
			}
		}
	}

	/**
	 * Each task drops its HTTP client, so a later createHttpClient call builds a new one.
	 */
	public void switchNetworkType() {
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if(r == null) continue;
				r.switchNetworkType();
			}	
		}	
    }

	/**
	 * Only block tasks carry progress state to reset; other tasks are skipped.
	 */
	public void resetLastProgressState(){
		synchronized (runnables) {
			for (FileUploadBaseRunnable r : runnables) {
				if (r == null) continue;

					if (r instanceof BlockFileUploadBaseRunnable) {
						((BlockFileUploadBaseRunnable) r).resetLastProgressState();
					}

			}
		}
	}
}
