package com.star.union.elvator;

public final class R {
  private R() {}

  public static final class anim {
    public static int anim_in = 2130771980;

    public static int anim_out = 2130771981;

    public static int load_animation = 2130772005;

    private anim() {}
  }

  public static final class attr {
    public static int hg_rv_backgroundColor = 2130969102;

    public static int hg_rv_backgroundPressColor = 2130969103;

    public static int hg_rv_cornerRadius = 2130969104;

    public static int hg_rv_cornerRadius_BL = 2130969105;

    public static int hg_rv_cornerRadius_BR = 2130969106;

    public static int hg_rv_cornerRadius_TL = 2130969107;

    public static int hg_rv_cornerRadius_TR = 2130969108;

    public static int hg_rv_isRadiusHalfHeight = 2130969109;

    public static int hg_rv_isWidthHeightEqual = 2130969110;

    public static int hg_rv_strokeColor = 2130969111;

    public static int hg_rv_strokePressColor = 2130969112;

    public static int hg_rv_strokeWidth = 2130969113;

    public static int hg_rv_textPressColor = 2130969114;

    public static int scan_line_color = 2130969481;

    public static int scan_line_move_speed = 2130969482;

    public static int scan_line_res = 2130969483;

    public static int scan_rect_corner_color = 2130969484;

    public static int scan_rect_corner_length = 2130969485;

    public static int scan_rect_corner_width = 2130969486;

    public static int scan_rect_padding_top = 2130969487;

    public static int scan_text_above_rect = 2130969488;

    public static int scan_text_padding_rect = 2130969489;

    public static int scan_tip_text = 2130969490;

    public static int scan_tip_text_size = 2130969491;

    public static int scan_view_title_text = 2130969492;

    private attr() {}
  }

  public static final class color {
    public static int color_3F403B = 2131099703;

    public static int color_AAA9A9 = 2131099704;

    public static int color_D9BC62 = 2131099705;

    public static int color_FFC300 = 2131099706;

    public static int star_096DD9 = 2131100455;

    public static int star_606266 = 2131100456;

    public static int star_F0F2F5 = 2131100457;

    public static int star_black = 2131100458;

    public static int star_ccBlack = 2131100459;

    public static int star_fc4741 = 2131100460;

    public static int star_sdk_blue = 2131100461;

    public static int star_sdk_font_color_1 = 2131100462;

    public static int star_sdk_font_color_10 = 2131100463;

    public static int star_sdk_font_color_11 = 2131100464;

    public static int star_sdk_font_color_12 = 2131100465;

    public static int star_sdk_font_color_13 = 2131100466;

    public static int star_sdk_font_color_14 = 2131100467;

    public static int star_sdk_font_color_15 = 2131100468;

    public static int star_sdk_font_color_16 = 2131100469;

    public static int star_sdk_font_color_2 = 2131100470;

    public static int star_sdk_font_color_3 = 2131100471;

    public static int star_sdk_font_color_4 = 2131100472;

    public static int star_sdk_font_color_5 = 2131100473;

    public static int star_sdk_font_color_6 = 2131100474;

    public static int star_sdk_font_color_7 = 2131100475;

    public static int star_sdk_font_color_8 = 2131100476;

    public static int star_sdk_font_color_9 = 2131100477;

    public static int star_trans_bg = 2131100478;

    public static int star_white = 2131100479;

    private color() {}
  }

  public static final class dimen {
    public static int banner_height = 2131165268;

    public static int star_font_13_sp = 2131166002;

    public static int star_font_14_px = 2131166003;

    public static int star_font_15_sp = 2131166004;

    public static int star_font_16_px = 2131166005;

    public static int star_font_16_sp = 2131166006;

    public static int star_font_17_sp = 2131166007;

    public static int star_font_18_px = 2131166008;

    public static int star_font_18_sp = 2131166009;

    public static int star_font_20_px = 2131166010;

    public static int star_font_22_px = 2131166011;

    public static int star_font_24_px = 2131166012;

    public static int star_font_26_px = 2131166013;

    public static int star_font_28_px = 2131166014;

    public static int star_font_30_px = 2131166015;

    public static int star_font_32_px = 2131166016;

    public static int star_font_36_px = 2131166017;

    public static int star_font_38_px = 2131166018;

    public static int star_font_40_px = 2131166019;

    public static int star_font_42_px = 2131166020;

    public static int star_font_44_px = 2131166021;

