/*
 * Response for interaction groups that pairs a list of InteractionGroup with a list of community
 * User objects on top of CommonRes; each list is a nullable field set on its own.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.User;

import java.util.List;

public class InteractionGroupListRes extends CommonRes {
	private List<InteractionGroup> groupList; 
	
	public List<InteractionGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<InteractionGroup> groupList) {
		this.groupList = groupList;
	}
	private List<User> commUserList;

	public List<User> getCommUserList() {
		return commUserList;
	}

	public void setCommUserList(List<User> commUserList) {
		this.commUserList = commUserList;
	}
}
