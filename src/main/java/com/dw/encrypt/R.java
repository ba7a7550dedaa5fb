package com.dw.encrypt;

public final class R {

    private R() {}

    public static final class string {
        private string() {}

        /**
         * Application name
         */
        public static final int app_name = 2131689572;
    }
}
