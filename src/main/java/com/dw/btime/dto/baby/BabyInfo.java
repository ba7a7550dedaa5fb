/*
 * Pairs one BabyData with a url and a completedCount counter. Because the class is Serializable,
 * Java serialization also needs the BabyData it holds to be serializable when the object is
 * written out.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class BabyInfo implements Serializable {

	private BabyData babyData;
	private String url;
	private Integer completedCount;

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getCompletedCount() {
		return completedCount;
	}

	public void setCompletedCount(Integer completedCount) {
		this.completedCount = completedCount;
	}

}
