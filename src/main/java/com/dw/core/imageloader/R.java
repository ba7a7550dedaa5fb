package com.dw.core.imageloader;

/**
 * Wrapper class for resources.
 */
public final class R {
	private R() {}

	public static final class string {
		public static final int app_name = 2131689572;

		private string() {}
	}
}
