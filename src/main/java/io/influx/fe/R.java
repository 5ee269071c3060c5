package io.influx.fe;

public final class R {
    public static final class anim {
        public static final int library_activity_alpha_out = 0x7f040006;
        public static final int library_activity_translate_from_bottom_in = 0x7f040007;
        public static final int library_popup_in = 0x7f040008;
        public static final int library_popup_out = 0x7f040009;
        public static final int share_popview_in_anim = 0x7f040011;
        public static final int share_popview_out_anim = 0x7f040012;
        public static final int shareview_in_anim = 0x7f040013;
        public static final int shareview_out_anim = 0x7f040014;
        public static final int slide_in_from_bottom = 0x7f040016;
        public static final int slide_in_from_top = 0x7f040017;
        public static final int slide_out_to_bottom = 0x7f040018;
        public static final int slide_out_to_top = 0x7f040019;
    }
    public static final class attr {
        public static final int abstractWheelViewStyle = 0x7f01001e;
        public static final int isAllVisible = 0x7f010014;
        public static final int itemOffsetPercent = 0x7f010015;
        public static final int itemsPadding = 0x7f010016;
        public static final int itemsDimmedAlpha = 0x7f01001a;
        public static final int selectionDivider = 0x7f010019;
        public static final int selectionDividerActiveAlpha = 0x7f010018;
        public static final int selectionDividerDimmedAlpha = 0x7f010017;
        public static final int selectionDividerHeight = 0x7f01001c;
        public static final int selectionDividerWidth = 0x7f01001d;
        public static final int isCyclic = 0x7f01001b;
        public static final int visibleItems = 0x7f010013;
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrShowIndicator = 0x7f010005;
    }
    public static final class color {
        public static final int black = 0x7f080003;
        public static final int black_ff333333 = 0x7f080004;
        public static final int blue = 0x7f08000d;
        public static final int blue_ff87cefa = 0x7f08000a;
        public static final int gray = 0x7f080007;
        public static final int gray_ffececec = 0x7f080009;
        public static final int green = 0x7f08000e;
        public static final int light_gray = 0x7f080008;
        public static final int red = 0x7f080006;
        public static final int title_red = 0x7f08000c;
        public static final int transparent = 0x7f080001;
        public static final int white = 0x7f080002;
        public static final int web_title_lines_gray = 0x7f08000b;
        public static final int alpha_black = 0x7f080005;
        public static final int transparent_background = 0x7f080000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060007;
        public static final int activity_vertical_margin = 0x7f060008;
        public static final int auto_load_height = 0x7f060006;
        public static final int header_footer_top_bottom_padding = 0x7f060004;
        public static final int header_footer_left_right_padding = 0x7f060003;
        public static final int loading_img_width = 0x7f060005;
        public static final int indicator_corner_radius = 0x7f060001;
        public static final int indicator_internal_padding = 0x7f060002;
        public static final int indicator_right_padding = 0x7f060000;
    }
    public static final class drawable {
        public static final int btnback_ipad_2x = 0x7f020009;
        public static final int btnsharerotator_2x = 0x7f02001a;
        public static final int default_ptr_flip = 0x7f020024;
        public static final int default_ptr_rotate = 0x7f020025;
        public static final int fe_alipayicon_2x = 0x7f020031;
        public static final int fe_btnback_2x = 0x7f020032;
        public static final int fe_icon_help = 0x7f020033;
        public static final int fe_icon_refresh = 0x7f020034;
        public static final int fe_main_page_arrow_next = 0x7f020035;
        public static final int fe_main_page_button_sign = 0x7f020036;
        public static final int fe_main_page_button_sign_ok = 0x7f020037;
        public static final int fe_main_page_task_list_item_bg = 0x7f020038;
        public static final int fe_selector_button_text_1 = 0x7f020039;
        public static final int fe_selector_radio_topbar_center_left = 0x7f02003a;
        public static final int fe_selector_radio_topbar_center_right = 0x7f02003b;
        public static final int fe_selector_radio_topbar_center_text = 0x7f02003c;
        public static final int fe_shape_edit_bg_bottom = 0x7f02003d;
        public static final int fe_shape_edit_bg_center = 0x7f02003e;
        public static final int fe_shape_edit_bg_top = 0x7f02003f;
        public static final int fe_shape_fe_exch_username_bg = 0x7f020040;
        public static final int fe_shape_fe_main_page_slogan_bg = 0x7f020041;
        public static final int fe_shape_fe_wheel_bg = 0x7f020042;
        public static final int fe_shape_line = 0x7f020043;
        public static final int fe_shape_top_radius_bg = 0x7f020044;
        public static final int fe_tocashbtn_2x = 0x7f020045;
        public static final int ic_launcher = 0x7f020059;
        public static final int iconrefresh10_2x = 0x7f020066;
        public static final int iconrefresh11_2x = 0x7f020067;
        public static final int iconrefresh12_2x = 0x7f020068;
        public static final int iconrefresh13_2x = 0x7f020069;
        public static final int iconrefresh14_2x = 0x7f02006a;
        public static final int iconrefresh15_2x = 0x7f02006b;
        public static final int iconrefresh16_2x = 0x7f02006c;
        public static final int iconrefresh17_2x = 0x7f02006d;
        public static final int iconrefresh18_2x = 0x7f02006e;
        public static final int iconrefresh19_2x = 0x7f02006f;
        public static final int iconrefresh1_2x = 0x7f020070;
        public static final int iconrefresh20_2x = 0x7f020071;
        public static final int iconrefresh21_2x = 0x7f020072;
        public static final int iconrefresh22_2x = 0x7f020073;
        public static final int iconrefresh23_2x = 0x7f020074;
        public static final int iconrefresh24_2x = 0x7f020075;
        public static final int iconrefresh25_2x = 0x7f020076;
        public static final int iconrefresh26_2x = 0x7f020077;
        public static final int iconrefresh27_2x = 0x7f020078;
        public static final int iconrefresh28_2x = 0x7f020079;
        public static final int iconrefresh29_2x = 0x7f02007a;
        public static final int iconrefresh2_2x = 0x7f02007b;
        public static final int iconrefresh30_2x = 0x7f02007c;
        public static final int iconrefresh3_2x = 0x7f02007d;
        public static final int iconrefresh4_2x = 0x7f02007e;
        public static final int iconrefresh5_2x = 0x7f02007f;
        public static final int iconrefresh6_2x = 0x7f020080;
        public static final int iconrefresh7_2x = 0x7f020081;
        public static final int iconrefresh8_2x = 0x7f020082;
        public static final int iconrefresh9_2x = 0x7f020083;
        public static final int indicator_arrow = 0x7f020087;
        public static final int indicator_bg_bottom = 0x7f020088;
        public static final int indicator_bg_top = 0x7f020089;
        public static final int library_ad_rotator_default = 0x7f02008b;
        public static final int library_app_update_icon = 0x7f02008c;
        public static final int library_base_image_picker_bg = 0x7f02008d;
        public static final int library_dialog_warn_login_bg = 0x7f02008e;
        public static final int library_process_image = 0x7f02008f;
        public static final int library_selector_button_alpha_gray = 0x7f020090;
        public static final int library_selector_button_gray = 0x7f020091;
        public static final int library_selector_button_red = 0x7f020092;
        public static final int library_selector_dot = 0x7f020093;
        public static final int library_shape_line = 0x7f020094;
        public static final int load_pop_bg = 0x7f020095;
        public static final int loading_default_icon = 0x7f020097;
        public static final int loading_pragress_dialog_bg = 0x7f020098;
        public static final int logo_email = 0x7f020099;
        public static final int logo_qq = 0x7f02009a;
        public static final int logo_qzone = 0x7f02009b;
        public static final int logo_shortmessage = 0x7f02009c;
        public static final int logo_sinaweibo = 0x7f02009d;
        public static final int logo_wechat = 0x7f02009e;
        public static final int logo_wechatmoments = 0x7f02009f;
        public static final int pull_refresh_loading = 0x7f0200d0;
        public static final int shape_app_update_pop_bg = 0x7f0200e3;
        public static final int wheel_bg_hor = 0x7f020108;
        public static final int wheel_bg_ver = 0x7f020109;
        public static final int wheel_val = 0x7f02010a;
    }
    public static final class id {
        public static final int ad_push_popup_content_image = 0x7f0500fb;
        public static final int ad_push_popup_content_layout = 0x7f0500fa;
        public static final int both = 0x7f050003;
        public static final int disabled = 0x7f050000;
        public static final int fe_binding_alipay_account = 0x7f05008f;
        public static final int fe_binding_alipay_back_button = 0x7f05008d;
        public static final int fe_binding_alipay_name = 0x7f05008e;
        public static final int fe_binding_alipay_ok_button = 0x7f050091;
        public static final int fe_binding_alipay_qq = 0x7f050090;
        public static final int fe_binding_alipay_task_list_item_detail = 0x7f0500bc;
        public static final int fe_binding_alipay_task_list_item_icon = 0x7f0500ba;
        public static final int fe_binding_alipay_task_list_item_title = 0x7f0500bb;
        public static final int fe_binding_alipay_top_bar = 0x7f05008c;
        public static final int fe_exchange_credits_account = 0x7f050097;
        public static final int fe_exchange_credits_back = 0x7f050093;
        public static final int fe_exchange_credits_commit = 0x7f05009a;
        public static final int fe_exchange_credits_title = 0x7f050094;
        public static final int fe_exchange_credits_username = 0x7f050098;
        public static final int fe_exchange_credits_wheel_item_tv = 0x7f05009b;
        public static final int fe_exchange_credits_wheelview = 0x7f050099;
        public static final int fe_exchange_credits_zhifu = 0x7f050095;
        public static final int fe_help_button_back = 0x7f05009d;
        public static final int fe_help_top_bar = 0x7f05009c;
        public static final int fe_help_web_view = 0x7f05009e;
        public static final int fe_history_empty_tv = 0x7f05009f;
        public static final int fe_history_view_back = 0x7f0500a0;
        public static final int fe_history_view_cash = 0x7f0500a3;
        public static final int fe_history_view_listitem_credits = 0x7f0500a8;
        public static final int fe_history_view_listitem_time = 0x7f0500a7;
        public static final int fe_history_view_listitem_title = 0x7f0500a6;
        public static final int fe_history_view_pulllistview_cash = 0x7f0500a5;
        public static final int fe_history_view_pulllistview_task = 0x7f0500a4;
        public static final int fe_history_view_rg = 0x7f0500a1;
        public static final int fe_history_view_task = 0x7f0500a2;
        public static final int fe_main_page_button_binding = 0x7f0500aa;
        public static final int fe_main_page_button_refresh = 0x7f0500ab;
        public static final int fe_main_page_button_sign = 0x7f0500ae;
        public static final int fe_main_page_image_2 = 0x7f0500b6;
        public static final int fe_main_page_my_points = 0x7f0500b0;
        public static final int fe_main_page_my_points_button = 0x7f0500b2;
        public static final int fe_main_page_my_points_value = 0x7f0500b1;
        public static final int fe_main_page_my_wallet_title = 0x7f0500b4;
        public static final int fe_main_page_my_wallet_value = 0x7f0500b5;
        public static final int fe_main_page_shape_line_1 = 0x7f0500b8;
        public static final int fe_main_page_slogan = 0x7f0500af;
        public static final int fe_main_page_slogan_view = 0x7f0500ac;
        public static final int fe_main_page_task_list = 0x7f0500b9;
        public static final int fe_main_page_top_bar = 0x7f0500a9;
        public static final int fe_main_page_user_name = 0x7f0500ad;
        public static final int fe_main_page_wallet_view = 0x7f0500b3;
        public static final int fe_main_page_withdrawal = 0x7f0500b7;
        public static final int fl_inner = 0x7f050286;
        public static final int flip = 0x7f050008;
        public static final int gridview = 0x7f050009;
        public static final int gridview_share = 0x7f05029a;
        public static final int item_img = 0x7f05029b;
        public static final int item_text = 0x7f05029c;
        public static final int layout_titlebar = 0x7f050092;
        public static final int layout_username = 0x7f050096;
        public static final int library_ad_rotator_view_index = 0x7f0500fd;
        public static final int library_ad_rotator_view_item_image = 0x7f0500fe;
        public static final int library_ad_rotator_view_page = 0x7f0500fc;
        public static final int library_app_update_popup_cancel = 0x7f050105;
        public static final int library_app_update_popup_content = 0x7f050103;
        public static final int library_app_update_popup_icon = 0x7f050101;
        public static final int library_app_update_popup_layout = 0x7f0500ff;
        public static final int library_app_update_popup_layout_child = 0x7f050100;
        public static final int library_app_update_popup_ok = 0x7f050104;
        public static final int library_app_update_popup_title = 0x7f050102;
        public static final int library_base_image_picker_cancel = 0x7f050108;
        public static final int library_base_image_picker_pick_one = 0x7f050106;
        public static final int library_base_image_picker_take_one = 0x7f050107;
        public static final int library_dialog_warn_login_cancel = 0x7f05010b;
        public static final int library_dialog_warn_login_done = 0x7f05010c;
        public static final int library_dialog_warn_login_text = 0x7f05010a;
        public static final int library_dialog_warn_login_title = 0x7f050109;
        public static final int library_get_city_blank = 0x7f050115;
        public static final int library_get_city_bottom = 0x7f05010d;
        public static final int library_get_city_button_bar = 0x7f050111;
        public static final int library_get_city_cancel = 0x7f050113;
        public static final int library_get_city_city = 0x7f05010f;
        public static final int library_get_city_district = 0x7f050110;
        public static final int library_get_city_item_tv = 0x7f050116;
        public static final int library_get_city_ok = 0x7f050114;
        public static final int library_get_city_province = 0x7f05010e;
        public static final int library_get_city_top_line = 0x7f050112;
        public static final int library_show_web_content_titlebar01 = 0x7f050117;
        public static final int library_show_web_content_titlebar01_back = 0x7f050360;
        public static final int library_show_web_content_titlebar01_pgbar = 0x7f050361;
        public static final int library_show_web_content_titlebar01_share = 0x7f050362;
        public static final int library_show_web_content_titlebar01_title = 0x7f05035f;
        public static final int library_show_web_content_web_view = 0x7f050118;
        public static final int loading_progress_dialog_pgbar = 0x7f05011b;
        public static final int loading_progress_dialog_tv = 0x7f05011c;
        public static final int manualOnly = 0x7f050004;
        public static final int progressBar1 = 0x7f05007b;
        public static final int pullDownFromTop = 0x7f050005;
        public static final int pullFromEnd = 0x7f050002;
        public static final int pullFromStart = 0x7f050001;
        public static final int pullUpFromBottom = 0x7f050006;
        public static final int pull_to_refresh_image = 0x7f050287;
        public static final int pull_to_refresh_progress = 0x7f050288;
        public static final int pull_to_refresh_sub_text = 0x7f05028a;
        public static final int pull_to_refresh_text = 0x7f050289;
        public static final int rotate = 0x7f050007;
        public static final int scrollview = 0x7f05000b;
        public static final int share_activity_bg_layout = 0x7f050299;
        public static final int textView1 = 0x7f050119;
        public static final int webview = 0x7f05000a;
    }
    public static final class layout {
        public static final int fe_binding_alipay = 0x7f03001a;
        public static final int fe_exchange_credits = 0x7f03001b;
        public static final int fe_exchange_credits_wheel_item = 0x7f03001c;
        public static final int fe_help = 0x7f03001d;
        public static final int fe_history_empty_view = 0x7f03001e;
        public static final int fe_history_view = 0x7f03001f;
        public static final int fe_history_view_listitem = 0x7f030020;
        public static final int fe_main_page = 0x7f030021;
        public static final int fe_main_page_task_list_item = 0x7f030022;
        public static final int library_ad_push_popup = 0x7f03002e;
        public static final int library_ad_rotator_view = 0x7f03002f;
        public static final int library_ad_rotator_view_item = 0x7f030030;
        public static final int library_app_update_popup = 0x7f030031;
        public static final int library_base_image_picker = 0x7f030032;
        public static final int library_dialog_warn_login = 0x7f030033;
        public static final int library_get_city = 0x7f030034;
        public static final int library_get_city_item = 0x7f030035;
        public static final int library_show_web_content = 0x7f030036;
        public static final int library_swap_handle = 0x7f030037;
        public static final int load_popwindow_view = 0x7f030038;
        public static final int loading_progress_dialog = 0x7f03003a;
        public static final int pull_to_refresh_header_horizontal = 0x7f03006e;
        public static final int pull_to_refresh_header_vertical = 0x7f03006f;
        public static final int share_activity = 0x7f030075;
        public static final int share_item_gridview = 0x7f030076;
        public static final int webview_titlebar_style01 = 0x7f030099;
    }
    public static final class string {
        public static final int action_settings = 0x7f070054;
        public static final int aaaa = 0x7f07004a;
        /**  Application name 
         */
        public static final int app_name = 0x7f070049;
        public static final int hello_world = 0x7f070055;
        public static final int baidutieba = 0x7f070041;
        public static final int baidutieba_client_inavailable = 0x7f070014;
        public static final int bluetooth = 0x7f070037;
        public static final int douban = 0x7f070024;
        public static final int dropbox = 0x7f07002e;
        public static final int email = 0x7f07001f;
        public static final int evernote = 0x7f070026;
        public static final int facebook = 0x7f07001b;
        public static final int facebookmessenger = 0x7f070040;
        public static final int flickr = 0x7f07002c;
        public static final int foursquare = 0x7f070029;
        public static final int google_plus_client_inavailable = 0x7f07000b;
        public static final int googleplus = 0x7f070028;
        public static final int instagram = 0x7f070030;
        public static final int instagram_client_inavailable = 0x7f07000e;
        public static final int instapaper = 0x7f07003a;
        public static final int instapager_email_or_password_incorrect = 0x7f07003f;
        public static final int instapaper_email = 0x7f07003b;
        public static final int instapager_login_html = 0x7f070006;
        public static final int instapaper_login = 0x7f07003d;
        public static final int instapaper_logining = 0x7f07003e;
        public static final int instapaper_pwd = 0x7f07003c;
        public static final int kaixin = 0x7f07001e;
        public static final int kakaostory = 0x7f070035;
        public static final int kakaostory_client_inavailable = 0x7f070012;
        public static final int kakaotalk = 0x7f070034;
        public static final int kakaotalk_client_inavailable = 0x7f070011;
        public static final int line = 0x7f070036;
        public static final int line_client_inavailable = 0x7f070010;
        public static final int linkedin = 0x7f070027;
        public static final int mingdao = 0x7f070033;
        public static final int mingdao_share_content = 0x7f070045;
        public static final int neteasemicroblog = 0x7f070023;
        public static final int noconnect = 0x7f070053;
        public static final int pinterest = 0x7f07002b;
        public static final int pinterest_client_inavailable = 0x7f07000d;
        public static final int pocket = 0x7f070039;
        public static final int pull_to_refresh_pull_label = 0x7f070000;
        public static final int pull_to_refresh_refreshing_label = 0x7f070002;
        public static final int pull_to_refresh_release_label = 0x7f070001;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f070003;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f070004;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f070005;
        public static final int website = 0x7f070008;
        public static final int qq = 0x7f07002a;
        public static final int qq_client_inavailable = 0x7f07000c;
        public static final int qzone = 0x7f070017;
        public static final int renren = 0x7f07001d;
        public static final int share_email_name = 0x7f07004d;
        public static final int share_message_name = 0x7f07004e;
        public static final int share_qq_name = 0x7f07004f;
        public static final int share_qzone_name = 0x7f070050;
        public static final int share_sinaweibo_name = 0x7f070051;
        public static final int share_to_baidutieba = 0x7f070042;
        public static final int share_to_mingdao = 0x7f070046;
        public static final int share_to_qq = 0x7f070044;
        public static final int share_to_qzone = 0x7f070043;
        public static final int share_to_qzone_default = 0x7f070047;
        public static final int share_wechat_name = 0x7f07004b;
        public static final int share_wechatmoments_name = 0x7f07004c;
        public static final int shortmessage = 0x7f070020;
        public static final int sinaweibo = 0x7f070015;
        public static final int sohumicroblog = 0x7f070021;
        public static final int sohusuishenkan = 0x7f070022;
        public static final int tencentweibo = 0x7f070016;
        public static final int timeout = 0x7f070052;
        public static final int tumblr = 0x7f07002d;
        public static final int twitter = 0x7f07001c;
        public static final int use_login_button = 0x7f070048;
        public static final int vkontakte = 0x7f07002f;
        public static final int wechat = 0x7f070018;
        public static final int wechat_client_inavailable = 0x7f07000a;
        public static final int wechatfavorite = 0x7f07001a;
        public static final int wechatmoments = 0x7f070019;
        public static final int weibo_oauth_regiseter = 0x7f070007;
        public static final int weibo_upload_content = 0x7f070009;
        public static final int whatsapp = 0x7f070038;
        public static final int whatsapp_client_inavailable = 0x7f070013;
        public static final int yixin = 0x7f070031;
        public static final int yixin_client_inavailable = 0x7f07000f;
        public static final int yixinmoments = 0x7f070032;
        public static final int youdao = 0x7f070025;
        public static final int url_hostaddress = 0x7f070056;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int LoadingProgressDialog = 0x7f090008;
        public static final int activity_anim = 0x7f09000c;
        public static final int activity_in_out_anim = 0x7f09000b;
        public static final int library_anim_popup = 0x7f090006;
        public static final int library_no_animation = 0x7f090004;
        public static final int library_no_content = 0x7f090003;
        public static final int library_notitle_and_translucent = 0x7f090005;
        public static final int library_warn_login_dialog = 0x7f090002;
        public static final int share_anim_popview = 0x7f090007;
        public static final int shareview_anim = 0x7f09000a;
        public static final int shareview_in_out_anim = 0x7f090009;
    }
    public static final class styleable {
        /**  Attributes that can be used with a wheelview.
         */
        public static final int[] AbstractWheelView = new int[]{
                0x7f010013
                , 0x7f010014
                , 0x7f010015
                , 0x7f010016
                , 0x7f010017
                , 0x7f010018
                , 0x7f010019
                , 0x7f01001a
                , 0x7f01001b
        };
        public static final int AbstractWheelView_isAllVisible = 0x00000001;
        public static final int AbstractWheelView_isCyclic = 0x00000008;
        public static final int AbstractWheelView_itemOffsetPercent = 0x00000002;
        public static final int AbstractWheelView_itemsDimmedAlpha = 0x00000007;
        public static final int AbstractWheelView_itemsPadding = 0x00000003;
        public static final int AbstractWheelView_selectionDivider = 0x00000006;
        public static final int AbstractWheelView_selectionDividerActiveAlpha = 0x00000005;
        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 0x00000004;
        public static final int AbstractWheelView_visibleItems = 0x00000000;
        /**  Attributes that can be used with a PullToRefresh.
         */
        public static final int[] PullToRefresh = new int[]{
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
                , 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
                , 0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000010;
        public static final int PullToRefresh_ptrAnimationStyle = 0x0000000c;
        public static final int PullToRefresh_ptrDrawable = 0x00000006;
        public static final int PullToRefresh_ptrDrawableBottom = 0x00000012;
        public static final int PullToRefresh_ptrDrawableEnd = 0x00000008;
        public static final int PullToRefresh_ptrDrawableStart = 0x00000007;
        public static final int PullToRefresh_ptrDrawableTop = 0x00000011;
        public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000a;
        public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000e;
        public static final int PullToRefresh_ptrMode = 0x00000004;
        public static final int PullToRefresh_ptrOverScroll = 0x00000009;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000000;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x0000000d;
        public static final int PullToRefresh_ptrShowIndicator = 0x00000005;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x0000000b;
        /**  Attributes that can be used with a WheelHorizontalView.
         */
        public static final int[] WheelHorizontalView = new int[]{
                0x7f01001d
        };
        public static final int WheelHorizontalView_selectionDividerWidth = 0x00000000;
        /**
         Attributes that can be used with a WheelVerticalView.
         */
        public static final int[] WheelVerticalView = new int[]{
                0x7f01001c
        };
        public static final int WheelVerticalView_selectionDividerHeight = 0x00000000;
    }
}
