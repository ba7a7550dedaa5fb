package com.dw.babytime.album.help;

/**
 * One photo or video thumbnail of the album list: the activity item it shows, its upload status
 * and the state of its thumbnail load. fileData is a LocalFileData when isLocal, else a FileData,
 * parsed from gsonData on first use.
 */
public class Cell {
    public long actId;
    /**
     * 0 when the item had no id.
     */
    public long itemId;
    /** The activity's upload state (Activity.local), 0 once uploaded. */
    public int status;
    /** 1 video, 0 photo. */
    public int type;
    /**
     * Decides which class fileData holds.
     */
    public boolean isLocal;
    public String gsonData;
    /**
     * Null until first parsed from gsonData.
     */
    public Object fileData;
    /** Time of the activity the item belongs to, in milliseconds. */
    public long actTime;
    public String cachedFile;
    public String url;
    public int requestTag;
    public long startPos;
    public long endPos;
    /** 0 nothing loaded yet, 2 a load was started. */
    public int loadState;
}
