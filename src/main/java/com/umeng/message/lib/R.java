package com.umeng.message.lib;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int emui_master_body_2 = 0x7f070092;
        public static final int emui_master_subtitle = 0x7f070093;
        public static final int margin_l = 0x7f0700a7;
        public static final int margin_m = 0x7f0700a8;
        public static final int margin_xs = 0x7f0700aa;

        private dimen() {
        }
    }

    public static final class string {
        public static final int hms_abort = 0x7f10007f;
        public static final int hms_abort_message = 0x7f100080;
        public static final int hms_bindfaildlg_message = 0x7f100081;
        public static final int hms_bindfaildlg_title = 0x7f100082;
        public static final int hms_cancel = 0x7f100083;
        public static final int hms_check_failure = 0x7f100084;
        public static final int hms_check_no_update = 0x7f100085;
        public static final int hms_checking = 0x7f100086;
        public static final int hms_confirm = 0x7f100087;
        public static final int hms_download_failure = 0x7f100088;
        public static final int hms_download_no_space = 0x7f100089;
        public static final int hms_download_retry = 0x7f10008a;
        public static final int hms_downloading = 0x7f10008b;
        public static final int hms_downloading_loading = 0x7f10008c;
        public static final int hms_downloading_new = 0x7f10008d;
        public static final int hms_gamebox_name = 0x7f10008e;
        public static final int hms_install = 0x7f10008f;
        public static final int hms_install_message = 0x7f100090;
        public static final int hms_push_channel = 0x7f100091;
        public static final int hms_retry = 0x7f100092;
        public static final int hms_update = 0x7f100093;
        public static final int hms_update_message = 0x7f100094;
        public static final int hms_update_message_new = 0x7f100095;
        public static final int hms_update_title = 0x7f100096;
        public static final int upsdk_app_dl_installing = 0x7f100343;
        public static final int upsdk_app_download_info_new = 0x7f100344;
        public static final int upsdk_app_size = 0x7f100345;
        public static final int upsdk_app_version = 0x7f100346;
        public static final int upsdk_cancel = 0x7f100347;
        public static final int upsdk_checking_update_prompt = 0x7f100348;
        public static final int upsdk_choice_update = 0x7f100349;
        public static final int upsdk_connect_server_fail_prompt_toast = 0x7f10034a;
        public static final int upsdk_detail = 0x7f10034b;
        public static final int upsdk_getting_message_fail_prompt_toast = 0x7f10034c;
        public static final int upsdk_install = 0x7f10034d;
        public static final int upsdk_no_available_network_prompt_toast = 0x7f10034e;
        public static final int upsdk_ota_app_name = 0x7f10034f;
        public static final int upsdk_ota_cancel = 0x7f100350;
        public static final int upsdk_ota_force_cancel_new = 0x7f100351;
        public static final int upsdk_ota_notify_updatebtn = 0x7f100352;
        public static final int upsdk_ota_title = 0x7f100353;
        public static final int upsdk_storage_utils = 0x7f100354;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 0x7f100355;
        public static final int upsdk_third_app_dl_install_failed = 0x7f100356;
        public static final int upsdk_third_app_dl_sure_cancel_download = 0x7f100357;
        public static final int upsdk_update_check_no_new_version = 0x7f100358;
        public static final int upsdk_updating = 0x7f100359;

        private string() {
        }
    }

    public static final class style {
        public static final int upsdkDlDialog = 0x7f11022a;

        private style() {
        }
    }

    public static final class layout {
        public static final int hms_download_progress = 0x7f0c008d;
        public static final int hwpush_buttons_layout = 0x7f0c0090;
        public static final int hwpush_icons_layout = 0x7f0c0091;
        public static final int hwpush_layout2 = 0x7f0c0092;
        public static final int hwpush_layout4 = 0x7f0c0093;
        public static final int hwpush_layout7 = 0x7f0c0094;
        public static final int hwpush_layout8 = 0x7f0c0095;
        public static final int push_expandable_big_image_notification = 0x7f0c0116;
        public static final int push_expandable_big_text_notification = 0x7f0c0117;
        public static final int push_pure_pic_notification = 0x7f0c0118;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0c01b2;
        public static final int upsdk_ota_update_view = 0x7f0c01b3;
        public static final int upush_bar_image_notification = 0x7f0c01b4;
        public static final int upush_notification = 0x7f0c01b5;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 0x7f090011;
        public static final int allsize_textview = 0x7f090037;
        public static final int appsize_textview = 0x7f09003c;
        public static final int big_pic = 0x7f090057;
        public static final int cancel_bg = 0x7f090074;
        public static final int cancel_imageview = 0x7f090076;
        public static final int content_layout = 0x7f0900b2;
        public static final int content_textview = 0x7f0900b3;
        public static final int divider = 0x7f0900cc;
        public static final int download_info_progress = 0x7f0900d1;
        public static final int hms_message_text = 0x7f09013f;
        public static final int hms_progress_bar = 0x7f090140;
        public static final int hms_progress_text = 0x7f090141;
        public static final int icon = 0x7f090147;
        public static final int line1 = 0x7f09021e;
        public static final int line3 = 0x7f09021f;
        public static final int linear_buttons = 0x7f090221;
        public static final int linear_icons = 0x7f090222;
        public static final int name_layout = 0x7f090282;
        public static final int name_textview = 0x7f090283;
        public static final int notification_bar_image = 0x7f090299;
        public static final int notification_large_icon1 = 0x7f09029a;
        public static final int notification_large_icon2 = 0x7f09029b;
        public static final int notification_text = 0x7f09029e;
        public static final int notification_title = 0x7f09029f;
        public static final int push_big_bigtext_defaultView = 0x7f0902f5;
        public static final int push_big_bigview_defaultView = 0x7f0902f6;
        public static final int push_big_defaultView = 0x7f0902f7;
        public static final int push_big_notification = 0x7f0902f8;
        public static final int push_big_notification_content = 0x7f0902f9;
        public static final int push_big_notification_date = 0x7f0902fa;
        public static final int push_big_notification_icon = 0x7f0902fb;
        public static final int push_big_notification_icon2 = 0x7f0902fc;
        public static final int push_big_notification_title = 0x7f0902fd;
        public static final int push_big_pic_default_Content = 0x7f0902fe;
        public static final int push_big_text_notification_area = 0x7f0902ff;
        public static final int push_pure_bigview_banner = 0x7f090300;
        public static final int push_pure_bigview_expanded = 0x7f090301;
        public static final int right_btn = 0x7f09041c;
        public static final int scroll_layout = 0x7f090448;
        public static final int size_layout = 0x7f090468;
        public static final int small_btn = 0x7f09046b;
        public static final int smallicon = 0x7f09046c;
        public static final int status_bar_latest_event_content = 0x7f090482;
        public static final int text = 0x7f090493;
        public static final int third_app_dl_progress_text = 0x7f09049f;
        public static final int third_app_dl_progressbar = 0x7f0904a0;
        public static final int third_app_warn_text = 0x7f0904a1;
        public static final int title = 0x7f0904ab;
        public static final int upush_notification1 = 0x7f0905e3;
        public static final int upush_notification2 = 0x7f0905e4;
        public static final int version_layout = 0x7f09060b;
        public static final int version_textview = 0x7f09060c;

        private id() {
        }
    }

    public static final class drawable {
        public static final int stat_sys_third_app_notify = 0x7f08035f;
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f080407;
        public static final int upsdk_cancel_bg = 0x7f080408;
        public static final int upsdk_cancel_normal = 0x7f080409;
        public static final int upsdk_cancel_pressed_bg = 0x7f08040a;
        public static final int upsdk_third_download_bg = 0x7f08040b;
        public static final int upsdk_update_all_button = 0x7f08040c;

        private drawable() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 0x7f060056;
        public static final int emui_color_gray_10 = 0x7f060057;
        public static final int emui_color_gray_7 = 0x7f060058;
        public static final int upsdk_blue_text_007dff = 0x7f060143;
        public static final int upsdk_category_button_select_pressed = 0x7f060144;
        public static final int upsdk_white = 0x7f060145;

        private color() {
        }
    }
}
