/*
 * Connects Google Mobile Ads to GIAds for rewarded video, native ads shown as interstitials,
 * pooled interstitials and banners. The constructor builds interstitial pools from a default unit
 * plus the "admob_pool" setting. It then, on the UI thread, may start reflective mediation,
 * initialises the SDK, applies a test device, starts the first rewarded and native loads and
 * registers a banner bidder. Rewarded ads run through requestVideo and the callbacks built by
 * createRewarded, which track readiness in rewardedReady and state; every dismissal or show
 * failure reports to the current displayer and triggers the next load. Native ads are fetched by
 * loadNative, drawn by showNative and renderNativeAd, and torn down and re-fetched by
 * removeNativeViews.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.elravo.giads.GIAds;
import com.elravo.giads.Integration;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.ActivityLifecycleListener;
import com.elravo.giads.mediators.admob.banners.AdmobBannerBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.RewardedBidder;
import com.elravo.giads.state.LoadState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobMediator2 implements Integration {
    private Activity activity;
    private final String placement;
    /**
     * Load status of the rewarded ad only: LOADING while a request is pending, HAS_VIDEO after a
     * load, NO_FILL or ERROR_LOAD after a failure, NONE after a show ends.
     */
    private LoadState state;
    private boolean rewardedReady;
    private boolean nativeReady;
    private RewardedAd rewardedAd;
    private NativeAd nativeAd;
    private GIAds ads;

    private RewardedAdLoadCallback rewardedLoadCallback;
    private final String rewardedUnitId;
    private final String nativeUnitId;
    private OnUserEarnedRewardListener rewardListener;
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Display listener and displayer are set by showVideo and read by the full-screen callbacks;
     * they are nulled after each outcome so one show reports exactly once.
     */
    private AdsDisplayListener displayListener;
    private AdsDisplayer displayer;

    /**
     * Set by showNative and read by the native ad listener in loadNative, so native load failures
     * and impressions report to whichever display is active.
     */
    private AdsDisplayInterstitialListener interstitialListener;
    private AdsDisplayerInterstitial interstitialDisplayer;

    /**
     * Raised by rewardListener during playback and read when the ad is dismissed to choose between
     * finished and cancelled.
     */
    private boolean rewardEarned;

    /**
     * Searched in insertion order by findPool, with the default pool always first.
     */
    private final List<AdmobInterstitialPool> pools;
    private final String bannerUnitId;

    public AdmobMediator2(GIAds ads, Activity activity, String placement, String rewardedUnitId, String nativeUnitId, String interstitialUnitId, String bannerUnitId) {
        this.activity = activity;
        this.placement = placement;

        this.state = LoadState.NONE;
        this.rewardedReady = false;
        this.nativeReady = false;

        this.ads = ads;
        this.rewardedUnitId = rewardedUnitId;
        this.nativeUnitId = nativeUnitId;
        this.interstitialDisplayer = null;

        this.rewardEarned = false;

        pools = new LinkedList<>();
        // The default pool is created even when interstitialUnitId is null or empty; hasAdUnit
        // then reports false and addInterstitialBidders skips it.
        pools.add(new AdmobInterstitialPool(AdsSettings.ADS_DEFAULT_INTERSTITIAL, ads, interstitialUnitId));
        JSONObject admobPool = ads.GetServices().GetSettings().GetSettingJSON("admob_pool");
        this.bannerUnitId = bannerUnitId;

        if (admobPool != null){
            // Any malformed entry throws into the catch, which stops parsing at that entry; pools
            // added from earlier entries stay in the list.
            try {
                JSONArray ids = admobPool.getJSONArray("ids");
                for (int i = 0; i < ids.length(); i++){
                    JSONObject obj = ids.getJSONObject(i);
                    pools.add(new AdmobInterstitialPool(obj.getString("pool"), ads, obj.getString("id")));
                    GILogger.d("AdmobIntegration: constructor: Loaded admob " + obj.getString("pool") + " / " + obj.getString("id"));
                }
            }
            catch (Exception e){
                GILogger.w("AdmobIntegration: constructor: Failed to load admob pools: " + e.getMessage());
            }
        }

        // All SDK setup runs on the UI thread, so the first rewarded and native loads start only
        // after this runnable runs, not when the constructor returns.
        activity.runOnUiThread(() -> {
            // The larger of the two settings must equal exactly 1 here. For example, admob_only=0
            // and admob_only2=1 give 1 and start mediation, while 2 does not; 2 instead means
            // admob-only in isAdmobOnly.
            if (Math.max(this.ads.GetServices().GetSettings().GetSettingInt("admob_only", 0), this.ads.GetServices().GetSettings().GetSettingInt("admob_only2", 0)) == 1){
                initMediations(this.ads, this.activity);
            }

            MobileAds.initialize(this.activity, initializationStatus -> {
                GILogger.d("AdmobIntegration: onInitializationComplete: checking adapter status map...");
                // The status map is only logged; loading further down does not wait for this
                // callback.
                if (initializationStatus != null) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (Map.Entry<String, AdapterStatus> map : statusMap.entrySet()) {
                        AdapterStatus status = map.getValue();
                        GILogger.d("AdmobIntegration: onInitializationComplete: adapter = " + map.getKey() + ", state = " + (status == null || status.getInitializationState() == null ? "null" : status.getInitializationState().name()) + ", desc = " + (status == null ? "null" : status.getDescription()) + "version = " + MobileAds.getVersionString());
                    }
                }
            });

            if (AdsSettings.TEST_DEVICE_ID_ADMOB != null && !AdsSettings.TEST_DEVICE_ID_ADMOB.isEmpty()){
                List<String> testDeviceIds = Collections.singletonList(AdsSettings.TEST_DEVICE_ID_ADMOB);
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }

            // createRewarded must run before requestVideo so that rewardedLoadCallback exists when
            // RewardedAd.load receives it.
            createRewarded();
            requestVideo();
            loadNative();

            createBanners();
        });
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    /**
     * A NO_FILL state always triggers a reload. Otherwise a reload happens only when there is no
     * ad yet, or when the ad is not ready and no request is pending. For example, HAS_VIDEO with
     * rewardedReady true does nothing, and ERROR_LOAD with rewardedReady false reloads.
     */
    @Override
    public void OnNewSession() {
        if (this.state != LoadState.NO_FILL){
            if (rewardedAd == null || (!rewardedReady && state != LoadState.LOADING)){
                loadVideo();
            }
        }
        else {
            loadVideo();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Uses the same reload rule as OnNewSession.
     */
    @Override
    public void OnInternetAvailable() {
        if (this.state != LoadState.NO_FILL){
            if (rewardedAd == null || (!rewardedReady && state != LoadState.LOADING)){
                loadVideo();
            }
        }
        else {
            loadVideo();
        }
    }

    public LoadState getState() {
        return state;
    }

    /**
     * Support is detected only by whether the GIAdmob class can be loaded by name.
     */
    public boolean isMediationSupported(){
        try {
            Class.forName("com.elravo.giadmob.GIAdmob");
            return true;
        } catch (Exception e) {
            GILogger.d("AdmobIntegration: IsMediationSupported: Can't find ADMOB mediation, skipping");
        }
        return false;
    }

    public boolean isNativeReady(){
        return nativeReady;
    }

    /**
     * True only when the larger setting is exactly 2 and GIAdmob is on the classpath; in that case
     * the rewarded path is switched off in createRewarded, requestVideo and createRewardedBidder.
     */
    public boolean isAdmobOnly(){
        return Math.max(ads.GetServices().GetSettings().GetSettingInt("admob_only", 0), ads.GetServices().GetSettings().GetSettingInt("admob_only2", 0)) == 2 && isMediationSupported();
    }

    /**
     * An ad object alone is not enough; rewardedReady is cleared when a shown ad ends, before the
     * next ad replaces rewardedAd.
     */
    public boolean isRewardedReady(){
        return (rewardedAd != null) && rewardedReady;
    }

    public void loadNative(){
        GILogger.d("AdmobIntegration: RegetNative: Admob trying to load native");

        // A null or empty native unit returns before any request, so nativeReady stays false and
        // nativeAd keeps its previous value.
        if (nativeUnitId == null || nativeUnitId.equals("")){
            GILogger.d("AdmobIntegration: RegetNative: Admob native key fail");
            return;
        }

        activity.runOnUiThread(() -> {
            AdLoader adLoader = new AdLoader.Builder(activity, nativeUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAppInstallAdLoaded");
                            nativeReady = true;
                            AdmobMediator2.this.nativeAd = nativeAd;
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdClicked");
                        }

                        @Override
                        public void onAdClosed() {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdClosed");
                            nativeReady = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            nativeReady = false;
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdFailedToLoad: " + adError.getMessage() + " (" + adError.getCode() + ")");

                            if (interstitialListener != null){
                                interstitialListener.OnInterstitialFailed("Failed to load " + adError.getMessage() + " (" + adError.getCode() + ")");
                                ads.DisplayerInterstitialFinished(interstitialDisplayer, false, false);
                                interstitialListener = null;
                                interstitialDisplayer = null;
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdImpression");
                            if (interstitialListener != null){
                                interstitialListener.OnInterstitialStarted();
                                interstitialListener.OnInterstitialFinished();
                                ads.DisplayerInterstitialFinished(interstitialDisplayer, true, false);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdLoaded");
                        }

                        @Override
                        public void onAdOpened() {
                            GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdOpened");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build())
                    .build();
            AdRequest adRequest = new AdRequest.Builder().build();
            // Only logs a mismatch between the configured test device and the request's test
            // status; the request is sent either way.
            checkTestDevice(adRequest);
            adLoader.loadAd(adRequest);
            GILogger.d("AdmobIntegration: RegetNative: Admob loading ad");
        });
    }

    /**
     * Sets LOADING at once so callers checking state see a pending request, then sends the actual
     * request from the GIAsync task after a 10 ms sleep.
     */
    public void loadVideo(){
        if (!isAdmobOnly()){
            GILogger.d("AdmobIntegration: RegetVideo: admob requesting video");
            this.state = LoadState.LOADING;
        }

        new GIAsync(() -> {
            try {
                Thread.sleep(10);
            } catch (Exception e){
                GILogger.w("AdmobIntegration: RegetVideo: exception: " + e.getMessage());
            }
            requestVideo();
        });
    }

    public void requestVideo(){
        // In admob-only mode rewardedLoadCallback was never created, so returning here keeps a
        // null callback from being passed to RewardedAd.load.
        if (isAdmobOnly()){
            return;
        }

        GILogger.d("AdmobIntegration: RequestVideo: admob requesting video");
        this.state = LoadState.LOADING;

        activity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            checkTestDevice(adRequest);
            RewardedAd.load(activity, rewardedUnitId, adRequest, rewardedLoadCallback);
        });
    }

    public void createRewarded(){
        if (isAdmobOnly()){
            GILogger.d("AdmobIntegration: CreateRewarded: Not creating rewarded");
            return;
        }
        rewardedLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd r) {
                GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdLoaded, mediation adapter responsible: " + getMediationAdapter(r));
                rewardedAd = r;
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue value) {
                        ads.GetServices().RecordInnerEvent((new AdsEvent("paid_ad_impression", true)).With("valuemicros", String.valueOf(value.getValueMicros())).With("currency", value.getCurrencyCode()).With("precision", String.valueOf(value.getPrecisionType())).With("adunitid", rewardedUnitId).With("network", getMediationAdapter(rewardedAd)));
                    }
                });
                state = LoadState.HAS_VIDEO;
                rewardedReady = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdFailedToLoad: " + loadAdError.toString());
                rewardedReady = false;
                // NO_FILL is kept apart from other errors because OnNewSession,
                // OnInternetAvailable and reloadVideoIfNeeded always retry after NO_FILL, but
                // after ERROR_LOAD only when no request is pending.
                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    state = LoadState.NO_FILL;
                }
                else {
                    state = LoadState.ERROR_LOAD;
                }
            }
        };

        rewardListener = rewardItem -> {
            GILogger.d("AdmobIntegration: CreateRewarded: onUserEarnedReward: " + rewardItem.getAmount() + " of '" + rewardItem.getType() + "'");
            rewardEarned = true;
        };

        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                GILogger.d("AdmobIntegration: CreateRewarded: onAdDismissedFullScreenContent, mediation adapter responsible: " + getMediationAdapter(rewardedAd));
                // The reward flag decides the outcome: finished with success when a reward was
                // earned during playback, cancelled otherwise. Either way the displayer is
                // released and the ad marked used.
                if (rewardEarned) {
                    if (displayListener != null){
                        rewardedReady = false;

                        displayListener.OnVideoFinished();
                        ads.DisplayerFinished(displayer, true, false);
                        displayListener = null;
                        displayer = null;
                        rewardEarned = false;
                    }
                } else {
                    if (displayListener != null){
                        rewardedReady = false;

                        displayListener.OnVideoCancelled();
                        ads.DisplayerFinished(displayer, false, false);
                        displayListener = null;
                        displayer = null;
                    }
                }
                // Resetting to NONE before loadVideo means a load failure during the reload leaves
                // NO_FILL or ERROR_LOAD rather than a stale state.
                state = LoadState.NONE;
                loadVideo();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                GILogger.d("AdmobIntegration: CreateRewarded: onAdFailedToShowFullScreenContent: " + adError.getMessage());
                rewardedReady = false;
                if (displayListener != null){
                    displayListener.OnVideoFailed("Failed to show " + adError.getMessage());
                    ads.DisplayerFinished(displayer, false, false);
                    displayListener = null;
                    displayer = null;
                }
                state = LoadState.NONE;
                loadVideo();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                GILogger.d("AdmobIntegration: CreateRewarded: onAdShowedFullScreenContent, mediation adapter responsible: " + getMediationAdapter(rewardedAd));
                if (displayListener != null){
                    displayListener.OnVideoStarted();
                }
            }
        };
    }

    public Activity getActivity(){
        return activity;
    }

    public NativeAd getNativeAd(){
        return nativeAd;
    }

    public String getRewardedUnitId() {
        return rewardedUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public void createBanners(){
        // With no banner unit, no bidder is registered; otherwise an AdmobBannerBidder is given
        // the banner manager and this mediator.
        if (bannerUnitId == null || bannerUnitId.equals("")){
            GILogger.d("AdmobIntegration: CreateBanners: Skipping Admob banners");
            return;
        }

        ads.GetBannerManager().addBidder(new AdmobBannerBidder(ads.GetBannerManager(), this, bannerUnitId));
    }

    @Override
    public void reloadVideoIfNeeded() {
        if (this.state != LoadState.NO_FILL){
            if (rewardedAd == null || (!rewardedReady && state != LoadState.LOADING)){
                loadVideo();
            }
        }
        else {
            loadVideo();
        }
    }

    /**
     * Listener and displayer are stored before the UI post so the full-screen callbacks can find
     * them.
     */
    public void showVideo(Activity activity, AdsDisplayListener listener, AdsDisplayer displayer){
        displayListener = listener;
        this.displayer = displayer;

        activity.runOnUiThread(() -> {
            // Readiness is checked on the UI thread at show time, not when showVideo is called.
            // When the ad is not ready the displayer is finished as failed and released.
            if (isRewardedReady()) {
                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                rewardedAd.show(this.activity, rewardListener);
            } else {
                if (displayListener != null){
                    displayListener.OnVideoFailed("Video is not prepared for displayer");
                }
                ads.DisplayerFinished(this.displayer, false, false);
                this.displayListener = null;
                this.displayer = null;
            }
        });
    }

    /**
     * Creates GIAdmob through its public no-argument constructor and registers it as a lifecycle
     * listener when it implements ActivityLifecycleListener. An exception there returns early, so
     * the Vungle step below is also skipped.
     */
    public void initMediations(GIAds ads, Activity activity){
        GILogger.d("AdmobIntegration: InitMediations: ADMOB initing mediations");
        Class<?> adaptorClass;
        try {
            adaptorClass = Class.forName("com.elravo.giadmob.GIAdmob");
        } catch (Exception e) {
            GILogger.d("AdmobIntegration: InitMediations: Can't find ADMOB mediation, skipping");
            return;
        }

        try {
            Constructor<?> ctor = adaptorClass.getConstructor();
            Object object = ctor.newInstance();
            if (object instanceof ActivityLifecycleListener){
                ActivityLifecycleListener listener = (ActivityLifecycleListener) object;
                ads.AddActivityLifecycleListener(listener);
            }
            else {
                GILogger.e("AdmobIntegrations: InitMediations: Can't settle GIAdmob as lifecycle listener - instance doesn't implement interface");
            }
        } catch (Exception e){
            GILogger.e("AdmobIntegration: InitMediations: Cannot settle ADMOB's lifecycle listener mediation due to an exception: " + e.getMessage());
            return;
        }



        String vungle = ads.GetServices().GetSettings().GetSettingString("admob_vungle", "");
        if (vungle != null && !vungle.isEmpty()){
            try {
                GILogger.d("AdmobIntegration: InitMediations: ADMOB found inner class");
                // InitVungleMediation is invoked with a null receiver, so it must be a static
                // method taking the configured string.
                Method command = adaptorClass.getMethod("InitVungleMediation", String.class);
                command.invoke(null, vungle);
                GILogger.d("AdmobIntegration: InitMediations: ADMOB inner class run");
            }
            catch (Exception e){
                GILogger.d("AdmobIntegration: InitMediations: Can't create admob by reflection: " + e.getMessage());
            }
        }
        String mopub = ads.GetServices().GetSettings().GetSettingString("admob_mopub", "");
        // A non-empty Mopub setting only raises an error alert; no Mopub mediation is started.
        if (mopub != null && !mopub.isEmpty()){
            ads.GetServices().AlertError("AdmobIntegration: InitMediations: attempt init deprecated Mopub mediation, please switch off in settings", "admob_integration_mopub");
        }
        GILogger.d("AdmobIntegration: InitMediations: ADMOB inited mediations");
    }

    @Override
    public void setConsent(boolean consent) {

    }

    @Override
    public void SetUserID(String id) {
    }

    @Override
    public void SetUserIap(boolean iap) {
    }

    @Override
    public void SetUserCountry(String country) {
    }

    @Override
    public void SetUserOrganic(boolean organic) {
    }

    @Override
    public void SetDaysSinceInstall(int days) {
    }

    public void showInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, InterstitialOptions displayer, AdmobInterstitialPool pool) {
        GILogger.d("AdmobIntegration: ShowInterstitial: Showing admob interstitial from pool: " + pool.getPool());
        // Replaces the stored GIAds with the one passed in before delegating to the pool.
        this.ads = ads;
        pool.show(activity, listener, displayer);
    }

    public void renderNativeAd(Activity activity, NativeAdHolder nativeHolder, ViewGroup icon, ViewGroup media, ViewGroup content, List<View> callToAction){
        // Every view created here is recorded in the holder so removeNativeViews can detach all of
        // them later.
        nativeHolder.views = new LinkedList<>();
        NativeAd nativeAd = nativeHolder.nativeAd;

        // Create a native ad view.
        NativeAdView adView = new NativeAdView(activity);
        nativeHolder.views.add(adView);

        MediaContent mediaContent = nativeAd.getMediaContent();
        // The icon container is optional; when null, no icon view is created or registered.
        if (icon != null){
            ImageView iconView = new ImageView(activity);
            icon.addView(iconView);
            nativeHolder.views.add(iconView);

            adView.setIconView(iconView);
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        boolean hasVideo = false;
        // If checking for video throws, hasVideo stays false and the static image path is used.
        try {
            hasVideo = mediaContent.hasVideoContent();
        }
        catch (Exception e){
            GILogger.d("AdmobIntegration: ShowNativeAd: exception on getting video content: " + e.getMessage());
        }

        if (hasVideo){
            GILogger.d("AdmobIntegration: ShowNativeAd: Ad has video content");

            // The MediaView is added to the content container, like the image in the static path.
            MediaView mediaView = new MediaView(activity);
            nativeHolder.views.add(mediaView);
            content.addView(mediaView);

            adView.setMediaView(mediaView);
        }
        else {
            GILogger.d("AdmobIntegration: ShowNativeAd: Ad has no video content");
            ImageView imageView = new ImageView(activity);
            nativeHolder.views.add(imageView);
            content.addView(imageView);

            adView.setImageView(imageView);
            // The static path takes the first image and requires the ad to have at least one.
            imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }

        // The AdChoices view goes into the media container, separate from the content container
        // that holds the image or video.
        AdChoicesView adChoices = new AdChoicesView(activity);
        nativeHolder.views.add(adChoices);

        media.addView(adChoices);
        adView.setAdChoicesView(adChoices);

        content.addView(adView);

        // Only the first view of callToAction is registered, so the list must not be empty.
        adView.setCallToActionView(callToAction.get(0));

        // Binding happens last, after all asset views are registered on the ad view.
        adView.setNativeAd(nativeAd);
    }

    public void showNative(Activity activity, AdsDisplayInterstitialListener listener, NativeAdHolder nativeHolder, ViewGroup icon, ViewGroup media, ViewGroup content, List<View> callToAction){
        // Registering the listener here means the native listener's impression or load failure
        // reports to this display.
        this.interstitialListener = listener;
        this.interstitialDisplayer = nativeHolder;

        GILogger.d("AdmobIntegration: ShowNative: Showing native ad");
        renderNativeAd(activity, nativeHolder, icon, media, content, callToAction);
    }

    public void removeNativeViews(NativeAdHolder holders){
        GILogger.d("AdmobIntegration: OnNativeFinished: Removing views");
        // Views without a ViewGroup parent are skipped and simply dropped when the list is
        // replaced.
        for (View view : holders.views){
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup){
                ((ViewGroup) parent).removeView(view);
            }
        }
        holders.views = new LinkedList<>();
        // A new native ad is requested right away. The listener and displayer are cleared after
        // that request is started, so its later load failures or impressions no longer report to
        // the finished display.
        loadNative();
        GILogger.d("AdmobIntegration: OnNativeFinished: Removed adchoice views");

        interstitialListener = null;
        interstitialDisplayer = null;
    }

    @Override
    public RewardedBidder createRewardedBidder(AdsSlot slot) {
        // Returns null in admob-only mode, where no rewarded callback exists.
        if (isAdmobOnly()){
            return null;
        }
        return new AdmobRewardedBidder(slot.GetID());
    }

    @Override
    public void addInterstitialBidders(String pool, AdsSlotInterstitial interstitial, AdsInterstitialType type) {
        // ANY adds both kinds. The native bidder needs only a native unit id, and it can be added
        // even when the interstitial part below returns early.
        if (type == AdsInterstitialType.NATIVE || type == AdsInterstitialType.ANY){
            if (nativeUnitId != null && !nativeUnitId.equals("")){
                interstitial.AddBidder(new AdmobNativeMediator());
            }
        }

        if (type == AdsInterstitialType.INTERSTITIAL || type == AdsInterstitialType.ANY){
            AdmobInterstitialPool adPool = findPool(pool);
            // An unknown pool name or a pool without a unit adds no interstitial bidder.
            if (adPool == null || !adPool.hasAdUnit()){
                return;
            }
            // Starts a load only when the pool is idle; the bidder is added even if a load is
            // already running or an ad is showing.
            if (adPool.canLoad()){
                adPool.load(activity);
            }

            interstitial.AddBidder(new InterstitialBidder(adPool));
        }
    }

    /**
     * Returns the first pool whose name matches, so a settings entry that reuses the default
     * pool's name is never found; an unknown or null name gives null.
     */
    public AdmobInterstitialPool findPool(String name){
        for (AdmobInterstitialPool pool : pools){
            if (pool.getPool().equals(name)){
                return pool;
            }
        }
        return null;
    }

    /**
     * Compares the configured test device setting with the request's own test status and logs any
     * mismatch; exceptions are only logged.
     */
    private void checkTestDevice(AdRequest adRequest){
        try {
            boolean mustTest = AdsSettings.TEST_DEVICE_ID_ADMOB != null && !AdsSettings.TEST_DEVICE_ID_ADMOB.isEmpty();
            boolean testInRequest = activity != null && adRequest.isTestDevice(activity.getApplicationContext());
            if (testInRequest != mustTest){
                GILogger.w("AdmobIntegration: CheckAdRequestIfTest: ad request test status (" + testInRequest + ") doesn't match requested (test device settled: " + AdsSettings.TEST_DEVICE_ID_ADMOB + ")");
            }
        }
        catch (Exception e){
            GILogger.w("AdmobIntegration: CheckAdRequestIfTest: exception arised: " + e.getMessage());
        }
    }

    private String getMediationAdapter(RewardedAd rewardedAd){
        return rewardedAd.getResponseInfo().getMediationAdapterClassName();
    }
}
