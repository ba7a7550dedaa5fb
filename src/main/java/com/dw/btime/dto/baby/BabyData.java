package com.dw.btime.dto.baby;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Baby profile record; every field is a boxed type, so each one can be null when it is not
 * supplied.
 */
public class BabyData extends BaseObject {
	/**
	 * Keep this value fixed so serialized forms stay readable.
	 */
	private static final long serialVersionUID = 4288886875543042612L;

	private Long bid;
	private String nickName;
	private Date birthday;
	private String gender;
	private Integer height;
	private Integer weight;
	private Integer relativesNum;
	private Date regTime;
	private String avatar;
	/**
	 * Holds one of the RELATIONSHIP_CODE values from IBaby, such as 10 or 1000.
	 */
	private Integer relationship;

	/**
	 * Sensitive value; it should not be logged or shown in plain form.
	 */
	private String secret;
	private String cover;
	private Date vaccTime;
	private Integer beans;
	private Long creator;
	private Date edcTime;

	private Integer actiNum;
	/**
	 * Holds one of the BLOOD_TYPE values from IBaby; 1000 means none.
	 */
	private Integer blood;
	/**
	 * Holds one of the BABY_TYPE values from IBaby: 0, 1 or 2.
	 */
	private Integer babyType;
	private String pCareVisible;
	private Date growthTime;
	private String defAvatar;
	private Date lastMenstrualPeriod;

	private Integer babyOrder;
	/**
	 * Holds one of the RELATIVE_RIGHT values from IBaby: 0, 1 or 2.
	 */
	private Integer right;

	public BabyData() {
	}

	public Integer getBlood() {
		return blood;
	}

	public void setBlood(Integer blood) {
		this.blood = blood;
	}

	public Integer getActiNum() {
		return actiNum;
	}

	public void setActiNum(Integer actiNum) {
		this.actiNum = actiNum;
	}

	/**
	 * @param bid
	 *            the bid to set
	 */
	public void setBID(Long bid) {
		this.bid = bid;
	}

	/**
	 * @return the bid
	 */
	public Long getBID() {
		return bid;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param birthday
	 *            the birthday to set
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * @return the birthday
	 */
	public Date getBirthday() {
		return birthday;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(Integer height) {
		this.height = height;
	}

	/**
	 * @return the height
	 */
	public Integer getHeight() {
		return height;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	/**
	 * @return the weight
	 */
	public Integer getWeight() {
		return weight;
	}

	/**
	 * @param relativesNum
	 *            the relativesNum to set
	 */
	public void setRelativesNum(Integer relativesNum) {
		this.relativesNum = relativesNum;
	}

	/**
	 * @return the relativesNum
	 */
	public Integer getRelativesNum() {
		return relativesNum;
	}

	/**
	 * @param regTime
	 *            the regTime to set
	 */
	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	/**
	 * @return the regTime
	 */
	public Date getRegTime() {
		return regTime;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @param relationship
	 *            the relationship to set
	 */
	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}

	/**
	 * @return the relationship
	 */
	public Integer getRelationship() {
		return relationship;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * @return the cover
	 */
	public String getCover() {
		return cover;
	}

	/**
	 * @param cover
	 *            the cover to set
	 */
	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * @param vaccTime
	 *            the vaccTime to set
	 */
	public void setVaccTime(Date vaccTime) {
		this.vaccTime = vaccTime;
	}

	/**
	 * @return the vaccTime
	 */
	public Date getVaccTime() {
		return vaccTime;
	}

	/**
	 * @param beans
	 *            the beans to set
	 */
	public void setBeans(Integer beans) {
		this.beans = beans;
	}

	/**
	 * @return the beans
	 */
	public Integer getBeans() {
		return beans;
	}

	/**
	 * The getter and setter are final, so subclasses cannot override them.
	 */
	public final Integer getRight() {
		return right;
	}

	public final void setRight(Integer right) {
		this.right = right;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public Long getCreator() {
		return creator;
	}

	public void setEdcTime(Date edcTime) {
		this.edcTime = edcTime;
	}

	public Date getEdcTime() {
		return edcTime;
	}

	public Integer getBabyType() {
		return babyType;
	}

	public void setBabyType(Integer babyType) {
		this.babyType = babyType;
	}

	/**
	 * The lower-case p after get keeps the bean property name as pCareVisible.
	 */
	public String getpCareVisible() {
		return pCareVisible;
	}

	public void setpCareVisible(String pCareVisible) {
		this.pCareVisible = pCareVisible;
	}

	public String getDefAvatar() {
		return defAvatar;
	}

	public void setDefAvatar(String defAvatar) {
		this.defAvatar = defAvatar;
	}

	public Date getGrowthTime() {
		return growthTime;
	}

	public void setGrowthTime(Date growthTime) {
		this.growthTime = growthTime;
	}

	public Integer getBabyOrder() {
		return babyOrder;
	}

	public void setBabyOrder(Integer babyOrder) {
		this.babyOrder = babyOrder;
	}

	public Date getLastMenstrualPeriod() {
		return lastMenstrualPeriod;
	}

	public void setLastMenstrualPeriod(Date lastMenstrualPeriod) {
		this.lastMenstrualPeriod = lastMenstrualPeriod;
	}

}
