package com.belnero;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int hello = 0x7f0f004e;
        public static final int lib_name = 0x7f0f0053;
    }
}
