/*
 * Builds a settings request for one application, fetches it asynchronously and passes the JSON
 * reply to the services object, its settings store, an optional listener and the static
 * AdsSettings fields. The constructor and setLoadingEnabled gate reload through loadingEnabled and
 * reloadPending, so a reload asked for while loading is off is deferred and later replayed as a
 * full reload. reload checks that gate and connectivity, then appends user, version and optional
 * A/B test data to the URL and hands the reply to an anonymous listener. On success the reply
 * goes, in order, to the settings store, the activation callbacks, loadOverrides and the server
 * data. On a network error the loader switches to the fallback server and retries.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.AdsOrientation;
import com.elravo.giservices.utils.AdsReason;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads and applies current settings for the provided application.
 * Settings include configuration for analytics and integrations.
 * Also this class may override internal settings from AdsSettings via server settings (like URLs and time limits, etc).
 * This class is also distributing settings to all required components via GIServices.OnReconfigured callback.
 * */
public class AdsSettingsLoader {

    /**
     * Name of the inner analytics event recorded after a load attempt. resultKey holds 0 on
     * success, 1 when the reply can't be handled and 2 when the request fails, as set in the
     * callbacks below.
     */
    private final String settingsEventName="settings_loaded";
    private final String resultKey="result";
    private final String failReasonKey="fail_reason";
    private final String serverKey="server";

    /**
     * Keys of the success event. They carry whether A/B testing was on when the request was built
     * and the tags current when the reply was handled.
     */
    private final String abTestEnabledKey="ab_test_enabled";
    private final String abTestTagsKey="ab_test_tags";

    private final GIServices services;
    private final String appId;

    /**
     * loadingEnabled gates reload, and reloadPending remembers that a reload was asked for while
     * the gate was closed. Only one pending reload is kept, however many calls arrive.
     */
    private boolean loadingEnabled;
    private boolean reloadPending;

    /**
     * Set by recordEventOnce after the first failure event and never cleared, so later failures
     * routed through it are not recorded for this loader.
     */
    private boolean eventRecorded;

    /**
     * Stores reference to the services and calls reload if loading is enabled.
     * @param services Reference to the services.
     * @param appId Application id to load settings for.
     * @param loadingEnabled Initial state of loading ability (setLoadingEnabled).
     * */
    public AdsSettingsLoader(GIServices services, String appId,boolean loadingEnabled){
        this.services=services;
        this.appId =appId;
        this.loadingEnabled=loadingEnabled;
        reloadPending=false;
        // With loading on, the first full reload starts from the constructor. The services object
        // must therefore already answer IsInternetConnected, GetUser, GetABTestManager and the
        // version getters.
        if(loadingEnabled) {
            reload(false, null);
        }else{
            // With loading off, a full reload is queued and runs when setLoadingEnabled(true) is
            // first called.
            reloadPending=true;
        }
    }

    /**
     * Stores state of loading. A pending reload is started once loading gets enabled.
     * @param loadingEnabled New state of loading ability.
     * */
    public void setLoadingEnabled(boolean loadingEnabled){
        GILogger.d("AdsSettingsLoader: SetLoadingEnabled: "+this.loadingEnabled+" -> "+loadingEnabled);
        this.loadingEnabled=loadingEnabled;
        // Disabling only closes the gate for later calls; a request already sent still completes
        // and applies its reply.
        if(loadingEnabled){
            if(reloadPending){
                // The flag is cleared before reload so the deferred call is replayed once. It is
                // always replayed as a full reload with no listener, whatever incremental flag and
                // listener the deferred call carried, so that listener is not notified.
                reloadPending=false;
                reload(false,null);
            }
        }
    }

