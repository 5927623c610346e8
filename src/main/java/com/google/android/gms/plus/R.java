package com.google.android.gms.plus;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772345;
        public static final int cameraBearing = 2130772266;
        public static final int cameraTargetLat = 2130772267;
        public static final int cameraTargetLng = 2130772268;
        public static final int cameraTilt = 2130772269;
        public static final int cameraZoom = 2130772270;
        public static final int circleCrop = 2130772264;
        public static final int colorScheme = 2130772346;
        public static final int imageAspectRatio = 2130772263;
        public static final int imageAspectRatioAdjust = 2130772262;
        public static final int liteMode = 2130772271;
        public static final int mapType = 2130772265;
        public static final int scopeUris = 2130772347;
        public static final int uiCompass = 2130772272;
        public static final int uiRotateGestures = 2130772273;
        public static final int uiScrollGestures = 2130772274;
        public static final int uiTiltGestures = 2130772275;
        public static final int uiZoomControls = 2130772276;
        public static final int uiZoomGestures = 2130772277;
        public static final int useViewLifecycle = 2130772278;
        public static final int zOrderOnTop = 2130772279;
        public static final int uiMapToolbar = 2130772280;
        public static final int ambientEnabled = 2130772281;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131689532;
        public static final int common_google_signin_btn_text_dark = 2131689734;
        public static final int common_google_signin_btn_text_dark_default = 2131689533;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689534;
        public static final int common_google_signin_btn_text_dark_focused = 2131689535;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689536;
        public static final int common_google_signin_btn_text_light = 2131689735;
        public static final int common_google_signin_btn_text_light_default = 2131689537;
        public static final int common_google_signin_btn_text_light_disabled = 2131689538;
        public static final int common_google_signin_btn_text_light_focused = 2131689539;
        public static final int common_google_signin_btn_text_light_pressed = 2131689540;
        public static final int common_plus_signin_btn_text_dark = 2131689736;
        public static final int common_plus_signin_btn_text_dark_default = 2131689541;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131689542;
        public static final int common_plus_signin_btn_text_dark_focused = 2131689543;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131689544;
        public static final int common_plus_signin_btn_text_light = 2131689737;
        public static final int common_plus_signin_btn_text_light_default = 2131689545;
        public static final int common_plus_signin_btn_text_light_disabled = 2131689546;
        public static final int common_plus_signin_btn_text_light_focused = 2131689547;
        public static final int common_plus_signin_btn_text_light_pressed = 2131689548;
        public static final int place_autocomplete_prediction_primary_text = 2131689666;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131689667;
        public static final int place_autocomplete_prediction_secondary_text = 2131689668;
        public static final int place_autocomplete_search_hint = 2131689669;
        public static final int place_autocomplete_search_text = 2131689670;
        public static final int place_autocomplete_separator = 2131689671;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131362028;
        public static final int place_autocomplete_powered_by_google_height = 2131362029;
        public static final int place_autocomplete_powered_by_google_start = 2131362030;
        public static final int place_autocomplete_prediction_height = 2131362031;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131362032;
        public static final int place_autocomplete_prediction_primary_text = 2131362033;
        public static final int place_autocomplete_prediction_secondary_text = 2131362034;
        public static final int place_autocomplete_progress_horizontal_margin = 2131362035;
        public static final int place_autocomplete_progress_size = 2131362036;
        public static final int place_autocomplete_separator_start = 2131362037;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837637;
        public static final int common_google_signin_btn_icon_dark = 2130837638;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837639;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837640;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837641;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837642;
        public static final int common_google_signin_btn_icon_light = 2130837643;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837644;
        public static final int common_google_signin_btn_icon_light_focused = 2130837645;
        public static final int common_google_signin_btn_icon_light_normal = 2130837646;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837647;
        public static final int common_google_signin_btn_text_dark = 2130837648;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837649;
        public static final int common_google_signin_btn_text_dark_focused = 2130837650;
        public static final int common_google_signin_btn_text_dark_normal = 2130837651;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837652;
        public static final int common_google_signin_btn_text_light = 2130837653;
        public static final int common_google_signin_btn_text_light_disabled = 2130837654;
        public static final int common_google_signin_btn_text_light_focused = 2130837655;
        public static final int common_google_signin_btn_text_light_normal = 2130837656;
        public static final int common_google_signin_btn_text_light_pressed = 2130837657;
        public static final int common_ic_googleplayservices = 2130837658;
        public static final int common_plus_signin_btn_icon_dark = 2130837659;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837660;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837661;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837662;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837663;
        public static final int common_plus_signin_btn_icon_light = 2130837664;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837665;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837666;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837667;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837668;
        public static final int common_plus_signin_btn_text_dark = 2130837669;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837670;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837671;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837672;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837673;
        public static final int common_plus_signin_btn_text_light = 2130837674;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837675;
        public static final int common_plus_signin_btn_text_light_focused = 2130837676;
        public static final int common_plus_signin_btn_text_light_normal = 2130837677;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837678;
        public static final int ic_plusone_medium_off_client = 2130837851;
        public static final int ic_plusone_small_off_client = 2130837852;
        public static final int ic_plusone_standard_off_client = 2130837853;
        public static final int ic_plusone_tall_off_client = 2130837854;
        public static final int places_ic_clear = 2130837956;
        public static final int places_ic_search = 2130837957;
        public static final int powered_by_google_dark = 2130837958;
        public static final int powered_by_google_light = 2130837959;
    }

    public static final class id {
        public static final int adjust_height = 2131755088;
        public static final int adjust_width = 2131755089;
        public static final int auto = 2131755059;
        public static final int dark = 2131755101;
        public static final int hybrid = 2131755090;
        public static final int icon_only = 2131755098;
        public static final int light = 2131755102;
        public static final int none = 2131755024;
        public static final int normal = 2131755020;
        public static final int satellite = 2131755091;
        public static final int standard = 2131755099;
        public static final int terrain = 2131755092;
        public static final int wide = 2131755100;
        public static final int wrap_content = 2131755044;
        public static final int place_autocomplete_clear_button = 2131755708;
        public static final int place_autocomplete_powered_by_google = 2131755710;
        public static final int place_autocomplete_prediction_primary_text = 2131755712;
        public static final int place_autocomplete_prediction_secondary_text = 2131755713;
        public static final int place_autocomplete_progress = 2131755711;
        public static final int place_autocomplete_search_button = 2131755706;
        public static final int place_autocomplete_search_input = 2131755707;
        public static final int place_autocomplete_separator = 2131755709;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623949;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2130968833;
        public static final int place_autocomplete_item_powered_by_google = 2130968834;
        public static final int place_autocomplete_item_prediction = 2130968835;
        public static final int place_autocomplete_progress = 2130968836;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131230720;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131296563;
        public static final int auth_google_play_services_client_google_display_name = 2131296564;
        public static final int common_google_play_services_api_unavailable_text = 2131296292;
        public static final int common_google_play_services_enable_button = 2131296293;
        public static final int common_google_play_services_enable_text = 2131296294;
        public static final int common_google_play_services_enable_title = 2131296295;
        public static final int common_google_play_services_install_button = 2131296296;
        public static final int common_google_play_services_install_text_phone = 2131296297;
        public static final int common_google_play_services_install_text_tablet = 2131296298;
        public static final int common_google_play_services_install_title = 2131296299;
        public static final int common_google_play_services_invalid_account_text = 2131296300;
        public static final int common_google_play_services_invalid_account_title = 2131296301;
        public static final int common_google_play_services_network_error_text = 2131296302;
        public static final int common_google_play_services_network_error_title = 2131296303;
        public static final int common_google_play_services_notification_ticker = 2131296304;
        public static final int common_google_play_services_restricted_profile_text = 2131296305;
        public static final int common_google_play_services_restricted_profile_title = 2131296306;
        public static final int common_google_play_services_sign_in_failed_text = 2131296307;
        public static final int common_google_play_services_sign_in_failed_title = 2131296308;
        public static final int common_google_play_services_unknown_issue = 2131296309;
        public static final int common_google_play_services_unsupported_text = 2131296310;
        public static final int common_google_play_services_unsupported_title = 2131296311;
        public static final int common_google_play_services_update_button = 2131296312;
        public static final int common_google_play_services_update_text = 2131296313;
        public static final int common_google_play_services_update_title = 2131296314;
        public static final int common_google_play_services_updating_text = 2131296315;
        public static final int common_google_play_services_updating_title = 2131296316;
        public static final int common_google_play_services_wear_update_text = 2131296317;
        public static final int common_open_on_phone = 2131296318;
        public static final int common_signin_button_text = 2131296319;
        public static final int common_signin_button_text_long = 2131296320;
        public static final int place_autocomplete_clear_button = 2131296322;
        public static final int place_autocomplete_search_hint = 2131296323;
    }

    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int[] MapAttrs;
        public static final int[] SignInButton;

        static {
            LoadingImageView = new int[]{2130772262, 2130772263, 2130772264};
            MapAttrs = new int[]{2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277, 2130772278, 2130772279, 2130772280, 2130772281};
            SignInButton = new int[]{2130772345, 2130772346, 2130772347};
        }

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
