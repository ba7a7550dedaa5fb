/*
 * Extends UserBasicData with baby details (birthday, gender, type) and two integer values named
 * msgNum and actiNum, each stored and returned as is.
 */
package com.dw.btime.dto.user;

import java.util.Date;

public class UserData extends UserBasicData{

	private static final long serialVersionUID = 7322412571539124083L;
	/**
	 * All fields are object types, so each getter returns null until its setter has been called.
	 */
	private Date babyBirthday;
	private String babyGender;
	private Integer babyType;
	private Integer msgNum;
	private Integer actiNum;
	
	public Integer getActiNum() {
		return actiNum;
	}

	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}

	public Integer getBabyType() {
		return babyType;
	}

	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}

	public void setBabyBirthday(Date birthday) {
		this.babyBirthday = birthday;
	}

	public Date getBabyBirthday() {
		return babyBirthday;
	}
	
	public void setBabyGender(String babyGender) {
		this.babyGender = babyGender;
	}

	public String getBabyGender() {
		return babyGender;
	}

	public void setMsgNum(Integer msgNum) {
		this.msgNum = msgNum;
	}

	public Integer getMsgNum() {
		return msgNum;
	}
	
}
