package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * A photo size a farm keeps ready, square or not.
 */
public class PhotoCacheSize implements Serializable {
    private Integer size;
    private Boolean square;

    public Integer getSize() {
        return size;
    }

    /**
     * Returns a Boolean that may be null, and unboxing it in a condition then throws.
     */
    public Boolean isSquare() {
        return square;
    }
}
