/*
 * Timeline video item wrapping one FileItem. It stores a field-by-field copy in fileItemList, so
 * the item's own type and key can be written onto the copy without touching srcItem. The chained
 * constructors set the first and isActivity flags after the copy is made.
 */
package com.dw.babytime.timeline.view;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;

public class BTVideoItem extends BaseItem{
	/**
	 * A null srcItem adds nothing, leaving fileItemList as BaseItem set it.
	 */
	public BTVideoItem(int aType, FileItem srcItem) {
		super(aType);
		FileItem fileItem = copyFileItem(srcItem);
		if(fileItem != null) {
			if(fileItemList == null) {
				fileItemList = new ArrayList<FileItem>();
			}
			fileItem.itemType = aType;
			fileItem.key = key;
			fileItemList.add(fileItem);
		}
	}
	public BTVideoItem(int aType, FileItem srcItem, boolean first) {
		this(aType, srcItem);
		this.first = first;
	}
	public BTVideoItem(int aType, FileItem srcItem, boolean activity,boolean first) {
		this(aType, srcItem);
		this.isActivity = activity;
		this.first = first;
	}
	/**
	 * Builds the copy with the three-argument constructor, then assigns each remaining field from
	 * src.
	 */
	private FileItem copyFileItem(FileItem src) {
		if(src == null)
			return null;
		FileItem item = new FileItem(src.itemType, src.index, src.key);
		item.local = src.local;
		item.needOri = src.needOri;
		item.isVideo = src.isVideo;
		item.fileData = src.fileData;
		item.cachedFile = src.cachedFile;
		item.gsonData = src.gsonData;
		item.url = src.url;
		item.id = src.id;
		item.endPos = src.endPos;
		item.startPos = src.startPos;
		item.fileSize = src.fileSize;
		item.displayWidth = src.displayWidth;
		item.displayHeight = src.displayHeight;
		item.existedFile = src.existedFile;
		item.existedFileType = src.existedFileType;
		item.loadState = src.loadState;
		item.loadTag = src.loadTag;
		item.fitType = src.fitType;
		item.isAvatar = src.isAvatar;
		item.viewTag = src.viewTag;
		return item;
	}
	public boolean first;
	public boolean isActivity;
}