    /**
     * Downloads settings from the settings server for the configured game.
     * Validates states and then prepares proper request URL, then loads the response asynchronously.
     * Parses the JSON settings, applies overrides and activates analytics and integrations.
     * @param incremental If false — this is a full settings reload and OnReconfigured, OnSettingsUpdated or OnSettingsFailed of the services are called. If true - this is just settings update.
     * @param settingsListener Optional listener notified about the result.
     **/
    public void reload(final boolean incremental, final GISettingsListener settingsListener){
        GILogger.d("AdsSettingsLoader: Reload: incremental = "+incremental);
        //Loading is disabled - remember to reload once it is enabled
        if(!loadingEnabled){
            reloadPending=true;
            GILogger.d("AdsSettingsLoader: Reload: Cant' reload settings - can't load");
            return;
        }
        //Check for internet connection
        if(!services.IsInternetConnected()){
            GILogger.d("AdsSettingsLoader: Reload: Cant' reload settings - internet connection isn't available");
            if(!incremental) {
                services.OnSettingsFailed("Internet connection isn't available");
            }
            if(settingsListener!=null){
                settingsListener.OnSettingsFailed("Internet connection isn't available");
            }
            return;
        }
        //All is fine - reloading
        String conn= AdsSettings.GI_SETTINGS_URL +"app="+ appId +"&user="+services.GetUser().GetUserID();
        String afid=services.GetUser().GetAFID();
        // afid is added only when it is neither null nor empty, so a missing id adds no parameter.
        if(afid!=null&&!afid.equals(""))
            conn+="&afid="+afid;
        conn+="&v="+services.GetSDKVersion();
        conn+="&vc="+services.GetAppVersionName();

        // Read once when the request is built; the same value goes into the success event even if
        // the manager changes before the reply arrives.
        boolean abTestEnabled = services.GetABTestManager().GetABTestEnabled();
        if (abTestEnabled) {
            String abTestParams = "";
            // The stored params string is parsed as a JSON object and the current tags are added
            // under "tags". If parsing or the put fails, abTestParams stays empty and the request
            // is still sent, just without user_properties.
            try {
                JSONObject params = new JSONObject(services.GetABTestManager().GetABTestParams());
                params.put("tags", services.GetABTestManager().GetABTestTags());
                abTestParams = params.toString();
            } catch(Exception ex) {
                GILogger.e("AdsSettingsLoader: Reload: Cannot concatenate AB test params to a settings request: " + ex.getMessage());
            }
            if (!abTestParams.isEmpty()) {
                GILogger.d("AdsSettingsLoader: Reload: Adding to settings url ab test params: " + abTestParams);
                conn += "&user_properties=" + GIUtils.Encode(abTestParams);
            }
        }

        GILogger.d("AdsSettingsLoader: Reload: Loading settings from: "+conn+" (incremental: "+incremental+")");

        // The listener runs later and uses the final copies of incremental, settingsListener and
        // abTestEnabled from this call.
        new GIHTTPHelper(conn).MakeRequest(true, new GIHTTPListener() {
            @Override
            public void OnError(String ex) {
                GILogger.w("AdsSettingsLoader: Reload: Failed to load settings: "+ex);
                // The event records BASE_URL as it is now, before any switch below, so it names
                // the server that failed.
                AdsEvent event = new AdsEvent(settingsEventName)
                        .With(resultKey,2)
                        .With(failReasonKey,ex)
                        .With(serverKey, AdsSettings.BASE_URL);

                // Only an error from the fallback server is final and reported. Any other error
                // switches servers and retries, and the chain stops only once BASE_URL equals
                // FALLBACK_URL.
                if (AdsSettings.BASE_URL.equals(AdsSettings.FALLBACK_URL)){
                    if(!incremental) {
                        services.OnSettingsFailed(ex);
                    }
                    if(settingsListener!=null){
                        settingsListener.OnSettingsFailed(ex);
                    }
                    recordEventOnce(event);
                } else {
                    //Switch to the fallback server and retry
                    GILogger.e("AdsSettingsLoader: Reload: Try switching to fallback server: "+AdsSettings.FALLBACK_URL);
                    // The retry is a full reload without the caller's listener, so a listener
                    // given to the failed call hears neither the retry's success nor its failure.
                    // This failure event is recorded directly rather than through recordEventOnce.
                    GIServices.SetServer(AdsSettings.FALLBACK_URL);
                    reload(false, null);
                    services.RecordInnerEvent(event);
                }
            }

            @Override
            public void OnSuccess(String result) {
                try{
                    JSONObject jobj_settings=new JSONObject(result);
                    // Version "v" is only logged; a reply without it logs -1.
                    GILogger.d("AdsSettingsLoader: Reload: Settings loaded, version: "+(jobj_settings.has("v")?jobj_settings.getInt("v"):-1)+"(incremental: "+incremental+")");
                    // The raw reply reaches the settings store first, on both full and incremental
                    // loads, before any callback or override runs.
                    services.GetSettings().OnSettingsUpdated(jobj_settings);

                    //Fire reconfigured on a full load
                    if(!incremental) {
                        services.OnReconfigured();
                    }
                    // Configure generic analytics and integrations - do not do during incremental load.
                    if(!incremental) {
                        // Initialize analytics
                        if (jobj_settings.has("a")) {
                            // Each entry of "a" must be an object with a string "id". A bad entry
                            // throws JSONException, ends the loop and sends the whole load to the
                            // catch below, after earlier entries were already activated.
                            JSONArray analytics = jobj_settings.getJSONArray("a");
                            for (int i = 0; i < analytics.length(); i++) {
                                JSONObject analytic = analytics.getJSONObject(i);
                                String id = analytic.getString("id");
                                services.OnAnalyticsActive(id, analytic);
                            }
                        }
                        // Initialize integrations
                        if (jobj_settings.has("i")) {
                            // Integrations under "i" follow the same rule: each entry goes with
                            // its id to OnIntegrationActive in array order.
                            JSONArray providers = jobj_settings.getJSONArray("i");
                            for (int i = 0; i < providers.length(); i++) {
                                JSONObject provider = providers.getJSONObject(i);
                                String id = provider.getString("id");
                                services.OnIntegrationActive(id, provider);
                            }
                        }
                    }
                    // Apply setting overrides from server
                    loadOverrides(jobj_settings);

                    // Preroll and the "insentive" object are passed on only for full loads, after
                    // loadOverrides has already written the static fields from the same reply.
                    if(!incremental) {
                        if (jobj_settings.has("preroll")) {
                            String preroll = jobj_settings.getString("preroll");
                            services.OnPrerollEnabled(preroll);
                        }
                        if (jobj_settings.has("insentive")) {
                            services.OnInsentive(jobj_settings.getJSONObject("insentive"));
                        }
                    }

                    // Country code and conversion default to empty strings, so WithServerData is
                    // called on every load, full or incremental, even when the reply has neither
                    // key.
                    String countrycode="";
                    if (jobj_settings.has("countrycode"))
                        countrycode=jobj_settings.getString("countrycode");
                    String conversion="";
                    if( jobj_settings.has("conversion"))
                        conversion=jobj_settings.getString("conversion");
                    services.WithServerData(countrycode,conversion);
                    //Fire settings updated on a full load
                    if(!incremental) {
                        // Services hear of a full load before the listener does, and the success
                        // event is recorded only after both callbacks return.
                        services.OnSettingsUpdated();
                    }
                    //Run settings callback
                    if(settingsListener!=null){
                        settingsListener.OnSettingsUpdated();
                    }
                    services.RecordInnerEvent(new AdsEvent(settingsEventName)
                            .With(resultKey,0)
                            .With(abTestEnabledKey,abTestEnabled)
                            .With(abTestTagsKey,services.GetABTestManager().GetABTestTags()));

                }catch(Exception ex){
                    // Any exception from parsing, from loadOverrides or from a callback above
                    // lands here. Steps already taken, such as the settings store update,
                    // OnReconfigured or activated integrations, are not undone. If a listener's
                    // own OnSettingsUpdated throws, that listener then also gets OnSettingsFailed.
                    GILogger.e("AdsSettingsLoader: Reload: Failed to load settings, unparsable result: "+result+" (message: "+ex.getMessage()+")");
                    ex.printStackTrace();
                    if(!incremental) {
                        services.OnSettingsFailed(ex.getMessage());
                    }
                    if(settingsListener!=null){
                        settingsListener.OnSettingsFailed(ex.getMessage());
                    }
                    // Parse failures go through recordEventOnce, so after the first recorded
                    // failure of this loader a later one is logged but not recorded.
                    recordEventOnce(new AdsEvent(settingsEventName)
                            .With(resultKey,1)
                            .With(failReasonKey,ex.getMessage()));
                }
            }
        });
    }

