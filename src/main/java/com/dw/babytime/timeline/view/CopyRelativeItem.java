/*
 * List item for one relative, holding its info, a selection flag and an avatar FileItem made only
 * when the avatar string is non-empty.
 */
package com.dw.babytime.timeline.view;

import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.module.qbb_fun.FileItem;

public class CopyRelativeItem extends BaseItem{
	public RelativeInfo relativeInfo;
	public boolean isSelected;
	/**
	 * info must not be null, since its avatar is read at once. An avatar containing "http" is
	 * stored as url; anything else goes to gsonData.
	 */
	public CopyRelativeItem(RelativeInfo info) {
		super(0);
		relativeInfo = info;
		String url  = relativeInfo.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			avatarItem = new FileItem(itemType, 0, 2, key);
			avatarItem.isAvatar = true;
			if (url.contains("http")) {
				avatarItem.url = url;
			}else {
				avatarItem.gsonData = url;
			}
		}
	}
}
