/*
 * Response wrapper adding a list of PrenatalCareIndex to the CommonRes fields; the list stays null
 * until setList is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareIndexListRes extends CommonRes {
	private List<PrenatalCareIndex> list;

	public List<PrenatalCareIndex> getList() {
		return list;
	}

	public void setList(List<PrenatalCareIndex> list) {
		this.list = list;
	}
}
