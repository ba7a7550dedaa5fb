/*
 * Queries the media store for videos whose MIME type is in a fixed list and whose duration is
 * positive, optionally narrowed to one bucket or to date ranges, and turns each row into a
 * VideoObject. The selection from whereClause and the arguments from whereClauseArgs branch on the
 * same fields, so their placeholders and values must line up: five MIME types first, then the
 * bucket id or start/end pairs. createCursor and getBucketIds both run the query with them, and
 * loadImageFromCursor reads columns through the INDEX_ constants.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoList extends BaseImageList {
    public VideoList(ContentResolver cr, Uri uri, int sort, String bucketId,
    		List<MediaDateItem> times,
            int timeIndex, boolean isAsc) {
        super(cr, uri, sort, bucketId, times, timeIndex, true, isAsc);
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        // The distinct parameter asks the provider to return repeated bucket rows once.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("distinct", "true").build();
        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, uri,
                new String[] {
                        ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID
                }, whereClause(), whereClauseArgs(), sortOrder());
        
        HashMap<String, String> tmp = new HashMap<String, String>();
        try {
	        while (cursor.moveToNext()) {
	        	// Keyed by bucket id (column 1) with the display name (column 0) as value, so a
	        	// repeated id just overwrites its entry.
	        	tmp.put(cursor.getString(1),cursor.getString(0));
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        	// On a read failure the entries collected so far are returned; the finally block still
        	// closes the cursor.
        	return tmp;
        } finally {
        	if (null != cursor) {
        		cursor.close();
        	}
        }
        return tmp;
    }
    
    private static final String[] projection = new String[] {
        VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_TAKEN,
        VideoColumns.TITLE, VideoColumns.MINI_THUMB_MAGIC, VideoColumns.MIME_TYPE,
        VideoColumns.DATE_MODIFIED, VideoColumns.DURATION,
        VideoColumns.RESOLUTION
    };
    
    /**
     * Exactly five entries, matching the five placeholders at the start of every clause in
     * whereClause.
     */
    private static final String[] mimeTypes = new String[]{"video/mp4", "video/3gp", "video/3gpp", "video/3gpp2", "video/ext-mp4"};

    protected String whereClause() {

        if (mBucketId != null) {
            // A bucket id takes precedence over any time ranges, giving six placeholders in all.
            return "(mime_type in (?, ?, ?, ?, ?)) AND " + VideoColumns.DURATION + " > 0 AND bucket_id" + " = ?" + " AND " + VideoColumns.DURATION + " > 0";
        } else if (mTimes != null) {
        	if (mTimeIndex >= 0) {
        		// The count passed to getWhereClauseString must equal the number of start/end
        		// pairs whereClauseArgs supplies: one pair here, one per entry of mTimes below.
        		return "(mime_type in (?, ?, ?, ?, ?)) AND " + VideoColumns.DURATION + " > 0 AND (" + getWhereClauseString(1) + ")";
        	} else {
        		return "(mime_type in (?, ?, ?, ?, ?)) AND " + VideoColumns.DURATION + " > 0 AND (" + getWhereClauseString(mTimes.size()) + ")";
        	} 
        } else {
            return "(mime_type in (?, ?, ?, ?, ?)) AND " + VideoColumns.DURATION + " > 0";
        }
    }

    @Override
    protected Cursor createCursor(boolean bMainThread) {
    	Cursor c = null;
    	try { 
    		// Any query failure is printed and yields a null cursor, so callers must handle null.
    		c = MediaStore.Images.Media.query(mContentResolver, mBaseUri, projection, whereClause(), whereClauseArgs(), sortOrder());
    	} catch (Exception e) { 
    		e.printStackTrace();
    	}
        return c;
    }

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(INDEX_ID);
    }

    protected String[] whereClauseArgs() {
    	if (mBucketId != null) {
    		String[] strArray = new String[mimeTypes.length + 1];
            System.arraycopy(mimeTypes, 0, strArray, 0, mimeTypes.length);
    		strArray[mimeTypes.length] = mBucketId;
    		return strArray;
    	} else if (mTimes != null) {
    		int mimeTypesLen = mimeTypes.length;
    		String[] strArray = null;
    		if (mTimeIndex >= 0) {
    			strArray = new String[mimeTypesLen + 2];
    		} else {
    			// Two values per range, e.g. three ranges give 5 + 3 * 2 = 11 arguments.
    			strArray = new String[mimeTypesLen + mTimes.size() * 2];
    		}
    		
            System.arraycopy(mimeTypes, 0, strArray, 0, mimeTypesLen);
            
            // start/end time pairs for the selected range(s)
            ArrayList<Long> times = new ArrayList<Long>();
            if (mTimeIndex >= 0) {
                // If mTimeIndex is past the end of mTimes the exception is swallowed and no times
                // are added, leaving the last two slots null.
                try {
                	times.add(mTimes.get(mTimeIndex).mStartTime);
                	// The range end is derived from its start by getEndTime.
                	times.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception e) {
                	
                }
            } else {
                for(int i = 0; i < mTimes.size(); i++) {
                	times.add(mTimes.get(i).mStartTime);
                	times.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }

            for (int i = 0; i < times.size(); i++) {
            	strArray[mimeTypesLen + i] = String.valueOf(times.get(i));
            }
            return strArray;
    	} else {
    		// With no filter the shared static array itself is returned.
    		return mimeTypes;
    	}
    }
    
    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
    	try {
	        long id = cursor.getLong(INDEX_ID);
	        String path = cursor.getString(INDEX_DATA);
	        long dateTaken = cursor.getLong(INDEX_DATE_TAKEN);
	        // DATE_TAKEN is in milliseconds but DATE_MODIFIED in seconds, so a fallback of 1500
	        // becomes 1500000.
	        if (dateTaken == 0) {
	            dateTaken = cursor.getLong(INDEX_DATE_MODIFIED) * 1000;
	        }
	        String title = cursor.getString(INDEX_TITLE);
	        String mimeType = cursor.getString(INDEX_MIME_TYPE);
	        // An empty or missing title falls back to the file path.
	        if (title == null || title.length() == 0) {
	            title = path;
	        }
	        long duration = cursor.getLong(INDEX_DURATION);
	        String resolution = cursor.getString(INDEX_RESOLUTION);
	        VideoObject videoObj = new VideoObject(this,
                            mContentResolver, id, cursor.getPosition(),
                            contentUri(id), path, mimeType, dateTaken, duration, resolution, title, true);
    		return videoObj;
    	} catch (Exception e) {
    		// Any failure reading the row yields null instead of an exception.
    		return null;
    	}
    }
    
    /**
     * These positions must follow the order of the projection array; reordering either breaks
     * every read in loadImageFromCursor.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_DATA = 1;
    public static final int INDEX_DATE_TAKEN = 2;
    public static final int INDEX_TITLE = 3;
    public static final int INDEX_MINI_THUMB_MAGIC = 4;
    public static final int INDEX_MIME_TYPE = 5;
    public static final int INDEX_DATE_MODIFIED = 6;
    public static final int INDEX_DURATION = 7;
    public static final int INDEX_RESOLUTION = 8;
}
