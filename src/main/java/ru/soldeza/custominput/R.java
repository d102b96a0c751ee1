package ru.soldeza.custominput;

public final class R {
    private R() {
    }

    public static final class id {
        public static int textArea = 2131297006;

        private id() {
        }
    }

    public static final class layout {
        public static int input = 2131493039;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886231;

        private string() {
        }
    }
}
