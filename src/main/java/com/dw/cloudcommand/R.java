package com.dw.cloudcommand;

public final class R {
	public static final class string {
		public static final int app_name = 2131689572;

		private string() {}
	}
    private R() {}
}
