package com.zalvidor.messaging.msgcommon;

public final class R {

    public static final class array {
        public static final int servers_array = 2131230720;
    }

    public static final class attr {
        public static final int layoutManager = 2130772178;
        public static final int reverseLayout = 2130772180;
        public static final int spanCount = 2130772179;
        public static final int stackFromEnd = 2130772181;
    }

    public static final class color {
        public static final int list_header_color = 2131558468;
        public static final int notification_color = 2131558487;
        public static final int web_view_default_bg = 2131558534;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361816;
        public static final int activity_vertical_margin = 2131361868;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361961;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361962;
        public static final int item_touch_helper_swipe_escape_velocity = 2131361963;
    }

    public static final class drawable {
        public static final int back_button = 2130837580;
        public static final int broken_file;
        public static final int general_err = 2130837598;
        public static final int ic_idm = 2130837631;
        public static final int ic_idm_warning = 2130837632;
        public static final int ic_messaging_info = 2130837654;
        public static final int ic_messaging_warning = 2130837657;
        public static final int ic_notify_cs_active = 2130837661;
        public static final int ic_notify_cs_error = 2130837662;
        public static final int ic_notify_cs_inactive = 2130837663;
        public static final int ic_presence = 2130837672;
        public static final int ic_presence_warning = 2130837673;
        public static final int location = 2130837681;
        public static final int location_err = 2130837682;
        public static final int main_ok = 2130837683;
        public static final int notify_cs_inactive = 2130837685;
        public static final int presence_err = 2130837686;
        public static final int priority = 2130837687;
        public static final int priority_err = 2130837688;
        public static final int quick_action = 2130837689;

        static {
            broken_file = 2130837590;
        }
    }

    public static final class id {
        public static final int btLogin = 2131624048;
        public static final int button = 2131624105;
        public static final int childs_area = 2131624092;
        public static final int divisor1 = 2131624045;
        public static final int divisor2 = 2131624059;
        public static final int divisor3 = 2131624050;
        public static final int divisor4 = 2131624054;
        public static final int divisor5 = 2131624067;
        public static final int identity_child_notification = 2131624095;
        public static final int idm_btn_details = 2131624102;
        public static final int idm_btn_holder_view = 2131624097;
        public static final int idm_btn_login = 2131624100;
        public static final int idm_btn_logout = 2131624101;
        public static final int idm_btn_view = 2131624099;
        public static final int item_touch_helper_previous_elevation = 2131623941;
        public static final int location_child_notification = 2131624094;
        public static final int ltButton = 2131624051;
        public static final int ltCallAdmin = 2131624056;
        public static final int ltConfugurationActivity = 2131624064;
        public static final int ltResetPassword = 2131624060;
        public static final int main_area = 2131624091;
        public static final int mesaging_child_notification = 2131624096;
        public static final int notiAction = 2131624169;
        public static final int notiBigIcon = 2131624166;
        public static final int notiBigIconLayout = 2131624165;
        public static final int notiContentText = 2131624168;
        public static final int notiContentTitle = 2131624167;
        public static final int notiHorizotalSeparator = 2131624176;
        public static final int notiHorizotalSeperator = 2131624170;
        public static final int notiSecondLineAction = 2131624177;
        public static final int notiSecondLineAction1 = 2131624171;
        public static final int notiSecondLineAction2 = 2131624173;
        public static final int notiTitleTextDispLayout = 2131624164;
        public static final int notiVerticalSeparator = 2131624172;
        public static final int presence_child_notification = 2131624098;
        public static final int priority_child_notification = 2131624093;
        public static final int server_address_textview = 2131624104;
        public static final int spinner = 2131624155;
        public static final int textView2 = 2131624058;
        public static final int textView4 = 2131624062;
        public static final int textView6 = 2131624066;
        public static final int tvAccountSettings = 2131624052;
        public static final int tvAccounts = 2131624044;
        public static final int tvAdminPhoneNumber = 2131624057;
        public static final int tvConfigSettings = 2131624065;
        public static final int tvGeneralSettings = 2131624055;
        public static final int tvIPAddress = 2131624103;
        public static final int tvLoginState = 2131624047;
        public static final int tvPasswordResetSite = 2131624061;
        public static final int tvServerSettings = 2131624063;
        public static final int tvSettings = 2131624049;
        public static final int tvSettingsDescription = 2131624053;
        public static final int tvUsername = 2131624046;
    }

