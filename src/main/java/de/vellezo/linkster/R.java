package de.vellezo.linkster;

public final class R {

    public static final class color {
        public static int background = 2131034141;
        public static int blue_dark = 2131034146;
        public static int green_dark = 2131034216;
        public static int ic_launcher_background = 2131034219;
        public static int primary = 2131034873;
        public static int primary_dark = 2131034874;
        public static int surface = 2131034889;
        public static int teal = 2131034896;
        public static int text_primary = 2131034897;
        public static int text_secondary = 2131034898;
        public static int white = 2131034901;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165343;
        public static int scan_label_background = 2131165423;
        public static int spinner_background = 2131165424;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnCancel = 2131230820;
        public static int btnNextCard = 2131230821;
        public static int btnScan = 2131230822;
        public static int previewView = 2131231084;
        public static int progressBar = 2131231085;
        public static int spinnerService = 2131231139;
        public static int tvStatus = 2131231207;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_game = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_scan = 2131427358;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Linkster = 2131755559;

        private style() {
        }
    }

    private R() {
    }
}
