/*
 * Description of the running device: identifiers, brand and model, OS and app version, channel,
 * network and carrier, screen size and density, orientation and user agent. Every field has a
 * setter, while userAgent is the only one that can be read back, so the rest is filled in by
 * callers and read only by code that reads the fields directly.
 */
package com.dw.btime.dto.device;

import java.io.Serializable;

/**
 * The device the app runs on, sent to the server.
 */
public class DeviceInfo implements Serializable {
    /**
     * The device identifiers androidId, imeiCode and macAddress are plain strings and stay null
     * unless their setters are called.
     */
    private String androidId;
    private String brand;
    private Integer channel;
    private Integer dh;
    private Integer dw;
    private Integer deviceType;
    private String imeiCode;
    private String ipHost;
    private String macAddress;
    private String model;
    private Integer netOperator;
    private Integer network;
    private String os;
    private Integer orientation;
    /**
     * An Integer, so a fractional density such as 2.75 has to be rounded or scaled by the caller
     * before setPixelRatio.
     */
    private Integer pixelRatio;
    private Integer screenHeight;
    private Integer screenWidth;
    private String userAgent;
    private String version;

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    /**
     * setDH, setDW and setOS use upper-case suffixes, so JavaBeans introspection names these
     * properties DH, DW and OS, not dh, dw and os, which matters to any tool that maps by setter
     * name.
     */
    public void setDH(Integer dh) {
        this.dh = dh;
    }

    public void setDW(Integer dw) {
        this.dw = dw;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public void setIpHost(String ipHost) {
        this.ipHost = ipHost;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetOperator(Integer netOperator) {
        this.netOperator = netOperator;
    }

    public void setNetwork(Integer network) {
        this.network = network;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public void setPixelRatio(Integer pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * The only getter in the class, so userAgent is the one value code can read back after setting
     * it.
     */
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
