package ir.dordanor.radiomohandes;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165280;
        public static int brand_logo = 2131165263;
        public static int splash_logo = 2131165371;

        private drawable() {
        }
    }

    public static final class color {
        public static int brand_accent = 2131034145;
        public static int brand_background = 2131034146;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int brand_english = 2131558429;
        public static int loading = 2131558466;
        public static int retry = 2131558476;
        public static int webview_update = 2131558479;
        public static int offline_title = 2131558474;
        public static int offline_message = 2131558473;
        public static int playback_error = 2131558475;
        public static int link_unavailable = 2131558465;
        public static int download_started = 2131558438;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Radio = 2131624214;
        public static int Theme_Radio_Base = 2131624215;
        public static int Theme_Radio_Starting = 2131624216;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131755008;

        private xml() {
        }
    }
}
