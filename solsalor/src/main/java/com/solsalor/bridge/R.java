package com.solsalor.bridge;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int flexion_backup_rules = 2131951618;

        private xml() {
        }
    }
}
