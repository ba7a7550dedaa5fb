/*
 * Response wrapping an ArrayList of Relative records on top of CommonRes; the list field is
 * package-private and may be null.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class RelativeListRes extends CommonRes {
	ArrayList<Relative> list;
	
	public ArrayList<Relative> getList() {
		return list;
	}
	public void setList(ArrayList<Relative> list) {
		this.list = list;
	}
}
