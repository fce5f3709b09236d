package com.soldevo.locale.api;

public final class R {
    public static final class drawable {
        public static final int soldevo_locale_ic_menu_dontsave = 2130837608;
        public static final int soldevo_locale_ic_menu_help = 2130837609;
        public static final int soldevo_locale_ic_menu_save = 2130837610;
    }

    public static final class id {
        public static final int soldevo_locale_menu_dontsave = 2131165210;
        public static final int soldevo_locale_menu_help = 2131165211;
        public static final int soldevo_locale_menu_save = 2131165212;
    }

    public static final class integer {
        public static final int soldevo_locale_maximum_blurb_length = 2131296257;
    }

    public static final class menu {
        public static final int soldevo_locale_help_save_dontsave = 2131492864;
    }

    public static final class string {
        public static final int soldevo_locale_breadcrumb_format = 2131361821;
        public static final int soldevo_locale_breadcrumb_separator = 2131361822;
        public static final int soldevo_locale_menu_dontsave = 2131361823;
        public static final int soldevo_locale_menu_help = 2131361824;
        public static final int soldevo_locale_menu_save = 2131361825;
    }

    public static final class style {
        public static final int MotorolaListViewHackStyle = 2131427470;
        public static final int Theme_Locale_Dark = 2131427387;
        public static final int Theme_Locale_Dialog = 2131427388;
        public static final int Theme_Locale_Light = 2131427389;
    }
}
