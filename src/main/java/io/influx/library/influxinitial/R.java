package io.influx.library.influxinitial;

public final class R {

    public static final class anim {
        public static final int library_activity_alpha_out = 2130968582;
        public static final int library_activity_translate_from_bottom_in = 2130968583;
        public static final int library_popup_in = 2130968584;
        public static final int library_popup_out = 2130968585;
        public static final int share_popview_in_anim = 2130968593;
        public static final int share_popview_out_anim = 2130968594;
        public static final int shareview_in_anim = 2130968595;
        public static final int shareview_out_anim = 2130968596;
    }

    public static final class attr {
        public static final int abstractWheelViewStyle = 2130771998;
        public static final int isAllVisible = 2130771988;
        public static final int isCyclic = 2130771995;
        public static final int itemOffsetPercent = 2130771989;
        public static final int itemsDimmedAlpha = 2130771994;
        public static final int itemsPadding = 2130771990;
        public static final int selectionDivider = 2130771993;
        public static final int selectionDividerActiveAlpha = 2130771992;
        public static final int selectionDividerDimmedAlpha = 2130771991;
        public static final int selectionDividerHeight = 2130771996;
        public static final int selectionDividerWidth = 2130771997;
        public static final int visibleItems = 2130771987;
    }

    public static final class color {
        public static final int alpha_black = 2131230725;
        public static final int black = 2131230723;
        public static final int black_ff333333 = 2131230724;
        public static final int blue = 2131230733;
        public static final int blue_ff87cefa = 2131230730;
        public static final int gray = 2131230727;
        public static final int gray_ffececec = 2131230729;
        public static final int green = 2131230734;
        public static final int light_gray = 2131230728;
        public static final int red = 2131230726;
        public static final int title_red = 2131230732;
        public static final int transparent = 2131230721;
        public static final int transparent_background = 2131230720;
        public static final int web_title_lines_gray = 2131230731;
        public static final int white = 2131230722;
    }

    public static final class drawable {
        public static final int btnback_ipad_2x = 2130837513;
        public static final int btnsharerotator_2x = 2130837526;
        public static final int ic_launcher = 2130837593;
        public static final int library_ad_rotator_default = 2130837643;
        public static final int library_app_update_icon = 2130837644;
        public static final int library_base_image_picker_bg = 2130837645;
        public static final int library_dialog_warn_login_bg = 2130837646;
        public static final int library_process_image = 2130837647;
        public static final int library_selector_button_alpha_gray = 2130837648;
        public static final int library_selector_button_gray = 2130837649;
        public static final int library_selector_button_red = 2130837650;
        public static final int library_selector_dot = 2130837651;
        public static final int library_shape_line = 2130837652;
        public static final int load_pop_bg = 2130837653;
        public static final int loading_default_icon = 2130837655;
        public static final int loading_pragress_dialog_bg = 2130837656;
        public static final int logo_email = 2130837657;
        public static final int logo_qq = 2130837658;
        public static final int logo_qzone = 2130837659;
        public static final int logo_shortmessage = 2130837660;
        public static final int logo_sinaweibo = 2130837661;
        public static final int logo_wechat = 2130837662;
        public static final int logo_wechatmoments = 2130837663;
        public static final int shape_app_update_pop_bg = 2130837731;
        public static final int wheel_bg_hor = 2130837768;
        public static final int wheel_bg_ver = 2130837769;
        public static final int wheel_val = 2130837770;
    }

