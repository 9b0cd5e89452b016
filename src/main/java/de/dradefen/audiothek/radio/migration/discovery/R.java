package de.dradefen.audiothek.radio.migration.discovery;

public final class R {
    public static final class color {
        public static final int black = 0x7f060036;
        public static final int purple_200 = 0x7f06040b;
        public static final int purple_500 = 0x7f06040c;
        public static final int purple_700 = 0x7f06040d;
        public static final int teal_200 = 0x7f06041c;
        public static final int teal_700 = 0x7f06041d;
        public static final int white = 0x7f06043e;
    }

    public static final class string {
        public static final int app_name = 0x7f13001e;
    }

    public static final class style {
        public static final int Theme_ARDRadioAppMigration = 0x7f1402f3;
    }
}
