package com.dw.babytime.album.help;

import com.dw.babytime.common.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * One date group of the album list (Common.Item type 1): its cells in list order and the span
 * of activity times they cover.
 */
public class AlbumListItem extends Common.Item {
    public List<Cell> cells = new ArrayList<>();
    /**
     * The smallest and largest actTime among the cells.
     */
    public long startTime;
    public long endTime;

    public AlbumListItem() {
        // Type 1 marks a date group in the list.
        super(1);
    }
}
