package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131165184;
        public static final int common_google_signin_btn_text_dark = 2131165201;
        public static final int common_google_signin_btn_text_dark_default = 2131165185;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165186;
        public static final int common_google_signin_btn_text_dark_focused = 2131165187;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165188;
        public static final int common_google_signin_btn_text_light = 2131165202;
        public static final int common_google_signin_btn_text_light_default = 2131165189;
        public static final int common_google_signin_btn_text_light_disabled = 2131165190;
        public static final int common_google_signin_btn_text_light_focused = 2131165191;
        public static final int common_google_signin_btn_text_light_pressed = 2131165192;
        public static final int common_plus_signin_btn_text_dark = 2131165203;
        public static final int common_plus_signin_btn_text_dark_default = 2131165193;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131165194;
        public static final int common_plus_signin_btn_text_dark_focused = 2131165195;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131165196;
        public static final int common_plus_signin_btn_text_light = 2131165204;
        public static final int common_plus_signin_btn_text_light_default = 2131165197;
        public static final int common_plus_signin_btn_text_light_disabled = 2131165198;
        public static final int common_plus_signin_btn_text_light_focused = 2131165199;
        public static final int common_plus_signin_btn_text_light_pressed = 2131165200;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837547;
        public static final int common_google_signin_btn_icon_dark = 2130837548;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837549;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837550;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837551;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837552;
        public static final int common_google_signin_btn_icon_light = 2130837553;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837554;
        public static final int common_google_signin_btn_icon_light_focused = 2130837555;
        public static final int common_google_signin_btn_icon_light_normal = 2130837556;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837557;
        public static final int common_google_signin_btn_text_dark = 2130837558;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837559;
        public static final int common_google_signin_btn_text_dark_focused = 2130837560;
        public static final int common_google_signin_btn_text_dark_normal = 2130837561;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837562;
        public static final int common_google_signin_btn_text_light = 2130837563;
        public static final int common_google_signin_btn_text_light_disabled = 2130837564;
        public static final int common_google_signin_btn_text_light_focused = 2130837565;
        public static final int common_google_signin_btn_text_light_normal = 2130837566;
        public static final int common_google_signin_btn_text_light_pressed = 2130837567;
        public static final int common_ic_googleplayservices = 2130837568;
        public static final int common_plus_signin_btn_icon_dark = 2130837569;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837570;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837571;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837572;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837573;
        public static final int common_plus_signin_btn_icon_light = 2130837574;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837575;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837576;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837577;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837578;
        public static final int common_plus_signin_btn_text_dark = 2130837579;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837580;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837581;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837582;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837583;
        public static final int common_plus_signin_btn_text_light = 2130837584;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837585;
        public static final int common_plus_signin_btn_text_light_focused = 2130837586;
        public static final int common_plus_signin_btn_text_light_normal = 2130837587;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837588;
    }

    public static final class id {
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int auto = 2131427334;
        public static final int dark = 2131427335;
        public static final int icon_only = 2131427331;
        public static final int light = 2131427336;
        public static final int none = 2131427330;
        public static final int standard = 2131427332;
        public static final int wide = 2131427333;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131034318;
        public static final int auth_google_play_services_client_google_display_name = 2131034319;
        public static final int common_google_play_services_api_unavailable_text = 2131034112;
        public static final int common_google_play_services_enable_button = 2131034113;
        public static final int common_google_play_services_enable_text = 2131034114;
        public static final int common_google_play_services_enable_title = 2131034115;
        public static final int common_google_play_services_install_button = 2131034116;
        public static final int common_google_play_services_install_text_phone = 2131034117;
        public static final int common_google_play_services_install_text_tablet = 2131034118;
        public static final int common_google_play_services_install_title = 2131034119;
        public static final int common_google_play_services_invalid_account_text = 2131034120;
        public static final int common_google_play_services_invalid_account_title = 2131034121;
        public static final int common_google_play_services_network_error_text = 2131034122;
        public static final int common_google_play_services_network_error_title = 2131034123;
        public static final int common_google_play_services_notification_ticker = 2131034124;
        public static final int common_google_play_services_restricted_profile_text = 2131034125;
        public static final int common_google_play_services_restricted_profile_title = 2131034126;
        public static final int common_google_play_services_sign_in_failed_text = 2131034127;
        public static final int common_google_play_services_sign_in_failed_title = 2131034128;
        public static final int common_google_play_services_unknown_issue = 2131034129;
        public static final int common_google_play_services_unsupported_text = 2131034130;
        public static final int common_google_play_services_unsupported_title = 2131034131;
        public static final int common_google_play_services_update_button = 2131034132;
        public static final int common_google_play_services_update_text = 2131034133;
        public static final int common_google_play_services_update_title = 2131034134;
        public static final int common_google_play_services_updating_text = 2131034135;
        public static final int common_google_play_services_updating_title = 2131034136;
        public static final int common_google_play_services_wear_update_text = 2131034137;
        public static final int common_open_on_phone = 2131034138;
        public static final int common_signin_button_text = 2131034139;
        public static final int common_signin_button_text_long = 2131034140;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
