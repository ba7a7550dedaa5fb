/*
 * Keeps values in memory for other code to hand over and read back: a URL, lists of strings, a
 * long array, a selected object of any type, two boolean flags, a timestamp and unread counts.
 * Setters store the given references as they are, without copying. Later changes to a passed list
 * or array therefore show through the getters. Only the unread-relative lookup and reset do more
 * than store and return.
 */
package com.dw.babytime.engine;

import com.dw.btime.dto.remind.UnreadRelativeRecommend;

import java.util.ArrayList;

public class TempMgr {
	private String url;
	private ArrayList<String> mediaGsonList;
	private ArrayList<String> selectedFileList;
	private long[] mediaDateTokens;
	private Object selObject;
	/** 活动的动态或个人信息是否修改的标示 */
	private boolean activityChanged;
	/** 活动存在文件已丢失的标示 */
	private boolean actHasFileNotExist;

	private long babyUpdateCloudTime;

	/**
	 * Entries keyed by getBid; the field stays null until setUnreadRelativeCount is called, and
	 * both the lookup and the reset treat null as an empty list.
	 */
	private ArrayList<UnreadRelativeRecommend> unreadRelativeCount = null;
	private int unreadNewsCount = 0;

	public String getQbb6Url() {
		return url;
	}

	public void setQbb6Url(String url) {
		this.url = url;
	}

	public void setMediaGsonList(ArrayList<String> mediaGsonList) {
		this.mediaGsonList = mediaGsonList;
	}

	public void setSelectedFileList(ArrayList<String> selectedFileList) {
		this.selectedFileList = selectedFileList;
	}

	public ArrayList<String> getSelectedList() {
		return selectedFileList;
	}

	public void setMediaDateToken(long[] mediaDateTokens) {
		this.mediaDateTokens = mediaDateTokens;
	}

	public long[] getMediaDateTokens() {
		return mediaDateTokens;
	}

	public ArrayList<String> getMediaGsonList() {
		return mediaGsonList;
	}

	public Object getSelObject() {
		return selObject;
	}

	public void setSelObject(Object selObject) {
		this.selObject = selObject;
	}

	/**
	 * 活动的动态或个人信息是否修改过
	 */
	public boolean isActivityChanged() {
		return activityChanged;
	}

	/**
	 * 设置活动的动态或个人信息是否修改的标示
	 * 
	 * @param isChanged
	 */
	public void setActiChanged(boolean isChanged) {
		activityChanged = isChanged;
	}

	/**
	 * 活动存在文件已经丢失的标志
	 */
	public boolean isActHasFileNotExist() {
		return actHasFileNotExist;
	}

	public void setActHasFileNotExist(boolean isNotExist) {
		actHasFileNotExist = isNotExist;
	}

	public long getBabyUpdateCloudTime() {
		return babyUpdateCloudTime;
	}

	public void setBabyUpdateCloudTime(long cloudTime) {
		this.babyUpdateCloudTime = cloudTime;
	}

	/**
	 * Scans in order and returns the num of the first entry whose bid equals the argument,
	 * skipping null entries and null bids; for example entries (bid 5, num 3) and (bid 7, num 2)
	 * with bid 7 give 2, while bid 9 or an unset list give 0.
	 */
	public int getUnreadRelativeCount(long bid) {
		if (unreadRelativeCount != null) {
			for (int i = 0; i < unreadRelativeCount.size(); i++) {
				UnreadRelativeRecommend recommend = unreadRelativeCount.get(i);
				if (recommend != null && recommend.getBid() != null && recommend.getBid().longValue() == bid) {
					return recommend.getNum();
				}
			}
		}
		return 0;
	}

	public void setUnreadRelativeCount(ArrayList<UnreadRelativeRecommend> list) {
		this.unreadRelativeCount = list;
	}
	
	/**
	 * Unlike the lookup, this keeps scanning after a match, so every entry with this bid is
	 * zeroed. The change is made on the entry objects themselves, so any other holder of the same
	 * list sees it.
	 */
	public void resetUnreadRelativeCount(long bid) {
		if (unreadRelativeCount != null) {
			for (int i = 0; i < unreadRelativeCount.size(); i++) {
				UnreadRelativeRecommend recommend = unreadRelativeCount.get(i);
				if (recommend != null && recommend.getBid() != null && recommend.getBid().longValue() == bid) {
					recommend.setNum(0);
				}
			}
		}
	}

	public int getUnreadNewsCount() {
		return unreadNewsCount;
	}

	public void setUnreadNewsCount(int unreadNewsCount) {
		this.unreadNewsCount = unreadNewsCount;
	}
}
