package com.calbevo.ptyj;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int icc = 0x7f020000;
    }

    public static final class layout {
        public static final int first_layout = 0x7f030000;
    }

    public static final class id {
        public static final int textView3 = 0x7f040000;
    }
}
