/*
 * Response that bundles client configuration on top of CommonRes: the host and default language,
 * photo and video limits and encoding settings, relationship codes, iOS app schema strings, button
 * groups and invite text. Every numeric setting is a boxed type, so a value that is never set
 * stays null, and code reading it must handle null rather than assume zero. The getters return the
 * stored lists themselves, so changes made through a returned list show up in this object.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.baby.RelationshipCode;

import java.util.ArrayList;
import java.util.List;

public class ClientConfigRes extends CommonRes {
	private String host;
	private Integer defaultLanguage;
	private List<ClientPhotoConfigData> photoConfigDatas;
	private List<ClientVideoBitrateData> videoBitrateList; //录制编码码率
	/**
	 * Declared as ArrayList rather than List, so its setter only accepts and its getter returns
	 * the concrete type.
	 */
	private ArrayList<RelationshipCode> relationShipCodes;
	private Integer maxPhotoWidth;
	private Integer maxVideoDuration;
	/**
	 * maxPhotoSize is the only Long limit; the other width, duration and bitrate limits are
	 * Integer.
	 */
	private Long maxPhotoSize;
	private Integer maxVideoSoftBitrate;  //软解编码码率
	private Integer maxVideoRecordBitrate;  //录制上传的码率
	/**
	 * Package-private, unlike its neighbours, so same-package code can read or write it without
	 * the accessors.
	 */
	Integer videoCRF;  // 视频编码质量
	private Integer videoProfile;    //为android的编码配置的profile
	private List<String> iOSAppSchemaList;
	private List<SelfButtonGroupDTO> buttonGroupDTOS;
	private Integer httpUrlConnection; //是否使用HttpURLConnection进行视频上传
	private String inviteAppDes;
	private String inviteAppTitle;
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public Integer getDefaultLanguage() {
		return defaultLanguage;
	}
	public void setDefaultLanguage(Integer defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}
	public List<ClientPhotoConfigData> getPhotoConfigDatas() {
		return photoConfigDatas;
	}
	public void setPhotoConfigDatas(List<ClientPhotoConfigData> photoConfigDatas) {
		this.photoConfigDatas = photoConfigDatas;
	}

	public void setVideoBitrateList(List<ClientVideoBitrateData> videoBitrateList) {
		this.videoBitrateList = videoBitrateList;
	}

	public List<ClientVideoBitrateData> getVideoBitrateList() {
		return videoBitrateList;
	}

	public void setRelationShipCodes(ArrayList<RelationshipCode> relationShipCodes) {
		this.relationShipCodes = relationShipCodes;
	}
	public ArrayList<RelationshipCode> getRelationShipCodes() {
		return relationShipCodes;
	}
	public void setMaxPhotoWidth(Integer maxPhotoWidth) {
		this.maxPhotoWidth = maxPhotoWidth;
	}
	public Integer getMaxPhotoWidth() {
		return maxPhotoWidth;
	}
	public void setMaxVideoDuration(Integer maxVideoDuration) {
		this.maxVideoDuration = maxVideoDuration;
	}
	public Integer getMaxVideoDuration() {
		return maxVideoDuration;
	}
	public void setMaxPhotoSize(Long maxPhotoSize) {
		this.maxPhotoSize = maxPhotoSize;
	}
	public Long getMaxPhotoSize() {
		return maxPhotoSize;
	}
	public void setMaxVideoSoftBitrate(Integer maxVideoSoftBitrate) {
		this.maxVideoSoftBitrate = maxVideoSoftBitrate;
	}
	public Integer getMaxVideoSoftBitrate() {
		return maxVideoSoftBitrate;
	}
	public Integer getMaxVideoRecordBitrate() {
		return maxVideoRecordBitrate;
	}
	public void setMaxVideoRecordBitrate(Integer maxVideoRecordBitrate) {
		this.maxVideoRecordBitrate = maxVideoRecordBitrate;
	}
	public Integer getVideoCRF() {
		return videoCRF;
	}
	public void setVideoCRF(Integer videoCRF) {
		this.videoCRF = videoCRF;
	}
	/**
	 * The accessor names keep the lower-case i of iOS (getiOSAppSchemaList), so bean introspection
	 * names the property iOSAppSchemaList.
	 */
	public List<String> getiOSAppSchemaList() {
		return iOSAppSchemaList;
	}
	public void setiOSAppSchemaList(List<String> iOSAppSchemaList) {
		this.iOSAppSchemaList = iOSAppSchemaList;
	}

	public Integer getHttpUrlConnection() {
		return httpUrlConnection;
	}

	public void setHttpUrlConnection(Integer httpUrlConnection) {
		this.httpUrlConnection = httpUrlConnection;
	}

	public Integer getVideoProfile() {
		return videoProfile;
	}

	public void setVideoProfile(Integer videoProfile) {
		this.videoProfile = videoProfile;
	}

	/**
	 * getButtonGroupDTOS keeps the trailing upper-case S, so tools that derive names from getters
	 * expose the property as buttonGroupDTOS.
	 */
	public List<SelfButtonGroupDTO> getButtonGroupDTOS() {
		return buttonGroupDTOS;
	}

	public void setButtonGroupDTOS(List<SelfButtonGroupDTO> buttonGroupDTOS) {
		this.buttonGroupDTOS = buttonGroupDTOS;
	}

	public String getInviteAppDes() {
		return inviteAppDes;
	}

	public void setInviteAppDes(String inviteAppDes) {
		this.inviteAppDes = inviteAppDes;
	}

	public String getInviteAppTitle() {
		return inviteAppTitle;
	}

	public void setInviteAppTitle(String inviteAppTitle) {
		this.inviteAppTitle = inviteAppTitle;
	}
}