    public static final class id {
        public static final int ad_push_popup_content_image = 2131034363;
        public static final int ad_push_popup_content_layout = 2131034362;
        public static final int gridview_share = 2131034778;
        public static final int item_img = 2131034779;
        public static final int item_text = 2131034780;
        public static final int library_ad_rotator_view_index = 2131034365;
        public static final int library_ad_rotator_view_item_image = 2131034366;
        public static final int library_ad_rotator_view_page = 2131034364;
        public static final int library_app_update_popup_cancel = 2131034373;
        public static final int library_app_update_popup_content = 2131034371;
        public static final int library_app_update_popup_icon = 2131034369;
        public static final int library_app_update_popup_layout = 2131034367;
        public static final int library_app_update_popup_layout_child = 2131034368;
        public static final int library_app_update_popup_ok = 2131034372;
        public static final int library_app_update_popup_title = 2131034370;
        public static final int library_base_image_picker_cancel = 2131034376;
        public static final int library_base_image_picker_pick_one = 2131034374;
        public static final int library_base_image_picker_take_one = 2131034375;
        public static final int library_dialog_warn_login_cancel = 2131034379;
        public static final int library_dialog_warn_login_done = 2131034380;
        public static final int library_dialog_warn_login_text = 2131034378;
        public static final int library_dialog_warn_login_title = 2131034377;
        public static final int library_get_city_blank = 2131034389;
        public static final int library_get_city_bottom = 2131034381;
        public static final int library_get_city_button_bar = 2131034385;
        public static final int library_get_city_cancel = 2131034387;
        public static final int library_get_city_city = 2131034383;
        public static final int library_get_city_district = 2131034384;
        public static final int library_get_city_item_tv = 2131034390;
        public static final int library_get_city_ok = 2131034388;
        public static final int library_get_city_province = 2131034382;
        public static final int library_get_city_top_line = 2131034386;
        public static final int library_show_web_content_titlebar01 = 2131034391;
        public static final int library_show_web_content_titlebar01_back = 2131034976;
        public static final int library_show_web_content_titlebar01_pgbar = 2131034977;
        public static final int library_show_web_content_titlebar01_share = 2131034978;
        public static final int library_show_web_content_titlebar01_title = 2131034975;
        public static final int library_show_web_content_web_view = 2131034392;
        public static final int loading_progress_dialog_pgbar = 2131034395;
        public static final int loading_progress_dialog_tv = 2131034396;
        public static final int progressBar1 = 2131034235;
        public static final int share_activity_bg_layout = 2131034777;
        public static final int textView1 = 2131034393;
    }

    public static final class layout {
        public static final int library_ad_push_popup = 2130903086;
        public static final int library_ad_rotator_view = 2130903087;
        public static final int library_ad_rotator_view_item = 2130903088;
        public static final int library_app_update_popup = 2130903089;
        public static final int library_base_image_picker = 2130903090;
        public static final int library_dialog_warn_login = 2130903091;
        public static final int library_get_city = 2130903092;
        public static final int library_get_city_item = 2130903093;
        public static final int library_show_web_content = 2130903094;
        public static final int library_swap_handle = 2130903095;
        public static final int load_popwindow_view = 2130903096;
        public static final int loading_progress_dialog = 2130903098;
        public static final int share_activity = 2130903157;
        public static final int share_item_gridview = 2130903158;
        public static final int webview_titlebar_style01 = 2130903193;
    }

