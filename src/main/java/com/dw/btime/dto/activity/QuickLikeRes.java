/*
 * Response adding one QuickLike to the CommonRes fields; getQuickLike returns null until
 * setQuickLike is called.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

public class QuickLikeRes extends CommonRes {

	private static final long serialVersionUID = -2627536452360717528L;
	private QuickLike quickLike;

	public void setQuickLike(QuickLike quickLike) {
		this.quickLike = quickLike;
	}

	public QuickLike getQuickLike() {
		return quickLike;
	}
}
