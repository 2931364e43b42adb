package com.zaltevex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  public static final class color {
    public static int balAccent = 0x7f060048;
    public static int colorAccent = 0x7f06009a;
    public static int colorPrimary = 0x7f06009b;
    public static int colorPrimaryDark = 0x7f06009c;
    public static int ic_launcher_background = 0x7f06011e;
    public static int ic_launcher_round_background = 0x7f06011f;
  }

  public static final class dimen {
    public static int balLoginIconMaxHeight = 0x7f07007b;
    public static int balLoginIconMaxWidth = 0x7f07007c;
  }

  public static final class drawable {
    public static int ic_app_icon = 0x7f0803a7;
    public static int ic_event = 0x7f0803dc;
    public static int ic_launcher_background = 0x7f08040d;
    public static int ic_livestream = 0x7f080411;
    public static int ic_logo_login = 0x7f080419;
    public static int ic_news_tab_icon = 0x7f0804b6;
    public static int ic_podcast = 0x7f0804ca;
    public static int ic_radio = 0x7f0804d4;
    public static int ic_splash_background = 0x7f0804f0;
    public static int ic_splash_logo = 0x7f0804f1;
    public static int ic_splash_screen = 0x7f0804f2;
    public static int ic_vip = 0x7f0804fe;
    public static int splash_background = 0x7f08070e;
  }

  public static final class font {
    public static int medium = 0x7f090001;
    public static int medium_font = 0x7f090002;
    public static int regular = 0x7f09000c;
    public static int regular_font = 0x7f09000d;
  }

  public static final class id {
    public static int img_splash_background = 0x7f0a042b;
    public static int img_splash_logo = 0x7f0a042c;
  }

  public static final class layout {
    public static int activity_main = 0x7f0d0022;
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100001;
    public static int ic_launcher_foreground = 0x7f100002;
    public static int ic_launcher_round = 0x7f100003;
  }

  public static final class string {
    public static int app_name = 0x7f14003c;
    public static int bal_deeplink_host = 0x7f14005b;
    public static int bal_deeplink_path = 0x7f14005c;
    public static int bal_google_ads_app_id = 0x7f14005d;
    public static int bal_google_api_key = 0x7f14005e;
    public static int bal_google_server_client_id = 0x7f14005f;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1400e4;
    public static int default_web_client_id = 0x7f14012c;
    public static int facebook_app_id = 0x7f1401a6;
    public static int facebook_client_token = 0x7f1401a7;
    public static int gcm_defaultSenderId = 0x7f1401d7;
    public static int google_api_key = 0x7f1401dc;
    public static int google_app_id = 0x7f1401dd;
    public static int google_crash_reporting_api_key = 0x7f1401de;
    public static int google_storage_bucket = 0x7f1401df;
    public static int project_id = 0x7f14038b;
  }

  public static final class style {
    public static int AppTheme = 0x7f15000f;
    public static int SplashTheme = 0x7f15022a;
  }
}
