/*
 * Carries the login response: the user id, the user's profile data, whether the account is new and
 * a cancellation date, on top of the shared fields of CommonRes. Each field is a plain holder set
 * and read through its own accessor pair.
 */
package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;

public class LoginRes extends CommonRes{
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int BASE = 62;
	private static final long serialVersionUID = -8356633425064765267L;
	private Long uid;
	private UserData userData;
	private Boolean newUser;
	private Date cancellationDate;

	/**
	 * Returns the boxed field, so it is null until setNewUser has been called.
	 */
	public Boolean isNewUser() {
		return newUser;
	}

	public void setNewUser(Boolean newUser) {
		this.newUser = newUser;
	}

	public Long getUID() {
		return uid;
	}

	public void setUID(Long uID) {
		uid = uID;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	// Encodes a positive number in base 62; zero or negative values give an empty string
	private static String convertLongTo62(long value) {
		StringBuilder builder = new StringBuilder();
		// Digits come out lowest first and are reversed at the end; for 63, the first remainder 1
		// gives 'b', then 63/62 = 1 gives another 'b', so the result is "bb".
		for (; value > 0L; value /= BASE) {
			builder.append(ALPHABET.charAt((int) (value % BASE)));
		}
		return builder.reverse().toString();
	}

	public Date getCancellationDate() {
		return cancellationDate;
	}

	public void setCancellationDate(Date cancellationDate) {
		this.cancellationDate = cancellationDate;
	}
}
