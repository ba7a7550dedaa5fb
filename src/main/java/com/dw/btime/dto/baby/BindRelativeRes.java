/*
 * Extends CommonRes to return together the BabyData, the Relative and the BindRelativeResult of a
 * bind. Each one is set separately, so any of them can be null.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

public class BindRelativeRes extends CommonRes {
	private BabyData babyData;
	private Relative relative;
	private BindRelativeResult bindRelativeResult;

	public Relative getRelative() {
		return relative;
	}

	public void setRelative(Relative relative) {
		this.relative = relative;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public BindRelativeResult getBindRelativeResult() {
		return bindRelativeResult;
	}

	public void setBindRelativeResult(BindRelativeResult bindRelativeResult) {
		this.bindRelativeResult = bindRelativeResult;
	}

}
