/*
 * Response body pairing a list of PrenatalCareData with one BabyData object; both stay null until
 * their setters are called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareDataListRes extends CommonRes {
	private BabyData babyData;
	private List<PrenatalCareData> list;

	public List<PrenatalCareData> getList() {
		return list;
	}

	public void setList(List<PrenatalCareData> list) {
		this.list = list;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
}
