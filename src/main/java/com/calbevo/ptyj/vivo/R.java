package com.calbevo.ptyj.vivo;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int icc = 0x7f010000;
        private drawable() {
        }
    }

    public static final class string {
        public static final int honor_appid = 0x7f020000;
        public static final int honor_cpid = 0x7f020001;
        public static final int vivo_app_name = 0x7F020002;
        private string() {
        }
    }
}
