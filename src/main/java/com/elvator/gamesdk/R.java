package com.elvator.gamesdk;

public final class R {
    private R() {}
    public static final class array {
        public static int social_types = 2130903045;
        private array() {}
    }
    public static final class color {
        public static int colorAccent = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int ic_launcher_background = 2131099783;
        public static int text_color = 2131100487;
        private color() {}
    }
    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int params_text_width = 2131166001;
        private dimen() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 2131230917;
        public static int ic_launcher_foreground = 2131230918;
        public static int notify = 2131231011;
        public static int notify_icon_big = 2131231012;
        public static int notify_icon_small = 2131231013;
        public static int notify_icon_small_7 = 2131231014;
        private drawable() {}
    }
    public static final class id {
        public static int notif_content = 2131296628;
        public static int notif_small = 2131296629;
        public static int notif_title = 2131296630;
        private id() {}
    }
    public static final class layout {
        public static int remoteview_notification = 2131493006;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131689476;
        public static int ic_launcher_background = 2131689477;
        public static int ic_launcher_foreground = 2131689478;
        public static int ic_launcher_round = 2131689479;
        private mipmap() {}
    }
    public static final class raw {
        public static int boing = 2131820544;
        public static int notify_back = 2131820549;
        public static int notify_battle = 2131820550;
        public static int notify_info = 2131820551;
        private raw() {}
    }
    public static final class xml {
        public static int network_security_config = 2132082689;
        public static int provider_paths = 2132082690;
        private xml() {}
    }
}
