package com.elravo.giservices.stats;

/** A destination of statistics events (an analytics service), registered with Stats. */
public abstract class StatsSender
{
    protected final String mName;

    public StatsSender(String name)
    {
        mName = name;
    }

    public String GetName()
    {
        return mName;
    }

    public void SendEvent(String name, AdsEvent event)
    {
    }

    public void Flush()
    {
    }

    // ads: the sender's filter, and the typed reports a sender may take (Stats hands every report on as an
    // event, through SendEvent)

    private com.elravo.giservices.GIServices mFilterServices;
    private String mFilterKey;

    /**
     * Filters the events by the setting: a comma-separated list of the only event names this sender gets. Without the
     * setting, or with it empty, the sender gets every event.
     */
    public void CreateFilter(com.elravo.giservices.GIServices services, String settingKey)
    {
        mFilterServices = services;
        mFilterKey = settingKey;
    }

    /** True when the filter keeps the event from this sender. */
    public boolean IsFiltered(String eventName)
    {
        if (mFilterServices == null)
        {
            return false;
        }
        String names = mFilterServices.GetSettings().GetSettingString(mFilterKey, "").trim();
        return !names.isEmpty() && !java.util.Arrays.asList(names.split("\\s*,\\s*")).contains(eventName);
    }

    public void OnAFIDSet(String afid, String source) {}

    public void OnUserIDSet(String userID, String source) {}

    public void OnInitAds(int time, String adsVersion) {}

    public void OnInit(String afid, String userID, int time, String source) {}

    public void OnAuctionStarted(String slotID, int category, String placementID, String adContainerID, String callingSourceID) {}

    public void OnAuctionTimedout(String tid, int category, String adapterName, String placementID, String callingSourceID) {}

    public void OnBidderFailed(String tid, int category, String bidderName, String placementID, String callingSourceID) {}

    public void OnAuctionFailed(String tid, int category, String placementID, String adContainerID, String callingSourceID) {}

    public void OnAuctionCompleted(String tid, int category, String bidderName, String placementID, String adContainerID, String callingSourceID, float cpm) {}

    public void OnPause(int pauseStartTime) {}

    public void OnResume(int pauseEndTime) {}

    public void OnRequestVideo(String ownerName, int category, String tid, String callingSourceName, AdsRequestPersonalizedEnum personalised) {}

    public void OnRequestVideoFailed(String ownerName, int category, String tid, String errorMessage, String adsContainerName, String callingSourceName, String videoProviderName, AdsRequestPersonalizedEnum personalised) {}

    public void OnRequestVideoCompleted(String ownerName, int category, String tid, String biddingProviderName, String adsContainerName, String callingSourceName, AdsRequestPersonalizedEnum personalised) {}

    public void OnPrerollPlayed(String ownerName, int category, String tid) {}

    public void OnVideoStarted(String ownerName, int category, String tid, String callingSourceName, String fullscreen, String adsContainerName, String videoProviderName, String biddingProviderName) {}

    public void OnVideoFinished(String callingSourceName, int category, String tid, String adsContainerName, String videoProviderName, boolean rewardedStatus, boolean skippedStatus, String fullscreen, String biddingProviderName, String trackingId, String adsType) {}

    public void OnInsentiveShown(String slotID, int category, String placementID, String adContainerID) {}

    public void OnSlotOnScreen(String slotID, int category, String placementID, String adsContainerName, String trackingId, boolean fullscreen, boolean interstitial, boolean showInterstitial) {}

    public void OnImpressionConfirm(String ownerName, int category, String tid, String biddingProviderName, String callingSource, String containerName, int onScreenSlots) {}

    public void OnPurchase(String ownerName, String category, String action, String amount, String currency, String campaign, int value, boolean tutorial, boolean level) {}

    public void OnItemUsed(String ownerName, int value, String action) {}

    public void OnLogGIResult(int localCounter, int remoteCounter, int userLevel, int newUserLevel, int flags, int configVersion, int logID) {}
}
