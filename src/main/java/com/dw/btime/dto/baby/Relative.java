/*
 * Serializable record linking a user (uid) to a baby (bid) through a relationship code, with
 * contact details, timestamps, visit counters, a right value and a baby order. It extends
 * BaseObject, so it also carries the log-tracking and algorithm strings. Every field is a boxed
 * type, so unset values stay null rather than zero. No accessor validates or copies its value.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class Relative extends BaseObject {
	/**
	 * Fixed serial id: Java serialization compares it on read, so changing it makes previously
	 * serialized Relative instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5484217128033731975L;
	private Long id;
	private Long bid;
	private Long uid;
    private Integer relationship;
    private String rsName;
	private String phone;
    private String email;
    private String title;
    private Date createTime;
	private Date updateTime;
	private Integer status;
	
	private String avatar;
	private Date visitTime;
	private Integer visitNum;
	private Integer right;
	private String pwd;
	private Long inviter;
	private Integer babyOrder;
	private Long optUid;

	/**
	 * The id, bid and uid accessors use upper-case names (getID, getBID, getUID), so bean
	 * introspection exposes them as ID, BID and UID rather than by their field names.
	 */
	public void setID(Long id) {
		this.id = id;
	}
	
	public Long getID() {
		return id;
	}
	
	public void setBID(Long bid) {
		this.bid = bid;
	}
	
	public Long getBID() {
		return bid;
	}
	
	public void setUID(Long uid) {
		this.uid = uid;
	}
	
	public Long getUID() {
		return uid;
	}
	
	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}
	
	public Integer getRelationship() {
		return relationship;
	}
	
	public void setRsName(String rsName) {
		this.rsName = rsName;
	}
	
	public String getRsName() {
		return rsName;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPwd() {
		return pwd;
	}

	public void setInviter(Long inviter) {
		this.inviter = inviter;
	}

	public Long getInviter() {
		return inviter;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(Integer visitNum) {
		this.visitNum = visitNum;
	}

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Both right accessors are final, so subclasses cannot override how this value is read or
	 * written, unlike every other accessor here.
	 */
	public final Integer getRight() {
		return right;
	}

	public final void setRight(Integer right) {
		this.right = right;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Integer getBabyOrder() {
		return babyOrder;
	}

	public void setBabyOrder(Integer babyOrder) {
		this.babyOrder = babyOrder;
	}

	public Long getOptUid() {
		return optUid;
	}

	public void setOptUid(Long optUid) {
		this.optUid = optUid;
	}
}
