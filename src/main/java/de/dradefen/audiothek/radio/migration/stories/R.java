package de.dradefen.audiothek.radio.migration.stories;

public final class R {
    public static final class drawable {
        public static final int fallback_1 = 0x7f080146;
        public static final int fallback_2 = 0x7f080147;
        public static final int fallback_3 = 0x7f080148;
        public static final int fallback_4 = 0x7f080149;
        public static final int fallback_5 = 0x7f08014a;
        public static final int ic_ard_logo = 0x7f08014f;
        public static final int ic_google_play_store = 0x7f080171;
    }

    public static final class layout {
        public static final int view_video_player = 0x7f0d00db;
    }

    public static final class raw {
        public static final int isrg_root_x1 = 0x7f120002;

        public static final int isrg_root_x2 = 0x7f120003;
    }

    public static final class string {
        public static final int app_button_teaser_default = 0x7f13001c;
        public static final int app_button_text_default = 0x7f13001d;
        public static final int ard_logo = 0x7f130021;
        public static final int error_button_text = 0x7f13008e;
        public static final int error_icon_content_description = 0x7f13008f;
        public static final int error_screen_text = 0x7f130090;
        public static final int error_title = 0x7f130091;
        public static final int fallback_description = 0x7f1300d0;
        public static final int play_store_icon = 0x7f1301cf;
        public static final int playstore_button_teaser_default = 0x7f1301d3;
        public static final int playstore_button_text_default = 0x7f1301d4;
    }

    public static final class style {
        public static final int Theme_StoryRoot = 0x7f140365;
    }

    public static final class xml {
        public static final int network_security_config = 0x7f160006;
    }
}
