package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A file farm (storage server): its URL, scope and the cached sizes it serves.
 */
public class FarmData implements Serializable {
    private ArrayList<PhotoCacheSize> cacheSizeList;
    private Integer fileScope;
    private Integer id;
    private String url;

    /**
     * Typed as ArrayList, not List. Returns the stored list itself, so a caller's changes affect
     * this object.
     */
    public ArrayList<PhotoCacheSize> getCacheSizeList() {
        return cacheSizeList;
    }

    public Integer getFileScope() {
        return fileScope;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
