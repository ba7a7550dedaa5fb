/*
 * Holds gallery browsing state in three parallel field groups, plain, media-prefixed and
 * video-prefixed. Each group has bid, bucket id, path, folder name, include, folder selection,
 * last time and scroll position.
 */
package com.dw.babytime.album;

import java.io.Serializable;

public class LocalGalleryRecord implements Serializable {

    public static final int TYPE_BABY = 1;
    public static final int TYPE_CLASS = 2;
    public static final int TYPE_PREGNANT = 3;
    /**
     * 1000 * 60 * 3 is 180000, computed as an int and widened to long.
     */
    public static final long MIN_3 = 1000 * 60 * 3;
    /**
     * The static fields id, enter and type are shared by all instances and are not written by Java
     * serialization.
     */
    public static long id = 0;
    public static boolean enter;
    public static int type;
    public long bid;
    public long lastTime;
    public int scrollY;
    public String bucketId;
    public String path;
    public String folderName;
    public int include;
    public int folderSelection;
    public long mediaBid;
    public String mediaBucketId;
    public String mediaPath;
    public String mediaFolderName;
    public int mediaInclude;
    public int mediaFolderSelection;
    public long videoBid;
    public String videoBucketId;
    public String videoPath;
    public String videoFolderName;
    public int videoInclude;
    public int videoFolderSelection;
    public long mediaLastTime;
    public long videoLastTime;
    public int mediaScrollY;
    public int videoScrollY;
}
