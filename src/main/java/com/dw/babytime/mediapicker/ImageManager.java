/*
 * Builds the picker's media lists from a parameter object. makeImageList returns an empty list, a
 * pictures-only ImageList, a VideoList or a MediaList over the files table, chosen by the
 * inclusion value, and passes in the baby's date groups when a baby id is given. ImageList narrows
 * its query by MIME type, then by one bucket or by date-group time ranges, and turns each cursor
 * row into an Image. Static helpers report whether the scanner is busy with external storage,
 * whether storage is mounted and whether an item is a video.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dw.babytime.engine.BTEngine;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Makes the picker's image lists over the media store: by kind (inclusion: 1 pictures, 4 videos,
 * 8 and 16 pictures and videos), bucket (folder), the baby's date groups and with or without the
 * camera tile.
 */
public class ImageManager {
    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 4;
    /**
     * Only exactly 1 or 4 get a pictures or videos list; any other inclusion, such as 8, 16 or a
     * sum like 5, gets the files-table list.
     */
    public static final int INCLUDE_FILES = 8;
    public static final int INCLUDE_MEDIA = 16;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    /**
     * Computed once, when the class loads, from the external storage path, by the same rule as
     * getBucketId.
     */
    public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    public enum DataLocation {NONE, INTERNAL, EXTERNAL, ALL}

    /** what one list shows; isEmptyImageList makes an empty list */
    public static class ImageListParam {
        public DataLocation mLocation;
        public int mInclusion;
        public int mSort;
        public String mBucketId;
        public long mBabyId;
        /**
         * -1 means all of the baby's date groups; 0 or more picks one group by its index.
         */
        public int mTimeIndex = -1;
        public boolean mNeedCameraImage;
        public boolean mIsEmptyImageList;
    }

