package com.zalvidor.common;

public final class R {
    public static final class id {
        public static final int avatar_name = 2131624082;
        public static final int icon = 2131624005;
    }

    public static final class layout {
        public static final int avatar_layout = 2130968609;
    }

    public static final class drawable {
        public static final int ic_contact_picture_aiqy = 2130837616;
        public static final int ic_contact_picture_bjrz = 2130837617;
        public static final int ic_contact_picture_cks = 2130837618;
        public static final int ic_contact_picture_dlt = 2130837619;
        public static final int ic_contact_picture_emu = 2130837620;
        public static final int ic_contact_picture_fnv = 2130837621;
        public static final int ic_contact_picture_gow = 2130837622;
        public static final int ic_contact_picture_group = 2130837623;
        public static final int ic_contact_picture_hpx = 2130837624;
        public static final int ic_contact_picture_radio = 2130837625;
    }

    public static final class string {
        public static final int app_name = 2131165214;
    }

}
