/*
 * Extends CommonRes with a list of InviteContentInfo entries; the list is stored as passed and
 * stays null until setInviteContentInfos is called.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class InviteTempRes extends CommonRes {

	private static final long serialVersionUID = 5725219055002554585L;

	private List<InviteContentInfo> inviteContentInfos;

	public List<InviteContentInfo> getInviteContentInfos() {
		return inviteContentInfos;
	}

	public void setInviteContentInfos(List<InviteContentInfo> inviteContentInfos) {
		this.inviteContentInfos = inviteContentInfos;
	}

}
