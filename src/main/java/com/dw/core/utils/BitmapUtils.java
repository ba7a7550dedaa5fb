/*
 * Provides static Bitmap helpers: grabbing downsized video frames, snapshotting views, reading
 * EXIF date, GPS and thumbnails, masking to circles and rounded corners, scaling, rotating,
 * flipping, crop-to-fill, box blur, and loading files sized to a target view. The file loaders
 * follow one chain. They read only the header bounds, then read the EXIF orientation and swap
 * width and height for 90° or 270° images. Next they compute a target with getFitInSize or
 * getFitOutSize, choose inSampleSize, decode, then resize or crop, rotate, and finally call
 * causeGC. Many helpers recycle their input when they return a different bitmap, so callers must
 * drop the old reference. The only shared mutable state is lastGcTime, which throttles causeGC.
 */
package com.dw.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members; no instance state is kept beyond the lastGcTime timestamp used by
 * causeGC.
 */
public class BitmapUtils {
    /**
     * Grabs the frame nearest ms milliseconds into the file at paths and caps its longer side at
     * 512 pixels. Returns null for an empty path, a source the retriever cannot open, or no frame
     * at that time; failures are printed and swallowed rather than thrown.
     */
    @SuppressWarnings("RedundantIfStatement")
    public static Bitmap getVideoThumbnail(String paths,long ms) {
        if(TextUtils.isEmpty(paths)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bm = null;
        try
        {
            retriever.setDataSource(paths);
            // getFrameAtTime takes microseconds, hence ms*1000; for example 2500 ms asks for
            // 2,500,000 µs.
            bm = retriever.getFrameAtTime(ms*1000);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // The retriever is released whether or not setDataSource or the frame grab threw;
            // errors from release itself are ignored.
            try{
                retriever.release();
            }catch (Exception e){}
        }
        if (bm == null)
            return null;

        int width = bm.getWidth();
        int height = bm.getHeight();
        int max = Math.max(width,height);
        // Downscales keeping the aspect ratio. A 1920x1080 frame gives scale 512/1920≈0.2667, so
        // w=512 and h=round(288.0)=288. Frames whose longer side is already at most 512 are
        // returned as decoded.
        if(max>512){
            float scale = 512/(float)max;
            int w = Math.round(scale*width);
            int h = Math.round(scale*height);
            bm = Bitmap.createScaledBitmap(bm, w, h,true);
        }
        return bm;
    }

    /**
     * Same flow as getVideoThumbnail, but timeUs is already in microseconds and the frame
     * requested is the sync frame at or before that time (OPTION_PREVIOUS_SYNC).
     */
    public static Bitmap createVideoThumbnailInPreviousFrame(String paths,long timeUs){
        if(TextUtils.isEmpty(paths)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bm = null;
        try {
            if(	paths.trim().toLowerCase().startsWith("http://")||
                    paths.trim().toLowerCase().startsWith("https://")||
                    paths.trim().toLowerCase().startsWith("widevine://")) {
                retriever.setDataSource(paths, new HashMap());
            } else {
                retriever.setDataSource(paths);
            }
            bm = retriever.getFrameAtTime(timeUs,MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } catch(RuntimeException ex) {
            // 取帧失败时返回null
        }finally{
            try{
                retriever.release();
            }catch (Exception ex){}
        }
        if (bm == null)
            return null;

        int width = bm.getWidth();
        int height = bm.getHeight();
        int max = Math.max(width,height);
        // Same 512-pixel cap on the longer side as getVideoThumbnail.
        if(max>512){
            float scale = 512/(float)max;
            int w = Math.round(scale*width);
            int h = Math.round(scale*height);
            bm = Bitmap.createScaledBitmap(bm, w, h,true);
        }
        return bm;
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of its current size, drawing its background drawable
     * first and then the view itself. Returns null for a null view or one with zero width or
     * height, for example before layout; the Log.d line reports how long the render took.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapFromView(View v){
        long t = System.currentTimeMillis();
        if(v==null)
            return null;
        Bitmap bmp = null;
        if(v.getWidth()>0 && v.getHeight()>0){
            bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Config.ARGB_8888);
            Canvas c =new Canvas(bmp);
            Drawable d = v.getBackground();
            if(d!=null){
                d.draw(c);
            }else{
                // With no background the freshly created bitmap stays fully transparent under the
                // view's own drawing.
                c.drawColor(Color.TRANSPARENT);
            }
            v.draw(c);
            Log.d("Sample", "View2Bitmap time = " + (System.currentTimeMillis() - t) + "ms");
        }
        return bmp;
    }

    /**
     * Returns the EXIF DateTime of the image at path as epoch milliseconds, or defaultValue when
     * the path is empty, the tag is missing, or reading or parsing throws.
     */
    public static long getExifDateTime(String path,long defaultValue){
        if (TextUtils.isEmpty(path))
            return defaultValue;

        long date = defaultValue;
        try {
            ExifInterface exif = new ExifInterface(path);
            String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (null != dateStr) {
                // The pattern matches the EXIF DateTime layout, which carries no zone, so the
                // value is interpreted in the device's default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getDefault());
                Date ds = dateFormat.parse(dateStr);
                date = ds.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Fills latLong with latitude then longitude from the image's EXIF GPS tags and returns true
     * only when ExifInterface reports them present; latLong needs at least two elements. An empty
     * path or a read error returns false.
     */
    public static boolean getLatLong(String path, float[] latLong){
        if (TextUtils.isEmpty(path))
            return false;

        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getLatLong(latLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes the thumbnail embedded in the EXIF data; null for an empty path, no embedded
     * thumbnail, bytes that do not decode, or a read error.
     */
    public static Bitmap getExifThumbnail(String path){
        if (TextUtils.isEmpty(path))
            return null;
        try {
            ExifInterface exif = new ExifInterface(path);
            if (exif.hasThumbnail()) {
                byte[] data = exif.getThumbnail();
                if (data != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return bmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the drawable resource and passes it to the Bitmap overload; a null context, or a
     * resource that does not decode to a bitmap, yields null.
     */
    public static Bitmap getCircleBitmap(Context context, @DrawableRes int resId, int border){
        if (context == null)
            return null;

        return getCircleBitmap(BitmapFactory.decodeResource(context.getResources(), resId), border);
    }

    /**
     * Masks bmp to a circle inset by border, in an output of the same size with transparent
     * corners. It clears to transparent, paints an opaque circle, then draws the source with
     * SRC_IN so source pixels survive only inside the circle. Example: 200x200 with border 10
     * gives width=high=180, centre (100,100), radius 90. The radius comes from width alone, so
     * non-square input gets a circle sized to its inner width.
     */
    public static Bitmap getCircleBitmap(Bitmap bmp, int border) throws OutOfMemoryError {
        if(bmp==null){
            return null;
        }
        Bitmap mBitmap = null;
        try{
            // An allocation failure caught here is printed and turned into a null return;
            // OutOfMemoryError is not caught and reaches the caller.
            mBitmap = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }catch(Exception e){
            e.printStackTrace();
        }catch (StackOverflowError e) {
            e.printStackTrace();
        }
        if(mBitmap==null)
            return null;
        Canvas canvas = new Canvas(mBitmap);
        int width = bmp.getWidth()-border*2;
        int high = bmp.getHeight()-border*2;
        final Paint paint = new Paint();
        final Rect rect = new Rect(border, border, border + width, border + high);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(border + width / 2, border + high / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        // The same rect is used for source and destination, so pixels keep their positions and
        // nothing is scaled.
        canvas.drawBitmap(bmp, rect, rect, paint);
        return mBitmap;
    }

    /**
     * Cuts the largest centred square out of bmp and masks it to a circle filling a min x min
     * output. Example: 300x200 input gives min=200, centre (150,100), srcRect (50,0,250,200), and
     * a 200x200 result with circle radius 100.
     */
    public static Bitmap getCircleBitmapFitOut(Bitmap bmp, int border) throws OutOfMemoryError {
        if(bmp==null){
            return null;
        }
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final int centerX = bmp.getWidth()/2;
        final int centerY = bmp.getHeight()/2;
        final int min = Math.min(width, height);
        final Rect srcRect = new Rect(centerX-min/2, centerY-min/2, centerX+min/2, centerY+min/2);
        Bitmap mBitmap = null;
        try{
            mBitmap = Bitmap.createBitmap(min,min, Bitmap.Config.ARGB_8888);
        }catch(Exception e){
            e.printStackTrace();
        }catch (StackOverflowError e) {
            e.printStackTrace();
        }
        if(mBitmap==null)
            return null;
        // A positive border shrinks the drawn image inside the full-size circle; the band between
        // dstRect and the circle edge is never drawn over, so it keeps the 0xff424242 mask colour.
        final Rect dstRect = new Rect(border, border, min-border, min-border);
        final Canvas canvas = new Canvas(mBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(min/2, min/2, min/2, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);
        return mBitmap;
    }

    /**
     * Same mask technique as getCircleBitmap, but with a rounded rectangle covering the whole
     * bitmap and corner used as both x and y radius; corner 0 gives a plain ARGB_8888 copy.
     */
    @Nullable
    public static Bitmap getRoundCornerBitmap(Bitmap bmp, int corner) throws OutOfMemoryError {
        if(bmp==null){
            return null;
        }
        Bitmap output = null;
        try{
            output = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(), Config.ARGB_8888);
        }catch(Exception e){
            e.printStackTrace();
        }catch (StackOverflowError e) {
            e.printStackTrace();
        }
        if(output==null)
            return null;
        Canvas canvas = new Canvas(output);
        int width = bmp.getWidth();
        int high = bmp.getHeight();
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, high);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

    /**
     * Bit flags for fillet, combinable with |: CORNER_TOP is 1|2=3, CORNER_ALL is 15, and
     * CORNER_NONE rounds no corner.
     */
    public static final int CORNER_NONE = 0;
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_TOP = CORNER_TOP_LEFT|CORNER_TOP_RIGHT;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_LEFT = CORNER_TOP_LEFT|CORNER_BOTTOM_LEFT;
    public static final int CORNER_BOTTOM_RIGHT = 8;
    public static final int CORNER_RIGHT = CORNER_TOP_RIGHT|CORNER_BOTTOM_RIGHT;
    public static final int CORNER_BOTTOM = CORNER_BOTTOM_LEFT|CORNER_BOTTOM_RIGHT;
    public static final int CORNER_ALL = CORNER_TOP|CORNER_BOTTOM;

    /**
     * Rounds only the corners named in cornersType, with radius pixels. A rounded rectangle is
     * painted over the whole output, then each corner not requested is refilled with a pixels x
     * pixels square so it stays sharp, and the source is drawn into that mask with SRC_IN. On any
     * exception, including a NullPointerException from a null bitmap, the input itself is
     * returned.
     */
    public static Bitmap fillet(Bitmap bitmap, int pixels, int cornersType) {
        try{
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            canvas.drawARGB(0, 0, 0, 0);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            final RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            // Inverts the request within the four flag bits. For example cornersType CORNER_TOP
            // (3) gives ~3 & 15 = 12, so both bottom corners are squared off and only the top two
            // stay rounded.
            int overWriteCorner = ((~cornersType) & CORNER_ALL);

            if ((overWriteCorner & CORNER_TOP_LEFT) != 0)
                drawTopLeftCorner(canvas, paint, pixels, width, height);

            if ((overWriteCorner & CORNER_TOP_RIGHT) != 0)
                drawTopRightCorner(canvas, paint, pixels, width, height);

            if ((overWriteCorner & CORNER_BOTTOM_LEFT) != 0)
                drawBottomLeftCorner(canvas, paint, pixels, width, height);

            if ((overWriteCorner & CORNER_BOTTOM_RIGHT) != 0)
                drawBottomRightCorner(canvas, paint, pixels, width, height);

            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            final Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }catch(Exception e){
        }
        return bitmap;
    }

    /**
     * Each corner helper paints an opaque square of side pixels flush with its corner, covering
     * the rounded cut there; width and height only place the right and bottom squares.
     */
    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        final Rect rect = new Rect(0, 0, pixels, pixels);
        canvas.drawRect(rect, paint);
    }

    private static void drawTopRightCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        final Rect rect = new Rect(width - pixels, 0, width, pixels);
        canvas.drawRect(rect, paint);
    }

    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        final Rect rect = new Rect(0, height - pixels, pixels, height);
        canvas.drawRect(rect, paint);
    }

    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        final Rect rect = new Rect(width - pixels, height - pixels, width, height);
        canvas.drawRect(rect, paint);
    }

    /**
     * Scales and recycles the source when a new bitmap is produced.
     */
    public static Bitmap doScale(Bitmap source,float scale) throws OutOfMemoryError {
        return doScale(source,scale,true);
    }

    /**
     * Decodes the file with default options and scales it; a path that does not decode yields
     * null.
     */
    public static Bitmap doScale(String path,float scale,boolean recycle) throws OutOfMemoryError {
        return doScale(BitmapFactory.decodeFile(path),scale,recycle);
    }

    /**
     * Returns source itself for null input or scale exactly 1.0. Otherwise it builds a filtered
     * copy scaled on both axes, for example 0.5 on 800x600 gives 400x300. When a distinct bitmap
     * comes back and recycle is true the source is recycled, so callers must stop using it.
     * Exceptions are printed and the original is returned; OutOfMemoryError propagates.
     */
    public static Bitmap doScale(Bitmap source,float scale,boolean recycle) throws OutOfMemoryError {
        if (source == null|| scale==1.0f)
            return source;
        try{
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            final Bitmap newBitmap = Bitmap.createBitmap(source,0,0, source.getWidth(), source.getHeight(), matrix, true);
            if(source!=newBitmap){
                if(recycle)
                    source.recycle();
                return newBitmap;
            }
        }catch(StackOverflowError e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Rotates about the centre and recycles the original when a new bitmap results.
     */
    @Nullable
    public static Bitmap rotate(Bitmap bmp, int degrees) throws OutOfMemoryError {
        return rotate(bmp,degrees,true);
    }

    /**
     * Null-safe entry that supplies the bitmap centre as pivot.
     */
    @Nullable
    public static Bitmap rotate(Bitmap bmp, int degrees,boolean recycle) throws OutOfMemoryError {
        if(bmp==null)
            return null;
        return rotate(bmp,degrees,(bmp.getWidth()/2.f),(bmp.getHeight()/2.f),recycle);
    }

    /**
     * Any multiple of 360, including 0 and negatives such as -720, returns bmp untouched.
     * Otherwise createBitmap applies the rotation and sizes the result to the rotated bounds, so
     * 90 on 800x600 gives 600x800. The input is recycled only when a different bitmap came back
     * and recycle is true.
     */
    @SuppressWarnings("UnusedParameters")
    @Nullable
    public static Bitmap rotate(Bitmap bmp, int degrees,float px,float py,boolean recycle) throws OutOfMemoryError {
        if(bmp!=null&&degrees%360!=0){
            final int width = bmp.getWidth();
            final int height = bmp.getHeight();
            final Matrix matrix = new Matrix();
            matrix.setRotate(degrees, px, py);
            final Bitmap bitmap = Bitmap.createBitmap(bmp,0,0, width, height, matrix, true);
            if(bitmap!=null&&bitmap!=bmp&&recycle){
                bmp.recycle();
            }
            return bitmap;
        }
        return bmp;
    }

    /**
     * Fill-and-crop to w x h, centred, with no face hint.
     */
    public static Bitmap getFitOutBitmap(Bitmap bitmap,int w,int h) throws OutOfMemoryError {
        return getFitOutBitmap(bitmap,w,h,null);
    }

    /**
     * Scales and crops bitmap so it fully covers width x height without distortion, into a new
     * bitmap in the source config, or ARGB_8888 when the config is unknown. Returns the input
     * itself when sizes already match or allocation fails, and null for a null bitmap or a
     * non-positive target. faceRegion, if given, is in fractions of the bitmap size and shifts the
     * crop window so the face stays visible.
     */
    public static Bitmap getFitOutBitmap(Bitmap bitmap,int width,int height,RectF faceRegion) throws OutOfMemoryError {
        Bitmap newBitmap = null;
        if (bitmap != null && width > 0 && height > 0) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            final int sx = bw - width;
            final int sy = bh - height;
            if (sx == 0 && sy == 0) {
                return bitmap;
            }
            final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            try {
                if (bitmap.getConfig() == null) {
                    newBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                } else {
                    newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
                }
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newBitmap == null)
                return bitmap;

            Canvas canvas = new Canvas(newBitmap);
            Rect src = new Rect();

            // When the source is only 1 to 9 pixels larger on both axes, half the excess is
            // trimmed from each side instead of computing a scale. Example: 405x404 into 400x400
            // gives sx=5, sy=4 and src (2,2,403,402), which drawBitmap then fits to the
            // destination.
            if (sx > 0 && sx < 10 && sy > 0 && sy < 10) {
                src.set(sx / 2, sy / 2, bw - sx / 2, bh - sy / 2);
            } else {
                float left = 0;
                float top = 0;
                float vWidth = 0;
                float vHeight = 0;
                float scale;
                // Compares aspect ratios by cross-multiplying. True means the bitmap is relatively
                // wider than the target, so height sets the scale and the sides are trimmed.
                // Example: 800x600 into 400x400: 800*400 > 400*600, scale=400/600, vWidth=600,
                // left=100, giving src (100,0,700,600). Upscaling (negative sx or sy) also comes
                // here.
                if (bw * height > width * bh) {
                    //bitmap宽度大于viewSize
                    scale = height / (float) bh;
                    vWidth = width / scale;
                    left = (bw - vWidth) * 0.5f;
                } else {
                    //bitmap的高度大于viewSize
                    scale = width / (float) bw;
                    vHeight = height / scale;
                    top = (bh - vHeight) * 0.5f;
                }

                // 默认按中心裁切
                int l = (int) (left + 0.5f);
                // left and top are rounded to the nearest pixel with +0.5, and right and bottom
                // mirror them so the window stays centred; only one of left and top is non-zero.
                int t = (int) (top + 0.5f);
                int r = bw - l;
                int b = bh - t;

                // Face coordinates are multiplied by bw and bh, so faceRegion is read as fractions
                // of the bitmap. Only the trimmed axis moves: vWidth>0 means horizontal cropping,
                // vHeight>0 vertical.
                if (faceRegion != null) {
                    float cx = (faceRegion.right - faceRegion.left) / 2 + faceRegion.left;
                    float cy = (faceRegion.bottom - faceRegion.top) / 2 + faceRegion.top;
                    int centerX = (int) (cx * bw);
                    int centerY = (int) (cy * bh);
                    if (vWidth > 0) {
                        // 人脸超出按中心裁切的范围时 以人脸中心裁切
                        if (!(faceRegion.left * bw > left && faceRegion.right * bw < bw - left)) {
                            float halfWidth = vWidth / 2;
                            if (centerX >= halfWidth && bw - centerX >= halfWidth) {
                                // 如果中心在可范围正好以中心点对齐
                                l = (int) (centerX - halfWidth);
                                r = (int) (l + vWidth);
                            } else if (centerX < halfWidth) {
                                // 则中心点范围靠左(完全居左)
                                l = 0;
                                r = (int) vWidth;
                            } else {
                                // 则中心点范围靠右(完全居右)
                                l = (int) (bw - vWidth);
                                r = bw;
                            }
                            t = 0;
                            b = bh;
                        }
                    } else if (vHeight > 0) {
                        // 人脸超出按中心裁切的范围时 以人脸中心裁切
                        if (!(faceRegion.top * bh > top && faceRegion.bottom * bh < bh - top)) {
                            float halfHeight = vHeight / 2;
                            if (centerY >= halfHeight && bh - centerY >= halfHeight) {
                                // 完全居中
                                t = (int) (centerY - halfHeight);
                                b = (int) (t + vHeight);
                            } else if (centerY < halfHeight) {
                                // 完全居上
                                t = 0;
                                b = (int) vHeight;
                            } else {
                                //完全居下
                                t = (int) (bh - vHeight);
                                b = bh;
                            }
                            l = 0;
                            r = bw;
                        }
                    }
                }
                src.set(l, t, r, b);
            }
            // The whole destination is drawn in one call; the FILTER_BITMAP_FLAG paint smooths the
            // scaling from src to dst.
            Rect dst = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, dst, paint);
            return newBitmap;
        }
        return null;
    }

    /**
     * Largest size with the source aspect ratio that fits inside vw x vh, as {width, height}; sw
     * and sh must be positive. The smaller ratio decides. Example: 800x600 into 400x400: fx=0.5,
     * fy≈0.667, so the result is {400, (int)(300+0.5)=300}.
     */
    @Size(value = 2)
    public static int[] getFitInSize(int sw,int sh,int vw,int vh){
        int[] imageSize = {0,0};
        double fx = vw / (double) sw;
        double fy = vh / (double) sh;
        if(fx > fy){
            imageSize[0] = (int)(sw*fy+0.5);
            imageSize[1] = vh;
        }else{
            imageSize[0] = vw;
            imageSize[1] = (int)(sh*fx+0.5);
        }
        return imageSize;
    }

    /**
     * Smallest size with the source aspect ratio that covers vw x vh, as {width, height}; the
     * larger ratio decides. Example: 800x600 for 400x400: fy≈0.667 > fx=0.5, so
     * {(int)(533.3+0.5)=533, 400}. One side equals the target and the other covers it.
     */
    @Size(value = 2)
    public static int[] getFitOutSize(int sw,int sh,int vw,int vh){
        int[] imageSize = {0,0};
        double fx = vw / (double) sw;
        double fy = vh / (double) sh;
        if(fx > fy){
            imageSize[0] = vw;
            imageSize[1] = (int)(sh*fx+0.5);
        }else{
            imageSize[0] = (int)(sw*fy+0.5);
            imageSize[1] = vh;
        }
        return imageSize;
    }

    /**
     * Reads only the header (inJustDecodeBounds), so no pixels are allocated. Returns {width,
     * height}, or {0,0} for an empty path; for files the decoder cannot read, the values are not
     * positive, which isValidImage treats as invalid.
     */
    @Size(value = 2)
    public static int[] getImageSize(String imagePath,boolean inspectOrientation){
        int[] imageSize = {0,0};
        if(TextUtils.isEmpty(imagePath)){
            return imageSize;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//读取边框
        BitmapFactory.decodeFile(imagePath,opts);
        imageSize[0] = opts.outWidth;
        imageSize[1] = opts.outHeight;
        if(inspectOrientation){
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(exif!=null){
                int iOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                // EXIF orientation values 6 and 8 are the 90° and 270° rotations, so the displayed
                // size swaps width and height; any other value, including a missing tag read as 0,
                // keeps the stored size.
                if(iOrientation==6||iOrientation==8){
                    imageSize[0] = opts.outHeight;
                    imageSize[1] = opts.outWidth;
                }
            }
        }
        return imageSize;
    }

    /**
     * True only when the file exists and its header reports positive width and height; pixels are
     * never decoded. A null filePath throws from the File constructor.
     */
    public static boolean isValidImage(String filePath){
        if(new File(filePath).exists()==false)
            return false;
        int[] wh = getImageSize(filePath,false);
        if(wh[0]<=0||wh[1]<=0)
            return false;
        return true;
    }


    /**
     * Axis for flip; NONE makes flip return its input unchanged.
     */
    public enum Direction {
        VERTICAL,
        HORIZONTAL,
        NONE
    }

    /**
     * 图片翻转  
     *  
     * @param bmp  
     *            要翻转的Bitmap
     * @return Bitmap
     */
    @Nullable
    public static Bitmap flip(Bitmap bmp, Direction mode) {
        // Mirrors with a negative scale on one axis; createBitmap places the mirrored content back
        // at the origin, so the result keeps the source size. The source is never recycled, and an
        // OutOfMemoryError yields null.
        Matrix matrix = new Matrix();
        if (mode == Direction.VERTICAL) {
            // 垂直翻转  
            matrix.preScale(1, -1);
        } else if (mode == Direction.HORIZONTAL) {
            // 水平翻转  
            matrix.preScale(-1, 1);
        } else {
            return bmp;
        }
        Bitmap flipped = null;
        try{
            flipped = Bitmap.createBitmap(bmp,0,0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return flipped;
    }

    /**
     * 加载bitmap
     * @param bltPath
     * @return
     */
    public static Bitmap loadBitmap(String bltPath) throws OutOfMemoryError {
        // Decodes the whole file at full resolution, then applies EXIF rotation. Only a ".png"
        // extension, as FileUtils.getFileType reports it, requests ARGB_8888; other files keep the
        // decoder default config.
        boolean isARGB8888 = ".png".equalsIgnoreCase(FileUtils.getFileType(bltPath));
        BitmapFactory.Options options = createNativeAllocOptions(isARGB8888);
        options.inJustDecodeBounds = false;

        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(bltPath, options);
        } catch(Exception e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        if (bmp == null)
            return null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(bltPath);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Orientations other than the three pure rotations, such as mirrored ones, are ignored.
        // rotate recycles the unrotated bitmap once it has created a new one.
        if(exif!=null){
            int degree = 0;
            int t = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if(t == ExifInterface.ORIENTATION_ROTATE_180)
                degree = 180;
            else if(t == ExifInterface.ORIENTATION_ROTATE_90)
                degree = 90;
            else if(t == ExifInterface.ORIENTATION_ROTATE_270)
                degree = 270;
            if(degree > 0)
                bmp = rotate(bmp, degree);
        }

        return bmp;
    }

    /**
     * Shared decode options for the loaders. It sets ARGB_8888 only when asked, sets inMutable so
     * the decoded bitmap can be altered or drawn on, and adds the purgeable and input-shareable
     * flags. Callers set inJustDecodeBounds and inSampleSize themselves.
     */
    public static BitmapFactory.Options createNativeAllocOptions(boolean isARGB8888) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if(isARGB8888) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inMutable = true;
        return options;
    }

    /**
     * Default blur with radius 6 on both axes.
     */
    public static Bitmap boxBlurFilter(Bitmap bmp) throws OutOfMemoryError {
        return boxBlurFilter(bmp,6,6);
    }

    /**
     * 均值模糊(box blur)
     * @param bmp
     * @return
     */
    public static Bitmap boxBlurFilter(Bitmap bmp,float hRadius, float vRadius) throws OutOfMemoryError {
        // Repeats a box blur four rounds, each a horizontal then a vertical pass, then applies one
        // fractional pass per axis for the part of the radius after the point. Each pass writes
        // its output transposed, so swapping width and height on the second call blurs the other
        // axis. An even number of passes leaves pix in row order again. bmp is only read; out is a
        // new ARGB_8888 bitmap, and the two int arrays cost 8 bytes per pixel.
        if(bmp==null)
            return null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pix = new int[width * height];
        int[] pix2 = new int[width * height];
        Bitmap out = Bitmap.createBitmap(width,height,Config.ARGB_8888);
        bmp.getPixels(pix, 0, width, 0, 0, width, height);
        // Passes alternate pix → pix2 → pix, so after every round the current image is back in
        // pix.
        int passes = 4;
        int i;
        for ( i = 0; i < passes; i++ ) {
            boxBlurPass( pix, pix2, width, height, hRadius );
            boxBlurPass( pix2, pix, height, width, vRadius );
        }
        // With the default whole-number radius 6 the fraction is 0, so these passes copy pixels
        // unchanged apart from the transpose.
        fractionalBlurPass( pix, pix2, width, height, hRadius );
        fractionalBlurPass( pix2, pix, height, width, vRadius );
        out.setPixels(pix, 0, width, 0, 0, width, height);

        return out;
    }

    /**
     * Limits x to the range a..b; a must not exceed b.
     */
    private static int clamp( int x, int a, int b ) {
        return (x < a) ? a : (x > b) ? b : x;
    }

    /**
     * Sliding-window box blur along each row of inPixels, written as a column of outPixels:
     * outIndex starts at y and steps by height, which transposes the image. The window spans
     * 2*iradius+1 pixels and reuses the edge pixel past either end. Only the integer part of
     * hRadius is used.
     */
    private static void boxBlurPass( int[] inPixels, int[] outPixels, int width, int height, float hRadius ) {
        int index = 0;

        int iradius = (int)hRadius;
        int widthMinus1 = width-1;
        int tableSize = iradius*2+1;
        // Lookup table for sum/tableSize. A channel sum never exceeds 255*tableSize, so
        // 256*tableSize entries cover every sum; radius 6 gives tableSize 13 and 3328 entries.
        int divide[] = new int[256*tableSize];

        for ( int i = 0; i < 256*tableSize; i++ )
            divide[i] = i/tableSize;

        for ( int y = 0; y < height; y++ ) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Primes the running sums for x=0 over -iradius..iradius, clamping so the left edge
            // pixel is counted once for each position outside the row.
            for ( int i = -iradius; i <= iradius; i++ ) {
                int rgb = inPixels[ index + clamp(i, 0, width-1) ];

                ta += (rgb >> 24) & 0xFF;
                tr += (rgb >> 16) & 0xFF;
                tg += (rgb >> 8) & 0xFF;
                tb += rgb & 0xFF;
            }

            for ( int x = 0; x < width; x++ ) {
                outPixels[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

                // Slides the window right: it adds the pixel entering at x+iradius+1 and removes
                // the one leaving at x-iradius, both clamped to the row, so each output pixel
                // costs constant time whatever the radius.
                int i1 = x+iradius+1;
                if ( i1 > widthMinus1 ) i1 = widthMinus1;
                int i2 = x-iradius;
                if ( i2 < 0 ) i2 = 0;
                int rgb1 = inPixels[index+i1];
                int rgb2 = inPixels[index+i2];

                ta += ((rgb1 >> 24) & 0xFF) - ((rgb2 >> 24) & 0xFF);
                // The difference of the masked values is taken before shifting, so the arithmetic
                // shift keeps a negative difference negative.
                tr += ((rgb1 & 0xFF0000) - (rgb2 & 0xFF0000)) >> 16;
                tg += ((rgb1 & 0xFF00) - (rgb2 & 0xFF00)) >> 8;
                tb += (rgb1 & 0xFF) - (rgb2 & 0xFF);
                outIndex += height;
            }
            index += width;
        }
    }

    /**
     * Adds the fractional part f of the radius. Each interior pixel becomes (centre +
     * f*(left+right)) * f1, with f1 = 1/(1+2f). Radius 6.5 gives f=0.5 and f1=0.5, so channels
     * 100, 200, 100 become (200+100)*0.5=150. The first and last pixel of each row are copied, and
     * output is transposed like boxBlurPass.
     */
    private static void fractionalBlurPass( int[] inPixels, int[] outPixels, int width, int height, float hRadius ) {
        float f = hRadius-(int)hRadius;
        float f1 = 1.0f/(1+2*f);
        int index = 0;

        for ( int y = 0; y < height; y++ ) {
            int outIndex = y;
            outPixels[outIndex] = inPixels[index];
            outIndex += height;

            for ( int x = 1; x < width-1; x++ ) {
                int i = index+x;
                int rgb1 = inPixels[i-1];
                int rgb2 = inPixels[i];
                int rgb3 = inPixels[i+1];

                int a1 = (rgb1 >> 24) & 0xFF;
                int r1 = (rgb1 >> 16) & 0xFF;
                int g1 = (rgb1 >> 8) & 0xFF;
                int b1 = rgb1 & 0xFF;
                int a2 = (rgb2 >> 24) & 0xFF;
                int r2 = (rgb2 >> 16) & 0xFF;
                int g2 = (rgb2 >> 8) & 0xFF;
                int b2 = rgb2 & 0xFF;
                int a3 = (rgb3 >> 24) & 0xFF;
                int r3 = (rgb3 >> 16) & 0xFF;
                int g3 = (rgb3 >> 8) & 0xFF;
                int b3 = rgb3 & 0xFF;
                a1 = a2 + (int)((a1 + a3) * f);
                r1 = r2 + (int)((r1 + r3) * f);
                g1 = g2 + (int)((g1 + g3) * f);
                b1 = b2 + (int)((b1 + b3) * f);
                // Compound assignment truncates the float product back to int.
                a1 *= f1;
                r1 *= f1;
                g1 *= f1;
                b1 *= f1;
                outPixels[outIndex] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
                outIndex += height;
            }
            outPixels[outIndex] = inPixels[index+width-1];
            index += width;
        }
    }

    /**
     * Recycles the bitmap behind the ImageView's BitmapDrawable, if not already recycled, and
     * clears the view. Any other view or cache holding the same Bitmap must not draw it
     * afterwards. Other drawable types are not recycled, though the view is still cleared.
     */
    public static void releaseImageViewBitmap(final ImageView imgv){
        if(imgv==null)
            return;
        Drawable d = imgv.getDrawable();
        if(d!=null&&d instanceof BitmapDrawable){
            Bitmap bmp = ((BitmapDrawable)d).getBitmap();
            if(bmp!=null&&!bmp.isRecycled()){
                bmp.recycle();
            }
        }
        imgv.setImageBitmap(null);
    }

    /**
     * Loads a file scaled down to fit inside vw x vh, honouring EXIF rotation. It reads bounds,
     * swaps width and height for 90° or 270° images, and computes the fit-in size. It then decodes
     * with a sample size, resizes exactly if the result is still too big, and rotates. Returns
     * null when the header cannot be read or decoding fails.
     */
    @SuppressWarnings("ConstantConditions")
    public static Bitmap loadFitInBitmap(String bltPath,int vw,int vh) throws OutOfMemoryError {
        Bitmap bmp = null;
        String fileExtension = FileUtils.getFileType(bltPath);
        boolean isARGB8888 = fileExtension!=null&&fileExtension.equalsIgnoreCase(".png");
        BitmapFactory.Options options = createNativeAllocOptions(isARGB8888);
        options.inJustDecodeBounds = true;//读取边框
        BitmapFactory.decodeFile(bltPath,options);
        if(options.outHeight<=0||options.outWidth<=0)
            return null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(bltPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int degree = 0;
        int iw = options.outWidth;
        int ih = options.outHeight;
        if(exif!=null){
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                degree = 180;
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                degree = 90;
                iw = options.outHeight;
                ih = options.outWidth;
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                degree = 270;
                iw = options.outHeight;
                ih = options.outWidth;
            }
        }

        int[] fitInSize = getFitInSize(iw,ih,vw,vh);
        int dw = fitInSize[0];
        int dh = fitInSize[1];
        // The larger integer ratio becomes inSampleSize, floored at 1, so the decode is not larger
        // than needed on either axis. Example: 4000x3000 into 1000x1000: fit-in size 1000x750,
        // sy=floor(3000/750)=4, sx=floor(4000/1000)=4, so inSampleSize=4 and the decode is about
        // 1000x750.
        int sy = (int)Math.floor(ih/(double)dh);
        int sx = (int)Math.floor(iw/(double)dw);

        options.inSampleSize = sy;
        if(options.inSampleSize < sx)
            options.inSampleSize = sx;
        if(options.inSampleSize <1)
            options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(bltPath,options);
        } catch(Exception e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        if (bmp == null)
            return null;

        // 旋转前的bitmap宽高与目标尺寸对调
        if(degree == 90 || degree == 270){
            int tmp = dh;
            dh = dw;
            dw = tmp;
        }
        // Because the ratios were floored, the decode can still exceed the target; it is then
        // resized to exactly dw x dh before rotating. Otherwise it is only rotated.
        int h = bmp.getHeight();
        int w = bmp.getWidth();
        if(h > dh || w > dw){
            Bitmap tmpBmp = null;
            try{
                tmpBmp = Bitmap.createScaledBitmap(bmp, dw, dh, true);
                // The decoded bitmap is recycled once a distinct scaled copy exists; if scaling
                // throws, bmp becomes null and so does the result.
                if(tmpBmp!=bmp)
                    bmp.recycle();
            }catch (StackOverflowError e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            bmp = tmpBmp;
            if(degree >0)
                bmp = rotate(bmp, degree);
        }else{
            return degree >0 ? rotate(bmp, degree) : bmp;
        }

        // causeGC runs only on the path that produced a scaled copy.
        causeGC();
        return bmp;
    }

    /**
     * 按比例缩小bitmap
     * @param bmp
     * @param vw
     * @param vh
     * @return
     */
    public static Bitmap loadFitInBitmap(Bitmap bmp, int vw, int vh) throws OutOfMemoryError {
        // Returns bmp itself when it already fits (scale ≤ 1), a new scaled bitmap otherwise, and
        // null for a null or recycled input or a failed scale. Example: 800x600 into 400x400 gives
        // fit-in 400x300, scale=max(2,2)=2, result 400x300. The input is never recycled here.
        Bitmap newBmp = null;
        if(bmp!=null&&!bmp.isRecycled()){
            int iw = bmp.getWidth();
            int ih = bmp.getHeight();
            int[] fitInSize = getFitInSize(iw,ih,vw,vh);
            int dw = fitInSize[0];
            int dh = fitInSize[1];
            // The larger shrink factor is used so neither side ends above the fit-in size.
            float scale = Math.max(iw/(dw*1.0f), ih/(dh*1.0f));
            int w = (int)(iw/scale);
            int h = (int)(ih/scale);
            if(scale <= 1.0f)
                return bmp;
            try{
                newBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
            }catch(StackOverflowError e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            causeGC();
        }
        return newBmp;
    }

    /**
     * Fill-and-crop load with no face hint.
     */
    public static Bitmap loadFitOutBitmap(String bltPath,int vw,int vh,boolean scale) throws OutOfMemoryError {
        return loadFitOutBitmap(bltPath,vw,vh,scale,null);
    }
    /**
     * 按比例缩小bitmap到OutBitmap
     * @param bltPath
     * @param vw
     * @param vh
     * @param scale
     * @param faceRegion
     * @return
     */
    public static Bitmap loadFitOutBitmap(String bltPath,int vw,int vh,boolean scale,RectF faceRegion) throws OutOfMemoryError {
        // Loads a file so it fills vw x vh and crops the excess through getFitOutBitmap, honouring
        // EXIF rotation. When scale is true the crop step runs even if the decode is no larger
        // than the view, which enlarges small images to fill it.
        Bitmap bmp = null;
        String fileExtension = FileUtils.getFileType(bltPath);
        boolean isARGB8888 = fileExtension!=null&&fileExtension.equalsIgnoreCase(".png");
        BitmapFactory.Options options = createNativeAllocOptions(isARGB8888);
        options.inJustDecodeBounds = true;//读取边框
        BitmapFactory.decodeFile(bltPath,options);
        if(options.outHeight<=0||options.outWidth<=0)
            return null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(bltPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int degree = 0;
        int iw = options.outWidth;
        int ih = options.outHeight;

        if(exif!=null){
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                degree = 180;
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                degree = 90;
                iw = options.outHeight;
                ih = options.outWidth;
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                degree = 270;
                iw = options.outHeight;
                ih = options.outWidth;
            }
        }
        int[] fitInSize = getFitOutSize(iw,ih,vw,vh);
        int dw = fitInSize[0];
        int dh = fitInSize[1];
        // Here the smaller ratio is kept so the decode stays at least as large as the fill size on
        // both axes. Example: 4000x3000 for 1000x1000: fill size 1333x1000, sy=3,
        // sx=floor(3.0007)=3, so inSampleSize=3.
        int sy = (int)Math.floor(ih/(double)dh);
        int sx = (int)Math.floor(iw/(double)dw);

        options.inSampleSize = sy;
        if(options.inSampleSize > sx)
            options.inSampleSize = sx;
        if(options.inSampleSize <1)
            options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        bmp = null;

        try{
            // Files that FileUtils.isLargeFile flags are decoded through a RandomAccessFile
            // descriptor, closed in finally whether or not decoding succeeds; other files use
            // decodeFile.
            if(FileUtils.isLargeFile(bltPath)){
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(bltPath, "r");
                    bmp = BitmapFactory.decodeFileDescriptor(raf.getFD(),null,options);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    if(raf!=null)
                        try{
                            raf.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                }
            }else{
                bmp = BitmapFactory.decodeFile(bltPath,options);
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (StackOverflowError e){
            e.printStackTrace();
        }

        if (bmp == null)
            return null;

        // 旋转前的bitmap宽高与显示尺寸对调
        if(degree == 90 || degree == 270){
            int tmp = vh;
            vh = vw;
            vw = tmp;
        }

        int h = bmp.getHeight();
        int w = bmp.getWidth();
        // Cropping happens before rotation, which is why the view size was swapped above for 90°
        // or 270° images. The decoded bitmap is recycled whenever getFitOutBitmap returns a
        // different one; a null from it, for a non-positive vw or vh, leads to a null result.
        if(scale ||h > vh || w > vw){
            Bitmap tmpBmp = getFitOutBitmap(bmp,vw,vh,faceRegion);
            if(tmpBmp!=bmp)
                bmp.recycle();
            bmp = tmpBmp;
            if(degree >0)
                bmp = rotate(bmp, degree);
        }else{
            return degree >0 ? rotate(bmp, degree) : bmp;
        }

        causeGC();
        return bmp;
    }

    /**
     * Decode wrapper that swallows both exceptions and OutOfMemoryError and returns null on any
     * failure.
     */
    public static Bitmap decodeFile(String path,BitmapFactory.Options options) {
        Bitmap b = null;
        try{
            b = BitmapFactory.decodeFile(path,options);
        }catch(Exception e){
        }catch(OutOfMemoryError e){
        }
        return b;
    }

    /**
     * Epoch milliseconds of the last System.gc request made by causeGC; starting at 0 makes the
     * first call always fire.
     */
    private static long lastGcTime = 0;
    /**
     * Requests a collection at most once per 60 seconds; calls within 60000 ms of the previous
     * request do nothing.
     */
    protected static void causeGC(){
        long gcDistantTime = System.currentTimeMillis() - lastGcTime;
        if(gcDistantTime>=60000){
            System.gc();
            lastGcTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds a text key for a region; left 0.1, top 0.2, right 0.5, bottom 0.6 give
     * "left_0.1_top_0.2_right_0.5_bottom_0.6", and null gives an empty string.
     */
    public static String getRectFStr(RectF region){
        return region!=null?"left_"+region.left+"_top_"+region.top+"_right_"+region.right+"_bottom_"+region.bottom:"";
    }

    public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
        FileUtils.saveBitmapToFile(bitmap, filePath);
    }
}
