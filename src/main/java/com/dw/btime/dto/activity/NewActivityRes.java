/*
 * Response adding one Activity to the CommonRes fields; acti stays null until setActi is called.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

public class NewActivityRes extends CommonRes {

	private static final long serialVersionUID = -4866306219328119339L;

	private Activity acti;

	public Activity getActi() {
		return acti;
	}

	public void setActi(Activity acti) {
		this.acti = acti;
	}

}
