package com.melrodor.sdk.listener;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int vivo_app_name = 2130837506;

        private string() {
        }
    }
}
