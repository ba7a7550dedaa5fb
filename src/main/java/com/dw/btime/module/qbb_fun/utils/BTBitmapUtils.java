/*
 * Decodes, resizes, re-encodes and inspects images on Android, building on the base BitmapUtils
 * class. The decode paths follow one pattern: a bounds-only decode, an EXIF orientation read, a
 * target size computed with width and height swapped for 90 and 270 degrees, an integer
 * inSampleSize decode, an exact scale, and finally a rotation. copyPhoto adds file output, an
 * embedded JPEG thumbnail and EXIF copying through copyExif. causeGC throttles explicit
 * collections through the static lastCauseGcTime. checkFaces turns face boxes stored in file
 * metadata into a crop rectangle, using getFaceCenter and getFacesCenter.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;
import com.qbb.image.fundamental;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class BTBitmapUtils extends BitmapUtils {

	/**
	 * Aspect threshold for isLongImage: an image counts as long when its long side exceeds 1000
	 * pixels and the ratio of long side to short side is above 2.5.
	 */
	public static final float LONG_IMAGE_RADIUS = 2.5f;

	/**
	 * Draws the background, then the view itself, into a new ARGB_8888 bitmap of the view's
	 * current size. Returns null for a null view or for one whose width or height is still zero,
	 * as it is before layout.
	 */
	public static Bitmap getBitmapFromView(View view) {
		long curTime = System.currentTimeMillis();
		if (view == null) {
			return null;
		}
		Bitmap returnedBitmap = null;
		if(view.getWidth() > 0 && view.getHeight() > 0) {
			returnedBitmap = Bitmap.createBitmap(view.getWidth(),
					view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			Drawable bgDrawable = view.getBackground();
			if (bgDrawable != null) {
				bgDrawable.draw(canvas);
			} else {
				canvas.drawColor(Color.TRANSPARENT);
			}
			view.draw(canvas);
			Log.d("Sample", "View2Bitmap time = " + (System.currentTimeMillis() - curTime) + "ms");
		}
		return returnedBitmap;
	}

	/**
	 * Delegates to the base class and returns null instead of letting an OutOfMemoryError escape.
	 */
	public static Bitmap loadFitInBitmap(String imagePath, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.loadFitInBitmap(imagePath, reqWidth, reqHeight);
		} catch (OutOfMemoryError e) {
			OutOfMemoryException e1 = new OutOfMemoryException(e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Returns the image scaled to the fit-in size of reqWidth x reqHeight, measured on the upright
	 * image, then rotated upright by EXIF. Returns null when the bounds can't be read or the
	 * decode yields nothing. An OOM during decode or scaling is rethrown as OutOfMemoryException.
	 */
	public static Bitmap loadFitCenterBitmap(String imagePath, int reqWidth, int reqHeight)
			throws OutOfMemoryException {
		Bitmap tmp = null;
		Bitmap outBitmap = null;

		BitmapFactory.Options opts = null;
		String type = FileUtils.getFileType(imagePath);
		boolean isPng = (type != null && type.equalsIgnoreCase(".png"));
		opts = BitmapUtils.createNativeAllocOptions(isPng);
		// With inJustDecodeBounds set, the decode only fills outWidth and outHeight and allocates
		// no pixels.
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;

		if (height > 0 && width > 0) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			int orgWidth;
			int orgHeight;
			int ajustRotate = 0;
			boolean ajust = false;
			orgHeight = opts.outHeight;
			orgWidth = opts.outWidth;
			// ROTATE_90 and ROTATE_270 swap width and height so the fit is computed for the
			// upright image. ROTATE_180 rotates the image but keeps its dimensions.
			if (exif != null) {
				int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				if (orien == ExifInterface.ORIENTATION_ROTATE_90) {
					ajustRotate = 90;
					ajust = true;
				}
				else if (orien == ExifInterface.ORIENTATION_ROTATE_270) {
					ajustRotate = 270;
					ajust = true;
				}
				else if (orien == ExifInterface.ORIENTATION_ROTATE_180) {
					ajustRotate = 180;
				}
				if (ajust) {
					int kk = 0;
					kk = orgHeight;
					orgHeight = orgWidth;
					orgWidth = kk;
				}
			}
			int newWidth, newHeight;
			int[] newSize = getFitInSize(orgWidth, orgHeight, reqWidth, reqHeight);
			newWidth = newSize[0];
			newHeight = newSize[1];
			// Each axis gets the floor of original over target, the larger of the two wins, and
			// the result is clamped to at least 1. Example: upright 4000x3000 fitted to 1000x750
			// gives floor ratios 4 and 4, so inSampleSize is 4.
			int sampleSize = (int)Math.floor(((double)orgHeight / (double)newHeight));
			int widthSampleSize = (int)Math.floor(((double)orgWidth / (double)newWidth));
			opts.inSampleSize = sampleSize;

			if (opts.inSampleSize < widthSampleSize) {
				opts.inSampleSize = widthSampleSize;
			}

			if (opts.inSampleSize < 1) {
				opts.inSampleSize = 1;
			}
			// This must be cleared, or the second decode would again return only bounds and no
			// pixels.
			opts.inJustDecodeBounds = false;

			try {
				tmp = BitmapFactory.decodeFile(imagePath, opts);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			} catch (StackOverflowError stackOverflowError) {
				stackOverflowError.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A StackOverflowError or any other exception during the decode leaves tmp null and
			// ends here with null.
			if (tmp == null) {
				return null;
			}
			// The decoded bitmap is still in stored orientation, so the upright target is swapped
			// back before scaling. Example: stored 3000x4000 with ROTATE_90 is upright 4000x3000,
			// the target is 1000x750, the bitmap is scaled to 750x1000 and then rotated to
			// 1000x750.
			if (ajust) {
				int kk = 0;
				kk = newWidth;
				newWidth = newHeight;
				newHeight = kk;
			}

			float w = tmp.getWidth() * 1.0f;
			float h = tmp.getHeight() * 1.0f;

			float ratio = Math.min(newWidth / w, newHeight / h);

			try {
				// createScaledBitmap can return the same instance when the size already matches,
				// so the source is recycled only when a new bitmap was made.
				outBitmap = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);

				if (outBitmap != tmp) {
					tmp.recycle();
				}
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			} catch (StackOverflowError stackOverflowError) {
				stackOverflowError.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ajustRotate > 0) {
				Bitmap oldBitmap = outBitmap;
				outBitmap = rotate(oldBitmap, ajustRotate);
			}

			// Runs after the large temporary bitmaps are released; causeGC limits this to once per
			// minute.
			causeGC();
		}
		return outBitmap;
	}

	public static Bitmap loadFitOutBitmap(String imagePath, int reqWidth, int reqHeight,
			boolean rotate) throws OutOfMemoryError {
			// Forwards to the base five-argument overload with null as the last argument.
			return loadFitOutBitmap(imagePath, reqWidth, reqHeight, rotate, null);
	}

	/**
	 * Writes srcPath to outFile upright, with at most maxSize per side in the stored bounds and at
	 * most maxPixles in area, at the given quality. PNG input stays PNG and everything else
	 * becomes JPEG. JPEG output also gets the source EXIF, a thumbnail fitted into thumbWidth x
	 * thumbHeight, and rewritten size and orientation tags. Returns false when the parent
	 * directory can't be made, the bounds are unreadable, the decode fails or scaling fails. It
	 * returns true once the file stream opened and compress ran.
	 */
	public static boolean copyPhoto(String srcPath, String outFile, long maxPixles, int maxSize,
			int quality, int thumbWidth, int thumbHeight) throws OutOfMemoryException {
		File f = new File(outFile);
		String path = f.getParent();
		if (path != null) {
			File p = new File(path);
			if (!p.exists()) {
				// Existence is checked again after a failed mkdirs, so a directory that appeared
				// in the meantime still counts as success.
				if(!p.mkdirs()) {
					if(!p.exists()) {
						Log.e("copyPhoto", "mkdirs failed!, path=" + p.getAbsolutePath());
						return false;
					}
				}
			}
		}


		boolean success = false;
		byte[] thumbnail = null;
		boolean isPng = false;
		String type = FileUtils.getFileType(srcPath);
		if (type != null) {
			if(type.equalsIgnoreCase(".png")) {
				isPng = true;
			}
		}
		// On API 27 and up, the format read from the file content replaces the suffix guess.
		if(android.os.Build.VERSION.SDK_INT >= 27){
			isPng = fundamental.getimagefomat(srcPath) == fundamental.T_PNG;
		}
		final BitmapFactory.Options options = BitmapUtils.createNativeAllocOptions(isPng);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int width = options.outWidth;
		int height = options.outHeight;

		if (height > 0 && width > 0) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(srcPath);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			int orgWidth;
			int orgHeight;
			orgHeight = options.outHeight;
			orgWidth = options.outWidth;

			int ajustRotate = 0;
			boolean ajust = false;
			// orien starts as NORMAL and is reset to NORMAL whenever a rotation will be applied,
			// because the saved pixels are then already upright. Other values, such as flips, are
			// kept and written back unchanged.
			int orien = ExifInterface.ORIENTATION_NORMAL;
			if (exif != null) {
				orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);

				if (orien == ExifInterface.ORIENTATION_ROTATE_90) {
					ajustRotate = 90;
					ajust = true;
					orien = ExifInterface.ORIENTATION_NORMAL;
				}
				else if (orien == ExifInterface.ORIENTATION_ROTATE_270) {
					ajustRotate = 270;
					ajust = true;
					orien = ExifInterface.ORIENTATION_NORMAL;
				}
				else if (orien == ExifInterface.ORIENTATION_ROTATE_180) {
					ajustRotate = 180;
					orien = ExifInterface.ORIENTATION_NORMAL;
				}
				if(ajust) {
					int kk = 0;
					kk = orgHeight;
					orgHeight = orgWidth;
					orgWidth = kk;
				}
			}

			int newWidth, newHeight;
			// The maxSize test uses the stored, unswapped bounds. Under the limit the original
			// size is kept and only the pixel cap applies. Over it, the image is first fitted into
			// maxSize x maxSize.
			if (options.outHeight < maxSize && options.outWidth < maxSize) {
				newWidth = orgWidth;
				newHeight = orgHeight;
				if (newHeight*newWidth > maxPixles) {
					// Dividing both sides by ratio divides the area by ratio squared, so the
					// square root brings the area down to the cap. Example: 1900x1900 with a cap
					// of 2,000,000 gives ratio sqrt(1.805) ≈ 1.3435, so each side becomes
					// (int)(1414.2 + 0.5) = 1414.
					double ratio = Math.sqrt(newHeight*newWidth / (double)maxPixles);
					newWidth = (int)(newWidth / ratio + 0.5);
					newHeight = (int)(newHeight / ratio + 0.5);
				}
			} else {
				int[] newSize = getFitInSize(orgWidth, orgHeight, maxSize, maxSize);
				newWidth = newSize[0];
				newHeight = newSize[1];

				if (newHeight*newWidth > maxPixles) {
					double ratio = Math.sqrt(newHeight*newWidth / (double)maxPixles);
					newWidth = (int)(newWidth / ratio + 0.5);
					newHeight = (int)(newHeight / ratio + 0.5);
				}
			}

			// Same sample-size rule as loadFitCenterBitmap: the larger floor ratio wins, with a
			// minimum of 1.
			int sampleSize = (int)Math.floor(((double)orgHeight / (double)newHeight));
			int widthSampleSize = (int)Math.floor(((double)orgWidth / (double)newWidth));
			options.inSampleSize = sampleSize;

			if (options.inSampleSize < widthSampleSize) {
				options.inSampleSize = widthSampleSize;
			}

			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}

			options.inJustDecodeBounds = false;

			Bitmap tmp = null;
			try {
				tmp = BitmapUtils.decodeFile(srcPath, options);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryException(e.getMessage());
			}
			if (tmp == null) {
				return false;
			}
			// Swaps back to stored orientation, as in loadFitCenterBitmap, so scaling happens
			// before rotation.
			if (ajust) {
				int kk = 0;
				kk = newWidth;
				newWidth = newHeight;
				newHeight = kk;
			}

			int tempW = tmp.getWidth();
			int tempH = tmp.getHeight();
			Bitmap outBitmap;
			// The bitmap is only shrunk, never enlarged; a decode already within the target on
			// both sides is used as it is.
			if (tempW > newWidth || tempH > newHeight) {
				try {
					outBitmap = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					throw new OutOfMemoryException(e.getMessage());
				} catch (StackOverflowError stackOverflowError) {
					stackOverflowError.printStackTrace();
					outBitmap = null;
				} catch (Exception e) {
					e.printStackTrace();
					outBitmap = null;
				}

				// Runs even when scaling failed and left outBitmap null, so tmp is always released
				// on this path.
				if (outBitmap != tmp) {
					tmp.recycle();
				}
			} else {
				outBitmap = tmp;
			}

			if (ajustRotate > 0) {
				Bitmap oldBitmap = outBitmap;
				outBitmap = rotate(oldBitmap, ajustRotate);
			}

			// A null outBitmap skips the file write and leaves success false, but the EXIF step
			// below still runs.
			if (outBitmap != null) {
				int fileWidth = outBitmap.getWidth();
				int fileHeight = outBitmap.getHeight();
				// The EXIF size written below follows the saved bitmap
				orgWidth = fileWidth;
				orgHeight = fileHeight;

				// The do-while(false) block runs once. The thumbnail is a quality-100 JPEG of the
				// final bitmap, fitted into the thumb bounds. A zero or negative thumb size leaves
				// thumbnail null, so copyExif writes none.
				do {
					if (thumbHeight > 0 && thumbWidth > 0) {
						int[] bound = getFitInSize(fileWidth, fileHeight, thumbWidth, thumbHeight);
						Bitmap tmpBitmap = null;
						ByteArrayOutputStream os = null;
						try {
							tmpBitmap = Bitmap.createScaledBitmap(outBitmap, bound[0], bound[1],
									true);
							if (tmpBitmap != null) {
								os = new ByteArrayOutputStream();
								tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
								thumbnail = os.toByteArray();
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							throw new OutOfMemoryException(e.getMessage());
						} catch (StackOverflowError stackOverflowError) {
							stackOverflowError.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (tmpBitmap != null) {
								tmpBitmap.recycle();
							}
						}
					}
				} while(false);

				OutputStream out = null;
				try {
					out = new FileOutputStream(outFile);
					// For PNG the quality value has no effect, since PNG compression is lossless.
					if(isPng){
						outBitmap.compress(Bitmap.CompressFormat.PNG,quality,out);
					}else{
						outBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					}

					success = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// outBitmap is recycled in every outcome; the method never hands the pixels
					// back to its caller.
					outBitmap.recycle();
				}
			}
			// copyExif runs first and copies the source's own size and orientation tags. The three
			// setAttribute calls then overwrite them with the saved bitmap's size and the adjusted
			// orien, which must be done before saveAttributes.
			if(!isPng) {
				try {
					ExifInterface oldExif = new ExifInterface(srcPath);
					ExifInterface newExif = new ExifInterface(outFile);

					copyExif(oldExif, newExif, outFile, thumbnail);

					newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(orgHeight));
					newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(orgWidth));
					newExif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orien));
					newExif.saveAttributes();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			causeGC();
		}
		return success;
	}

	/**
	 * Copies a fixed set of tags from oldExif into newExif, skipping any tag the source lacks, and
	 * leaves saving to the caller. Nothing happens when either EXIF object is null. The thumbnail
	 * is written straight into newFile through fundamental.SetExifthumbnail, and only when it is
	 * non-empty and shorter than 256*240 = 61,440 bytes.
	 */
	public static void copyExif(ExifInterface oldExif, ExifInterface newExif, String newFile, byte[] thumbnail) {
		if (oldExif != null && newExif != null) {
			// These tag groups are read and written only on devices at or above the given API
			// level.
			if (Build.VERSION.SDK_INT >= 11) {
				String value = oldExif.getAttribute(ExifInterface.TAG_F_NUMBER);
				if (value != null) {
					newExif.setAttribute(ExifInterface.TAG_F_NUMBER, value);
				}
				value = oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
				if (value != null) {
					newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, value);
				}
				value = oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
				if (value != null) {
					newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, value);
				}
			}

			if (Build.VERSION.SDK_INT >= 9) {
				String value = oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
				if (value != null) {
					newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, value);
				}
				value = oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
				if (value != null) {
					newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, value);
				}
			}
			String value = oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_DATETIME);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_DATETIME, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_FLASH);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_FLASH, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_MAKE);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_MAKE, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_MODEL);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_MODEL, value);
			}

			value = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_ORIENTATION, value);
			}
			value = oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			if (value != null) {
				newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, value);
			}

			// Empty or oversized thumbnails are skipped silently, and the file keeps whatever
			// thumbnail it already had.
			if(!TextUtils.isEmpty(newFile)
					&& thumbnail != null && thumbnail.length > 0 && thumbnail.length < 256 * 240) {
				fundamental.SetExifthumbnail(newFile, thumbnail);
			}
		}
	}

	/**
	 * Returns null instead of throwing when the base rotate runs out of memory.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate, boolean recycle) {
		Bitmap ret = null;
		try {
			ret = BitmapUtils.rotate(bitmap, rotate, recycle);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static Bitmap getCircleCornerBitmap(Bitmap bitmap, int radius)
			throws OutOfMemoryException {
		return BitmapUtils.getCircleBitmap(bitmap, radius);
	}

	/**
	 * JPEG-encodes bitmap. needLimit takes precedence and targets at most 32768 bytes, forCloud
	 * targets at most 5242780 bytes, and otherwise one pass at quality 85 is made. Returns null
	 * for a null bitmap.
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, boolean needLimit, boolean forCloud) {
		byte[] data = null;
		if(bitmap == null) {
			return data;
		}
		int quality = 85;

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		if(needLimit) {
			// The stream is still empty here, so length 0 makes the loop encode at least once.
			data = output.toByteArray();
			while(data != null && (data.length <= 0 || data.length > 32768)) {
				output.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
				data = output.toByteArray();
				// Quality falls by 20 percent each pass, truncated: 85, 68, 54, 43, 34, 27, 21,
				// 16, 12, 9, 7, 5, 4, 3, 2, 1, 0.
				quality = (int)(quality * 0.8f);
				// When quality reaches 0, the bitmap is replaced by a decode of the last,
				// quality-1 JPEG and quality restarts at 95. The caller's bitmap is recycled here
				// even when needRecycle is false.
				if(quality <= 0) {
					if(!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					quality = 95;
				}
			}
		}else if(forCloud) {
			data = output.toByteArray();
			while(data != null && (data.length <= 0 || data.length > 5242780)) {
				output.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
				data = output.toByteArray();
				// In this branch quality is never reset; once it reaches 0 it stays 0.
				quality = (int)(quality * 0.8f);
			}
		}else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
			data = output.toByteArray();
		}
		try {
			// needRecycle recycles whichever bitmap is current, which may be the one decoded in
			// the needLimit loop rather than the caller's.
			if (needRecycle)
				bitmap.recycle();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * elapsedRealtime value, in milliseconds, of the last explicit GC. It starts at 0, so the
	 * first call fires once the device has been up a minute.
	 */
	private static long lastCauseGcTime;

	protected static void causeGC() {
		// Request an explicit GC at most once per minute.
		if (SystemClock.elapsedRealtime() - lastCauseGcTime >= 60 * 1000) {
			System.gc();
			lastCauseGcTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Writes only through the stream returned by exif.getExifWriterStream. With a null exif or a
	 * null stream nothing is written and false is returned. checkFullSpace deletes any existing
	 * file first. Otherwise the result is compress's return value.
	 */
	public static boolean saveBitmap(String file, Bitmap bitmap, Bitmap.CompressFormat format,
			int quality, boolean checkFullSpace, com.dw.btime.media.camera.exif.ExifInterface exif) {
		boolean result = false;
		if (!TextUtils.isEmpty(file)) {
			if (checkFullSpace) {
				File f = new File(file);
				if(f.exists()) {
					boolean del = f.delete();
					Log.d("BTBitmapUtils", "saveBitmap : existed file is deleted res = " + del);
				}
			}

			OutputStream os = null;
			try {
				if (exif != null) {
					os = exif.getExifWriterStream(file);
				}
				if (os != null) {
					result = bitmap.compress(format, quality, os);
					os.flush();
					os.close();
					// Clearing os after the explicit close stops the finally block from closing it
					// a second time.
					os = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the long side divided by the short side, but only when the long side exceeds 1000
	 * pixels; otherwise it returns 0. Example: 1080x4000 gives about 3.70.
	 */
	public static float getRadio(int[] size) {
		float radio  = 0;
		if (size != null && isLongSide(size)) {
			try {
				radio = (float) Math.max(size[0], size[1]) / Math.min(size[0], size[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return radio;
	}

	/**
	 * Expects at least two entries, width and height, and compares only the longer one with 1000.
	 */
	public static boolean isLongSide(int[] size) {
		if (size == null) {
			return false;
		}
		int maxSide = 1000;

		return Math.max(size[0], size[1]) > maxSide;
	}

	public static boolean isLongImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// Example: 800x3000 has ratio 3.75, so it is long. 600x900 has a long side of only 900, so
		// getRadio returns 0 and the image is not long.
		return getRadio(getImageSize(path, false)) > LONG_IMAGE_RADIUS;
	}

	public static boolean isGIF(String path) {
		boolean isGif = false;
		if (TextUtils.isEmpty(path)) {
			return isGif;
		}
		File file = new File(path);
		// Existing files are checked by their image format, others by their suffix
		if (file.exists() && file.length() > 0) {
			try {
				isGif = (fundamental.getimagefomat(path) == fundamental.T_GIF ? true : false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The suffix runs from the last dot, dot included. A path without a dot gives null,
			// which never equals ".gif".
			int pos = path.lastIndexOf(".");
			String type = null;
			if (pos != -1) {
				type = path.substring(pos);
			}
			isGif = ".gif".equalsIgnoreCase(type);
		}
		return isGif;
	}

	/**
	 * Longest side, in pixels, of the video thumbnails returned by the two methods below.
	 */
	private static final int THUMBNAIL_MAX_SIZE = 512;
	/**
	 * timeUs goes to getFrameAtTime, which takes microseconds. A frame whose longer side exceeds
	 * 512 is scaled down proportionally; for example 1920x1080 becomes 512x288. Returns null for
	 * an empty path or when no frame can be read.
	 */
	public static Bitmap getVideoThumbnail(String path, int timeUs) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime(timeUs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) return null;

		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int max = Math.max(imageWidth, imageHeight);
		if (max > THUMBNAIL_MAX_SIZE) {
			float scale = (float) THUMBNAIL_MAX_SIZE / max;
			int w = Math.round(scale * imageWidth);
			int h = Math.round(scale * imageHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return bitmap;
	}


		/**
		 * timeMs is passed unchanged as the microsecond time to getFrameAtTime.
		 * OPTION_PREVIOUS_SYNC picks the nearest sync frame at or before that time. Scaling
		 * follows the same 512-pixel rule as getVideoThumbnail.
		 */
		public static Bitmap createVideoThumbnailInPreviousFrame(String videoPath, long timeMs) {
			if (TextUtils.isEmpty(videoPath)) {
				return null;
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			Bitmap bitmap = null;
			try {
				// http, https and widevine sources go through the overload that takes request
				// headers, here an empty map; other paths are opened as files.
				if (videoPath.trim().toLowerCase().startsWith("http://")
						|| videoPath.trim().toLowerCase().startsWith("https://")
						|| videoPath.trim().toLowerCase().startsWith("widevine://")) {
					retriever.setDataSource(videoPath, new HashMap<String, String>());
				} else {
					retriever.setDataSource(videoPath);
				}
				bitmap = retriever.getFrameAtTime(timeMs,
						MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
			} catch (RuntimeException ex) {
				// No frame could be read; fall through with no thumbnail.
			} finally {
				try {
					retriever.release();
				} catch (Exception ex) {
					// Ignore failures while cleaning up.
				}
			}
			if (bitmap == null) {
				return null;
			}
			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			int max = Math.max(imageWidth, imageHeight);
			if (max > THUMBNAIL_MAX_SIZE) {
				float scale = (float) THUMBNAIL_MAX_SIZE / max;
				int w = Math.round(scale * imageWidth);
				int h = Math.round(scale * imageHeight);
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			return bitmap;
		}

	@Nullable
	public static RectF checkFaces(String path, int cropWidth, int cropHeight, int imgWidth, int
			imgHeight) {
		// Returns a crop window as fractions of the image, each edge within 0..1, placed so that
		// detected faces fall inside. Returns null when the file has no face list or no centre can
		// be found.
		FileData fileData = FileDataUtils.createFileData(path);
		if (fileData != null && fileData.getExtInfo() != null
				&& fileData.getExtInfo().getDetectInfo() != null
				&& fileData.getExtInfo().getDetectInfo().getFaces() != null
				&& fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos() != null
				&& !fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos()
				.isEmpty()) {

			List<FaceInfo> faceInfos = fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos();
			float scale = 1.0f;
			// scale makes the image's short side match the crop, so the crop window covers the
			// whole short side and slides along the long one. Example: a 4000x3000 image with a
			// 300x300 crop gives scale 0.1, a window width of 0.75 and a window height of 1.0.
			if (imgWidth > imgHeight) {
				scale = cropHeight / (imgHeight * 1.0f);
			} else {
				scale = cropWidth / (imgWidth * 1.0f);
			}
			float[] center = new float[2];
			if (faceInfos.size() == 1) {
				center = getFaceCenter(faceInfos.get(0));
			} else if (faceInfos.size() >= 2) {
				// These are the crop window's width and height as fractions of the image. With
				// several faces, only the axis along which the window slides is checked against
				// the spread of the faces.
				float widthOut = cropWidth / (imgWidth * scale);
				float heightOut = cropHeight / (imgHeight * scale);
				if (imgWidth > imgHeight) {
					center = getFacesCenter(1, faceInfos, widthOut);
				} else {
					center = getFacesCenter(2, faceInfos, heightOut);
				}
			}
			if (center != null) {
				RectF out = new RectF();
				// Each axis centres the window on the face centre, then shifts it back inside 0..1
				// while keeping its size. Example: centre x 0.9 with width 0.75 gives left 0.525
				// and right 1.275; that is 0.275 too far, so the window becomes 0.25..1.0.
				out.left = center[0] - (cropWidth / 2f) / (imgWidth * scale);
				if (out.left < 0) {
					out.left = 0;
				}
				out.right = out.left + cropWidth / (imgWidth * scale);
				if (out.right > 1) {
					float diff = out.right - 1;
					out.right = 1f;
					out.left = out.left - diff;
					if (out.left < 0) {
						out.left = 0;
					}
				}
				out.top = center[1] - (cropHeight / 2f) / (imgHeight * scale);
				if (out.top < 0) {
					out.top = 0;
				}
				out.bottom = out.top + cropHeight / (imgHeight * scale);
				if (out.bottom > 1) {
					float diff = out.bottom - 1;
					out.bottom = 1;
					out.top = out.top - diff;
					if (out.top < 0) {
						out.top = 0;
					}
				}
				return out;
			}
		}
		return null;
	}

	/**
	 * Midpoint of the face box in the same fractional coordinates; null for a null face.
	 */
	private static float[] getFaceCenter(FaceInfo faceInfo) {
		float[] center = null;
		if (faceInfo != null) {
			center = new float[2];
			center[0] = (float) ((faceInfo.getLeft() + faceInfo.getRight()) / 2.0);
			center[1] = (float) ((faceInfo.getTop() + faceInfo.getBottom()) / 2.0);
		}
		return center;
	}

	/**
	 * @param type type=1:横向裁剪；type=2:纵向裁剪
	 * @param radius 裁剪容许的最大属性对应的人脸之间的容许距离（最大宽、最大高）。
	 */
	private static float[] getFacesCenter(int type, List<FaceInfo> faceInfos, float radius) {
		// Face coordinates are treated as fractions in 0..1. minLeft and minTop start at 1 and
		// take the smallest left and top edges. maxRight and maxBottom start at 0 and take the largest right
		// and bottom edges, so together they hold the bounding box of all faces.
		if (faceInfos == null || faceInfos.isEmpty()) {
			return null;
		}
		float[] center = new float[2];
		FaceInfo bigFaceInfo = null;
		float minLeft = 1.0f;
		float maxRight = 0f;
		float minTop = 1.0f;
		float maxBottom = 0f;
		double maxSize = 0f;
		for (int i=0; i< faceInfos.size(); i++) {
			FaceInfo faceInfo = faceInfos.get(i);
			// Faces missing any edge are ignored both for the bounding box and for the
			// largest-face choice.
			if (faceInfo.getLeft() == null || faceInfo.getTop() == null || faceInfo.getRight() == null || faceInfo.getBottom() == null) continue;

			if (faceInfo.getLeft() < minLeft) {
				minLeft = faceInfo.getLeft().floatValue();
			}
			if (faceInfo.getRight() > maxRight) {
				maxRight = faceInfo.getRight().floatValue();
			}

			if (faceInfo.getTop() < minTop) {
				minTop = faceInfo.getTop().floatValue();
			}
			if (faceInfo.getBottom() > maxBottom) {
				maxBottom = faceInfo.getBottom().floatValue();
			}

			// The box area decides the largest face; on equal areas the earlier face is kept,
			// because the comparison is strict.
			double size = (faceInfo.getRight() - faceInfo.getLeft()) * (faceInfo.getBottom() - faceInfo.getTop());
			if (size > maxSize) {
				maxSize = size;
				bigFaceInfo = faceInfo;
			}
		}
		// When the faces' span along the crop axis exceeds radius, the window can't hold them all,
		// so the largest face is centred. Otherwise the centre of the union box is used. If every
		// face was skipped, the span is 0 - 1 = -1 and the result is the image centre (0.5, 0.5).
		// Any type other than 1 or 2 returns null.
		switch (type) {
			case 1:
				if (maxRight-minLeft > radius) {
					if (bigFaceInfo != null) {
						center = getFaceCenter(bigFaceInfo);
					} else {
						center = null;
					}
				} else {
					center[0] = (minLeft + maxRight) / 2;
					center[1] = (minTop + maxBottom) / 2;
				}
				break;
			case 2:
				if (maxBottom-minTop > radius) {
					if (bigFaceInfo != null) {
						center = getFaceCenter(bigFaceInfo);
					} else {
						center = null;
					}
				} else {
					center[0] = (minLeft + maxRight) / 2;
					center[1] = (minTop + maxBottom) / 2;
				}
				break;
			default:
				center = null;
				break;
		}
		return center;
	}
}
