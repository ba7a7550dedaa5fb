/*
 * Response wrapping a list of UserIdentityOpt entries on top of the common response fields from
 * CommonRes.
 */
package com.dw.btime.dto.community.opt;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class UserIdentityOptListRes extends CommonRes {
	private List<UserIdentityOpt> list;

	public List<UserIdentityOpt> getList() {
		return list;
	}

	public void setList(List<UserIdentityOpt> list) {
		this.list = list;
	}
}
