/*
 * Row model for lists that carries an item type, a key and the file items it shows; getAllFileList
 * gathers the row's files and its avatar into one new list.
 */
package com.dw.babytime.base;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class BaseItem {
    public String key;
    public int itemType;

  public List<FileItem> fileItemList;
    public FileItem avatarItem;

    public BaseItem(int itemType) {
        key = String.valueOf(System.nanoTime());
        this.itemType = itemType;
    }

    public static String createKey(long bid) {
        // Joins the id and nanoTime with an underscore; for example, bid 42 gives "42_" followed
        // by the nanosecond count.
        return String.format("%s_%s", bid, System.nanoTime());
    }

    public void updateKey(String key) {
        this.key = key;
    }



    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public FileItem getAvatarItem() {
        return avatarItem;
    }

    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<>();
        if (this.fileItemList != null) fileItemList.addAll(this.fileItemList);
        // The avatar comes last; when both sources are null the result is an empty list.
        if (avatarItem != null) fileItemList.add(avatarItem);
        return fileItemList;
    }


}
