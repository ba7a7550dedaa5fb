/*
 * Decodes image files into Bitmaps sized to fit inside or to cover a bounding box, corrects them
 * for EXIF rotation, and supplies the size arithmetic and the rotate, scale and crop helpers those
 * loaders rely on. The file loaders first read only the bounds, derive an integer inSampleSize
 * from a fit size, and may decode into a bitmap from ImageCacheMgr's reusable list. They then
 * scale or crop the decode, pass the intermediate to the reuse list or recycle it, and rotate
 * last. Because rotation comes last, target width and height are swapped for 90/270 degree images
 * before the unrotated decode is scaled. OutOfMemoryError is rethrown as OutOfMemoryException,
 * while other decode exceptions are printed and the loader returns null.
 */
package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.dw.core.utils.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BitmapUtils {
	/**
	 * Builds a text key from the four edges, e.g. RectF(0,0,1,0.5) gives
	 * "left_0.0_top_0.0_right_1.0_bottom_0.5"; a null rect gives an empty string.
	 */
	public static String getRectFStr(RectF rect) {
		if (rect != null) {
			return "left_" + rect.left + "_top_" + rect.top + "_right_" + rect.right + "_bottom_" + rect.bottom;
		} else {
			return "";
		}
	}
	
	/**
	 * Loads at full resolution unless the pixel count exceeds the ImageCacheMgr decode area, in
	 * which case it delegates to the path-based loadFitInBitmap, which handles EXIF itself;
	 * otherwise it decodes and rotates here. Returns null when decoding fails.
	 */
	public static Bitmap loadBitmap(String path) throws OutOfMemoryException {
		BitmapFactory.Options opts = createNativeAllocOptions(".png".equalsIgnoreCase(FileUtils.getFileType(path)));
		opts.inJustDecodeBounds = true;
		// Bounds-only pass fills outWidth/outHeight without allocating pixels; if the file cannot
		// be read they are not positive and the size check below is skipped.
		BitmapFactory.decodeFile(path, opts);
		
		// 分辨率过大时，这里缩小分辨率
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			try {
				if ((opts.outWidth * opts.outHeight) > ImageCacheMgr.maxBitmapDecodeWidth * ImageCacheMgr.maxBitmapDecodeHeight) {
					return BitmapUtils.loadFitInBitmap(path, ImageCacheMgr.maxBitmapDecodeWidth, ImageCacheMgr.maxBitmapDecodeHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Must be reset, or the second decode would again return only bounds and no pixels.
		opts.inJustDecodeBounds = false;
		
 		Bitmap img = null;
        
 		try {
 			img = BitmapFactory.decodeFile(path, opts);
 		} catch (Exception | StackOverflowError e) {
 			e.printStackTrace();
 		} catch(OutOfMemoryError e) {
 			// Converts the error into a checked exception, so callers have to handle memory
 			// exhaustion explicitly.
 			throw new OutOfMemoryException(e.getMessage());
        }
	       
 		if (img == null) {
 			return null;
 		}
	    int degree = 0; 
	    ExifInterface exifInterface = null;
	    try {
	    	exifInterface = new ExifInterface(path);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    if(exifInterface != null) {  
			// Only the 90, 180 and 270 tags cause a rotation; mirrored orientations are left as
			// decoded.
			int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
			if(tag == ExifInterface.ORIENTATION_ROTATE_180) {  
				degree = 180;
			} else if(tag == ExifInterface.ORIENTATION_ROTATE_90) {  
				degree = 90; 
			} else if(tag == ExifInterface.ORIENTATION_ROTATE_270) {  
				degree = 270;
			}
			
			if (degree > 0) {
				// This overload recycles img whenever rotation produces a new bitmap, so only the
				// returned bitmap is valid.
				return rotate(img, degree);
			}
	    }
	    return img;
	}
	
	/**
	 * ARGB_8888 is forced only for PNG; other types keep the decoder's default config. Mutable
	 * output lets the decoded bitmap serve later as an inBitmap candidate from the reuse list.
	 */
	public static BitmapFactory.Options createNativeAllocOptions(boolean isPng) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if(isPng) {
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
        opts.inInputShareable = true;
        opts.inPurgeable = true;
        opts.inMutable = true;
        return opts;
    }

	public static @Nullable Bitmap rotate(Bitmap bitmap, int degree) throws OutOfMemoryException {
		return rotate(bitmap, degree, true);
	}

	public static @Nullable Bitmap rotate(Bitmap bitmap, int degree, boolean isRecycle) throws OutOfMemoryException {
		if(bitmap == null) {
			return null;
		}
		// Rotates about the bitmap's centre.
		return rotate(bitmap, degree, bitmap.getWidth()/2f, bitmap.getHeight()/2f, isRecycle);
	}

	/**
	 * A degree that is a multiple of 360 (0, 360, -720) returns the input itself. Otherwise a
	 * filtered, rotated copy is made, and the source is recycled only if that copy is a different
	 * object and isRecycle is true.
	 */
	public static @Nullable Bitmap rotate(Bitmap bitmap, int degree, float px, float py, boolean isRecycle) throws OutOfMemoryException {
		if(bitmap == null) {
			return null;
		}
		Bitmap result = null;
		if((degree % 360) != 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix m = new Matrix();
			m.setRotate(degree, px, py);
			try {
		    	result = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		    } catch (OutOfMemoryError e) {
		    	throw new OutOfMemoryException(e.getMessage());
		    }
		    if(result != null && result != bitmap && isRecycle) {
		    	bitmap.recycle();
		    }
		} else {
			result = bitmap;
		}
	    return result;
	}

	/**
	 * Downscales in memory so the whole bitmap fits inside the bounds with its aspect kept, and
	 * never upscales. For example, 2000x1000 into 500x500 gives fit size 500x250, scale max(4,4)=4
	 * and output 500x250. The input is not recycled, and a non-memory scaling failure yields null.
	 */
	public static Bitmap loadFitInBitmap(Bitmap bitmap, int bWidth, int bHeight) throws OutOfMemoryException {
		if(bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		int[] size = getFitInSize(srcWidth, srcHeight, bWidth, bHeight);
		int width = size[0];
		int height = size[1];
	    float scale = Math.max(srcWidth / (width * 1.0f), srcHeight / (height * 1.0f));
	    int dstWidth = (int) (srcWidth / scale);
	    int dstHeight = (int) (srcHeight / scale);
	    
	    // E.g. 300x200 into 500x500 fits at 500x333, giving scale 0.6, so the original is returned
	    // unscaled.
	    if(scale <= 1.0f) {
	    	return bitmap;
	    }
	   
		Bitmap ret = null;
		try {
			ret = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
	    } catch (OutOfMemoryError e) {
	    	throw new OutOfMemoryException(e.getMessage());
	    } catch (StackOverflowError | Exception e) {
	    	e.printStackTrace();
	    }
		causeGC();
		return ret;
	}

	public static Bitmap loadFitInBitmap(String path, int bWidth, int bHeight) throws OutOfMemoryException {
		String fileType = FileUtils.getFileType(path);
		BitmapFactory.Options opts = createNativeAllocOptions(fileType != null && fileType.equalsIgnoreCase(".png"));
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if(opts.outHeight <= 0 || opts.outWidth <= 0) {
        	return null;
        }
        
        ExifInterface exifInterface;
        try {
        	exifInterface = new ExifInterface(path);
        } catch(Exception e) {
        	exifInterface = null;
        	e.printStackTrace();
        }
        
        int degree = 0;
        // These hold the displayed size after rotation, e.g. a 4000x3000 file tagged ROTATE_90 is
        // treated as 3000x4000.
        int tHeight = opts.outHeight;
        int tWidth = opts.outWidth;
	    if(exifInterface != null) {  
		    int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
		    if(tag == ExifInterface.ORIENTATION_ROTATE_180) {  
		    	degree = 180;
		    } else if(tag == ExifInterface.ORIENTATION_ROTATE_90) {
		    	tHeight = opts.outWidth;
	            tWidth = opts.outHeight;
		    	degree = 90;
		    } else if(tag == ExifInterface.ORIENTATION_ROTATE_270) {
		    	tHeight = opts.outWidth;
	            tWidth = opts.outHeight;
		    	degree = 270;
		    }
	    }
	    int[] size = getFitInSize(tWidth, tHeight, bWidth, bHeight);
	    int width = size[0];
	    int height = size[1];
	    
	    // Takes the larger floor ratio. Example: 3000x4000 into 1080x1920 fits at 1080x1440, both
	    // ratios are 2, so inSampleSize is 2 and the stored 4000x3000 decodes near 2000x1500.
	    int heightRatio = (int) Math.floor(tHeight / (double) height);
        int widthRatio = (int) Math.floor(tWidth / (double) width);
        opts.inSampleSize = heightRatio;
        if (opts.inSampleSize < widthRatio) {
            opts.inSampleSize = widthRatio;
        }
        // When the fit size is larger than the image (fit-in can upscale), the floor ratios are 0,
        // so the value is clamped to 1.
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }
        
        // With reuse enabled, the cache is asked for a bitmap compatible with these options to
        // decode into, which saves an allocation.
        if(ImageCacheMgr.reuseBitmap) {
            opts.inMutable = true;
            Bitmap reuse = ImageCacheMgr.getInstance().getBitmapFromReusableList(opts);
            if (reuse != null) {
                opts.inBitmap = reuse;
            }
        }
        
        opts.inJustDecodeBounds = false;
 		
 		Bitmap img = null;
        
 		try {
 			img = BitmapFactory.decodeFile(path, opts);
 		} catch (Exception | StackOverflowError e) {
 			e.printStackTrace();
 		} catch(OutOfMemoryError e) {
 			throw new OutOfMemoryException(e.getMessage());
 		}
	       
 		if (img == null) {
 			return null;
 		}
	    
	    // 解码出的图片尚未旋转，目标宽高需要对调
	    if(degree == 90 || degree == 270) {
	    	width = size[1];
	    	height = size[0];
	    } 
 		
	    tWidth = img.getWidth();
        tHeight = img.getHeight();
        // A decode already within the target is not scaled up; it is only rotated if needed.
        if(tWidth <= width && tHeight <= height) {
        	return degree > 0 ? rotate(img, degree) : img;
        }
	    Bitmap ret = null;
    	try {
    		// E.g. 2000x1500 is scaled to 1440x1080, and the later 90 degree rotation yields
    		// 1080x1440.
    		ret = Bitmap.createScaledBitmap(img, width, height, true);
    		if(ret != img) {
    			// The full decode goes to the reuse list and is recycled only if the list refuses
    			// it.
    			if(!ImageCacheMgr.getInstance().addToReuseList(img)) {
        			img.recycle();
        		}
    		}
	    } catch (OutOfMemoryError e) {
	    	throw new OutOfMemoryException(e.getMessage());
	    } catch (StackOverflowError | Exception e) {
	    	e.printStackTrace();
	    }
 		
        if(degree > 0) {
        	// If scaling failed, ret is null and rotate returns null.
        	ret = rotate(ret, degree);
        }
        
        causeGC();
        
        return ret;
	}

	@Size(2)
	public static int[] getFitInSize(int  srcWidth, int srcHeight, int boundWidth, int boundHeight) {
		int[] imageSize = {0, 0};
		double scaleW = boundWidth / (double)srcWidth;
        double scaleH = boundHeight / (double)srcHeight;
        if(scaleW > scaleH) {
    		imageSize[0] = (int) (srcWidth * scaleH + 0.5);
        	imageSize[1] = boundHeight;
    	} else {
    		imageSize[0] = boundWidth;
        	imageSize[1] = (int) (srcHeight * scaleW + 0.5);
    	}
        return imageSize;
	}

	@Size(2)
	public static int[] getFitOutSize(int  srcWidth, int srcHeight, int boundWidth, int boundHeight) {
		int[] imageSize = {0, 0};
		double scaleW = boundWidth / (double)srcWidth;
        double scaleH = boundHeight / (double)srcHeight;
        if(scaleW > scaleH) {
        	imageSize[0] = boundWidth;
        	imageSize[1] = (int) (srcHeight * scaleW + 0.5);
    	} else {
    		imageSize[0] = (int) (srcWidth * scaleH + 0.5);
        	imageSize[1] = boundHeight;
    	}
        return imageSize;
	}

	@Size(2)
	public static int[] getImageSize(String path, boolean isFixExif) {
        int[] imageSize = new int[2];
        if (TextUtils.isEmpty(path)) {
            return imageSize;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        imageSize[0] = opts.outWidth;
        imageSize[1] = opts.outHeight;
        
        if(isFixExif) {
        	ExifInterface exifInterface;
        	try {
        		exifInterface = new ExifInterface(path);
        	} catch(Exception e) {
        		exifInterface = null;
        		e.printStackTrace();
        	}
        	if (exifInterface != null) {
        		// Note: if The EXIF Orientation tag is ORIENTATION_ROTATE_90 or ORIENTATION_ROTATE_270
        		// then out_Width and out_Height will be exchanged.
        		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
        		if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        			imageSize[0] = opts.outHeight;
        			imageSize[1] = opts.outWidth;
        		}
        	}
        }
        return imageSize;
    }
	
	public static Bitmap loadFitOutBitmap(String path, int bWidth, int bHeight, boolean isStrict) throws OutOfMemoryException {
		return loadFitOutBitmap(path, bWidth, bHeight, isStrict, null);
	}

	/**
	 * Decodes at a resolution that still covers the box, then centre-crops (or crops toward
	 * cropRect) to exactly bWidth x bHeight. Without isStrict, a decode that already fits inside
	 * the box is returned uncropped.
	 */
	public static Bitmap loadFitOutBitmap(String path, int bWidth, int bHeight, boolean isStrict, RectF cropRect) throws OutOfMemoryException {
		String fileType = FileUtils.getFileType(path);
		BitmapFactory.Options opts = createNativeAllocOptions(fileType != null && fileType.equalsIgnoreCase(".png"));
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if(opts.outHeight <= 0 || opts.outWidth <= 0) {
        	return null;
        }
        
        ExifInterface exifInterface;
        try {
        	exifInterface = new ExifInterface(path);
        } catch(Exception e) {
        	exifInterface = null;
        	e.printStackTrace();
        }
        
        int degree = 0;
        int tHeight = opts.outHeight;
        int tWidth = opts.outWidth;
	    if(exifInterface != null) {  
		    int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
		    if(tag == ExifInterface.ORIENTATION_ROTATE_180) {  
		    	degree = 180;
		    } else if(tag == ExifInterface.ORIENTATION_ROTATE_90) {
		    	tHeight = opts.outWidth;
	            tWidth = opts.outHeight;
		    	degree = 90;
		    } else if(tag == ExifInterface.ORIENTATION_ROTATE_270) {
		    	tHeight = opts.outWidth;
	            tWidth = opts.outHeight;
		    	degree = 270;
		    }
	    }
        
        int[] size = BitmapUtils.getFitOutSize(tWidth, tHeight, bWidth, bHeight);
        int width = size[0];
        int height = size[1];
        int heightRatio = (int) Math.floor(tHeight / (double) height);
        int widthRatio = (int) Math.floor(tWidth / (double) width);
        // Takes the smaller ratio so both decoded sides stay at least the cover size. E.g.
        // 3000x4000 into 500x500 covers at 500x667; the ratios are 5 and 6, so the sample size is
        // 5.
        opts.inSampleSize = heightRatio;
        if (opts.inSampleSize > widthRatio) {
            opts.inSampleSize = widthRatio;
        }
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }
       
        if(ImageCacheMgr.reuseBitmap) {
            opts.inMutable = true;
            Bitmap reuse = ImageCacheMgr.getInstance().getBitmapFromReusableList(opts);
            if (reuse != null) {
                opts.inBitmap = reuse;
            }
        }
        
        opts.inJustDecodeBounds = false;
        Bitmap img = null;
 		try {
 			// Large files are decoded through the descriptor of a RandomAccessFile, which the
 			// finally block closes on every path; an IOException leaves img null.
 			if(!FileUtils.isLargeFile(path)) {
 				img = BitmapFactory.decodeFile(path, opts);
 			} else {
 				RandomAccessFile raf = null;
 				try {
 					raf = new RandomAccessFile(path, "r");
 					img = BitmapFactory.decodeFileDescriptor(raf.getFD(), null, opts);
 				} catch(IOException e) {
 					img = null;
 					e.printStackTrace();
 				} finally {
 					if(raf != null) {
 						try {
 							raf.close();
 						} catch (IOException e) {
 							e.printStackTrace();
 						}
 					}
 				}
 			}
 		} catch (Exception | StackOverflowError e) {
 			e.printStackTrace();
 		} catch(OutOfMemoryError e) {
 			throw new OutOfMemoryException(e.getMessage());
 		}
	       
 		if (img == null) {
 			return null;
 		}
	    
	    // 解码出的图片尚未旋转，目标宽高需要对调
	    if(degree != 90 && degree != 270) {
	    	width = bWidth;
	    	height = bHeight;
	    } else {
	    	width = bHeight;
	    	height = bWidth;
	    }
 		
	    tHeight = img.getHeight();
        tWidth = img.getWidth(); 
        // In strict mode the image always goes through getFitOutBitmap, so the output matches the
        // box exactly unless allocation fails.
        if(!isStrict && tHeight <= height && tWidth <= width) {
        	return degree > 0 ? BitmapUtils.rotate(img, degree) : img;
        }
	    // cropRect is applied to the unrotated decode, so its fractions refer to the image in its
	    // stored orientation.
	    Bitmap ret = BitmapUtils.getFitOutBitmap(img, width, height, cropRect);
        // getFitOutBitmap returns img itself when sizes already match or the output cannot be
        // allocated; in that case img must not be recycled.
        if(ret != img) {
        	if(!ImageCacheMgr.getInstance().addToReuseList(img)) {
        		img.recycle();
        	}
        }
 		
        if(degree > 0) {
        	ret = BitmapUtils.rotate(ret, degree);
        }
        
        causeGC();
        
        return ret;
	}
	
	public static Bitmap getFitOutBitmap(Bitmap bitmap, int bWidth, int bHeight) throws OutOfMemoryException {
		return getFitOutBitmap(bitmap, bWidth, bHeight, null);
	}

	// 缩放并裁剪图片以填满指定区域，cropRect 指定需要尽量保留的区域
	public static Bitmap getFitOutBitmap(Bitmap bitmap, int bWidth, int bHeight, RectF cropRect) throws OutOfMemoryException {
    	// Never recycles the input. It returns null for a null bitmap or non-positive bounds, and
    	// returns the input unchanged when it already has the target size or the output bitmap
    	// cannot be created.
    	if(bitmap == null || bWidth <= 0 || bHeight <= 0) {
    		return null;
    	}
    	
    	int srcWidth = bitmap.getWidth();
    	int srcHeight = bitmap.getHeight();
    	int w = srcWidth - bWidth;
    	int h = srcHeight - bHeight;
    	int l, t, r, b;
    	if(w == 0 && h == 0) {
    		return bitmap;
    	}
    	Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
    	Bitmap ret = null;
        try {     
        	// A bitmap with no known config gets ARGB_8888 output.
        	if(bitmap.getConfig() == null) {
        		ret = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        	} else {
        		ret = Bitmap.createBitmap(bWidth, bHeight, bitmap.getConfig());
        	}
        } catch (OutOfMemoryError e) {
        	throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError | Exception e) {
        	e.printStackTrace();
        }
        if(ret == null) {
        	return bitmap;
        }
        Canvas c = new Canvas(ret);
        Rect src = new Rect();
        Rect dst = new Rect();
        // When the source is larger by 1 to 9 pixels on both sides, half the excess is trimmed
        // from each edge. E.g. 105x103 to 100x100 gives l=2, t=1 and src (2,1,103,102), a 101x101
        // region drawn into 100x100.
        if(w > 0 && w < 10 && h > 0 && h < 10) {
        	l = w / 2;
        	t = h / 2;
        	r = srcWidth - l;
        	b = srcHeight - t;
        	src.set(l, t, r, b);
        	dst.set(0, 0, bWidth, bHeight);
        	c.drawBitmap(bitmap, src, dst, p);
        } else {
        	float tw = 0.0f, th = 0.0f;
        	// 居中裁剪时两侧被裁掉的宽度/高度
        	float marginX = 0.0f, marginY = 0.0f;
        	// Compares aspect ratios by cross-multiplying. For a wider source the full height is
        	// kept, with a window tw source pixels wide. E.g. 2000x1000 into 500x500: scale 0.5,
        	// tw 1000, marginX 500, so src is (500,0,1500,1000).
        	if((srcWidth * bHeight) > (bWidth * srcHeight)) {
        		float scale = bHeight / (srcHeight * 1.0f);
        		tw = (bWidth / scale);
        		marginX = (srcWidth - tw) * 0.5f;
        	} else {
        		float scale = bWidth / (srcWidth * 1.0f);
        		th = (bHeight / scale);
        		marginY = (srcHeight - th) * 0.5f;
        	}
        	l = (int) (marginX + 0.5f);
        	t = (int) (marginY + 0.5f);
        	r = srcWidth - l;
        	b = srcHeight - t;
        	// cropRect is in fractions of the source size. If it already lies strictly inside the
        	// centred window, the centred crop stays; otherwise the window is recentred on its
        	// centre and clamped to the image edges.
        	if(cropRect != null) {
	        	float cx = (cropRect.right - cropRect.left) / 2.0f + cropRect.left;
	        	float cy = (cropRect.bottom - cropRect.top) / 2.0f + cropRect.top;
	        	int centerX = (int) (cx * srcWidth);
        		int centerY = (int) (cy * srcHeight);
	        	if(tw > 0) {
		        	boolean inImage = ((cropRect.left * srcWidth) > marginX && 
		        			(cropRect.right * srcWidth) < (srcWidth - marginX));
		        	if(!inImage) {
		        		// E.g. srcWidth 2000 and tw 1000 with cropRect left 0.05, right 0.15: 100
		        		// is not above marginX 500, centerX is 200, which is below 500, so the
		        		// window becomes 0..1000.
		        		if(centerX >= (tw / 2.0f) && (srcWidth - centerX) >= (tw / 2.0f)) {
		        			l = (int) ((centerX - tw / 2.0f));
		        			r = (int) (l + tw);
		        		} else {
		        			if(centerX < (tw / 2.0f)) {
		        				l = 0;
		        				r = (int) tw;
		        			} else {
		        				l = (int) (srcWidth - tw);
		        				r = srcWidth;
		        			}
		        		}
		        		t = 0;
		        		b = srcHeight;
		        	}
	        	} else if (th > 0) {
	        		boolean inImage = ((cropRect.top * srcHeight) > marginY && 
		        			(cropRect.bottom * srcHeight) < (srcHeight - marginY));
		        	if(!inImage) {
		        		l = 0;
		        		r = srcWidth;
		        		if(centerY >= (th / 2.0f) && (srcHeight - centerY) >= (th / 2.0f)) {
		        			t = (int) ((centerY - th / 2.0f));
		        			b = (int) (t + th);
		        		} else {
		        			if(centerY < (th / 2.0f)) {
		        				t = 0;
		        				b = (int) th;
		        			} else {
		        				t = (int) (srcHeight - th);
		        				b = srcHeight;
		        			}
		        		}
		        	}
	        	}
	        	src.set(l, t, r, b);
        	} else {
	        	src.set(l, t, r, b);
        	}
        	dst.set(0, 0, bWidth, bHeight);
        	c.drawBitmap(bitmap, src, dst, p);
        }
        
        return ret;
    }

	public static Bitmap doScale(Bitmap bitmap, float scale) throws OutOfMemoryException {
		return doScale(bitmap, scale, true);
	}
	
	public static Bitmap doScale(String path, float scale, boolean isRecycle) throws OutOfMemoryException {
		// Decodes at full resolution with default options; an unreadable file yields null, which
		// passes straight through.
		return doScale(BitmapFactory.decodeFile(path), scale, isRecycle);
	}
	
	/**
	 * Applies a uniform matrix scale, e.g. 0.5 turns 800x600 into 400x300. ret starts as the
	 * input, so a non-memory failure returns the input unchanged. The input is recycled only when
	 * a new bitmap was produced and isRecycle is true.
	 */
	public static Bitmap doScale(Bitmap bitmap, float scale, boolean isRecycle) throws OutOfMemoryException {
		if(bitmap == null || scale == 1.0f) {
			return bitmap;
		}
		
		Bitmap ret = bitmap;
		try {
			Matrix m = new Matrix(); 
			m.postScale(scale, scale);
			ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		    if(ret == bitmap) {
		    	return bitmap;
		    }
		    if(isRecycle) {
		    	bitmap.recycle();
		    }
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException(e.getMessage());
	    } catch (StackOverflowError | Exception e) {
	    	e.printStackTrace();
	    }
	    return ret;
	}
	
	/**
	 * Time of the last explicit collection, shared by every caller; it starts at 0, so the first
	 * call always collects.
	 */
	private static long sLastGcTime;
	
	public static void causeGC() {
		// Limits System.gc requests to at most one per 60,000 ms, so repeated loads do not trigger
		// a collection each time.
		if((System.currentTimeMillis() - sLastGcTime) >= 60000) {
			System.gc();
			sLastGcTime = System.currentTimeMillis();
		}
    }
}
