/*
 * Holds constants only: the API paths for reading and updating device information, the device
 * usage status codes, and fixed UUID strings used for compatibility matching.
 */
package com.dw.btime.dto.device;

public class IDevice {

	/////////////////////////////////////////////////////////////////
	// API
	/////////////////////////////////////////////////////////////////
	//设备信息
	public static final String APIPATH_GETINFO = "/device/info/get";
	public static final String APIPATH_UPDATEINFO = "/device/updateInfo";
	
	//设备状态
	public static final int DEVICE_USAGE_NEW = 0; //新建
	public static final int DEVICE_USAGE_SIGNED = 1; //签下
	public static final int DEVICE_USAGE_UNSIGNED = 2; //退单
	
	//增加兼容性.老版本的ios 7 生成uuid的方法与 8以后的 不同.
	public static final String IOS7_OLD_MAC_UUID = "0f607264fc6318a92b9e13c65db7cd3c";
	
	/**
	 * 微信公众号硬件WiFi小程序, 固定的uuid值
	 */
	public static final String WEIXIN_MINIPROGRAM_UUID = "f34f3a471c3840c1b464ed6529057e01";
	
}
