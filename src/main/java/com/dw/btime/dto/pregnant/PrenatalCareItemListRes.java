/*
 * Response wrapper adding a list of PrenatalCareItem to the CommonRes fields; the list stays null
 * until setList is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareItemListRes extends CommonRes {
	private List<PrenatalCareItem> list;

	public List<PrenatalCareItem> getList() {
		return list;
	}

	public void setList(List<PrenatalCareItem> list) {
		this.list = list;
	}
}
