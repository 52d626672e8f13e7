/*
 * Central ads service: it receives lifecycle, settings and user events from GIServices, builds one
 * network integration per active server key, and runs the load-then-show cycle for rewarded video,
 * interstitial or native ads, and banners. Prepare calls made before the services are initialised,
 * or while loading is disabled, are queued in pendingRequests. They are replayed by
 * OnSettingsUpdated or LoadingEnabled, or failed by OnSettingsFailed. Video and interstitial loads
 * fill a slot with bidders from the integrations, run an auction, ask the winner's displayer to
 * load, and record the result in displayerCache. Show methods set the active displayer fields,
 * which the Finished callbacks check and clear. Init must run before nearly every other method,
 * because it creates the lists and helpers they use.
 */
package com.elravo.giads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerEnum;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giads.banners.BannerManager;
import com.elravo.giads.cache.DisplayerCache;
import com.elravo.giads.consent.ConsentManager;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.interstitial.auctions.InterstitialAuction;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionListener;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionResult;
import com.elravo.giads.mediators.ActivityLifecycleListener;
import com.elravo.giads.mediators.admob.AdmobRewardedBidder;
import com.elravo.giads.mediators.admob.AdmobMediator2;
import com.elravo.giads.mediators.admob.AdmobNativeMediator;
import com.elravo.giads.mediators.facebook.FacebookIntegration;
import com.elravo.giads.mediators.facebook.FacebookMediator;
import com.elravo.giads.mediators.facebook.FacebookNativeMediator;
import com.elravo.giads.mediators.gi.GIMediator;
import com.elravo.giads.mediators.gi.GIMediatorIntegration;
import com.elravo.giads.mediators.unity.UnityIntegration;
import com.elravo.giads.mediators.unity.UnityMediator;
import com.elravo.giads.mediators.vungle.VungleIntegration;
import com.elravo.giads.mediators.vungle.VungleMediator;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.RewardedBidder;
import com.elravo.giads.rewarded.auctions.RewardedAuction;
import com.elravo.giads.rewarded.auctions.RewardedAuctionListener;
import com.elravo.giads.rewarded.auctions.RewardedAuctionResult;
import com.elravo.giads.session.SessionManager;
import com.elravo.giads.timers.AdsTimer;
import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.User;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.AdsOrientation;
import com.elravo.giservices.utils.GIDownloadQueue;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class GIAds implements GIService {
    /**
     * Integrations added by WithIntegration in activation order; every broadcast and bidder lookup
     * walks this list.
     */
    private List<Integration> integrations;
    /**
     * Integrations excluded from rewarded-video bidding until ClearFailList or OnNewSession
     * replaces the list; membership is checked by identity.
     */
    private List<Integration> failedIntegrations;
    /**
     * Prepare requests waiting for initialisation or for loading to be re-enabled; all access is
     * synchronized on the list itself.
     */
    private List<PendingRequest> pendingRequests;
    private List<AdsSlot> slots;
    /**
     * Extra data passed to ShowVideo, sent with impressionId in the server callback when the
     * active video finishes.
     */
    private List<String> videoCallbackData;
    /**
     * Network of the last ad shown through ShowVideo or ShowInterstitial; returned second by
     * GetLastNetwork.
     */
    private String lastNetwork;

    private DisplayerCache displayerCache;
    /**
     * Banner most recently passed to ShowBanner; hide and visibility calls compare against it by
     * identity.
     */
    private AdsBannerDisplayer activeBanner;
    private AdsDisplayer activeDisplayer;
    private AdsDisplayerInterstitial activeInterstitial;
    private Activity activity;
    private String activeGameSlot;
    /**
     * Impression id of the last rewarded video whose load completed; an empty string until then.
     */
    private String impressionId;
    private PrerollManager prerollManager;

    private String projectId;
    private InsentiveDispatcher insentiveDispatcher;
    private AdsTimer timers;
    private SessionManager sessionManager;
    private final GIServices services;
    private Context context;
    private boolean loadingEnabled;
    /**
     * Number of consecutive successful rewarded loads, passed to each new RewardedAuction. It is
     * reset by a failed auction, a failed load or a new session.
     */
    private int videoStreak;
    private BannerManager bannerManager;
    private List<ActivityLifecycleListener> lifecycleListeners;
    /**
     * Bidder class chosen through SetWinner or SetWinnerForTest; null until one of them is called.
     */
    private Class winnerForTest;
    private AdsBannerEnum bannerGravityVertical = AdsBannerEnum.BOTTOM;

    /**
     * Queued prepare call. Each Prepare method fills only its own listener and slot fields, so one
     * request carries exactly one non-null listener.
     */
    private class PendingRequest
    {
        public String projectId;
        public AdsRequestListener videoListener;
        public AdsRequestInterstitialListener interstitialListener;
        public AdsBannerRequestListener bannerListener;
        public AdsInterstitialType interstitialType;
        public String interstitialSlot;
        public String bannerSlot;
    }

    /**
     * Only stores services. Init must still be called, because every list field stays null until
     * then.
     */
    public GIAds(final GIServices services)
    {
        GILogger.d("Created GIAds");
        this.services = services;
    }

    /**
     * Writes a process-wide setting, so it affects every GIAds instance.
     */
    public static void SetAllowedOrientations(AdsOrientation allowed)
    {
        AdsSettings.ALLOWED_ORIENTATION = allowed;
    }

    public static void SetDebugMode(boolean flag, String testDevice)
    {
        // The flag is stored as 1 or 0, together with the test device id.
        AdsSettings.IS_TEST = (flag ? 1 : 0);
        AdsSettings.TEST_DEVICE_ID = testDevice;
    }

    public void AddActivityLifecycleListener(ActivityLifecycleListener listener)
    {
        // Before Init the listener list is null; the resulting exception is caught and logged, and
        // the listener is dropped.
        try {
            GILogger.d("GIAds: AddActivityLifecycleListener: adding new listener: " + listener.toString());
            lifecycleListeners.add(listener);
            GILogger.d("GIAds: AddActivityLifecycleListener: now amount is: " + lifecycleListeners.size());
        } catch (Exception e) {
            GILogger.e("GIAds: AddActivityLifecycleListener: something gone wrong during adding: " + e.getMessage());
        }
    }

    public void ClearFailList()
    {
        failedIntegrations = new LinkedList<>();
    }

    /**
     * Only the displayer set by ShowVideo or ShowInsentive is accepted. For any other displayer
     * the call just logs a warning and leaves the state unchanged.
     */
    public void DisplayerFinished(AdsDisplayer displayer, boolean result, boolean skipped)
    {
        if (activeDisplayer == displayer)
        {
            if (displayer != null && displayer.GetSlot() != null)
            {
                GetStats().OnVideoFinished(activeGameSlot, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), result, skipped, displayer.GetAdID(), displayer.GetFID(), displayer.GetBidder().getPlacementId(), services.GetLastNetwork());
            }

            // Sends the impression id stored by the last completed PrepareVideo, together with the
            // data given to ShowVideo.
            if (AdsSettings.USE_SERVER_CALLBACK)
            {
                sessionManager.sendServerCallback(impressionId, videoCallbackData);
            }
            // Clearing the field lets the next show run without the "already active" warning.
            activeDisplayer = null;
        }
        else
        {
            GILogger.w("Finished non-active displayer: " + activeDisplayer);
        }
    }

    public void DisplayerInterstitialFinished(AdsDisplayerInterstitial displayer, boolean result, boolean skipped)
    {
        if (activeInterstitial == displayer)
        {
            // Interstitials report empty strings for the fid and placement fields.
            GetStats().OnVideoFinished(activeGameSlot, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), result, skipped,displayer.GetAdID(),"","",services.GetLastNetwork());
            activeInterstitial = null;
        }
        else
        {
            GILogger.w("Finished non-active displayer: " + activeInterstitial);
        }
    }

    /**
     * Only failure types listed in DISABLE_FAILED_INTEGRATION exclude the integration from
     * bidding; all other types are ignored. An integration already in the list is not added twice.
     */
    public void Failed(Integration integration, String failType)
    {
        if (!AdsSettings.DISABLE_FAILED_INTEGRATION.contains(failType))
        {
            return;
        }

        if (!IsInFailList(integration))
        {
            failedIntegrations.add(integration);
        }
    }

    public String GetActiveGameSlot()
    {
        return activeGameSlot;
    }

    public AdsBannerEnum GetBannerGravityVertical() {
        return bannerGravityVertical;
    }

    public BannerManager GetBannerManager()
    {
        return bannerManager;
    }

    /**
     * Chooses one of four configured sizes: orientation first, then screen height. For example, a
     * landscape phone that is not big gets BANNER_SIZE_LANDSCAPE_SMALL.
     */
    public String GetBannerSize()
    {
        if (IsLandscape())
        {
            if (IsBigScreen())
            {
                return AdsSettings.BANNER_SIZE_LANDSCAPE_BIG;
            }
            else
            {
                return AdsSettings.BANNER_SIZE_LANDSCAPE_SMALL;
            }

        }
        else
        {
            if (IsBigScreen())
            {
                return AdsSettings.BANNER_SIZE_PORTRAIT_BIG;
            }
            else
            {
                return AdsSettings.BANNER_SIZE_PORTRAIT_SMALL;
            }
        }
    }

    /**
     * Returns 1 only when the displayer's view is VISIBLE; INVISIBLE, GONE or a null displayer
     * give 0. A non-active banner is still answered after a warning.
     */
    public int GetBannerVisibility(AdsBannerDisplayer displayer)
    {
        if (displayer == null)
        {
            GILogger.e("!!!! Trying to get banner's visibility while passed displayer is null");
            return 0;
        }

        if (displayer != activeBanner)
        {
            GILogger.w("!!!! Trying to get banner's visibility for non active banner");
        }
        return displayer.GetVisibility() == View.VISIBLE ? 1 : 0;
    }

    public ConsentManager GetConsentManager()
    {
        services.AlertError("GIAds: GetConsentManager when it's not available yet", "ads_get_consent_manager");
        return null;
    }

    public Context GetContext()
    {
        return context;
    }

    public GIDownloadQueue GetDownloadQueue()
    {
        return services.GetDownloadQueue();
    }

    public List<Integration> GetIntegrations()
    {
        return integrations;
    }

    /**
     * push inserts at the head, so the list ends up as [services' last network, this instance's
     * lastNetwork].
     */
    public List<String> GetLastNetwork()
    {
        LinkedList<String> result = new LinkedList<>();
        result.push(lastNetwork);
        result.push(services.GetLastNetwork());
        return result;
    }

    public String GetPrerollPath()
    {
        return prerollManager.getPath();
    }

    public String GetProjectID()
    {
        return projectId;
    }

    public GIServices GetServices()
    {
        return services;
    }

    public Stats GetStats()
    {
        return services.GetStats();
    }

    public AdsTimer GetTimers()
    {
        return timers;
    }

    public User GetUser()
    {
        return services.GetUser();
    }

    public Class GetWinnerForTest()
    {
        return winnerForTest;
    }

    public void HideBanner(final AdsBannerDisplayer displayer)
    {
        if (displayer == null)
        {
            GILogger.e("!!!! Trying to hide banner while passed displayer is null");
            return;
        }

        if (displayer != activeBanner)
        {
            GILogger.e("!!!! Trying to hide non active banner");
            return;
        }

        // activeBanner is cleared when the UI runnable runs, and only if it still refers to the
        // banner being hidden.
        activity.runOnUiThread(() ->
        {
            displayer.HideBanner();
            if (activeBanner == displayer)
            {
                activeBanner = null;
            }
        });
    }

    @Override
    public void IncomingEvent(AdsEvent event)
    {
        insentiveDispatcher.dispatchEvent(event);
    }

    /**
     * Resets all per-activity state. The activity doubles as the Context, and ShowDebugPopup
     * relies on that when it casts the context back to Activity.
     */
    public void Init(final Activity activity, final String projectId)
    {
        GILogger.d("Initializing GIAds");
        activeGameSlot = "";
        this.activity = activity;
        this.context = activity;
        slots = new LinkedList<>();
        integrations = new LinkedList<>();
        failedIntegrations = new LinkedList<>();
        pendingRequests = new LinkedList<>();
        this.projectId = projectId;
        displayerCache = new DisplayerCache(this);
        videoStreak = 0;
        impressionId = "";

        prerollManager = new PrerollManager(this, activity);

        insentiveDispatcher = new InsentiveDispatcher(this);
        timers = new AdsTimer(this);
        sessionManager = new SessionManager(this);

        bannerManager = new BannerManager(this);

        // Loading starts enabled, so Prepare calls wait only for service initialisation until
        // LoadingEnabled(false) is called.
        loadingEnabled = true;

        lastNetwork = "";
        lifecycleListeners = new LinkedList<>();
    }

    /**
     * Divides the pixel height by the display density to get the height in dp. For example, 1920
     * px at density 3.0 gives 640, which is then compared with BIG_SCREEN_DP.
     */
    public boolean IsBigScreen()
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float yInches = metrics.heightPixels/metrics.density;
        return yInches >= AdsSettings.BIG_SCREEN_DP;
    }

    /**
     * Compares by reference, so an equal but different Integration object is not treated as
     * failed.
     */
    public boolean IsInFailList(Integration integration)
    {
        for (Integration inte : failedIntegrations)
        {
            if (inte == integration)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Width greater than height counts as landscape; a square display counts as portrait.
     */
    public boolean IsLandscape()
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x > size.y;
    }

    public boolean IsPrerollAvailable()
    {
        return prerollManager.isAvailable();
    }

    /**
     * Passes the flag to the session manager and to every current integration before any pending
     * requests are replayed.
     */
    @Override
    public void LoadingEnabled(boolean enabled)
    {
        sessionManager.setLoadingEnabled(enabled);
        loadingEnabled = enabled;

        for (Integration integration : integrations)
        {
            integration.setLoadingEnabled(enabled);
        }

        // The replay works because the Prepare methods see the same condition that just passed and
        // take their direct path, instead of adding to the list being iterated.
        if (loadingEnabled && GetServices().IsInited())
        {
            synchronized (pendingRequests)
            {
                for (PendingRequest request : pendingRequests)
                {
                    if (request.videoListener != null)
                    {
                        PrepareVideo(request.videoListener);
                    }

                    if (request.interstitialListener != null)
                    {
                        PrepareInterstitial(request.interstitialSlot, request.interstitialListener, request.interstitialType);
                    }

                    if (request.bannerListener != null)
                    {
                        PrepareBanner(request.bannerSlot, request.bannerListener);
                    }
                }
                // The list is cleared only after every queued request has been passed on.
                pendingRequests.clear();
            }
        }
    }

    /**
     * The result goes to the active rewarded displayer if one exists, then to the preroll manager,
     * then to every integration.
     */
    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (activeDisplayer != null)
        {
            activeDisplayer.OnActivityResult(requestCode, resultCode, data);
        }

        prerollManager.onActivityResult(requestCode, resultCode, data);

        // Forward result handling to integrations
        for (Integration integration : integrations) integration.OnActivityResult(requestCode, resultCode, data);
    }

    public void OnImpressionConfirm(String impressionId, String adID, String fid, String network, int revenueMicros) {
        GetStats().OnImpressionConfirm(impressionId, adID, fid, network, revenueMicros);
    }

    @Override
    public void OnInsentive(JSONObject settings)
    {
        insentiveDispatcher.dispatch(settings);
    }

    /**
     * The mode is the larger of two integer settings, so either setting can switch it on. Any
     * value other than 0 or 1, such as 2, lets every key through, ADMOB included.
     */
    @Override
    public void OnIntegrationActive(String key, JSONObject settings)
    {
        // Skip ADMOB unless the admob-only mode is on
        int admobOnlyMode = Math.max(GetServices().GetSettings().GetSettingInt("admob_only", 0), GetServices().GetSettings().GetSettingInt("admob_only2",0));
        if(admobOnlyMode == 0 && key.equals("ADMOB")) {
            GILogger.d("Skipping ADMOB integration");
            return;
        }

        // In admob-only mode skip every other integration
        if(admobOnlyMode == 1 && !key.equals("ADMOB")) {
            GILogger.d("Skipping "+key+" integration");
            return;
        }
        try
        {
            // A missing required field makes the JSON lookup inside createIntegration throw; the
            // exception is caught below and only logged, so that key stays inactive.
            Integration integration = createIntegration(key, settings);
            if (integration == null)
            {
                GILogger.d("Can't activate integration: " + key);
                return;
            }

            GILogger.d("Activating integration: " + key);
            WithIntegration(integration);
        }
        catch (Exception e)
        {
            GILogger.d("Failed to activate: " + key + " as " + e.getMessage());
        }
    }

    /**
     * Integrations are told first. The ad cache is then emptied and prefetched again, so nothing
     * loaded while offline is reused.
     */
    @Override
    public void OnInternetAvailable()
    {
        synchronized (integrations)
        {
            for (Integration i : integrations)
            {
                i.OnInternetAvailable();
            }
        }

        GILogger.d("Clearing ads cache");
        displayerCache.clear();
        displayerCache.prefetch();
    }

    public void OnItemUsed(String itemName)
    {
        GetStats().OnItemUsed(itemName);
    }

    public void OnLogGIResult(int level, int score, int stars, int result, int bought_bonus, int rewarded)
    {
        GetStats().OnLogGIResult(level, score, stars, result, bought_bonus, rewarded);
    }

    /**
     * A new session resets the video streak and clears the fail list, so failed integrations can
     * bid again.
     */
    @Override
    public void OnNewSession()
    {
        videoStreak = 0;
        for (Integration i : integrations)
        {
            i.OnNewSession();
        }
        ClearFailList();
    }

    /**
     * Listeners run in order inside one try; an exception from one listener skips all the
     * listeners after it.
     */
    @Override
    public void OnPause(Activity activity) {
        GILogger.d("GIAds: OnPause");
        sessionManager.pause();
        try {
            GILogger.d("GIAds: OnPause: loop through " + lifecycleListeners.size() + " lifecycle listeners");
            for (ActivityLifecycleListener lifecycleListener : lifecycleListeners) {
                lifecycleListener.OnPause(activity);
            }
        } catch (Exception e) {
            GILogger.e("GIAds: OnPause: something gone wrong during loop: " + e.getMessage());
        }
    }

    @Override
    public void OnPrerollEnabled(String videoInfo)
    {
        GILogger.d("Got video to preroll: " + videoInfo);
        prerollManager.enable(videoInfo);
    }

    @Override
    public void OnResume(Activity activity) {
        GILogger.d("GIAds: OnResume");
        sessionManager.resume();
        try {
            GILogger.d("GIAds: OnResume: loop through " + lifecycleListeners.size() + " lifecycle listeners");
            for (ActivityLifecycleListener lifecycleListener : lifecycleListeners) {
                lifecycleListener.OnResume(activity);
            }
        } catch (Exception e) {
            GILogger.e("GIAds: OnResume: something gone wrong during loop: " + e.getMessage());
        }
    }

    /**
     * Pending requests are copied and the shared list is cleared before any listener is called. A
     * listener that calls a Prepare method again from inside its failure callback therefore queues
     * a fresh request on the empty list, instead of changing the list being walked.
     */
    @Override
    public void OnSettingsFailed(String reason)
    {
        synchronized (pendingRequests)
        {
            List<PendingRequest> requests = new LinkedList<>();

            try {
                for (PendingRequest request : pendingRequests)
                {
                    requests.add(request);
                }
            } catch (Exception e)
            {
            }

            pendingRequests.clear();

            for (PendingRequest request : requests)
            {
                if (request.videoListener != null)
                {
                    request.videoListener.OnRequestFailed("Failed to load settings: " + reason);
                }

                if (request.interstitialListener != null)
                {
                    request.interstitialListener.OnRequestFailed("Failed to load settings: " + reason);
                }

                if (request.bannerListener != null)
                {
                    request.bannerListener.OnRequestFailed("Failed to load settings: " + reason);
                }
            }
        }
    }

    @Override
    public void OnSettingsUpdated()
    {
        // Builds a list of keys where each key is followed by a comma, e.g. "FB,UNITY,". Its MD5
        // hash is reported, so the set and order of integrations can be compared across sessions.
        String s = "";
        for (Integration i : integrations)
        {
            s += i.getKey() + ",";
        }

        GILogger.d("All keys pre-hash: " + s);
        GetStats().OnInitAds(GIUtils.GetMD5Hash(s));

        // Replays queued requests with the same rules as LoadingEnabled, before the incentive
        // settings and timers are refreshed.
        if (loadingEnabled && GetServices().IsInited())
        {
            synchronized (pendingRequests)
            {
                for (PendingRequest request : pendingRequests)
                {
                    if (request.videoListener != null)
                    {
                        PrepareVideo(request.videoListener);
                    }

                    if (request.interstitialListener != null)
                    {
                        PrepareInterstitial(request.interstitialSlot, request.interstitialListener, request.interstitialType);
                    }

                    if (request.bannerListener != null)
                    {
                        PrepareBanner(request.bannerSlot, request.bannerListener);
                    }
                }
                pendingRequests.clear();
            }
        }

        OnInsentive(GetServices().GetSettings().GetSettingJSON());
        timers.OnSettingsUpdated();
    }

    /**
     * Before the services are ready the request is queued and initialisation is triggered; the
     * listener is answered later by the replay or by OnSettingsFailed.
     */
    public void PrepareBanner(final String slotId, final AdsBannerRequestListener listener)
    {
        if (!GetServices().IsInited() || !loadingEnabled)
        {
            synchronized (pendingRequests)
            {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.bannerListener = listener;
                request.bannerSlot = slotId;
                pendingRequests.add(request);
            }

            GetServices().TryToInit();
            return;
        }

        // Displayer creation and loading run on the UI thread, so the listener is also called from
        // there.
        activity.runOnUiThread(() ->
        {
            BannerManager banner = GetBannerManager();
            AdsBannerDisplayer displayer = banner.createDisplayer(activity);
            if (displayer != null)
            {
                displayer.LoadBanner(slotId, listener);
            }
            else
            {
                // The error names the first missing step: no provider available at all, then none
                // chosen among the available ones, otherwise "Unknown".
                String error = !banner.hasAvailableProvider() ? "No banner provider available (is it configured on server?)" :
                        !banner.hasChosenProvider() ? "No banner provider was chosen among available (server side configured to use: "+AdsSettings.BANNER_PROVIDER+")" :
                                "Unknown";
                listener.OnRequestFailed(error);
            }
        });
    }

    /**
     * Interstitial counterpart of PrepareVideo. It does not consult the fail list; each
     * integration adds its own bidders to the slot for the given type.
     */
    public void PrepareInterstitial(final String id, final AdsRequestInterstitialListener listener, final AdsInterstitialType type)
    {
        if (!GetServices().IsInited() || !loadingEnabled)
        {
            synchronized (pendingRequests)
            {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.interstitialListener = listener;
                request.interstitialType = type;
                request.interstitialSlot = id;
                pendingRequests.add(request);
            }

            GetServices().TryToInit();
            return;
        }

        // Only the default interstitial slot reuses the cache. A cached failure is reported at
        // once, and a loaded but unshown displayer is handed back without a new auction.
        if (id.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL))
        {
            if (displayerCache.isInterstitialFailed())
            {
                listener.OnRequestFailed("Previous result failed, still cached");
                return;
            }
            AdsDisplayerInterstitial displayer = displayerCache.getCachedInterstitial();
            if (displayer != null)
            {
                GILogger.d("Previous diplayer was not shown and is still cached");
                listener.OnRequestCompleted(displayer);
                return;
            }
        }

        final AdsSlotInterstitial slot = new AdsSlotInterstitial(this, projectId);
        GILogger.d("Preparing interstitial for " + slot + " type " + type);

        for (Integration integration : integrations) integration.prepareInterstitial(id, slot, type);
        // An empty slot is only reported; the auction still starts and ends without a winner,
        // which fails the listener.
        if(slot.GetBidders().isEmpty())
        {
            GetServices().AlertError("GIAds: PrepareInterstitial tries to start auction without bidders for slotID: " + slot.GetID() + ", and type: " + type, "ads_check_interstitial_auction_bidders");
        }

        InterstitialAuction auction = new InterstitialAuction(this, GetStats(), GetServices().GetUser(), slot, new InterstitialAuctionListener()
        {
            @Override
            public void onAuctionFinished(final InterstitialAuction finishedAuction, final InterstitialAuctionResult result)
            {
                if (result == null)
                {
                    GILogger.w("Auction failed with no winner");
                    listener.OnRequestFailed("There's no winner in auction");
                    return;
                }

                // The winning bidder builds the displayer from its auction result; a null
                // displayer fails the request without touching the cache.
                final AdsDisplayerInterstitial displayer = result.bidder.createDisplayer(result);

                if (displayer == null)
                {
                    GILogger.w("Auction failed with no displayer");
                    listener.OnRequestFailed("Bidder didn't provide displayer");
                    return;
                }

                GetStats().OnRequestVideo(slot.GetID(), result.bidder.getNetwork(), AdsRequestPersonalizedEnum.UNKNOWN);
                final InterstitialBidder bidder = result.bidder;
                displayer.RequestInterstitial(context, new RequestCompletionListener() {
                    @Override
                    public void OnRequestCompleted()
                    {
                        GILogger.d("Request completed");
                        listener.OnRequestCompleted(displayer);
                        GetStats().OnRequestVideoCompleted(slot.GetID(), bidder.getNetwork(), displayer.GetAdID(), "", AdsRequestPersonalizedEnum.UNKNOWN);
                        // Caching the loaded displayer lets the next default-slot request return
                        // it until ShowInterstitial or ShowNative releases it.
                        displayerCache.update(false, displayer);
                    }

                    @Override
                    public void OnRequestFailed(String reason) {
                        GILogger.w("Request failed " + reason);
                        listener.OnRequestFailed("Displayer failed to prepare video");
                        GetStats().OnRequestVideoFailed(slot.GetID(), bidder.getNetwork(), reason, displayer.GetAdID(), "", AdsRequestPersonalizedEnum.UNKNOWN);
                        // Storing a failure makes later default-slot requests fail at once with
                        // the "still cached" message.
                        displayerCache.update(true, (AdsDisplayerInterstitial)null);
                    }
                });
            }
        });

        auction.start();
    }

    /**
     * Rewarded-video load. The cache check comes first and applies to every call: a cached failure
     * fails at once, and a cached unshown displayer is returned instead of running an auction.
     */
    public void PrepareVideo(final AdsRequestListener listener)
    {
        if (!GetServices().IsInited() || !loadingEnabled)
        {
            synchronized (pendingRequests)
            {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.videoListener = listener;
                pendingRequests.add(request);
            }

            GetServices().TryToInit();
            return;
        }

        if (displayerCache.isVideoFailed())
        {
            listener.OnRequestFailed("Previous result failed, still cached");
            return;
        }
        AdsDisplayer displayer = displayerCache.getCachedVideo();
        if (displayer != null)
        {
            GILogger.d("Previous displayer was not shown and is still cached");
            listener.OnRequestCompleted(displayer);
            return;
        }

        final AdsSlot slot = new AdsSlot(this, projectId);
        GILogger.d("Preparing video for " + slot);

        // Integrations in the fail list are skipped, and so are those that return no bidder.
        // prepareBidding is called only on integrations that added a bidder.
        for (Integration integration : integrations)
        {
            if (IsInFailList(integration)) continue;
            RewardedBidder bidder = integration.createBidder(slot);
            if (bidder == null) continue;
            slot.AddBidder(bidder);
            integration.prepareBidding();
        }

        if(slot.GetBidders().isEmpty())
        {
            GetServices().AlertError("GIAds: PrepareVideo tries to start auction without bidders for slotID: " + slot.GetID(), "ads_check_video_auction_bidders");
        }

        RewardedAuction auction = new RewardedAuction(this, GetStats(), GetServices().GetUser(), slot, new RewardedAuctionListener()
        {
            @Override
            public void onAuctionFinished(final RewardedAuction finishedAuction, final RewardedAuctionResult result)
            {
                if (result == null)
                {
                    GILogger.w("Auction failed with no winner");
                    listener.OnRequestFailed("There's no winner in auction");
                    // Only a missing winner or a failed load resets the streak; a bidder that
                    // returns no displayer leaves it unchanged.
                    videoStreak = 0;
                    return;
                }

                final AdsDisplayer displayer = result.bidder.createDisplayer(result);

                if (displayer == null)
                {
                    GILogger.w("Auction failed with no displayer");
                    listener.OnRequestFailed("Bidder didn't provide displayer");
                    return;
                }

                GetStats().OnRequestVideo(slot.GetID(), result.bidder.getNetwork(), AdsRequestPersonalizedEnum.UNKNOWN);
                final RewardedBidder bidder = result.bidder;
                final String impressionId = finishedAuction.getImpressionId();
                // With server callbacks on, a winner without an impression id is refused before
                // any load starts, because DisplayerFinished would have no id to send.
                if (AdsSettings.USE_SERVER_CALLBACK)
                {
                    if(impressionId == null || impressionId.equals("")) {
                        GILogger.w("Auction failed with no impression id");
                        listener.OnRequestFailed("Bidder didn't provide displayer");
                        return;
                    }
                }
                displayer.RequestVideo(context, new RequestCompletionListener() {
                    @Override
                    public void OnRequestCompleted()
                    {
                        GILogger.d("Request completed");
                        // The id is stored only once loading succeeds, so an auction whose load
                        // fails never replaces the id of the video already loaded.
                        GIAds.this.impressionId = impressionId;
                        listener.OnRequestCompleted(displayer);
                        GetStats().OnRequestVideoCompleted(slot.GetID(), bidder.getNetwork(), displayer.GetAdID(), displayer.GetFID(), AdsRequestPersonalizedEnum.UNKNOWN);
                        displayerCache.update(false, displayer);
                        // The streak counts consecutive successful loads; after two successes in a
                        // row the next auction receives 2.
                        videoStreak++;
                    }

                    @Override
                    public void OnRequestFailed(String reason) {
                        GILogger.w("Request failed " + reason);
                        listener.OnRequestFailed("Displayer failed to prepare video");
                        GetStats().OnRequestVideoFailed(slot.GetID(), bidder.getNetwork(), reason, displayer.GetAdID(), displayer.GetFID(), AdsRequestPersonalizedEnum.UNKNOWN);
                        displayerCache.update(true, (AdsDisplayer)null);
                        videoStreak = 0;
                    }
                });
            }
        }, videoStreak);

        auction.start();
    }

    public void PrerollEnded()
    {
        prerollManager.onEnded();
    }

    public void SetBannerGravityVertical(AdsBannerEnum bannerGravityVertical)
    {
        GILogger.d("GIAds: SetBannerGravityVertical: " + this.bannerGravityVertical + " -> " + bannerGravityVertical);
        this.bannerGravityVertical = bannerGravityVertical;
    }

    /**
     * A status of 0 hides the banner with GONE and any other value shows it. A non-active banner
     * is still changed after a warning.
     */
    public void SetBannerVisibility(final AdsBannerDisplayer displayer, final int status)
    {
        if (displayer == null)
        {
            GILogger.e("!!!! Trying to set banner's visibility while passed displayer is null");
            return;
        }

        if (displayer != activeBanner)
        {
            GILogger.w("!!!! Trying to set banner's visibility for non active banner");
        }

        activity.runOnUiThread(() ->
        {
            int visibility = (status == 0) ? View.GONE : View.VISIBLE;
            displayer.SetBannerVisibility(visibility);
        });
    }

    /**
     * This and the other user setters below reach only the integrations already in the list when
     * they are called.
     */
    @Override
    public void SetDaysSinceInstall(int days)
    {
        for (Integration integration : integrations)
        {
            integration.SetDaysSinceInstall(days);
        }
    }

    public void SetInsentiveListener(InsentiveListener listener)
    {
        insentiveDispatcher.setListener(listener);
    }

    @Override
    public void SetUserCountry(String countryCode)
    {
        for (Integration integration : integrations)
        {
            integration.SetUserCountry(countryCode);
        }
    }

    @Override
    public void SetUserID(String guid)
    {
        for (Integration integration : integrations)
        {
            integration.SetUserID(guid);
        }
    }

    @Override
    public void SetUserIap(boolean paying)
    {
        for (Integration integration : integrations)
        {
            integration.SetUserIap(paying);
        }
    }

    @Override
    public void SetUserOrganic(boolean organic)
    {
        for (Integration integration : integrations)
        {
            integration.SetUserOrganic(organic);
        }
    }

    /**
     * Maps a server key to the bidder or mediator class that tests force to win. Deprecated keys
     * only raise an alert, and unknown keys change nothing. The keys are distinct, so at most one
     * branch matches.
     */
    public void SetWinner(String winner)
    {
        if(winner.equals("FB")) SetWinnerForTest(FacebookMediator.class);
        if(winner.equals("ADC")) GetServices().AlertError("GIAds: SetWinner: attempt to use deprecated Adcolony integration, please switch off in settings", "ads_check_integration_adcolony");
        if(winner.equals("GI")) SetWinnerForTest(GIMediator.class);
        if(winner.equals("UNITY")) SetWinnerForTest(UnityMediator.class);
        if(winner.equals("VUNGLE")) SetWinnerForTest(VungleMediator.class);
        if(winner.equals("ADMOB")) SetWinnerForTest(AdmobRewardedBidder.class);
        if(winner.equals("HYPRMX")) GetServices().AlertError("GIAds: SetWinner: attempt to use deprecated Hyprmx integration, please switch off in settings", "ads_check_integration_hyprmx");
        if(winner.equals("MOPUB")) GetServices().AlertError("GIAds: SetWinner: attempt to use deprecated Mopub integration, please switch off in settings", "ads_check_integration_mopub");
        if(winner.equals("FB-N")) SetWinnerForTest(FacebookNativeMediator.class);
        if(winner.equals("ADMOB-N")) SetWinnerForTest(AdmobNativeMediator.class);
        if(winner.equals("MOPUB-N")) GetServices().AlertError("GIAds: SetWinner: attempt to use deprecated Mopub-n integration, please switch off in settings", "ads_check_integration_mopub_n");
    }

    public void SetWinnerForTest(Class clazz)
    {
        winnerForTest = clazz;
    }

    /**
     * A second banner replaces the active one after a warning; a null displayer fails the callback
     * with "Displayer", if a callback is given.
     */
    public void ShowBanner(final AdsBannerDisplayer displayer, final AdsBannerDisplayListener callback)
    {
        if (activeBanner != null)
        {
            GILogger.w("ShowBanner: trying to show banner while other displayer already active: " + activeBanner);
        }

        if (displayer == null)
        {
            GILogger.e("ShowBanner: trying to show banner while passed displayer is null");
            if (callback != null)
            {
                callback.OnBannerFailed("Displayer");
            }
            return;
        }

        activeBanner = displayer;

        // The runnable reads activeBanner when it runs, not the displayer argument, so it shows
        // whichever banner is active at that moment.
        activity.runOnUiThread(() ->
        {
            ViewGroup group = GetBannerManager().createGroup(activity, bannerGravityVertical);
            activeBanner.ShowBanner(group, callback);
        });
    }

    /**
     * The popup appears only when SHOW_DEBUG_POPUP is set, and it is built on the UI thread of the
     * activity stored by Init.
     */
    public void ShowDebugPopup(final String message) {
        if(!AdsSettings.SHOW_DEBUG_POPUP) return;
        final Context context = this.context;
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder((Activity) context)
                        .setTitle("Auction finished")
                        .setMessage(message)
                        .setCancelable(true)
                        .show();
            }
        });
    }

    /**
     * Sets the active displayer and shows the video. Unlike ShowVideo, it does not mark the cache,
     * set the game slot, store callback data or update lastNetwork.
     */
    public void ShowInsentive(Activity context, AdsDisplayer displayer, AdsDisplayListener callback)
    {
        if (activeDisplayer != null)
        {
            GILogger.w("Trying to show video while other displayer already active: " + activeDisplayer);
        }

        activeDisplayer = displayer;

        displayer.ShowVideo(this, context, callback);
        GetStats().OnInsentiveShown(displayer.GetAdID(), displayer.GetFID());
    }

    /**
     * The cached interstitial is released first, even if the checks below then fail. This keeps
     * the next PrepareInterstitial from returning a displayer that has already been handed out.
     */
    public void ShowInterstitial(String slot, Activity context, AdsDisplayerInterstitial displayer, AdsDisplayInterstitialListener callback)
    {
        displayerCache.releaseInterstitial();
        if (activeInterstitial != null)
        {
            GILogger.w("Trying to show ad while other displayer already active: " + activeInterstitial);
        }

        if (displayer == null)
        {
            GILogger.e("!!!! Trying to show interstitial while passed displayer is null");
            callback.OnInterstitialFailed("Displayer");
            return;
        }

        // Native displayers must go through ShowNative; passing one here fails the callback with
        // "Native".
        if (displayer.IsNative())
        {
            GILogger.e("!!!! Trying to show interstitial even thou it's a Native Ad");
            callback.OnInterstitialFailed("Native");
            return;
        }

        activeInterstitial = displayer;
        activeGameSlot = slot;

        // lastNetwork is recorded before showing, so GetLastNetwork reflects this ad while it
        // plays.
        lastNetwork = displayer.GetBidder().getNetwork();
        displayer.ShowInterstitial(this, context, callback);
        GetStats().OnVideoStarted(slot, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), displayer.GetAdID(), "", displayer.GetPlacement());
    }

    /**
     * Mirror of ShowInterstitial for native displayers: it accepts only IsNative displayers and
     * hands over the views to fill and make clickable. lastNetwork is not updated here.
     */
    public void ShowNative(final String slot, final Activity context, final AdsDisplayerInterstitial displayer, final AdsDisplayInterstitialListener callback, final ViewGroup mainView, final ViewGroup fallbackView, final ViewGroup scrollView, final List<View> clickables)
    {
        displayerCache.releaseInterstitial();
        if (activeInterstitial != null)
        {
            GILogger.w("Trying to show ad while other displayer already active: " + activeInterstitial);
        }

        if (displayer == null)
        {
            GILogger.e("!!!! Trying to show native while passed displayer is null");
            callback.OnInterstitialFailed("Displayer");
            return;
        }

        if (!displayer.IsNative())
        {
            GILogger.e("!!!! Trying to show native even thou it's an interstitial");
            callback.OnInterstitialFailed("Native");
            return;
        }

        activeInterstitial = displayer;
        activeGameSlot = slot;
        displayer.ShowNative(this, context, callback, mainView,fallbackView, scrollView, clickables);
        GetStats().OnVideoStarted(slot, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), displayer.GetAdID(), "", displayer.GetPlacement());
    }

    public void ShowPreroll(Activity context, PrerollListener callback)
    {
        prerollManager.show(context, callback);
    }

    /**
     * Rewarded show. The displayer is marked as shown in the cache and becomes the active one; the
     * slot name and callback data are kept for stats and the server callback in DisplayerFinished.
     */
    public void ShowVideo(String slot, final Activity context, final AdsDisplayer displayer, AdsDisplayListener callback, List<String> callbackData)
    {
        if (activeDisplayer != null)
        {
            GILogger.w("ShowVideo: trying to show video while other displayer already active: " + activeDisplayer);
        }

        if (displayer == null)
        {
            GILogger.e("ShowVideo: trying to show video while passed displayer is null");
            if (callback != null)
            {
                // A null displayer fails the callback, if one is given, and leaves the active
                // state unchanged.
                callback.OnVideoFailed("Video is not prepared for displayer");
            }
            return;
        }

        displayerCache.markVideoShown(displayer);
        activeDisplayer = displayer;
        activeGameSlot = slot;
        videoCallbackData = callbackData;

        lastNetwork = displayer.GetBidder().getNetwork();
        displayer.ShowVideo(this, context, callback);
        GetStats().OnVideoStarted(slot, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), displayer.GetAdID(), displayer.GetFID(), displayer.GetPlacement());
    }

    public void ShownPreroll(String name)
    {
        name = prerollManager.getPrerollName(name);
        GetStats().OnPrerollPlayed(name);
    }

    /**
     * Reports that a slot is on screen, together with the timers' answers for whether it can show
     * and whether it qualifies. Without a displayer, the slot id and network are sent as empty
     * strings.
     */
    public void ShownSlot(String name, AdsDisplayer displayer, boolean isPressed)
    {
        boolean canShow = timers.CanShow(name);
        boolean qualifies = timers.Qualify(name);
        if (displayer == null)
        {
            GetStats().OnSlotOnScreen(name, "", "", canShow, qualifies, isPressed);
        }
        else
        {
            GetStats().OnSlotOnScreen(name, displayer.GetSlot().GetID(), displayer.GetBidder().getNetwork(), canShow, qualifies, isPressed);
        }
    }

    /**
     * Adds the integration under the list's lock and returns this, so calls can be chained.
     */
    public GIAds WithIntegration(Integration i)
    {
        synchronized (integrations)
        {
            integrations.add(i);
        }
        return this;
    }

    public GIAds WithSlot(AdsSlot slot)
    {
        GILogger.d("With slot: " + slot);
        slots.add(slot);
        return this;
    }

    /**
     * Builds the integration for a server key. "app", and for FB, UNITY, VUNGLE and ADMOB also
     * "key", are read with getString and must be present; the other ids are optional and become
     * null. FB and ADMOB take the interstitial and native ids in opposite orders. Deprecated keys
     * raise an alert and then fall through to null, like unknown keys.
     */
    private Integration createIntegration(String key, JSONObject settings) throws Exception {
        if (key.equals("FB"))
        {
            String inter = settings.has("interstitial") ? settings.getString("interstitial") : null;
            String nativeId = settings.has("native") ? settings.getString("native") : null;
            String banner = settings.has("banner") ? settings.getString("banner") : null;
            return new FacebookIntegration(this, activity, settings.getString("app"), settings.getString("key"), inter, nativeId, banner);
        }

        if (key.equals("ADC"))
        {
            GetServices().AlertError("GIAds: CreateIntegration: attempt to use deprecated Adcolony integration, please switch off in settings", "ads_check_integration_adcolony");
        }

        if (key.equals("GI"))
        {
            GIMediatorIntegration integration = new GIMediatorIntegration(activity, settings.getString("app"), this);
            // The GI integration is also registered with the incentive dispatcher, so it receives
            // the incentive events forwarded by IncomingEvent and OnInsentive.
            insentiveDispatcher.register(integration);
            return integration;
        }

        if (key.equals("UNITY")) {
            return new UnityIntegration(this, activity, settings.getString("app"), settings.getString("key"));
        }

        if (key.equals("VUNGLE")) {
            return new VungleIntegration(this, activity, settings.getString("app"), settings.getString("key"));
        }

        if (key.equals("ADMOB")) {
            String nativeId = settings.has("native") ? settings.getString("native") : null;
            String inter = settings.has("interstitial") ? settings.getString("interstitial") : null;
            String banner = settings.has("banner") ? settings.getString("banner") : null;
            return new AdmobMediator2(this, activity, settings.getString("app"), settings.getString("key"), nativeId, inter, banner);
        }

        if (key.equals("HYPRMX"))
        {
            GetServices().AlertError("GIAds: CreateIntegration: attempt to use deprecated Hyprmx integration, please switch off in settings", "ads_check_integration_hyprmx");
        }

        if (key.equals("MOPUB"))
        {
            GetServices().AlertError("GIAds: CreateIntegration: attempt to use deprecated Mopub integration, please switch off in settings", "ads_check_integration_mopub");
        }

        return null;
    }
}
