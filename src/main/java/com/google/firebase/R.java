package com.google.firebase;

public final class R {

    private R() {
    }

    public static final class raw {
        public static int firebase_common_keep = 2131820565;

        private raw() {
        }
    }
}
