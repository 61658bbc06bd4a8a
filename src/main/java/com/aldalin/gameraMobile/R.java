package com.aldalin.gameraMobile;

public final class R {
    private R() {}

    public static final class color {

        private color() {}
        public static int black = 0x7f050021;
        public static int colorAccent = 0x7f050031;
        public static int colorButtonGreyBg = 0x7f050032;
        public static int colorPrimary = 0x7f050033;
        public static int colorPrimaryDark = 0x7f050034;
        public static int purple_200 = 0x7f0500c4;
        public static int purple_500 = 0x7f0500c5;
        public static int purple_700 = 0x7f0500c6;
        public static int teal_200 = 0x7f0500d4;
        public static int teal_700 = 0x7f0500d5;
        public static int white = 0x7f0500dc;
    }

    public static final class dimen {

        private dimen() {}
        public static int button_size_big = 0x7f060053;
        public static int button_size_shutter = 0x7f060054;
        public static int button_size_small = 0x7f060055;
        public static int count_down_text_size = 0x7f060061;
        public static int double_margin = 0x7f060095;
        public static int fab_margin = 0x7f060096;
        public static int half_margin = 0x7f06009a;
        public static int medium_margin = 0x7f0600c8;
    }

    public static final class drawable {

        private drawable() {}
        public static int baseline_no_photography_24 = 0x7f070057;
        public static int baseline_photo_camera_24 = 0x7f070058;
        public static int ic_arrow_back = 0x7f070066;
        public static int ic_camera_flip = 0x7f07006d;
        public static int ic_copy = 0x7f07006f;
        public static int ic_delete = 0x7f070070;
        public static int ic_diagnostic = 0x7f070071;
        public static int ic_edit = 0x7f070072;
        public static int ic_exposure = 0x7f070073;
        public static int ic_flash_auto = 0x7f070074;
        public static int ic_flash_off = 0x7f070075;
        public static int ic_flash_on = 0x7f070076;
        public static int ic_flip_back_camera = 0x7f070077;
        public static int ic_flip_front_camera = 0x7f070078;
        public static int ic_grid_off = 0x7f070079;
        public static int ic_grid_on = 0x7f07007a;
        public static int ic_hdr_off = 0x7f07007b;
        public static int ic_hdr_on = 0x7f07007c;
        public static int ic_key = 0x7f07007d;
        public static int ic_launcher_foreground = 0x7f07007f;
        public static int ic_mp = 0x7f070080;
        public static int ic_no_picture = 0x7f070085;
        public static int ic_outline_camera_enhance = 0x7f070086;
        public static int ic_outline_camera_front = 0x7f070087;
        public static int ic_outline_camera_rear = 0x7f070088;
        public static int ic_play = 0x7f070089;
        public static int ic_privacy = 0x7f07008a;
        public static int ic_redbook = 0x7f07008b;
        public static int ic_share = 0x7f07008c;
        public static int ic_take_picture = 0x7f07008d;
        public static int ic_take_video = 0x7f07008e;
        public static int ic_timer_10 = 0x7f07008f;
        public static int ic_timer_3 = 0x7f070090;
        public static int ic_timer_off = 0x7f070091;
        public static int ic_watch = 0x7f070092;
        public static int ic_wechat = 0x7f070093;
        public static int ic_zhihu = 0x7f070094;
    }

    public static final class font {

        private font() {}
        public static int misans_medium = 0x7f080000;
    }

