/*
 * Holds a user's membership state for two separate tiers, described by the field comments as a
 * wallet tier (fields prefixed qb) and a payment tier (fields prefixed pay). Each tier has its own
 * level, status, start and end time, display title and icon URL. The two tiers share no fields and
 * are read and written independently through plain accessors.
 */
package com.dw.btime.dto.user.membership.dto;

import java.io.Serializable;
import java.util.Date;

public class UserMembershipInfoDTO implements Serializable{
    /**
     * Keeping this value fixed lets Java serialization read back earlier instances while the
     * fields stay compatible; changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 7119532819551540938L;
    /**
     * 钱包等级
     */
    private Integer qbLevel;
	/**
	 * 钱包会员状态
	 */
	private Integer qbStatus;
	/**
	 * 钱包等级开始时间
	 */
	private Date qbStartTime;
    /**
     * 钱包等级结束时间
     */
    private Date qbEndTime;
	/**
	 * 支付等级
	 */
	private Integer payLevel;
	/**
	 * 支付会员状态
	 */
	private Integer payStatus;
    /**
     * 支付等级开始时间
     */
    private Date payStartTime;
    /**
     * 支付等级结束时间
     */
    private Date payEndTime;
    /**
     * 钱包等级名称
     */
    private String qbLevelTitle;
    /**
     * 钱包会员 图标
     */
    private String qbIconURL;
	/**
	 * 支付等级名称
	 */
	private String payLevelTitle;
	/**
	 * 支付会员 图标URL
	 */
	private String payIconURL;

	public Integer getQbLevel() {
		return qbLevel;
	}

	public void setQbLevel(Integer qbLevel) {
		this.qbLevel = qbLevel;
	}

	public Integer getQbStatus() {
		return qbStatus;
	}

	public void setQbStatus(Integer qbStatus) {
		this.qbStatus = qbStatus;
	}

	/**
	 * Date getters return the stored object itself, so a caller that modifies the returned Date
	 * changes this DTO.
	 */
	public Date getQbStartTime() {
		return qbStartTime;
	}

	public void setQbStartTime(Date qbStartTime) {
		this.qbStartTime = qbStartTime;
	}

	public Date getQbEndTime() {
		return qbEndTime;
	}

	public void setQbEndTime(Date qbEndTime) {
		this.qbEndTime = qbEndTime;
	}

	public Integer getPayLevel() {
		return payLevel;
	}

	public void setPayLevel(Integer payLevel) {
		this.payLevel = payLevel;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	public Date getPayStartTime() {
		return payStartTime;
	}

	public void setPayStartTime(Date payStartTime) {
		this.payStartTime = payStartTime;
	}

	public Date getPayEndTime() {
		return payEndTime;
	}

	public void setPayEndTime(Date payEndTime) {
		this.payEndTime = payEndTime;
	}

    public String getQbLevelTitle() {
        return qbLevelTitle;
    }

    public void setQbLevelTitle(String qbLevelTitle) {
        this.qbLevelTitle = qbLevelTitle;
    }

    public String getQbIconURL() {
        return qbIconURL;
    }

    public void setQbIconURL(String qbIconURL) {
        this.qbIconURL = qbIconURL;
    }

    public String getPayLevelTitle() {
        return payLevelTitle;
    }

    public void setPayLevelTitle(String payLevelTitle) {
        this.payLevelTitle = payLevelTitle;
    }

    public String getPayIconURL() {
        return payIconURL;
    }

    public void setPayIconURL(String payIconURL) {
        this.payIconURL = payIconURL;
    }
}
