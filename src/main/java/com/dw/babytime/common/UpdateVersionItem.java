/*
 * Holds the details of an available app update: whether one exists, where to get it, dialog text
 * and flags, and a shown flag. It is a plain bean with paired getters and setters and no logic.
 * Booleans start false, numbers start 0 and strings start null until a setter assigns them.
 */
package com.dw.babytime.common;

public class UpdateVersionItem {

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/**
	 * Every field below is read and written only through its accessor pair, so the class never
	 * checks one field against another.
	 */
	private String des;
	private boolean hasNewVersion;
	private String downloadUrl;
	private long updateTime;
	private int lastVersionCode;
	private String version;

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getLastVersionCode() {
		return lastVersionCode;
	}

	public void setLastVersionCode(int lastVersionCode) {
		this.lastVersionCode = lastVersionCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEncryptionCode() {
		return encryptionCode;
	}

	public void setEncryptionCode(String encryptionCode) {
		this.encryptionCode = encryptionCode;
	}

	private String encryptionCode;

	public String getUpgradeTitle() {
		return upgradeTitle;
	}

	public void setUpgradeTitle(String upgradeTitle) {
		this.upgradeTitle = upgradeTitle;
	}

	public String getUpdateButtonText() {
		return updateButtonText;
	}

	public void setUpdateButtonText(String updateButtonText) {
		this.updateButtonText = updateButtonText;
	}

	public boolean isForceShowDialog() {
		return forceShowDialog;
	}

	public void setForceShowDialog(boolean forceShowDialog) {
		this.forceShowDialog = forceShowDialog;
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	private String upgradeTitle;
	private String updateButtonText;
	private boolean forceShowDialog;
	private boolean canCancel;
	private String logTrackInfo;
	/**
	 * Starts false and changes only through setShown; nothing in this class reads it.
	 */
	private boolean shown;


	public String getLogTrackInfo() {
		return logTrackInfo;
	}

	public void setLogTrackInfo(String logTrackInfo) {
		this.logTrackInfo = logTrackInfo;
	}

	/**
	 * Returns whatever setShown last stored, or false on a new instance.
	 */
	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
