package com.zalvidor.nsc.android.identity;

public final class R {
    public static final class array {
        public static final int servers_array=0x7f080000;
    }
    public static final class color {
        public static final int list_header_color=0x7f0d0044;
        public static final int notification_color=0x7f0d0057;
        public static final int web_view_default_bg=0x7f0d0086;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0018;
        public static final int activity_vertical_margin=0x7f0a004c;
    }
    public static final class drawable {
        public static final int back_button=0x7f02004c;
        public static final int general_err=0x7f02005e;
        public static final int ic_idm=0x7f02007f;
        public static final int ic_idm_warning=0x7f020080;
        public static final int ic_messaging_info=0x7f020096;
        public static final int ic_messaging_warning=0x7f020099;
        public static final int ic_notify_cs_active=0x7f02009d;
        public static final int ic_notify_cs_error=0x7f02009e;
        public static final int ic_notify_cs_inactive=0x7f02009f;
        public static final int ic_presence=0x7f0200a8;
        public static final int ic_presence_warning=0x7f0200a9;
        public static final int location=0x7f0200b1;
        public static final int location_err=0x7f0200b2;
        public static final int main_ok=0x7f0200b3;
        public static final int notify_cs_inactive=0x7f0200b5;
        public static final int presence_err=0x7f0200b6;
        public static final int priority=0x7f0200b7;
        public static final int priority_err=0x7f0200b8;
        public static final int quick_action=0x7f0200b9;
    }
    public static final class id {
        public static final int btLogin=0x7f0e0070;
        public static final int button=0x7f0e00a9;
        public static final int childs_area=0x7f0e009c;
        public static final int divisor1=0x7f0e006d;
        public static final int divisor2=0x7f0e007b;
        public static final int divisor3=0x7f0e0072;
        public static final int divisor4=0x7f0e0076;
        public static final int divisor5=0x7f0e0083;
        public static final int identity_child_notification=0x7f0e009f;
        public static final int idm_btn_details=0x7f0e00a6;
        public static final int idm_btn_holder_view=0x7f0e00a1;
        public static final int idm_btn_login=0x7f0e00a4;
        public static final int idm_btn_logout=0x7f0e00a5;
        public static final int idm_btn_view=0x7f0e00a3;
        public static final int location_child_notification=0x7f0e009e;
        public static final int ltButton=0x7f0e0073;
        public static final int ltCallAdmin=0x7f0e0078;
        public static final int ltConfugurationActivity=0x7f0e0080;
        public static final int ltResetPassword=0x7f0e007c;
        public static final int main_area=0x7f0e009b;
        public static final int mesaging_child_notification=0x7f0e00a0;
        public static final int notiAction=0x7f0e00e9;
        public static final int notiBigIcon=0x7f0e00e6;
        public static final int notiBigIconLayout=0x7f0e00e5;
        public static final int notiContentText=0x7f0e00e8;
        public static final int notiContentTitle=0x7f0e00e7;
        public static final int notiHorizotalSeparator=0x7f0e00f0;
        public static final int notiHorizotalSeperator=0x7f0e00ea;
        public static final int notiSecondLineAction=0x7f0e00f1;
        public static final int notiSecondLineAction1=0x7f0e00eb;
        public static final int notiSecondLineAction2=0x7f0e00ed;
        public static final int notiTitleTextDispLayout=0x7f0e00e4;
        public static final int notiVerticalSeparator=0x7f0e00ec;
        public static final int presence_child_notification=0x7f0e00a2;
        public static final int priority_child_notification=0x7f0e009d;
        public static final int server_address_textview=0x7f0e00a8;
        public static final int spinner=0x7f0e00db;
        public static final int textView2=0x7f0e007a;
        public static final int textView4=0x7f0e007e;
        public static final int textView6=0x7f0e0082;
        public static final int tvAccountSettings=0x7f0e0074;
        public static final int tvAccounts=0x7f0e006c;
        public static final int tvAdminPhoneNumber=0x7f0e0079;
        public static final int tvConfigSettings=0x7f0e0081;
        public static final int tvGeneralSettings=0x7f0e0077;
        public static final int tvIPAddress=0x7f0e00a7;
        public static final int tvLoginState=0x7f0e006f;
        public static final int tvPasswordResetSite=0x7f0e007d;
        public static final int tvServerSettings=0x7f0e007f;
        public static final int tvSettings=0x7f0e0071;
        public static final int tvSettingsDescription=0x7f0e0075;
        public static final int tvUsername=0x7f0e006e;
    }
    public static final class layout {
        public static final int account_activity=0x7f040019;
        public static final int account_settings_activity=0x7f04001a;
        public static final int composit_notification_content=0x7f040026;
        public static final int composit_notification_idm_buttons=0x7f040027;
        public static final int configuration_activity=0x7f040028;
        public static final int launcher_activity=0x7f040040;
        public static final int logoff_dialog_activity=0x7f040041;
        public static final int notification_error=0x7f040046;
        public static final int notification_success=0x7f040049;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int account_not_created=0x7f070016;
        public static final int account_settings=0x7f070017;
        public static final int account_username=0x7f070018;
        public static final int accounts=0x7f070019;
        public static final int app_name=0x7f07001e;
        public static final int call_admin=0x7f070028;
        public static final int call_admin_help=0x7f070029;
        public static final int call_admin_phone=0x7f07002a;
        public static final int cancelled_credentials=0x7f07002f;
        public static final int close=0x7f070035;
        public static final int configuration_settings=0x7f070036;
        public static final int configuration_settings_desciption=0x7f070037;
        public static final int connection_timeout=0x7f070039;
        public static final int details_dialog_message=0x7f07003f;
        public static final int details_dialog_title=0x7f070040;
        public static final int dns_error=0x7f070042;
        public static final int encryption_failure=0x7f07004a;
        public static final int encryption_failure_dialog_title=0x7f07004b;
        public static final int encryptor_failure_toast=0x7f07004c;
        public static final int enter_ip_adresses=0x7f07004d;
        public static final int general_settings=0x7f07005a;
        public static final int incomplete_json=0x7f070064;
        public static final int intent_is_null=0x7f070065;
        public static final int internal_error=0x7f070066;
        public static final int invalid_action=0x7f070067;
        public static final int invalid_client_package=0x7f070068;
        public static final int invalid_credentials=0x7f070069;
        public static final int invalid_json=0x7f07006a;
        public static final int invalid_scope=0x7f07006b;
        public static final int invalid_service_package=0x7f07006c;
        public static final int invalid_session_id=0x7f07006d;
        public static final int io_stream_error=0x7f07006e;
        public static final int is_not_configured=0x7f07006f;
        public static final int log_in=0x7f070077;
        public static final int log_out=0x7f070078;
        public static final int logged_in=0x7f070079;
        public static final int logged_out=0x7f07007a;
        public static final int login_for_access=0x7f07007b;
        public static final int login_invalid_or_expired=0x7f07007c;
        public static final int logoff_dialog_question=0x7f07007d;
        public static final int logoff_dialog_title=0x7f07007e;
        public static final int negative_answer=0x7f0700a1;
        public static final int network_error=0x7f0700a2;
        public static final int no_connectivity=0x7f0700a5;
        public static final int not_authorized=0x7f0700b2;
        public static final int not_set=0x7f0700b4;
        public static final int notification_details=0x7f0700b5;
        public static final int notification_error_other=0x7f0700b6;
        public static final int notification_general_content=0x7f0700b8;
        public static final int notification_general_ok=0x7f0700b9;
        public static final int notification_idle_service_state=0x7f0700ba;
        public static final int notification_idm_btn_details=0x7f0700bb;
        public static final int notification_idm_btn_login=0x7f0700bc;
        public static final int notification_idm_btn_logout=0x7f0700bd;
        public static final int notification_idm_logged_text_id=0x7f0700be;
        public static final int notification_idm_login_text_id=0x7f0700bf;
        public static final int notification_login_error=0x7f0700c1;
        public static final int notification_title=0x7f0700c2;
        public static final int out_of_memory=0x7f0700c4;
        public static final int positive_answer=0x7f0700c6;
        public static final int refresh_token_missing=0x7f0700cb;
        public static final int reset_password=0x7f0700cf;
        public static final int server_error=0x7f0700d6;
        public static final int server_settings=0x7f0700d7;
        public static final int settings=0x7f0700d8;
        public static final int settings_description=0x7f0700d9;
        public static final int ssl_error=0x7f0700db;
        public static final int success=0x7f0700e0;
        public static final int token_request_interrupted=0x7f0700ee;
        public static final int unknown_error=0x7f0700f3;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b008c;
        public static final int FullscreenTheme=0x7f0b00bb;
        public static final int NotificationText=0x7f0b00bd;
        public static final int NotificationTitle=0x7f0b00be;
    }
    public static final class xml {
        public static final int default_settings=0x7f060002;
    }
}