    public static int star_font_48_px = 2131166022;

    public static int star_font_52_px = 2131166023;

    public static int star_size_100_px = 2131166024;

    public static int star_size_10_px = 2131166025;

    public static int star_size_120_dp = 2131166026;

    public static int star_size_12_dp = 2131166027;

    public static int star_size_12_px = 2131166028;

    public static int star_size_13_dp = 2131166029;

    public static int star_size_14_dp = 2131166030;

    public static int star_size_14_px = 2131166031;

    public static int star_size_15_px = 2131166032;

    public static int star_size_16_dp = 2131166033;

    public static int star_size_16_px = 2131166034;

    public static int star_size_180_px = 2131166035;

    public static int star_size_18_px = 2131166036;

    public static int star_size_19_px = 2131166037;

    public static int star_size_200_px = 2131166038;

    public static int star_size_20_dp = 2131166039;

    public static int star_size_20_px = 2131166040;

    public static int star_size_22_dp = 2131166041;

    public static int star_size_23_px = 2131166042;

    public static int star_size_24_px = 2131166043;

    public static int star_size_25_dp = 2131166044;

    public static int star_size_25_px = 2131166045;

    public static int star_size_26_px = 2131166046;

    public static int star_size_27_px = 2131166047;

    public static int star_size_28_px = 2131166048;

    public static int star_size_29_px = 2131166049;

    public static int star_size_30_dp = 2131166050;

    public static int star_size_30_px = 2131166051;

    public static int star_size_32_px = 2131166052;

    public static int star_size_33_px = 2131166053;

    public static int star_size_35_dp = 2131166054;

    public static int star_size_35_px = 2131166055;

    public static int star_size_36_px = 2131166056;

    public static int star_size_39_px = 2131166057;

    public static int star_size_40_px = 2131166058;

    public static int star_size_46_px = 2131166059;

    public static int star_size_49_px = 2131166060;

    public static int star_size_4_px = 2131166061;

    public static int star_size_500_px = 2131166062;

    public static int star_size_50_dp = 2131166063;

    public static int star_size_50_px = 2131166064;

    public static int star_size_5_dp = 2131166065;

    public static int star_size_60_dp = 2131166066;

    public static int star_size_60_px = 2131166067;

    public static int star_size_6_dp = 2131166068;

    public static int star_size_6_px = 2131166069;

    public static int star_size_700_px = 2131166070;

    public static int star_size_70_dp = 2131166071;

    public static int star_size_70_px = 2131166072;

    public static int star_size_80_px = 2131166073;

    public static int star_size_8_px = 2131166074;

    public static int star_size_90_px = 2131166075;

    public static int star_size_9_px = 2131166076;

    public static int star_size_diver_px = 2131166077;

    private dimen() {}
  }

  public static final class drawable {
    public static int qr_code_scan_line = 2131231016;

    public static int shape_stop_server_bg = 2131231017;

    public static int star_back = 2131231018;

    public static int star_back_white = 2131231019;

    public static int star_icon_refresh = 2131231020;

    public static int star_loading = 2131231021;

    public static int star_loading_shape_bg = 2131231022;

    public static int star_logo = 2131231023;

    public static int star_new_loading_anim = 2131231024;

    public static int star_photo = 2131231025;

    public static int star_question_close = 2131231026;

    public static int star_question_title_bg = 2131231027;

    public static int star_sdk_icon_facebook = 2131231028;

    public static int star_sdk_icon_google = 2131231029;

    public static int star_sdk_icon_tourist = 2131231030;

    public static int star_sdk_icon_twitter = 2131231031;

    public static int star_sdk_icon_wechat = 2131231032;

    public static int star_sdk_login_round = 2131231033;

    public static int star_sdk_round_red = 2131231034;

    public static int star_sdk_round_white = 2131231035;

    public static int star_sevice_btn_bg = 2131231036;

    public static int star_sevice_cancel_btn_bg = 2131231037;

    public static int star_shape_096dd9_25dp = 2131231038;

    public static int star_shape_ccblack_6dp = 2131231039;

    public static int star_shape_dialog_bg = 2131231040;

    public static int star_shape_top_background = 2131231041;

    public static int stop_server_bg = 2131231042;

    private drawable() {}
  }

  public static final class id {
    public static int about_version_code = 2131296273;

    public static int auto_focus = 2131296345;

    public static int bar = 2131296347;

