/*
 * Response carrying a country and its country phone code, both as strings, on top of CommonRes.
 */
package com.dw.btime.dto.commons;

public class HostRes extends CommonRes {
	/**
	 * Fixed serial id covering only the fields HostRes itself declares in the serialized form.
	 */
	private static final long serialVersionUID = 1L;
	
	private String country;
	private String countryPhoneCode;

	public String getCountryPhoneCode() {
		return countryPhoneCode;
	}
	public void setCountryPhoneCode(String countryPhoneCode) {
		this.countryPhoneCode = countryPhoneCode;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
}
