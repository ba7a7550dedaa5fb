/*
 * Response carrying two independent lists, RelativeRecommend entries and UserData entries, plus an
 * invitation tips string, on top of CommonRes.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.user.UserData;

import java.util.ArrayList;

public class RelativeRecommendListRes extends CommonRes{
	private ArrayList<RelativeRecommend> list;
	private ArrayList<UserData> userList;
	/**
	 * Package-private, unlike the other two fields, so classes in this package can set it directly
	 * without the setter.
	 */
	String invitationTips;
	
	public ArrayList<RelativeRecommend> getList() {
		return list;
	}
	public void setList(ArrayList<RelativeRecommend> list) {
		this.list = list;
	}
	
	public void setUserList(ArrayList<UserData> userList) {
		this.userList = userList;
	}
	
	public ArrayList<UserData> getUserList() {
		return userList;
	}
	public String getInvitationTips() {
		return invitationTips;
	}
	public void setInvitationTips(String invitationTips) {
		this.invitationTips = invitationTips;
	}
}