    public static int decode = 2131296412;

    public static int decode_failed = 2131296413;

    public static int decode_succeeded = 2131296414;

    public static int dialog_view = 2131296424;

    public static int encode_failed = 2131296447;

    public static int encode_succeeded = 2131296448;

    public static int grid_view = 2131296483;

    public static int imgTBack = 2131296514;

    public static int imgTClose = 2131296515;

    public static int img_back = 2131296516;

    public static int img_close = 2131296517;

    public static int img_photo = 2131296518;

    public static int img_refresh = 2131296520;

    public static int iv = 2131296529;

    public static int launch_product_query = 2131296534;

    public static int layoutContent = 2131296536;

    public static int layoutRoot = 2131296537;

    public static int layoutToolBar = 2131296538;

    public static int layoutToolBarLeft = 2131296539;

    public static int layoutToolBarParent = 2131296540;

    public static int layoutToolBarRight = 2131296541;

    public static int layout_root = 2131296542;

    public static int loadingView = 2131296553;

    public static int loading_dialog_img = 2131296554;

    public static int open_gallery = 2131296639;

    public static int preview_view = 2131296675;

    public static int progressBar = 2131296677;

    public static int quit = 2131296681;

    public static int rdoGroup = 2131296684;

    public static int restart_preview = 2131296688;

    public static int return_scan_result = 2131296689;

    public static int search_book_contents_failed = 2131296709;

    public static int search_book_contents_succeeded = 2131296710;

    public static int split = 2131296737;

    public static int star_webView_auth_real_name = 2131296746;

    public static int star_web_question = 2131296747;

    public static int tv_cancel = 2131296810;

    public static int tv_confirm = 2131296811;

    public static int tv_tips = 2131296812;

    public static int tv_title = 2131296813;

    public static int tw_progressBar = 2131296814;

    public static int tw_webView = 2131296815;

    public static int txtTTitle = 2131296816;

    public static int txtTitle = 2131296817;

    public static int txt_agree = 2131296818;

    public static int txt_cancel = 2131296819;

    public static int txt_content = 2131296820;

    public static int txt_facebook = 2131296821;

    public static int txt_google = 2131296822;

    public static int txt_help = 2131296823;

    public static int txt_service_detail = 2131296824;

    public static int txt_title = 2131296825;

    public static int txt_tourist = 2131296826;

    public static int txt_twitter = 2131296827;

    public static int txt_wechat = 2131296828;

    public static int viewfinder_view = 2131296842;

    public static int webView = 2131296845;

    public static int web_view = 2131296846;

    public static int img_facebook = 2131296847;

    public static int img_tiktok = 2131296848;

    public static int img_twitter = 2131296849;

    public static int img_vk = 2131296850;

    public static int layout_head = 2131296851;

    public static int star_webView = 2131296852;

    public static int web_progressBar = 2131296853;

    private id() {}
  }

  public static final class layout {
    public static int act_qr_result = 2131492892;

    public static int act_twitter_oauth = 2131492893;

    public static int activity_auth_real_name = 2131492894;

    public static int activity_picture_select = 2131492895;

    public static int activity_question = 2131492896;

    public static int activity_scan = 2131492897;

    public static int dialog_loading = 2131492921;

    public static int dialog_stop_server_update_layout = 2131492922;

    public static int popup_web_layout = 2131493005;

    public static int star_new_loading_layout = 2131493012;

    public static int star_sdk_dialog_base_toolbar = 2131493013;

    public static int star_sdk_dialog_dma_layout = 2131493014;

    public static int star_sdk_dialog_loading = 2131493015;

    public static int star_sdk_dialog_login = 2131493016;

    public static int star_sdk_dialog_second_layout = 2131493017;

    public static int star_sdk_layout_toolbar = 2131493018;

    public static int star_sdk_loading_view = 2131493019;

    public static int dialog_share = 2131493040;

    public static int star_sdk_web_act = 2131493041;

    private layout() {}
  }

  public static final class menu {
    public static int scan_menu = 2131623936;

    private menu() {}
  }

  public static final class string {
    public static int com_crashlytics_android_build_id = 2131886134;

    public static int hg_str_facebook = 2131886201;

    public static int hg_str_google = 2131886202;

    public static int hg_str_google_service_not_available = 2131886203;

    public static int hg_str_login = 2131886204;

    public static int hg_str_tourist = 2131886205;

