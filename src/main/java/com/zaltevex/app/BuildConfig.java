package com.zaltevex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.samplestation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sample-station";
  public static final int VERSION_CODE = 10136;
  public static final String VERSION_NAME = "10.3.16";
  public static final java.lang.String ANALYTICS_ID = "sample_station_app";
  public static final java.lang.String APPODEAL_KEY = "null";
  public static final java.lang.String API_KEY = "YOUR_API_KEY";
  public static final java.lang.String APP_THEME = "BAL_LIGHT";
  public static final java.lang.String OBLENO_AD_SERVER = "";
  public static final java.lang.String OBLENO_ZONE_ID = "";
  public static final java.lang.String APPSTART_UNIT_ID = "null";
  public static final int SHOW_PREMIUM_DIALOG_LIMIT = 1;
  public static final java.util.List<java.lang.String> SUPPORT_LANGUAGE = java.util.Arrays.asList(
    "de"
    );
  public static final java.util.List<java.lang.String> APPLICATION_TABS = java.util.Arrays.asList(
    "HOME", 
    "NEWS", 
    "CUSTOM_ONE", 
    "FOR_ME"
    );
  public static final java.util.List<java.lang.String> ANDROID_AUTO_TABS = java.util.Arrays.asList(
    "LIVESTREAM", 
    "PODCASTS", 
    "RECENTLY"
    );
  public static final java.util.List<java.lang.String> FAVORITE_TABS = java.util.Arrays.asList(
    "podcasts"
    );
  public static final java.lang.String NEWS_TAB_ICON = "null";
  public static final java.lang.String NEWS_CATEGORY_ID = "null";
  public static final java.util.Map<java.lang.String,java.lang.String> PRIVACY_LINK = new java.util.HashMap<java.lang.String,java.lang.String>() {{
    put("de", "https://www.samplestation.example/der-sender-ueber-uns/datenschutz.html");
  }};
  public static final boolean LOGIN_ANIMATION_FILE_AVAILABLE = false;
  public static final boolean ADS_IMAGE_AVAILABLE = false;
  public static final java.lang.String CONCERTS_CATEGORY_ID = "";
  public static final java.lang.String CONCERTS_TAB_TITLE = "";
  public static final java.lang.String VIP_TAB_TITLE = "";
  public static final java.lang.String VIP_CATEGORY_ID = "";
  public static final java.lang.String NEWS_TAB_TITLE = "";
  public static final java.lang.String HOME_TAB_TITLE = "";
  public static final java.lang.String VIDEOS_TAB_TITLE = "";
  public static final java.lang.String VIDEOS_TAB_ICON = "";
  public static final java.lang.String HOME_TITLE = "";
  public static final java.lang.String CONCERTS_TITLE = "";
  public static final java.lang.String VIDEOS_TITLE = "";
  public static final java.lang.String NEWS_TITLE = "";
  public static final java.lang.String VIP_TITLE = "";
  public static final boolean ENABLE_GUEST_LOGIN = true;
  public static final boolean ENABLE_EMAIL_LOGIN = false;
  public static final boolean ENABLE_AUTO_GUEST_LOGIN = false;
  public static final boolean ENABLE_GOOGLE_LOGIN = false;
  public static final boolean ENABLE_PLAYLIST_SKIP = true;
  public static final boolean ENABLE_PHONE_VERIFICATION = true;
  public static final boolean ENABLE_HOUSE_NUMBER_FIELD = true;
  public static final boolean ENABLE_PAYMENT = false;
  public static final boolean ENABLE_HIGH_AUDIO_QUALITY = false;
  public static final int NUMBER_OF_ON_BOARDING_ITEMS = 0;
  public static final java.lang.String ON_BOARDING_TYPE = "REGULAR_ITEM";
  public static final boolean ENABLE_APP_FOOOTER_LOGO = false;
  public static final java.lang.String MONTHLY_SUBSCRIPTION = "";
  public static final java.lang.String YEARLY_SUBSCRIPTION = "";
  public static final java.lang.String MONTHLY_SUBSCRIPTION_BASE_PLAN = "";
  public static final java.lang.String YEARLY_SUBSCRIPTION_BASE_PLAN = "";
  public static final boolean OVERRIDE_SUBSCRIPTION_PLAN_NAME = false;
  public static final boolean ENABLE_PREMIUM_SUBSCRIPTION = true;
  public static final int NUMBER_OF_REGISTER_BENEFITS = 0;
  public static final int NUMBER_OF_PREMIUM_BENEFITS = 0;
  public static final java.util.List<java.util.Map<java.lang.String,java.lang.String>> CUSTOM_TABS_OPTIONS = java.util.Arrays.asList(
    new java.util.HashMap<java.lang.String,java.lang.String>(){{put("tab_title","Musik");put("tab_icon","ic_music");put("title","Musik");put("screen_id","393");}}
    );
  public static final boolean SHOW_SECTIONS_PODCAST_ON_TOP = true;
  public static final java.lang.String GOOGLE_API_KEY = "";
  public static final boolean ENABLE_GOOGLE_ANALYTICS = false;
  public static final boolean ENABLE_LIVESTREAM_HISTORY_TAG = false;
  public static final boolean ENABLE_SCROLL_ON_EMBEDDING = false;
  public static final java.util.Map<java.lang.String,java.lang.String> SOCIAL_LINKS = new java.util.HashMap<java.lang.String,java.lang.String>() {{
    
  }};
  public static final java.lang.String HOME_TAB_ICON = "";
  public static final boolean ENABLE_SEARCH_AT_HOME = false;
  public static final boolean ENABLE_DOWNLOAD_MORE_NEXT_TRACKS = false;

  public static final java.lang.String INSTREAMATIC_SITE_ID = "";
  public static final java.lang.String INSTREAMATIC_PLAYER_ID = "";

  public static final java.lang.String QUANTYOO_LOGIN_URL = "https://quantyoo.de/oauth/authorize?client_id=YOUR_QUANTYOO_CLIENT_ID&redirect_uri=https%3A%2F%2Fapp.example%2Foauth-redirect%2F&response_type=code";

  public static final java.lang.String USER_CENTRICS_SETTINGS_ID = "YOUR_USERCENTRICS_SETTINGS_ID";

}
