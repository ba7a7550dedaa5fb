/*
 * Response extending CommonRes with a list of international phone codes; the list is null until
 * the setter is called.
 */
package com.dw.btime.dto.commons;

import java.util.List;

public class IntlPhoneCodeListRes extends CommonRes {
	private static final long serialVersionUID = 1L;
	
	private List<IntlPhoneCode> intlPhoneCodes = null;

	public List<IntlPhoneCode> getIntlPhoneCodes() {
		return intlPhoneCodes;
	}

	public void setIntlPhoneCodes(List<IntlPhoneCode> intlPhoneCodes) {
		this.intlPhoneCodes = intlPhoneCodes;
	}

}