    public static final class string {
        public static final int aaaa = 2131165258;
        public static final int app_name = 2131165257;
        public static final int baidutieba = 2131165249;
        public static final int baidutieba_client_inavailable = 2131165204;
        public static final int bluetooth = 2131165239;
        public static final int douban = 2131165220;
        public static final int dropbox = 2131165230;
        public static final int email = 2131165215;
        public static final int evernote = 2131165222;
        public static final int facebook = 2131165211;
        public static final int facebookmessenger = 2131165248;
        public static final int flickr = 2131165228;
        public static final int foursquare = 2131165225;
        public static final int google_plus_client_inavailable = 2131165195;
        public static final int googleplus = 2131165224;
        public static final int instagram = 2131165232;
        public static final int instagram_client_inavailable = 2131165198;
        public static final int instapager_email_or_password_incorrect = 2131165247;
        public static final int instapager_login_html = 2131165190;
        public static final int instapaper = 2131165242;
        public static final int instapaper_email = 2131165243;
        public static final int instapaper_login = 2131165245;
        public static final int instapaper_logining = 2131165246;
        public static final int instapaper_pwd = 2131165244;
        public static final int kaixin = 2131165214;
        public static final int kakaostory = 2131165237;
        public static final int kakaostory_client_inavailable = 2131165202;
        public static final int kakaotalk = 2131165236;
        public static final int kakaotalk_client_inavailable = 2131165201;
        public static final int line = 2131165238;
        public static final int line_client_inavailable = 2131165200;
        public static final int linkedin = 2131165223;
        public static final int mingdao = 2131165235;
        public static final int mingdao_share_content = 2131165253;
        public static final int neteasemicroblog = 2131165219;
        public static final int noconnect = 2131165267;
        public static final int pinterest = 2131165227;
        public static final int pinterest_client_inavailable = 2131165197;
        public static final int pocket = 2131165241;
        public static final int qq = 2131165226;
        public static final int qq_client_inavailable = 2131165196;
        public static final int qzone = 2131165207;
        public static final int renren = 2131165213;
        public static final int share_email_name = 2131165261;
        public static final int share_message_name = 2131165262;
        public static final int share_qq_name = 2131165263;
        public static final int share_qzone_name = 2131165264;
        public static final int share_sinaweibo_name = 2131165265;
        public static final int share_to_baidutieba = 2131165250;
        public static final int share_to_mingdao = 2131165254;
        public static final int share_to_qq = 2131165252;
        public static final int share_to_qzone = 2131165251;
        public static final int share_to_qzone_default = 2131165255;
        public static final int share_wechat_name = 2131165259;
        public static final int share_wechatmoments_name = 2131165260;
        public static final int shortmessage = 2131165216;
        public static final int sinaweibo = 2131165205;
        public static final int sohumicroblog = 2131165217;
        public static final int sohusuishenkan = 2131165218;
        public static final int tencentweibo = 2131165206;
        public static final int timeout = 2131165266;
        public static final int tumblr = 2131165229;
        public static final int twitter = 2131165212;
        public static final int use_login_button = 2131165256;
        public static final int vkontakte = 2131165231;
        public static final int website = 2131165192;
        public static final int wechat = 2131165208;
        public static final int wechat_client_inavailable = 2131165194;
        public static final int wechatfavorite = 2131165210;
        public static final int wechatmoments = 2131165209;
        public static final int weibo_oauth_regiseter = 2131165191;
        public static final int weibo_upload_content = 2131165193;
        public static final int whatsapp = 2131165240;
        public static final int whatsapp_client_inavailable = 2131165203;
        public static final int yixin = 2131165233;
        public static final int yixin_client_inavailable = 2131165199;
        public static final int yixinmoments = 2131165234;
        public static final int youdao = 2131165221;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int LoadingProgressDialog = 2131296264;
        public static final int activity_anim = 2131296268;
        public static final int activity_in_out_anim = 2131296267;
        public static final int library_anim_popup = 2131296262;
        public static final int library_no_animation = 2131296260;
        public static final int library_no_content = 2131296259;
        public static final int library_notitle_and_translucent = 2131296261;
        public static final int library_warn_login_dialog = 2131296258;
        public static final int share_anim_popview = 2131296263;
        public static final int shareview_anim = 2131296266;
        public static final int shareview_in_out_anim = 2131296265;
    }

    public static final class styleable {
        public static final int[] AbstractWheelView;
        public static final int AbstractWheelView_isAllVisible = 1;
        public static final int AbstractWheelView_isCyclic = 8;
        public static final int AbstractWheelView_itemOffsetPercent = 2;
        public static final int AbstractWheelView_itemsDimmedAlpha = 7;
        public static final int AbstractWheelView_itemsPadding = 3;
        public static final int AbstractWheelView_selectionDivider = 6;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
        public static final int AbstractWheelView_visibleItems = 0;
        public static final int[] WheelHorizontalView;
        public static final int WheelHorizontalView_selectionDividerWidth = 0;
        public static final int[] WheelVerticalView;
        public static final int WheelVerticalView_selectionDividerHeight = 0;

        static {
            AbstractWheelView = new int[]{2130771987, 2130771988, 2130771989, 2130771990, 2130771991,
                    2130771992, 2130771993, 2130771994, 2130771995};
            WheelHorizontalView = new int[]{2130771997};
            WheelVerticalView = new int[]{2130771996};
        }
    }
}
