package com.dw.btime.lib_monitor;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231354;

        public static final int ic_notification = 2131231403;

        private drawable() {
        }

    }

    public static final class id {
        public static final int info_tv = 2131296683;

        private id() {
        }
    }

    public static final class layout {
        public static final int fps_diaplay_activity = 2131427515;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689572;

        private string() {
        }
    }
}