    public static final class mipmap {

        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class string {

        private string() {}
        public static int activate = 0x7f0f001b;
        public static int activation_code = 0x7f0f001c;
        public static int activation_required = 0x7f0f001d;
        public static int activation_status = 0x7f0f001e;
        public static int activation_successful = 0x7f0f001f;
        public static int app_name = 0x7f0f0021;
        public static int camera_permission_denied = 0x7f0f002c;
        public static int camera_permission_explanation = 0x7f0f002d;
        public static int camera_permission_title = 0x7f0f002e;
        public static int check_app_on_watch = 0x7f0f0032;
        public static int close = 0x7f0f0035;
        public static int contact_for_activation = 0x7f0f0038;
        public static int contact_niuverse = 0x7f0f0039;
        public static int copied_to_clipboard = 0x7f0f003a;
        public static int copy_device_id = 0x7f0f003b;
        public static int default_device_name = 0x7f0f003c;
        public static int delete_button_description = 0x7f0f003f;
        public static int device_id = 0x7f0f0041;
        public static int diagnostic_android_version = 0x7f0f0042;
        public static int diagnostic_api_accessible = 0x7f0f0043;
        public static int diagnostic_api_level = 0x7f0f0044;
        public static int diagnostic_api_not_accessible = 0x7f0f0045;
        public static int diagnostic_api_response_code = 0x7f0f0046;
        public static int diagnostic_api_status = 0x7f0f0047;
        public static int diagnostic_app_info = 0x7f0f0048;
        public static int diagnostic_app_version_code = 0x7f0f0049;
        public static int diagnostic_app_version_name = 0x7f0f004a;
        public static int diagnostic_close = 0x7f0f004b;
        public static int diagnostic_copied = 0x7f0f004c;
        public static int diagnostic_copy = 0x7f0f004d;
        public static int diagnostic_device_brand = 0x7f0f004e;
        public static int diagnostic_device_model = 0x7f0f004f;
        public static int diagnostic_network_info = 0x7f0f0050;
        public static int diagnostic_network_operator = 0x7f0f0051;
        public static int diagnostic_network_operator_unknown = 0x7f0f0052;
        public static int diagnostic_network_type = 0x7f0f0053;
        public static int diagnostic_network_type_mobile = 0x7f0f0054;
        public static int diagnostic_network_type_none = 0x7f0f0055;
        public static int diagnostic_network_type_wifi = 0x7f0f0056;
        public static int diagnostic_title = 0x7f0f0057;
        public static int flash_button_description = 0x7f0f005d;
        public static int gallery_button_description = 0x7f0f005e;
        public static int gamerasnap_on_garmin_not_installed = 0x7f0f005f;
        public static int gcm_not_ready = 0x7f0f0060;
        public static int got_it = 0x7f0f0061;
        public static int grid_button_description = 0x7f0f0062;
        public static int initialization_error = 0x7f0f0067;
        public static int invalid_activation_code = 0x7f0f0068;
        public static int load_devices = 0x7f0f006a;
        public static int loading = 0x7f0f006b;
        public static int missing_store_id = 0x7f0f00b8;
        public static int missing_store_id_message = 0x7f0f00b9;
        public static int missing_widget = 0x7f0f00ba;
        public static int missing_widget_message = 0x7f0f00bb;
        public static int no_garmin_device_found = 0x7f0f00e2;
        public static int not_media_files_found = 0x7f0f00e3;
        public static int open_app_already_open = 0x7f0f00e7;
        public static int open_app_open = 0x7f0f00e8;
        public static int open_store = 0x7f0f00e9;
        public static int permission_confirm = 0x7f0f00ef;
        public static int permission_deny = 0x7f0f00f0;
        public static int privacy = 0x7f0f012c;
        public static int privacy_accept = 0x7f0f00f1;
        public static int privacy_camera_purpose = 0x7f0f00f2;
        public static int privacy_camera_scope = 0x7f0f00f3;
        public static int privacy_camera_title = 0x7f0f00f4;
        public static int privacy_camera_usage = 0x7f0f00f5;
        public static int privacy_commitment_1 = 0x7f0f00f6;
        public static int privacy_commitment_2 = 0x7f0f00f7;
        public static int privacy_commitment_3 = 0x7f0f00f8;
        public static int privacy_commitments_title = 0x7f0f00f9;
        public static int privacy_data_protection_measures = 0x7f0f00fa;
        public static int privacy_data_protection_title = 0x7f0f00fb;
        public static int privacy_data_storage_location = 0x7f0f00fc;
        public static int privacy_decline = 0x7f0f00fd;
        public static int privacy_device_id_collection_method = 0x7f0f00fe;
        public static int privacy_device_id_purpose = 0x7f0f00ff;
        public static int privacy_device_id_storage = 0x7f0f0100;
        public static int privacy_device_id_title = 0x7f0f0101;
        public static int privacy_device_id_usage = 0x7f0f0102;
        public static int privacy_device_id_usage_scope = 0x7f0f0103;
        public static int privacy_dialog_intro = 0x7f0f0104;
        public static int privacy_dialog_title = 0x7f0f0105;
        public static int privacy_last_updated = 0x7f0f0106;
        public static int privacy_right_to_delete = 0x7f0f0107;
        public static int privacy_right_to_withdraw = 0x7f0f0108;
        public static int privacy_scope_title = 0x7f0f0109;
        public static int privacy_user_rights_title = 0x7f0f010a;
        public static int received_message = 0x7f0f010d;
        public static int service_unavailable = 0x7f0f0110;
        public static int share_button_description = 0x7f0f0111;
        public static int status_connected = 0x7f0f0113;
        public static int status_not_connected = 0x7f0f0114;
        public static int status_not_paired = 0x7f0f0115;
        public static int status_unknown = 0x7f0f0116;
        public static int switch_camera_button_description = 0x7f0f0117;
        public static int tap_to_send = 0x7f0f011a;
        public static int trial_expired = 0x7f0f011e;
        public static int trial_expired_message = 0x7f0f011f;
        public static int trial_remaining_time = 0x7f0f0120;
        public static int tutorial = 0x7f0f0121;
        public static int tutorial_step_1 = 0x7f0f0122;
        public static int tutorial_step_2 = 0x7f0f0123;
        public static int tutorial_step_3 = 0x7f0f0124;
        public static int tutorial_step_4 = 0x7f0f0125;
        public static int tutorial_step_5 = 0x7f0f0126;
        public static int tutorial_step_6 = 0x7f0f0127;
        public static int tutorial_title = 0x7f0f0128;
        public static int tutorial_welcome = 0x7f0f0129;
        public static int video_file_name_template = 0x7f0f012a;
        public static int video_recording_error = 0x7f0f012b;
    }

    public static final class style {

        private style() {}
        public static int Theme_GameraSnapAndroid = 0x7f1001a4;
    }

    public static final class xml {

        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
