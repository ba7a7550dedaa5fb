/*
 * Extends CommonRes to bundle one baby's BabyData with two lists about the people tied to it,
 * RelativeInfo entries and Relative entries. The three fields are set independently, so a result
 * can carry the baby with either list, both lists or neither, and unset parts stay null.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BabyDataRes extends CommonRes {
	private BabyData babyData;
	private List<RelativeInfo> relativeInfos;
	private List<Relative> relatives;

	public BabyDataRes() {

	}

	/**
	 * @param babyData
	 *            the babyData to set
	 */
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	/**
	 * @return the babyData
	 */
	public BabyData getBabyData() {
		return babyData;
	}

	public List<RelativeInfo> getRelativeInfos() {
		return relativeInfos;
	}

	public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
		this.relativeInfos = relativeInfos;
	}

	public List<Relative> getRelatives() {
		return relatives;
	}

	public void setRelatives(List<Relative> relatives) {
		this.relatives = relatives;
	}

}
