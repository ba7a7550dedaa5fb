/*
 * Extends CommonRes with one BabyInvitation held in a package-private field, so code in this
 * package can read it without the getter.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

public class BabyInvitationRes extends CommonRes {
	BabyInvitation invitation;

	public BabyInvitation getInvitation() {
		return invitation;
	}

	public void setInvitation(BabyInvitation invitation) {
		this.invitation = invitation;
	}
}
