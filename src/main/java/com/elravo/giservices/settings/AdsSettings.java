package com.elravo.giservices.settings;

import com.elravo.giservices.utils.AdsOrientation;

/**
 * Settings of the GI services. Each field is a setting: the settings server may override most of
 * them (AdsSettingsLoader), and the URLs follow the server chosen with GIServices.SetServer, so a
 * test points them all at a local server with one call. The real servers are not known here, so
 * the defaults name this machine (127.0.0.1).
 */
public class AdsSettings
{
    // servers: BASE_URL is the current server, FALLBACK_URL the one tried after a failed settings load
    public static String BASE_URL;
    public static String FALLBACK_URL = "http://127.0.0.1/gi-fallback/";
    public static String GI_SETTINGS_URL;
    public static String VALIDATE_URL;
    public static String CONFIRM_URL;
    public static String GI_BID_URL;
    public static String GI_VIDEO_URL;
    public static String BIDDER_URL;
    public static String FYBER_BID_URL = "";
    public static String ADCOLONY_BID_URL = "";

    // in-app purchases: seconds before a validation that got no answer is tried again
    public static int GIPAY_PAY_RETRY = 30;
    public static int PAY_RETRY = 30;
    public static int PAY_INCREASE = 2;
    public static int PAY_MAX_RETRY = 10;
    public static int PAY_QUEUE_BLOCKED = 0;

    // ads
    public static int PREPARE_MAX_WAIT = 15000;
    public static int PREPARE_ONE_WAIT = 5000;
    public static int PREPARE_MAX_WAIT_ADCOLONY = 15000;
    public static int PREPARE_MAX_WAIT_VUNGLE = 15000;
    public static int RETRY_TIMEOUT = 30000;
    public static int REWARDED_VIDEO_REQUEST_CODE = 7001;
    public static int GI_REQUEST_CODE = 7002;
    public static int MAX_REQUESTS = 10;
    public static int REQUESTS_TIMEOUT = 60000;
    public static int BIDDER_TIMEOUT = 5000;
    public static String BIDDER_REQ_ID = "";
    public static String BIDDER_SLOT_ID = "";
    public static int FIRST_AUCTION_TIMEOUT = 10000;
    public static int NEW_SESSION_TIME = 1800;
    public static int GI_TOTAL_MAX_SHOW = 0;
    public static int ONE_ITEM_AUCTION = 0;
    public static int BID_NATIVE_FB = 0;
    public static int BID_NATIVE_ADMOB = 0;
    public static int BID_INTERSTITIAL_FB = 0;
    public static int BID_INTERSTITIAL_ADMOB = 0;
    public static boolean CACHE_ZIPS = false;
    public static boolean CACHE_ENABLED = true;
    public static long MAX_FAILED_TIME = 60000L;
    public static long MAX_CACHE_TIME = 3600000L;
    public static long MAX_FB_CACHE_TIME = 3600000L;
    public static long MAX_GI_CACHE_TIME = 3600000L;
    public static boolean PREROLL_ENABLED = false;
    public static boolean GI_TIMER_USED = false;
    public static boolean USE_SERVER_CALLBACK = false;
    public static int CONFIRM_TIMEOUT = 10;
    public static int CONFIRM_INC = 2;
    public static int CONFIRM_MAX_QUEUE = 20;
    public static boolean USE_WINS = false;
    public static boolean ADS_NETWORK_WAIT = false;
    public static String DISABLE_FAILED_INTEGRATION = "";
    public static String ADS_DEFAULT_INTERSTITIAL = "default";
    public static AdsOrientation ALLOWED_ORIENTATION = AdsOrientation.All;
    public static String SHARED_FILE = "gi.shared";
    public static boolean SHOW_DEBUG_POPUP = false;

    // banners
    public static String BANNER_PROVIDER = "";
    public static int BIG_SCREEN_DP = 5;
    public static String BANNER_SIZE_LANDSCAPE_SMALL = "";
    public static String BANNER_SIZE_LANDSCAPE_BIG = "";
    public static String BANNER_SIZE_PORTRAIT_SMALL = "";
    public static String BANNER_SIZE_PORTRAIT_BIG = "";

    // test and statistics modes
    public static int IS_TEST = 0;
    public static String TEST_DEVICE_ID = "";
    public static String TEST_DEVICE_ID_ADMOB = "";
    public static boolean TEST_ADMOB_BANNER = false;
    public static int EVENTS_DEBUG_MODE = 0;
    public static int EVENTS_ORIENTATION_MODE = 0;
    public static int EVENTS_ANDROID_TV_MODE = 0;
    public static int AWS_SENDER_PINPOINT = 0;
    public static int AWS_SENDER_KINESIS = 0;
    public static String AWS_SENDER_KINESIS_DATA_STREAM = "";
    public static int AWS_SERVER_TIME_UTC_ZONE = 0;

    static
    {
        UseServer("http://127.0.0.1/gi/");
    }

    /**
     * Makes the server (a URL ending in '/') current: the settings request (to which
     * AdsSettingsLoader appends its query), purchase validation and the ads URLs all go there.
     */
    public static void UseServer(String server)
    {
        BASE_URL = server;
        GI_SETTINGS_URL = server + "settings?";
        VALIDATE_URL = server + "validate";
        CONFIRM_URL = server + "confirm";
        GI_BID_URL = server + "bid";
        GI_VIDEO_URL = server + "video";
        BIDDER_URL = server + "bidder";
    }
}