    public static final class layout {
        public static final int account_activity = 2130968601;
        public static final int account_settings_activity = 2130968602;
        public static final int composit_notification_content = 2130968614;
        public static final int composit_notification_idm_buttons = 2130968615;
        public static final int configuration_activity = 2130968616;
        public static final int launcher_activity = 2130968640;
        public static final int logoff_dialog_activity = 2130968641;
        public static final int notification_error = 2130968646;
        public static final int notification_success = 2130968649;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int account_not_created = 2131165206;
        public static final int account_settings = 2131165207;
        public static final int account_username = 2131165208;
        public static final int accounts = 2131165209;
        public static final int app_name = 2131165214;
        public static final int call_admin = 2131165224;
        public static final int call_admin_help = 2131165225;
        public static final int call_admin_phone = 2131165226;
        public static final int cancelled_credentials = 2131165231;
        public static final int close = 2131165237;
        public static final int configuration_settings = 2131165238;
        public static final int configuration_settings_desciption = 2131165239;
        public static final int connection_timeout = 2131165241;
        public static final int details_dialog_message = 2131165247;
        public static final int details_dialog_title = 2131165248;
        public static final int dns_error = 2131165250;
        public static final int encryption_failure = 2131165258;
        public static final int encryption_failure_dialog_title = 2131165259;
        public static final int encryptor_failure_toast = 2131165260;
        public static final int enter_ip_adresses = 2131165261;
        public static final int general_settings = 2131165274;
        public static final int incomplete_json = 2131165284;
        public static final int intent_is_null = 2131165285;
        public static final int internal_error = 2131165286;
        public static final int invalid_action = 2131165287;
        public static final int invalid_client_package = 2131165288;
        public static final int invalid_credentials = 2131165289;
        public static final int invalid_json = 2131165290;
        public static final int invalid_scope = 2131165291;
        public static final int invalid_service_package = 2131165292;
        public static final int invalid_session_id = 2131165293;
        public static final int io_stream_error = 2131165294;
        public static final int is_not_configured = 2131165295;
        public static final int log_in = 2131165303;
        public static final int log_out = 2131165304;
        public static final int logged_in = 2131165305;
        public static final int logged_out = 2131165306;
        public static final int login_for_access = 2131165307;
        public static final int login_invalid_or_expired = 2131165308;
        public static final int logoff_dialog_question = 2131165309;
        public static final int logoff_dialog_title = 2131165310;
        public static final int negative_answer = 2131165345;
        public static final int network_error = 2131165346;
        public static final int no_connectivity = 2131165349;
        public static final int not_authorized = 2131165362;
        public static final int not_set = 2131165364;
        public static final int notification_details = 2131165365;
        public static final int notification_error_other = 2131165366;
        public static final int notification_general_content = 2131165368;
        public static final int notification_general_ok = 2131165369;
        public static final int notification_idle_service_state = 2131165370;
        public static final int notification_idm_btn_details = 2131165371;
        public static final int notification_idm_btn_login = 2131165372;
        public static final int notification_idm_btn_logout = 2131165373;
        public static final int notification_idm_logged_text_id = 2131165374;
        public static final int notification_idm_login_text_id = 2131165375;
        public static final int notification_login_error = 2131165377;
        public static final int notification_title = 2131165378;
        public static final int out_of_memory = 2131165380;
        public static final int positive_answer = 2131165382;
        public static final int refresh_token_missing = 2131165387;
        public static final int reset_password = 2131165391;
        public static final int server_error = 2131165398;
        public static final int server_settings = 2131165399;
        public static final int settings = 2131165400;
        public static final int settings_description = 2131165401;
        public static final int ssl_error = 2131165403;
        public static final int success = 2131165408;
        public static final int token_request_interrupted = 2131165422;
        public static final int unknown_error = 2131165427;
    }

    public static final class style {
        public static final int AppTheme = 2131427468;
        public static final int FullscreenTheme = 2131427515;
        public static final int NotificationText = 2131427517;
        public static final int NotificationTitle = 2131427518;
    }

    public static final class styleable {
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RecyclerView = {16842948, 2130772178, 2130772179, 2130772180, 2130772181};
    }

    public static final class xml {
        public static final int default_settings = 2131099650;
    }
}
