package com.zalvidor.nsc.android.common;

public final class R {
    public static final class string {
        public static final int app_name = 2131165214;
        public static final int notification_general_content = 2131165368;
        public static final int notification_general_ok = 2131165369;
        public static final int notification_idle_service_state = 2131165370;
        public static final int notification_idm_btn_details = 2131165371;
        public static final int notification_idm_btn_login = 2131165372;
        public static final int notification_idm_btn_logout = 2131165373;
        public static final int notification_idm_logged_text_id = 2131165374;
        public static final int notification_idm_login_text_id = 2131165375;
    }

    public static final class layout {
        public static final int composit_notification_content = 2130968614;
        public static final int composit_notification_idm_buttons = 2130968615;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class drawable {
        public static final int general_err = 2130837598;
        public static final int location = 2130837681;
        public static final int location_err  = 2130837682;
        public static final int main_ok = 2130837683;
        public static final int notify_cs_inactive = 2130837685;
        public static final int presence_err = 2130837686;
        public static final int priority = 2130837687;
        public static final int priority_err = 2130837688;
        public static final int quick_action = 2130837689;
        public static final int ic_idm = 2130837631;
        public static final int ic_idm_warning = 2130837632;
        public static final int ic_messaging_info = 2130837654;
        public static final int ic_messaging_warning = 2130837657;
        public static final int ic_presence = 2130837672;
        public static final int ic_presence_warning = 2130837673;
    }

    public static final class xml {
        public static final int default_settings = 2131099650;
    }

    public static final class id {
        public static final int childs_area = 2131624092;
        public static final int location_child_notification = 2131624094;
        public static final int main_area = 2131624091;
        public static final int mesaging_child_notification = 2131624096;
        public static final int identity_child_notification = 2131624095;
        public static final int priority_child_notification = 2131624093;
        public static final int presence_child_notification = 2131624098;
        public static final int idm_btn_view = 2131624099;
        public static final int idm_btn_holder_view = 2131624097;
        public static final int idm_btn_login = 2131624100;
        public static final int idm_btn_logout = 2131624101;
        public static final int idm_btn_details = 2131624102;
    }

}
