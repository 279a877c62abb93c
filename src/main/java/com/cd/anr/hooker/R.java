package com.cd.anr.hooker;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int enable_system_job_service_default = 0x7f05000f;

        public static final int enable_system_foreground_service_default = 0x7f05000e;

        public static final int enable_system_alarm_service_default = 0x7f05000d;

        public static final int workmanager_test_configuration = 0x7f050048;

        private bool() {
        }
    }

    public static final class string {
        public static final int androidx_startup = 0x7f120120;
        public static final int app_name = 0x7f120122;
        private string() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f080562;

        private drawable() {
        }
    }
}
