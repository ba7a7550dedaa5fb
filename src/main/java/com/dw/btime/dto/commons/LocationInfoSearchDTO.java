/*
 * Serializable holder for a list of location info entries. The fixed serialVersionUID keeps
 * serialized forms compatible while the class shape stays the same.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.List;

public class LocationInfoSearchDTO implements Serializable {
	private static final long serialVersionUID = -9141206170577295320L;
	private List<LocationInfoDTO> locationInfos;

	public List<LocationInfoDTO> getLocationInfos() {
		return locationInfos;
	}

	public void setLocationInfos(List<LocationInfoDTO> locationInfos) {
		this.locationInfos = locationInfos;
	}
}
