/*
 * Runs as an AsyncTask. doInBackground writes the JPEG bytes to a timestamped file in
 * FileConfig.SAVE_DIR, stamps EXIF orientation and optional GPS, then decodes a downsampled,
 * rotated preview bitmap. onPostExecute hands the resulting Message to the callback. The
 * constructor captures every input, so the Integer parameters of execute are not read. On any
 * exception or out-of-memory error the file is deleted and the message carries MSG_FAILED.
 */
package com.dw.babytime.media.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Message;

import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.util.BTBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a picture the camera took (JPEG bytes) in the camera folder, with the orientation the
 * device was held in and the place (EXIF), off the main thread; then tells the callback on the
 * main thread: what 1 with a BitmapSaveResult (path, and the picture upright for a preview), or
 * what 254 when saving failed.
 */
public class CaptureSaveTask extends AsyncTask<Integer, Void, Message> {
    public static final int MSG_SAVED = 1;
    public static final int MSG_FAILED = 254;
    /**
     * The longest side the preview bitmap may keep after power-of-two downsampling.
     */
    private static final int PREVIEW_MAX_SIDE = 1920;

    public interface CaptureResultMsgCallback {
        void handleMsg(Message msg);
    }

    private final byte[] data;
    private final Location location;
    private final int deviceOrientation;
    private final boolean backCamera;
    private final CaptureResultMsgCallback callback;

    public CaptureSaveTask(byte[] data, Location location, int deviceOrientation, boolean backCamera,
                           CaptureResultMsgCallback callback) {
        this.data = data;
        this.location = location;
        this.deviceOrientation = deviceOrientation;
        this.backCamera = backCamera;
        this.callback = callback;
    }

    /** the turn of the sensor's picture for a device held at deviceOrientation, as the videos get */
    private int rotation() {
        // Back camera: (90 + o) mod 360, so o = 270 gives 0. Front camera: (270 - o + 360) mod
        // 360, so o = 90 gives 180. For o of 0, 90, 180 or 270, the result is one of those same
        // four values.
        return backCamera ? (90 + deviceOrientation) % 360 : (270 - deviceOrientation + 360) % 360;
    }

    /**
     * Any angle other than 90, 180 or 270, including 0, maps to normal orientation.
     */
    private static int exifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Converts a decimal coordinate into EXIF rational degrees, minutes and seconds. The sign is
     * dropped because the REF tags carry the hemisphere. For example, 37.5 gives 37, then 0.5 * 60
     * = 30 minutes, then 0 seconds, so the result is "37/1,30/1,0/1000".
     */
    private static String gpsValue(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        // Seconds are kept in thousandths so the rational keeps sub-second precision with integer
        // parts.
        int seconds = (int) Math.round((value - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    @Override
    protected Message doInBackground(Integer... params) {
        Message msg = new Message();
        // Null or empty data fails here without touching the disk.
        if (data == null || data.length == 0) {
            msg.what = MSG_FAILED;
            return msg;
        }
        File dir = new File(FileConfig.SAVE_DIR);
        // If the folder cannot be created, opening the stream below throws and the failure path
        // runs.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Locale.US keeps the digits in the name ASCII whatever the device language; the
        // millisecond field separates shots taken within the same second.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // Closed and set to null before ExifInterface opens the file, so the bytes are on disk
            // and the finally block skips a second close.
            out.close();
            out = null;
            // The orientation goes into EXIF only; the pixel data written to the file is not
            // rotated.
            int degrees = rotation();
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exifOrientation(degrees)));
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsValue(location.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsValue(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
            }
            exif.saveAttributes();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the dimensions without allocating pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample until the longest side fits. A 4000 px side gives 4000, then
            // 2000, then 1000, so sample ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > PREVIEW_MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Unlike the file, the preview bitmap is rotated to stand upright. A failed decode
            // leaves bitmap null, and the result still counts as saved.
            if (bitmap != null && degrees != 0) {
                Matrix m = new Matrix();
                m.setRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may return the same object when nothing changes, so the source is
                // recycled only when a new bitmap came back.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            BTBitmapUtils.BitmapSaveResult result = new BTBitmapUtils.BitmapSaveResult();
            result.path = file.getAbsolutePath();
            result.bitmap = bitmap;
            msg.what = MSG_SAVED;
            msg.obj = result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            file.delete();
            msg.what = MSG_FAILED;
        } finally {
            // Still non-null only when the write or the first close threw.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        // Runs on the main thread; with a null callback, the result and any bitmap in it are
        // dropped.
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}