    public static int hg_str_twitter = 2131886206;

    public static int hg_str_wechat = 2131886207;

    public static int maintenance_period = 2131886227;

    public static int remaining_time = 2131886320;

    public static int rule = 2131886321;

    public static int star_agree = 2131886328;

    public static int star_authorizationFailure = 2131886329;

    public static int star_cancel = 2131886330;

    public static int star_confirmAuthorization = 2131886331;

    public static int star_goToSettings = 2131886332;

    public static int star_lackOfAuthority = 2131886333;

    public static int star_loading = 2131886334;

    public static int star_loginConfirmation = 2131886335;

    public static int star_no_agree = 2131886336;

    public static int star_out = 2131886337;

    public static int star_pleaseConfirmThatMyOperation = 2131886344;

    public static int star_qrCodeIsNotRecognized = 2131886345;

    public static int star_qrCodeVerificationError = 2131886346;

    public static int star_readPhoneMemoryPermission = 2131886347;

    public static int star_rechargePlatformLoginConfirm = 2131886348;

    public static int star_scanCodeLogin = 2131886349;

    public static int star_scanningMustUseCameraPermissions = 2131886350;

    public static int star_second_tips = 2131886351;

    public static int star_service_info = 2131886352;

    public static int star_term_of_service = 2131886353;

    public static int star_tips = 2131886354;

    public static int star_tips_qrFailed = 2131886355;

    public static int stop_server_notice = 2131886357;

    public static int updates_info = 2131886358;

    public static int user_agreement = 2131886359;

    public static int user_privacy_policy = 2131886360;

    public static int star_sdk_web_error = 2131886361;

    private string() {}
  }

  public static final class style {
    public static int ActionSheetDialogStyle = 2131951616;

    public static int DialogActivity = 2131951908;

    public static int TangroActivityTheme = 2131952036;

    public static int com_hg_activity_theme = 2131952778;

    public static int loading_dialog = 2131952779;

    public static int share_dialog_anim = 2131952780;

    public static int starDialogTheme = 2131952781;

    public static int starLoadingDialog = 2131952782;

    public static int starThemeAppDialog = 2131952783;

    public static int starThemeAppDialogAnimation = 2131952784;

    public static int star_theme_launcher = 2131952786;

    public static int AlertDialogStyle = 2131951617;

    private style() {}
  }

  public static final class styleable {
    public static int Hg_RoundView_hg_rv_backgroundColor;

    public static int Hg_RoundView_hg_rv_backgroundPressColor = 1;

    public static int Hg_RoundView_hg_rv_cornerRadius = 2;

    public static int Hg_RoundView_hg_rv_cornerRadius_BL = 3;

    public static int Hg_RoundView_hg_rv_cornerRadius_BR = 4;

    public static int Hg_RoundView_hg_rv_cornerRadius_TL = 5;

    public static int Hg_RoundView_hg_rv_cornerRadius_TR = 6;

    public static int Hg_RoundView_hg_rv_isRadiusHalfHeight = 7;

    public static int Hg_RoundView_hg_rv_isWidthHeightEqual = 8;

    public static int Hg_RoundView_hg_rv_strokeColor = 9;

    public static int Hg_RoundView_hg_rv_strokePressColor = 10;

    public static int Hg_RoundView_hg_rv_strokeWidth = 11;

    public static int Hg_RoundView_hg_rv_textPressColor = 12;

    public static int ViewfinderView_scan_line_color;

    public static int ViewfinderView_scan_line_move_speed = 1;

    public static int ViewfinderView_scan_line_res = 2;

    public static int ViewfinderView_scan_rect_corner_color = 3;

    public static int ViewfinderView_scan_rect_corner_length = 4;

    public static int ViewfinderView_scan_rect_corner_width = 5;

    public static int ViewfinderView_scan_rect_padding_top = 6;

    public static int ViewfinderView_scan_text_above_rect = 7;

    public static int ViewfinderView_scan_text_padding_rect = 8;

    public static int ViewfinderView_scan_tip_text = 9;

    public static int ViewfinderView_scan_tip_text_size = 10;

    public static int ViewfinderView_scan_view_title_text = 11;

    public static int[] Hg_RoundView = new int[] {
      2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114
    };

    public static int[] ViewfinderView = new int[] {
      2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492
    };

    private styleable() {}
  }

  public static final class xml {
    public static int network_security_config = 2132082689;

    private xml() {}
  }
}
