package com.beltatia.platform.unity;

public final class R {

    public static final class dimen {
        public static int layout_icontext_icon_left_width = 2131165311;
        public static int layout_icontext_icon_right_height = 2131165312;
        public static int layout_icontext_icon_right_width = 2131165313;
        public static int layout_icontext_notification_height = 2131165314;
        public static int notification_background_icon_height = 2131165328;
        public static int notification_background_icon_width = 2131165329;
        public static int notification_background_right_padding = 2131165330;
        public static int notification_battle_background_icon_height = 2131165331;
        public static int notification_battle_background_icon_width = 2131165332;
        public static int notification_chest_starburst_marginEnd = 2131165334;
        public static int notification_height = 2131165336;
        public static int notification_icon_left_margin = 2131165337;
        public static int notification_icon_size = 2131165338;
        public static int notification_starburst_height = 2131165347;
        public static int notification_starburst_marginEnd = 2131165348;
        public static int notification_starburst_marginTop = 2131165349;
        public static int notification_starburst_width = 2131165350;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_info_outline_white_18dp = 2131230924;
        public static int im_milky_way_01 = 2131230930;
        public static int im_milky_way_02 = 2131230931;

        private drawable() {
        }
    }

    public static final class id {
        public static int background_back = 2131296348;
        public static int background_front = 2131296349;
        public static int background_icon = 2131296350;
        public static int description_text = 2131296395;
        public static int icon_left = 2131296418;
        public static int icon_right = 2131296420;
        public static int icon_right_text = 2131296421;
        public static int notification_background = 2131296644;
        public static int notification_description = 2131296645;
        public static int notification_icon = 2131296646;
        public static int notification_texts = 2131296649;
        public static int notification_title = 2131296650;
        public static int title_text = 2131296727;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_notification_base = 2131492904;
        public static int icon_text_notification = 2131492905;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131755055;

        private string() {
        }
    }

    private R() {
    }
}