    /** the bucket id the media store gives a folder: the hash of its lower-cased path */
    public static String getBucketId(String path) {
        // The hash may be negative, so the id string can start with a minus sign.
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public static ImageListParam getImageListParam(DataLocation location, int inclusion, int sort,
                                                   String bucketId, long babyId, int timeIndex,
                                                   boolean needCameraImage) {
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mInclusion = inclusion;
        param.mSort = sort;
        param.mBucketId = bucketId;
        param.mBabyId = babyId;
        param.mTimeIndex = timeIndex;
        param.mNeedCameraImage = needCameraImage;
        return param;
    }

    public static ImageListParam getEmptyImageListParam() {
        ImageListParam param = new ImageListParam();
        param.mIsEmptyImageList = true;
        return param;
    }

    public static IImageList makeImageList(ContentResolver cr, DataLocation location, int inclusion,
                                           int sort, String bucketId, long babyId, int timeIndex,
                                           boolean needCameraImage) {
        return makeImageList(cr, getImageListParam(location, inclusion, sort, bucketId, babyId,
                timeIndex, needCameraImage));
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        // An empty-list parameter, a null resolver or the NONE location gives an EmptyImageList,
        // whose methods return zero, null, false or -1.
        if (param.mIsEmptyImageList || cr == null || param.mLocation == DataLocation.NONE) {
            return new EmptyImageList();
        }
        List<MediaDateItem> times = null;
        // Only a positive baby id loads date groups from the engine; those groups then narrow the
        // query by time.
        if (param.mBabyId > 0) {
            times = BTEngine.singleton().getBabyMgr().getBabyMoment(param.mBabyId);
        }
        // Any location other than INTERNAL, that is EXTERNAL or ALL, reads the external volume.
        boolean internal = param.mLocation == DataLocation.INTERNAL;
        BaseImageList list;
        if (param.mInclusion == INCLUDE_VIDEOS) {
            Uri uri = internal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            list = new VideoList(cr, uri, param.mSort, param.mBucketId, times, param.mTimeIndex, false);
        } else if (param.mInclusion == INCLUDE_IMAGES) {
            Uri uri = internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            list = new ImageList(cr, uri, param.mSort, param.mBucketId, times, param.mTimeIndex);
        } else {
            Uri uri = MediaStore.Files.getContentUri(internal ? "internal" : "external");
            list = new MediaList(cr, uri, param.mSort, param.mBucketId, times, param.mTimeIndex, false, false);
        }
        // The camera tile is shown only when asked for and when no baby is given, so date-grouped
        // lists never carry it.
        list.setCameraItem(param.mNeedCameraImage && param.mBabyId <= 0);
        return list;
    }

    public static IImageList makeEmptyImageList() {
        return new EmptyImageList();
    }

    public static boolean isVideo(IImage image) {
        if (image == null) return false;
        if (image instanceof VideoObject || image instanceof SelectedVideo) return true;
        String mime = image.getMimeType();
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The scanner URI answers with the volume being scanned; only a single row reading
            // external counts as scanning, and any query error gives false.
            cursor = cr.query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME},
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    result = "external".equals(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** makes DCIM/100ANDRO, the folder other systems look for when they read the camera pictures */
    public static void ensureOSXCompatibleFolder() {
        File nnnAAAAA = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/100ANDRO");
        // mkdirs is tried only when the folder is missing; a failure is logged and not thrown.
        if (!nnnAAAAA.exists() && !nnnAAAAA.mkdirs()) {
            android.util.Log.e("ImageManager", "create NNNAAAAA file: " + nnnAAAAA.getPath() + " failed");
        }
    }

    /** pictures only, from the images table */
    static class ImageList extends BaseImageList {
        /**
         * loadImageFromCursor reads these columns by position (0 id, 1 path, 2 date taken, 3
         * title, 4 MIME, 5 date modified, 6 orientation, 7 size), so their order must stay.
         */
        private static final String[] PROJECTION = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        /**
         * Six types, matching the six placeholders in whereClause; whereClauseArgs puts them first
         * so the bucket or time arguments follow in placeholder order.
         */
        private static final String[] MIME_TYPES = {"image/jpeg", "image/png", "image/bmp", "image/gif", "image/jpg", "image/x-ms-bmp"};

        ImageList(ContentResolver cr, Uri uri, int sort, String bucketId, List<MediaDateItem> times, int timeIndex) {
            super(cr, uri, sort, bucketId, times, timeIndex, false);
        }

        private String whereClause() {
            String where = "mime_type in (?, ?, ?, ?, ?, ?)";
            // A bucket id wins over date groups; when both are set, only the bucket filters.
            if (mBucketId != null) {
                return where + " AND bucket_id = ?";
            } else if (mTimes != null) {
                // With a time index only one range condition is built, otherwise one for each date
                // group.
                return where + " AND (" + getWhereClauseString(mTimeIndex >= 0 ? 1 : mTimes.size()) + ")";
            }
            return where;
        }

        private String[] whereClauseArgs() {
            java.util.ArrayList<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(MIME_TYPES));
            if (mBucketId != null) {
                args.add(mBucketId);
            } else if (mTimes != null) {
                // The group range mirrors whereClause: [mTimeIndex, mTimeIndex + 1) or every
                // group, each adding a start and an end argument. For example, 3 groups with index
                // -1 give 6 MIME plus 6 time arguments.
                int from = mTimeIndex >= 0 ? mTimeIndex : 0;
                int to = mTimeIndex >= 0 ? mTimeIndex + 1 : mTimes.size();
                for (int i = from; i < to; i++) {
                    long start = mTimes.get(i).mStartTime;
                    args.add(String.valueOf(start));
                    args.add(String.valueOf(getEndTime(start)));
                }
            }
            return args.toArray(new String[0]);
        }

        @Override
        protected Cursor createCursor(boolean bMainThread) {
            try {
                // Any query failure is printed and turns into a null cursor.
                return mContentResolver.query(mBaseUri, PROJECTION, whereClause(), whereClauseArgs(), sortOrder());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected BaseImage loadImageFromCursor(Cursor cursor) {
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            long dateTaken = cursor.getLong(2);
            // A zero date taken falls back to DATE_MODIFIED, which is in seconds, so it is
            // multiplied by 1000 to give milliseconds.
            if (dateTaken == 0) {
                dateTaken = cursor.getLong(5) * 1000;
            }
            String title = cursor.getString(3);
            // An empty or missing title is replaced by the file path.
            if (title == null || title.length() == 0) {
                title = path;
            }
            // The cursor position becomes the image's index in this list.
            return new Image(this, mContentResolver, id, cursor.getPosition(), contentUri(id), path,
                    cursor.getString(4), dateTaken, title, cursor.getInt(6), cursor.getInt(7));
        }

        @Override
        protected long getImageId(Cursor cursor) {
            return cursor.getLong(0);
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            HashMap<String, String> result = new HashMap<String, String>();
            Cursor c = null;
            try {
                // Appends a distinct=true query parameter and reuses the list's own filter and
                // sort, so the buckets match the list's items.
                c = mContentResolver.query(mBaseUri.buildUpon().appendQueryParameter("distinct", "true").build(),
                        new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID},
                        whereClause(), whereClauseArgs(), sortOrder());
                while (c != null && c.moveToNext()) {
                    // Keyed by bucket id, so a repeated id keeps the last display name read.
                    result.put(c.getString(1), c.getString(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
            return result;
        }
    }

    /** a list with nothing in it */
    static class EmptyImageList implements IImageList {
        /**
         * A fresh map on each call, so callers can change it freely.
         */
        public HashMap<String, String> getBucketIds() {
            return new HashMap<String, String>();
        }

        public void setLimit(boolean limit) {
        }

        public void openCursor() {
        }

        public void closeCursor() {
        }

        public int getCount() {
            return 0;
        }

        public boolean isEmpty() {
            return true;
        }

        public IImage getImageAt(int i) {
            return null;
        }

        public IImage getImageForUri(Uri uri) {
            return null;
        }

        public boolean removeImage(IImage image) {
            return false;
        }

        public boolean removeImageAt(int i) {
            return false;
        }

        public int getImageIndex(IImage image) {
            return -1;
        }

        public void close() {
        }
    }
}
