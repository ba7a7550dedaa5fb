/*
 * Downloads one URL either into a file or straight into a Bitmap, and reports progress, failures
 * and the final status to an OnDownloadListener. IDownload.download drives it by calling
 * isPrepared, preData, parseData and postData in that order, then recycle and downloadNotify. In
 * file mode the bytes go to a timestamped temp file next to the target, and that file is renamed
 * onto the target only after the whole stream has been written. The hooks share tempPath, which
 * preData sets, and tempFile, which parseData opens and postData or recycle closes. They also
 * share mStatus, which cancel sets to -1 and which the read loop polls.
 */
package com.dw.core.utils.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadItem extends IDownload {
	public String mFilename;
	public OnDownloadListener mListener;
	/**
	 * When true, an existing target file counts as the result and no request is made.
	 */
	private boolean reuseExisting = false;

	/**
	 * Selects Bitmap mode: the stream is decoded in memory and no temp file is written.
	 */
	private boolean decodeToBitmap;
	private Bitmap bitmap;

	private String tempPath;

	private RandomAccessFile tempFile;

	public DownloadItem(String url, String filename, boolean decodeToBitmap, @NonNull OnDownloadListener listener) {
		mUrl = url;
		mFilename = filename;
		mListener = listener;
		this.decodeToBitmap = decodeToBitmap;
	}

	public DownloadItem(String url, String filename, boolean decodeToBitmap, boolean reuseExistedFile, @NonNull OnDownloadListener listener) {
		mUrl = url;
		mFilename = filename;
		mListener = listener;
		this.decodeToBitmap = decodeToBitmap;
		this.reuseExisting = reuseExistedFile;
	}

	public void setHttpConnectTimeOut(int timeout) {
		this.http_connect_timeout = timeout;
	}

	public void setHttpReadTimeOut(int timeout) {
		this.http_read_timeout = timeout;
	}

	@Override
	protected boolean isPrepared() {
		// Returning false makes download() skip the network and report mStatus directly, here 102.
		if(mUrl == null || mFilename == null || mListener == null) {
			mStatus = 102;
			return false;
		}
		// When the flag is true, an already existing target file is used instead of downloading
		if(reuseExisting) {
			File file = new File(mFilename);
			if (file.exists() && file.isFile()) {
				mStatus = 0;
				if (decodeToBitmap) {
					BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
					try {

						bitmap = BitmapFactory.decodeFile(mFilename, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						mStatus = 104;
					}
				}
				// The method returns false with status 0, so the listener gets onDownload as a
				// success (with the decoded bitmap when asked for) without any network access.
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean isCancelled() {
		return mStatus == -1;
	}

	private String createTempName(String filename) {
		StringBuilder sb = new StringBuilder();
		// For example "a.jpg" becomes "a.jpg_123456789.tmp". The nano-time suffix makes clashes
		// unlikely when the same target is downloaded twice, and keeping the same directory lets
		// renameTo move the file without copying.
		sb.append(filename).append("_").append(System.nanoTime()).append(".tmp");
		return sb.toString();
	}

	@Override
	protected boolean preData() {

		// tempPath must be set here, before parseData creates the file and before recycle deletes
		// it.
		tempPath = createTempName(mFilename);
		try {
			return mConnection.getResponseCode() == 200;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected boolean parseData(InputStream in) throws IOException {
		if(in == null) return false;
		
		if(!decodeToBitmap) {
			// The free-space check runs only when less than 50 MB is free. In that case the
			// expected size plus 1064960 bytes must fit. With 40 MB free (41943040 bytes) and
			// mTotalSize 41000000, the sum 42064960 is too large, so the download fails.
			// mTotalSize is -1 when the server sends no length.
			long available = StorageUtils.getSDAvailableStore();
			if(available < 50 * 1024 * 1024) {
				if (!StorageUtils.isSDCardValid()) throw new IOException("SDCard is invalid");

				// keeps a safety margin of 1040 KB on top of the expected size
				if (mTotalSize + 1064960 > available)
					throw new IOException("SDCard is full");
			}
		}

		if(!decodeToBitmap) {
			File tempFileC = new File(tempPath);
			String parent = tempFileC.getParent();
			if (parent != null) {
				File dir = new File(parent);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						// A failed mkdirs is only logged; createNewFile below then throws the
						// IOException that ends the download.
						Log.w("DownloadItem", "makeDir failed:" + dir.getAbsolutePath());
					}
				}
			}
			tempFileC.createNewFile();

			tempFile = new RandomAccessFile(tempFileC, "rw");
			tempFile.seek(0);
		}

		if(isCancelled()) return false;

		if(!decodeToBitmap) {
			byte[] buffer = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
			int hadRead = 0;
			int len = 0;
			// Each pass reads at most DOWNLOAD_MAX_BUFFER_SIZE bytes, so onProgress fires about
			// once per kilobyte; its max argument can be -1.
			while ((len = in.read(buffer)) != -1) {
				if (isCancelled()) {
					// The partial temp file left behind here is deleted by recycle in download()'s
					// finally block.
					return false;
				}

				if (tempFile != null) {
					tempFile.write(buffer, 0, len);
				}
				hadRead += len;
				if (mListener != null) {
					mListener.onProgress(mFilename, hadRead, mTotalSize);
				}
			}

			return true;
		}else {
			BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(false);
			try {
				// If decoding fails the bitmap stays null, but the method still returns true; only
				// an OutOfMemoryError records 104.
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}catch(OutOfMemoryError e) {
				e.printStackTrace();
				mStatus = 104;
			}
			if(bitmap != null) {
				if (mListener != null) {
					mListener.onProgress(mFilename, mTotalSize, mTotalSize);
				}
			}

			return true;
		}
	}

	@Override
	protected boolean postData() {
		// Only file mode opens tempFile, so bitmap mode skips the rename; a failed rename is
		// reported as failure.
		if(tempFile != null) {
			try {
				// The handle is closed before the rename and nulled, so recycle does not close it
				// a second time.
				tempFile.close();
				tempFile = null;
			}catch(Exception e){
				return false;
			}

			File file = new File(tempPath);
			return file.renameTo(new File(mFilename));
		}
		return true;
	}

	@Override
	protected void recycle() {
		// recycle runs after every attempt. After a successful rename the temp path no longer
		// exists, so only partial files are removed.
		if(tempFile != null) {
			try {
				tempFile.close();
				tempFile = null;
			}catch(Exception e){
				e.printStackTrace();

			}
		}
		if(tempPath != null) {
			File file = new File(tempPath);
			if (file.exists()) file.delete();
		}
	}

	@Override
	protected void downloadNotify() {
		if(mListener != null) {
			// In file mode the bitmap is null unless isPrepared decoded an existing file.
			mListener.onDownload(mStatus, decodeToBitmap, bitmap, mFilename);
		}
	}

	@Override
	protected void onError(String message, String throwable) {
		if(mListener != null) {
			mListener.onError(message, throwable);
		}
	}

	/**
	 * Disconnecting makes a blocked read fail, so the loop ends without waiting for the next
	 * chunk.
	 */
	public void cancel() {
		mStatus = -1;
		if(mConnection != null) {
			try {
				mConnection.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