    private void recordEventOnce(AdsEvent event) {
        // Only the first event passed here is recorded for this loader. Success events and the
        // fallback-switch event call RecordInnerEvent directly and are not limited.
        if (!eventRecorded) {
            eventRecorded=true;
            services.RecordInnerEvent(event);
        }
    }

    /**
     * Put settings directly from input JSON object into AdsSettings static class. Also setup output orientation.
     * @param jobj_settings Input JSON for settings from the settings server.
     * */
    private void loadOverrides(JSONObject jobj_settings) throws JSONException {
        // Each key is optional, and an absent key keeps the current static value, which persists
        // process-wide beyond this loader. A value that can't be read as the requested type throws
        // and stops the method there: keys above it stay applied and keys below it stay unchanged.
        if (jobj_settings.has("FYBER_BID_URL"))
            AdsSettings.FYBER_BID_URL = jobj_settings.getString("FYBER_BID_URL");
        if (jobj_settings.has("PREPARE_MAX_WAIT"))
            AdsSettings.PREPARE_MAX_WAIT = jobj_settings.getInt("PREPARE_MAX_WAIT");
        if (jobj_settings.has("PREPARE_ONE_WAIT"))
            AdsSettings.PREPARE_ONE_WAIT = jobj_settings.getInt("PREPARE_ONE_WAIT");
        if (jobj_settings.has("RETRY_TIMEOUT"))
            AdsSettings.RETRY_TIMEOUT = jobj_settings.getInt("RETRY_TIMEOUT");
        if (jobj_settings.has("REWARDED_VIDEO_REQUEST_CODE"))
            AdsSettings.REWARDED_VIDEO_REQUEST_CODE = jobj_settings.getInt("REWARDED_VIDEO_REQUEST_CODE");
        if (jobj_settings.has("GI_REQUEST_CODE"))
            AdsSettings.GI_REQUEST_CODE = jobj_settings.getInt("GI_REQUEST_CODE");
        if (jobj_settings.has("CACHE_ZIPS"))
            AdsSettings.CACHE_ZIPS = jobj_settings.getBoolean("CACHE_ZIPS");
        if (jobj_settings.has("GI_BID_URL"))
            AdsSettings.GI_BID_URL = jobj_settings.getString("GI_BID_URL");
        if (jobj_settings.has("GI_VIDEO_URL"))
            AdsSettings.GI_VIDEO_URL = jobj_settings.getString("GI_VIDEO_URL");
        if (jobj_settings.has("MAX_REQUESTS"))
            AdsSettings.MAX_REQUESTS = jobj_settings.getInt("MAX_REQUESTS");
        if (jobj_settings.has("REQUESTS_TIMEOUT"))
            AdsSettings.REQUESTS_TIMEOUT = jobj_settings.getInt("REQUESTS_TIMEOUT");
        if (jobj_settings.has("BIDDER_TIMEOUT"))
            AdsSettings.BIDDER_TIMEOUT = jobj_settings.getInt("BIDDER_TIMEOUT");
        if (jobj_settings.has("BIDDER_URL"))
            AdsSettings.BIDDER_URL = jobj_settings.getString("BIDDER_URL");
        if (jobj_settings.has("BIDDER_REQ_ID"))
            AdsSettings.BIDDER_REQ_ID = jobj_settings.getString("BIDDER_REQ_ID");
        if (jobj_settings.has("BIDDER_SLOT_ID"))
            AdsSettings.BIDDER_SLOT_ID = jobj_settings.getString("BIDDER_SLOT_ID");
        if (jobj_settings.has("IS_TEST"))
            AdsSettings.IS_TEST = jobj_settings.getInt("IS_TEST");
        if (jobj_settings.has("TEST_DEVICE_ID"))
            AdsSettings.TEST_DEVICE_ID = jobj_settings.getString("TEST_DEVICE_ID");
        if (jobj_settings.has("TEST_ADMOB_BANNER"))
            AdsSettings.TEST_ADMOB_BANNER = jobj_settings.getInt("TEST_ADMOB_BANNER")!=0;
        if (jobj_settings.has("EVENTS_DEBUG_MODE"))
            AdsSettings.EVENTS_DEBUG_MODE = jobj_settings.getInt("EVENTS_DEBUG_MODE");
        if (jobj_settings.has("EVENTS_ORIENTATION_MODE"))
            AdsSettings.EVENTS_ORIENTATION_MODE = jobj_settings.getInt("EVENTS_ORIENTATION_MODE");
        if (jobj_settings.has("EVENTS_ANDROID_TV_MODE"))
            AdsSettings.EVENTS_ANDROID_TV_MODE = jobj_settings.getInt("EVENTS_ANDROID_TV_MODE");
        // Logging is switched through GIServices.SetLogging rather than a field; any nonzero int
        // turns it on.
        if (jobj_settings.has("DEBUG_LOGGING"))
            GIServices.SetLogging(jobj_settings.getInt("DEBUG_LOGGING")!=0);
        if (jobj_settings.has("ADCOLONY_BID_URL"))
            AdsSettings.ADCOLONY_BID_URL = jobj_settings.getString("ADCOLONY_BID_URL");
        if (jobj_settings.has("PREPARE_MAX_WAIT_ADCOLONY"))
            AdsSettings.PREPARE_MAX_WAIT_ADCOLONY = jobj_settings.getInt("PREPARE_MAX_WAIT_ADCOLONY");
        if (jobj_settings.has("PREPARE_MAX_WAIT_GI"))
            AdsSettings.PREPARE_MAX_WAIT_GI = jobj_settings.getInt("PREPARE_MAX_WAIT_GI");
        if (jobj_settings.has("PREPARE_MAX_WAIT_VUNGLE"))
            AdsSettings.PREPARE_MAX_WAIT_VUNGLE = jobj_settings.getInt("PREPARE_MAX_WAIT_VUNGLE");
        if (jobj_settings.has("SHARED_FILE"))
            AdsSettings.SHARED_FILE = jobj_settings.getString("SHARED_FILE");
        // This timeout lives in AdsReason, not AdsSettings, and REMOTE_CONFIG_CACHE below likewise
        // goes to GISettings.
        if (jobj_settings.has("GI_AUCTION_TIMEOUT"))
            AdsReason.GI_AUCTION_TIMEOUT = jobj_settings.getInt("GI_AUCTION_TIMEOUT");
        if (jobj_settings.has("ALLOWED_ORIENTATION")) {
            // Only 0 to 3 map to an orientation (0 All, 1 Portrait, 2 Landscape, 3 Rotate). Any
            // other int leaves ALLOWED_ORIENTATION as it was.
            int orientation = jobj_settings.getInt("ALLOWED_ORIENTATION");
            if (orientation == 0)
                AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.All;
            if (orientation == 1)
                AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Portrait;
            if (orientation == 2)
                AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Landscape;
            if (orientation == 3)
                AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Rotate;
        }

        // These limits are read with getLong, unlike the int timeouts above, so values beyond int
        // range are kept.
        if (jobj_settings.has("MAX_FAILED_TIME"))
            AdsSettings.MAX_FAILED_TIME = jobj_settings.getLong("MAX_FAILED_TIME");
        if (jobj_settings.has("MAX_CACHE_TIME"))
            AdsSettings.MAX_CACHE_TIME = jobj_settings.getLong("MAX_CACHE_TIME");
        if (jobj_settings.has("MAX_FB_CACHE_TIME"))
            AdsSettings.MAX_FB_CACHE_TIME = jobj_settings.getLong("MAX_FB_CACHE_TIME");
        // Flags are read in three ways: getBoolean, int != 0 and int == 1. The same number can
        // therefore mean different things: a value of 2 turns logging on through DEBUG_LOGGING but
        // turns the cache off here.
        if (jobj_settings.has("CACHE_ENABLED"))
            AdsSettings.CACHE_ENABLED = jobj_settings.getInt("CACHE_ENABLED") == 1;
        if (jobj_settings.has("MAX_GI_CACHE_TIME"))
            AdsSettings.MAX_GI_CACHE_TIME = jobj_settings.getLong("MAX_GI_CACHE_TIME");
        if (jobj_settings.has("FIRST_AUCTION_TIMEOUT"))
            AdsSettings.FIRST_AUCTION_TIMEOUT = jobj_settings.getInt("FIRST_AUCTION_TIMEOUT");
        if (jobj_settings.has("NEW_SESSION_TIME"))
            AdsSettings.NEW_SESSION_TIME = jobj_settings.getInt("NEW_SESSION_TIME");
        if (jobj_settings.has("GI_TOTAL_MAX_SHOW"))
            AdsSettings.GI_TOTAL_MAX_SHOW = jobj_settings.getInt("GI_TOTAL_MAX_SHOW");
        if (jobj_settings.has("DISABLE_FAILED_INTEGRATION"))
            AdsSettings.DISABLE_FAILED_INTEGRATION = jobj_settings.getString("DISABLE_FAILED_INTEGRATION");
        if (jobj_settings.has("PREROLL_ENABLED"))
            AdsSettings.PREROLL_ENABLED = jobj_settings.getBoolean("PREROLL_ENABLED");
        if (jobj_settings.has("GI_TIMER_USED"))
            AdsSettings.GI_TIMER_USED = jobj_settings.getBoolean("GI_TIMER_USED");
        // Like CACHE_ENABLED, this flag is true only for exactly 1.
        if (jobj_settings.has("USE_SERVER_CALLBACK"))
            AdsSettings.USE_SERVER_CALLBACK = jobj_settings.getInt("USE_SERVER_CALLBACK") == 1;
        if (jobj_settings.has("CONFIRM_URL"))
            AdsSettings.CONFIRM_URL = jobj_settings.getString("CONFIRM_URL");
        if (jobj_settings.has("CONFIRM_TIMEOUT"))
            AdsSettings.CONFIRM_TIMEOUT = jobj_settings.getInt("CONFIRM_TIMEOUT");
        if (jobj_settings.has("CONFIRM_INC"))
            AdsSettings.CONFIRM_INC = jobj_settings.getInt("CONFIRM_INC");
        if (jobj_settings.has("CONFIRM_MAX_QUEUE"))
            AdsSettings.CONFIRM_MAX_QUEUE = jobj_settings.getInt("CONFIRM_MAX_QUEUE");
        if (jobj_settings.has("USE_WINS"))
            AdsSettings.USE_WINS = jobj_settings.getInt("USE_WINS") == 1;
        if (jobj_settings.has("BID_NATIVE_FB"))
            AdsSettings.BID_NATIVE_FB = jobj_settings.getInt("BID_NATIVE_FB");
        if (jobj_settings.has("BID_NATIVE_ADMOB"))
            AdsSettings.BID_NATIVE_ADMOB = jobj_settings.getInt("BID_NATIVE_ADMOB");
        if (jobj_settings.has("BID_INTERSTITIAL_FB"))
            AdsSettings.BID_INTERSTITIAL_FB = jobj_settings.getInt("BID_INTERSTITIAL_FB");
        if (jobj_settings.has("BID_INTERSTITIAL_ADMOB"))
            AdsSettings.BID_INTERSTITIAL_ADMOB = jobj_settings.getInt("BID_INTERSTITIAL_ADMOB");
        // Only the key's presence matters. Its value is never read, and AlertError is raised on
        // every load that carries it.
        if (jobj_settings.has("BID_INTERSTITIAL_MOPUB"))
        {
            services.AlertError("AdsSettingsLoader: attempt use deprecated Mopub setting, please switch off in settings", "settings_loader_mopub");
        }
        // Likewise only logged as a warning; no field is set.
        if (jobj_settings.has("LOAD_COUNTRY"))
        {
            GILogger.w("AdsSettingsLoader: LoadOverrides: LOAD_COUNTRY is passed from the server, but it is deprecated");
        }
        if (jobj_settings.has("ONE_ITEM_AUCTION")) {
            AdsSettings.ONE_ITEM_AUCTION = jobj_settings.getInt("ONE_ITEM_AUCTION");
        }
        if (jobj_settings.has("REMOTE_CONFIG_CACHE")) {
            GISettings.REMOTE_CONFIG_CACHE = jobj_settings.getInt("REMOTE_CONFIG_CACHE");
        }

        // Payment retry values, like the others, are plain assignments without range checks, so a
        // zero or negative number from the server is stored as is.
        if (jobj_settings.has("PAY_RETRY"))
            AdsSettings.PAY_RETRY = jobj_settings.getInt("PAY_RETRY");
        if (jobj_settings.has("PAY_INCREASE"))
            AdsSettings.PAY_INCREASE = jobj_settings.getInt("PAY_INCREASE");
        if (jobj_settings.has("PAY_MAX_RETRY"))
            AdsSettings.PAY_MAX_RETRY = jobj_settings.getInt("PAY_MAX_RETRY");
        if (jobj_settings.has("PAY_QUEUE_BLOCKED"))
            AdsSettings.PAY_QUEUE_BLOCKED = jobj_settings.getInt("PAY_QUEUE_BLOCKED");
        if (jobj_settings.has("GIPAY_PAY_RETRY"))
            AdsSettings.GIPAY_PAY_RETRY = jobj_settings.getInt("GIPAY_PAY_RETRY");

        // True only for exactly 1; any other int, including 2, stores false.
        if (jobj_settings.has("ADS_NETWORK_WAIT"))
            AdsSettings.ADS_NETWORK_WAIT = jobj_settings.getInt("ADS_NETWORK_WAIT") == 1;
        if (jobj_settings.has("BANNER_PROVIDER"))
            AdsSettings.BANNER_PROVIDER = jobj_settings.getString("BANNER_PROVIDER");
        if (jobj_settings.has("BIG_SCREEN_DP"))
            AdsSettings.BIG_SCREEN_DP = jobj_settings.getInt("BIG_SCREEN_DP");
        if (jobj_settings.has("BANNER_SIZE_LANDSCAPE_SMALL"))
            AdsSettings.BANNER_SIZE_LANDSCAPE_SMALL = jobj_settings.getString("BANNER_SIZE_LANDSCAPE_SMALL");
        if (jobj_settings.has("BANNER_SIZE_LANDSCAPE_BIG"))
            AdsSettings.BANNER_SIZE_LANDSCAPE_BIG = jobj_settings.getString("BANNER_SIZE_LANDSCAPE_BIG");
        if (jobj_settings.has("BANNER_SIZE_PORTRAIT_SMALL"))
            AdsSettings.BANNER_SIZE_PORTRAIT_SMALL = jobj_settings.getString("BANNER_SIZE_PORTRAIT_SMALL");
        if (jobj_settings.has("BANNER_SIZE_PORTRAIT_BIG"))
            AdsSettings.BANNER_SIZE_PORTRAIT_BIG = jobj_settings.getString("BANNER_SIZE_PORTRAIT_BIG");

        // The sender settings below are copied unchanged: two ints and a stream name string.
        if (jobj_settings.has("AWS_SENDER_PINPOINT"))
            AdsSettings.AWS_SENDER_PINPOINT = jobj_settings.getInt("AWS_SENDER_PINPOINT");
        if (jobj_settings.has("AWS_SENDER_KINESIS"))
            AdsSettings.AWS_SENDER_KINESIS = jobj_settings.getInt("AWS_SENDER_KINESIS");
        if (jobj_settings.has("AWS_SENDER_KINESIS_DATA_STREAM"))
            AdsSettings.AWS_SENDER_KINESIS_DATA_STREAM = jobj_settings.getString("AWS_SENDER_KINESIS_DATA_STREAM");

        if (jobj_settings.has("AWS_SERVER_TIME_UTC_ZONE"))
            AdsSettings.AWS_SERVER_TIME_UTC_ZONE = jobj_settings.getInt("AWS_SERVER_TIME_UTC_ZONE");
    }
}
