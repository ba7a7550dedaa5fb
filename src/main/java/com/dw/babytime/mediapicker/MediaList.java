package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.babytime.util.BTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaList extends BaseImageList {
    private final static String TAG = "MediaList";
    /**
     * Thirteen values in the exact order of the placeholders in buildSelection: two media_type
     * values, six image MIME types, then five video MIME types.
     */
    private static final String[] allMediaArgs = {
            "1",
            "3",
            "image/jpeg", "image/png", "image/bmp", "image/gif", "image/jpg", "image/x-ms-bmp",
            "video/mp4", "video/3gp", "video/3gpp", "video/3gpp2", "video/ext-mp4"};
    /**
     * Six values matching buildVideoSelection: one media_type value, then the five video MIME
     * types.
     */
    private static final String[] videoArgs = {
            "3",
            "video/mp4", "video/3gp", "video/3gpp", "video/3gpp2", "video/ext-mp4"};
    /**
     * Column positions here are what loadImageFromCursor and getImageId read by index, so
     * reordering this array breaks them.
     */
    private static final String[] queryColumns = {
            "_id",
            "_data",
            "title",
            "date_modified",
            "media_type",
            "mime_type",
            "width",
            "height",
            "datetaken",
            "mini_thumb_magic",
            "duration",
            "resolution",
            "orientation",
            "_size"
    };

    private boolean videoOnly = false;
    private boolean videoBelow3Mins = false;

    public void setVideoBelow3Mins(boolean videoBelow3Mins) {
        this.videoBelow3Mins = videoBelow3Mins;
    }

    public MediaList(ContentResolver cr, Uri baseUri, int sort, String bucketId,
                     List<MediaDateItem> times, int timeIndex, boolean limit, boolean videoOnly) {
        super(cr, baseUri, sort, bucketId, times, timeIndex, limit);
        this.videoOnly = videoOnly;
    }

    /**
     * Picks one of three shapes (bucket, time ranges, or unfiltered), each with thirteen leading
     * placeholders, so buildSelectionArgs must pick the same branch. With mLimit, images must be
     * at least 200 by 200 or larger than 20480 bytes; videos need a positive duration, and with
     * videoBelow3Mins also under 180000 ms.
     */
    private String buildSelection() {
        if (mBucketId != null) {
            return (mLimit
                    ? "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?) AND ((width >= 200 AND height >= 200) OR _size > 20480)) OR ((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)) AND bucket_id = ?"
                    : "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?)) OR ((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)) AND bucket_id = ?");
        } else if (mTimes != null) {
            // A non-negative mTimeIndex narrows the query to that single range instead of all of
            // mTimes.
            if (mTimeIndex >= 0) {
                return "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?)) OR " +
                        (!videoBelow3Mins ? "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)" : "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0 AND duration < 180000)") +
                        ") AND (" + getWhereClauseString(1) + ")";
            }
            return "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?)) OR " +
                    (!videoBelow3Mins ? "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)" : "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0 AND duration < 180000)") +
                    ") AND (" + getWhereClauseString(mTimes.size()) + ")";
        }
        return (mLimit
                ? "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?) AND ((width >= 200 AND height >= 200) OR _size > 20480)) OR " +
                (!videoBelow3Mins ? "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)" : "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0 AND duration < 180000)") + ")"
                : "(media_type = ? OR media_type = ?) AND ((mime_type in (?, ?, ?, ?, ?, ?)) OR " +
                (!videoBelow3Mins ? "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)" : "((mime_type in (?, ?, ?, ?, ?)) AND duration > 0 AND duration < 180000)") + ")");
    }

    /**
     * Video-only twin of buildSelection with six leading placeholders, matching videoArgs; it
     * applies neither the size limit nor the three-minute cap.
     */
    private String buildVideoSelection() {
        if (mBucketId != null) {
            return "(media_type = ?) AND (((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)) AND " + "bucket_id = ?";
        } else if (mTimes != null) {
            if (mTimeIndex >= 0) {
                return "(media_type = ?) AND (((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)) AND (" + getWhereClauseString(1) + ")";
            }
            return "(media_type = ?) AND (((mime_type in (?, ?, ?, ?, ?)) AND duration > 0)) AND (" + getWhereClauseString(mTimes.size()) + ")";
        }
        return "(media_type = ?) AND (((mime_type in (?, ?, ?, ?, ?)) AND duration > 0))";
    }

    /**
     * Appends values after the thirteen shared ones in the order their placeholders appear in the
     * selection.
     */
    private String[] buildSelectionArgs() {
        if (mBucketId != null) {
            String[] block = new String[allMediaArgs.length + 1];
            System.arraycopy(allMediaArgs, 0, block, 0, allMediaArgs.length);
            block[block.length - 1] = mBucketId;
            return block;
        } else if (mTimes != null) {
            // Two values per range: with three ranges and mTimeIndex -1 the array has 13 + 6 = 19
            // slots, indexes 13 to 18 holding start and end pairs; with mTimeIndex 2 it has 15.
            String[] args = new String[mTimeIndex >= 0 ? allMediaArgs.length + 2 : (allMediaArgs.length + mTimes.size() * 2)];
            System.arraycopy(allMediaArgs, 0, args, 0, allMediaArgs.length);
            List<Long> times = new ArrayList<>();
            if (mTimeIndex >= 0) {
                try {
                    times.add(mTimes.get(mTimeIndex).mStartTime);
                    // The end value comes from getEndTime applied to the start time, not from
                    // mEndTime.
                    times.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception e) {
                }
            } else {
                for (int i = 0; i < mTimes.size(); i++) {
                    times.add(mTimes.get(i).mStartTime);
                    times.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }
            for (int i = 0; i < times.size(); i++) {
                args[allMediaArgs.length + i] = String.valueOf(times.get(i));
            }
            return args;
        } else {
            return allMediaArgs;
        }
    }

    private String[] buildVideoSelectionArgs() {
        if (mBucketId != null) {
            String[] block = new String[videoArgs.length + 1];
            System.arraycopy(videoArgs, 0, block, 0, videoArgs.length);
            block[block.length - 1] = mBucketId;
            return block;
        } else if (mTimes != null) {
            String[] args = new String[mTimeIndex >= 0 ? videoArgs.length + 2 : (videoArgs.length + mTimes.size() * 2)];
            System.arraycopy(videoArgs, 0, args, 0, videoArgs.length);
            List<Long> times = new ArrayList<>();
            if (mTimeIndex >= 0) {
                try {
                    times.add(mTimes.get(mTimeIndex).mStartTime);
                    times.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception e) {
                }
            } else {
                for (int i = 0; i < mTimes.size(); i++) {
                    times.add(mTimes.get(i).mStartTime);
                    times.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }
            for (int i = 0; i < times.size(); i++) {
                args[videoArgs.length + i] = String.valueOf(times.get(i));
            }
            return args;
        } else {
            return videoArgs;
        }
    }

    @Override
    protected Cursor createCursor(boolean isFd) {
        try {
            // Any exception from the query is printed and turned into a null cursor.
            Cursor cursor = mContentResolver.query(mBaseUri, queryColumns, videoOnly ? buildVideoSelection() : buildSelection(),
                    videoOnly ? buildVideoSelectionArgs() : buildSelectionArgs(), sortOrder());
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        try {
            long id = cursor.getLong(0);
            String filePath = cursor.getString(1);
            // Falls back to date_modified when datetaken is zero, multiplying by 1000 since
            // MediaStore stores that column in seconds; 1500 becomes 1500000.
            long datetaken = cursor.getLong(8);
            if (datetaken == 0) {
                datetaken = cursor.getLong(3) * 1000;
            }

            String title = cursor.getString(2);
            String mime = cursor.getString(5);

            // An empty title is replaced by the file path.
            if (title == null || title.length() == 0) {
                title = filePath;
            }

            // Rows whose MIME type is empty or neither image nor video fall through to a null
            // return.
            if (!TextUtils.isEmpty(mime)) {
                if (mime.startsWith("image/")) {
                    // columns 12 and 13: orientation and _size
                    int orientation = cursor.getInt(12);
                    int size = cursor.getInt(13);
                    return new Image(this, mContentResolver, id, cursor.getPosition(), contentUri(id), filePath, mime, datetaken, title, orientation, size);
                } else if (mime.startsWith("video/")) {
                    long duration = cursor.getLong(10);
                    String resolution = cursor.getString(11);
                    // Video rows take duration and resolution from columns 10 and 11.
                    return new VideoObject(this, mContentResolver, id, cursor.getPosition(), contentUri(id), filePath, mime, datetaken, duration, resolution, title, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        // Uses the same filter as buildSelection regardless of videoOnly, so bucket names cover
        // the mixed image and video set.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("distinct", "true")
                .build();
        Cursor c = mContentResolver.query(
                uri,
                new String[]{"bucket_display_name", "bucket_id"},
                buildSelection(), buildSelectionArgs(), sortOrder());
        HashMap<String, String> result = new HashMap<>();
        try {
            while (c.moveToNext()) {
                result.put(c.getString(1), c.getString(0)); //key=bucketId, value=bucketName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Replaces mCursor with one limited to the given ids, sorted as usual; a null or empty list
     * leaves mCursor as it was. Ids [12, 34] give the clause "_id in (12 ,34)", and null entries
     * are skipped.
     */
    public void openFdCursor(List<Long> path) {
        if (null != path && !path.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Long longPath : path) {
                if (longPath == null) {
                    continue;
                }

                if (sb.length() > 0) {
                    sb.append(" ,");
                }
                sb.append(longPath);
            }
            String where = "_id in (" + sb.toString() + ")";
            mCursor = mContentResolver.query(mBaseUri, queryColumns, where, null, sortOrder());
            if (null == mCursor) {
                BTLog.w(TAG, "openFdCursor: mCursor = null");
            }
        }
    }
}
