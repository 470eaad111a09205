package com.jalvafen.ugqam.resources;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2130968616;
        public static final int colorPrimary = 2130968617;
        public static final int colorPrimaryDark = 2130968618;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 2131099762;
        public static final int ic_launcher_round = 2131099763;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131296284;
    }

    public static final class raw {
        private raw() {
        }

        public static final int data = 2131427328;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 2131492903;
        public static final int app_name = 2131492907;
    }
}
