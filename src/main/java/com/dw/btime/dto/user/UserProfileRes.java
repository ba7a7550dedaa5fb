/*
 * Wraps one UserData in a CommonRes response, with a private base-62 encoder that matches the one
 * in LoginRes.
 */
package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;

public class UserProfileRes extends CommonRes{
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int BASE = 62;
	private static final long serialVersionUID = 2737556049587000267L;

	private UserData userData;

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	// Encodes a positive number in base 62; zero or negative values give an empty string
	private static String convertLongTo62(long value) {
		StringBuilder builder = new StringBuilder();
		// Each pass appends the lowest digit, and the reverse puts the highest first; for 62, the
		// remainder 0 gives 'a', then 1 gives 'b', so the result is "ba".
		for (; value > 0L; value /= BASE) {
			builder.append(ALPHABET.charAt((int) (value % BASE)));
		}
		return builder.reverse().toString();
	}
}
