/*
 * Routes calls from game code to a set of reward and interstitial ad providers, and routes their
 * results back to one listener the host supplies. The host calls init with an Activity and an
 * OnAwardListener, then startFreeGold, which builds one AbstractFreeGold per configuration the
 * listener returns. Command methods run on the UI thread and reach every provider whose
 * configuration matches a priority and offer type. Query methods run on the calling thread and
 * answer from the first matching provider. Provider callbacks come back through this class's
 * OnAwardListener methods to the host listener.
 */
package com.renrolin.freegold;

import android.app.Activity;
import android.text.TextUtils;

import com.renrolin.freegold.AbstractFreeGold.OnAwardListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton reached through getInstance. It also acts as the OnAwardListener that
 * each provider is built with, so every provider callback passes through here on its way to the
 * host listener.
 */
public class FreeGoldManager implements AbstractFreeGold.OnAwardListener {

    public static final String TAG="FreeGoldManager";

    /**
     * Names of interstitial events; nothing in this class reads them.
     */
    public static final String EVENT_INTERSTITIAL_REQUEST_SUCCESS  = "EVENT_INTERSTITIAL_REQUEST_SUCCESS";
    public static final String EVENT_INTERSTITIAL_REQUEST_FAILED = "EVENT_INTERSTITIAL_REQUEST_FAILED";
    public static final String EVENT_INTERSTITIAL_COMPLATED  = "EVENT_INTERSTITIAL_COMPLATED";

    /**
     * Parameter and event names kept as constants; nothing in this class reads them.
     * FREE_GOLD_PARAM_ERROR, FREE_GOLD_PARAM_RESULT_CODE and FREE_GOLD_PARAM_ERROR_DESCR hold the
     * same string.
     */
    public static final String FREE_GOLD_PARAM_ERROR = "FREE_GOLD_PARAM_ERROR";
    public static final String FREE_GOLD_PARAM_ERROR_DESCRIPTION = "FREE_GOLD_PARAM_ERROR_DESCRIPTION";
    public static final String FREE_GOLD_PARAM_OFFER_TYPE = "FREE_GOLD_OFFER_COMPLETE";
    public static final String FREE_GOLD_PARAM_RESULT_CODE= "FREE_GOLD_PARAM_ERROR";
    public static final String FREE_GOLD_PARAM_VIDEOOFFER_TYPE = "FREE_GOLD_PARAM_VIDEOOFFER_TYPE";
    public static final String FREE_GOLD_OFFER_REQUEST_SUCCESS = "FREE_GOLD_OFFER_REQUEST_SUCCESS";
    public static final String FREE_GOLD_OFFER_REQUEST_FAILED  = "FREE_GOLD_OFFER_REQUEST_FAILED";
    public static final String FREE_GOLD_OFFER_COMPLETE       = "FREE_GOLD_OFFER_COMPLETE";
    public static final String FREE_GOLD_PARAM_AWARD = "FREE_GOLD_PARAM_AWARD";
    public static final String FREE_GOLD_PARAM_ERROR_DESCR = "FREE_GOLD_PARAM_ERROR";

    /**
     * Posts to the UI thread and calls showTestSuit only on providers whose configuration type is
     * 4. Providers with a null configuration are skipped. Does nothing before init has stored an
     * Activity.
     */
    public void showTestSuit(){
        if (this.mContext == null) return;
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    if (freeGoldConfiguration.type == 4){
                        freeGold.showTestSuit();
                    }
                }
            }
        });
    }

    /**
     * Passes the slot id to every provider that has a configuration, on the UI thread. The id is
     * final so the Runnable can capture it.
     */
    public void setVideoOfferProposedSlotId(final String gameSlotId){
        if (this.mContext == null) return;
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    freeGold.setVideoOfferProposedSlotId(gameSlotId);
                }
            }
        });
    }

    /**
     * Same fan-out as setVideoOfferProposedSlotId, but calls setInterstitialProposedSlotId on each
     * provider.
     */
    public void setInterstitialProposedSlotId(final String gameSlotId){
        if (this.mContext == null) return;
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    freeGold.setInterstitialProposedSlotId(gameSlotId);
                }
            }
        });
    }


    /**
     * The holder class is first initialised on this call, so the instance is created lazily, and
     * JVM class initialisation guards it against creation on two threads at once.
     */
    public static FreeGoldManager getInstance() {
        return FreeGoldManagerHolder.instance;
    }

    /**
     * Host Activity. It is used to post work to the UI thread and to build providers; while null,
     * most commands return at once.
     */
    private Activity mContext;
    /**
     * Copy-on-write, so the loops below iterate a snapshot while the UI-thread Runnable in
     * startProcess adds providers, without a ConcurrentModificationException.
     */
    private List<AbstractFreeGold> mFreeGoldList = new CopyOnWriteArrayList<AbstractFreeGold>();
    /**
     * Host listener that receives every forwarded provider callback and supplies the
     * configurations.
     */
    private OnAwardListener mOnAwardListener;

    /**
     * Set once startProcess has begun building providers; later startProcess calls are then
     * ignored.
     */
    private boolean mIsInitialized;

    /**
     * Stores the Activity and listener only when both are non-null. If either is null, earlier
     * values stay unchanged. A second valid call replaces both.
     */
    public void init(final Activity context, OnAwardListener onAwardListener) {
        Logger.i(TAG,"init");
        if ((context != null) && (onAwardListener != null)) {
            mOnAwardListener = onAwardListener;
            mContext = context;
        }
    }

    /**
     * Asks matching providers to load an offer on the UI thread. A provider matches when its
     * priority equals the given priority and its offerType equals the given type or is 1. The
     * result is decided before the Runnable runs, so the method returns false in every case.
     */
    public boolean requestAd(final int priority, final int type) {
        Logger.d(TAG,"requestAd start");
        if (mContext == null) return false;

        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    // offerType 1 matches any requested type. For example, requestAd(8, 0) reaches
                    // configs (offerType 0, priority 8) and (offerType 1, priority 8), but not
                    // (offerType 2, priority 8).
                    if ((freeGoldConfiguration.offerType == type) || (freeGoldConfiguration.offerType == 1) ) {
                        if (freeGoldConfiguration.priority == priority) {
                            freeGold.requestOffer();
                        }
                    }
                }
            }
        });
        return false;
    }

    /**
     * Same matching rule as requestAd, but calls showAd. For example, showOfferWall passes (1, 2),
     * reaching priority-1 providers with offerType 2 or 1. The result is fixed at false.
     */
    public boolean showAd(final int priority, final int offerType) {
        Logger.d(TAG,"showAd start");
        if (mContext == null) return false;

        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    if ((freeGoldConfiguration.offerType == offerType) || (freeGoldConfiguration.offerType == 1) ) {
                        if (freeGoldConfiguration.priority == priority) {
                            freeGold.showAd();
                        }
                    }
                }
            }
        });
        return false;

    }

    /**
     * Sends the slot id to every provider that has a configuration, with no priority or type
     * filter. Returns false whether or not anything was shown.
     */
    public boolean showAdForSlot(final String gameSlotId){
        Logger.d(TAG,"showAdForSlot start");
        if (mContext == null) return false;

        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    freeGold.showAdForSlot(gameSlotId);
                }
            }
        });
        return false;
    }


    /**
     * Unfiltered fan-out of requestInterstitialForSlot to every provider that has a configuration,
     * run on the UI thread.
     */
    public void requestInterstitialForSlot(final String gameSlotId){
        Logger.d(TAG,"showAdForSlot start");
        if (mContext == null) return;
        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    freeGold.requestInterstitialForSlot(gameSlotId);
                }
            }
        });
        return;

    }

    /**
     * Unfiltered fan-out of showInterstitialForSlot, like requestInterstitialForSlot.
     */
    public void showInterstitialForSlot(final String gameSlotId){
        Logger.d(TAG,"showAdForSlot start");
        if (mContext == null) return;

        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
                    if (freeGold == null) continue;
                    FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
                    if (freeGoldConfiguration == null) continue;
                    freeGold.showInterstitialForSlot(gameSlotId);
                }
            }
        });
        return;
    }


    /**
     * Forwards the placement name and its delay array to every provider on the UI thread. The
     * array reference is captured as is, so later changes by the caller before the Runnable runs
     * are seen by the providers.
     */
    public void registerInterstitialPlacementForName(final String name, final int[] delays) {
        if (mContext == null) return;
        Logger.d(TAG,"registerInterstitialPlacementForName - '"+ name +"' with delays"+ delays);
        mContext.runOnUiThread(new Runnable(){
            public void run() {
                for (AbstractFreeGold freeGold : FreeGoldManager.this.mFreeGoldList) {
                    freeGold.registerInterstitialPlacementByName(name, delays);
                }
            }
        });

    }

    /**
     * Notifies every provider that registration of placements is done. Because both methods post
     * to the same UI thread in call order, placements registered earlier are delivered first.
     */
    public void placementsRegistered(){
        if (mContext == null) return;
        Logger.d(TAG,"placementsRegistered");
        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                for(AbstractFreeGold freeGold : FreeGoldManager.this.mFreeGoldList){
                    freeGold.placementsRegistered();
                }
            }
        });
    }

    /**
     * Returns the answer of the first provider in the list only; later providers are never
     * consulted. An empty list, for example before startFreeGold's Runnable has run, gives 0.
     */
    public int getPlacementTimeToNext(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            return freeGold.getPlacementTimeToNext(placement);
        }
        return 0;
    }

    /**
     * First-provider-only query like getPlacementTimeToNext; 0 when the list is empty.
     */
    public int getCountPlacements(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            return freeGold.getCountPlacements(placement);
        }
        return 0;
    }

    /**
     * First-provider-only query like getPlacementTimeToNext; 0 when the list is empty.
     */
    public int getPlacementTodayAmount(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            return freeGold.getPlacementTodayAmount(placement);
        }
        return 0;
    }

    /**
     * Answers from the first provider with priority 8 and offerType 0 or 1, the set that
     * showVideoOffer targets. The scan stops there, so a later matching provider is never asked.
     * The result is false when none match.
     */
    public boolean canShowInterstitial(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            if (freeGold == null) continue;
            FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
            if (freeGoldConfiguration == null) continue;
            if ((freeGoldConfiguration.offerType == 0) || (freeGoldConfiguration.offerType == 1) ) {
                if (freeGoldConfiguration.priority == 8) {
                    return freeGold.canShowInterstitial(placement);
                }
            }
        }
        return false;
    }


    /**
     * Same selection as canShowInterstitial, but asks canShowPlacement.
     */
    public boolean canShowPlacement(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            if (freeGold == null) continue;
            FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
            if (freeGoldConfiguration == null) continue;
            if ((freeGoldConfiguration.offerType == 0) || (freeGoldConfiguration.offerType == 1) ) {
                if (freeGoldConfiguration.priority == 8) {
                    return freeGold.canShowPlacement(placement);
                }
            }
        }
        return false;
    }

    /**
     * Unlike the two queries above, this does not stop at the first match. Every provider with
     * priority 8 and offerType 0 or 1 records the placement as shown. It runs on the calling
     * thread.
     */
    public void placementShown(String placement){
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            if (freeGold == null) continue;
            FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
            if (freeGoldConfiguration == null) continue;
            if ((freeGoldConfiguration.offerType == 0) || (freeGoldConfiguration.offerType == 1) ) {
                if (freeGoldConfiguration.priority == 8) {
                    freeGold.placementShown(placement);
                }
            }
        }
    }

    /**
     * Returns the first provider's value for the key. defValue is returned only when no provider
     * exists yet.
     */
    public String getSettingString(String settingKey, String defValue){
        for(AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList){
            return freeGold.getSettingString(settingKey, defValue);
        }
        return defValue;
    }

    /**
     * First-provider lookup like getSettingString, with defValue used only for an empty list.
     */
    public int getSettingInt(String settingKey, int defValue){
        for(AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList){
            return freeGold.getSettingInt(settingKey, defValue);
        }
        return defValue;
    }

    /**
     * First-provider lookup; false when the list is empty.
     */
    public boolean getSettingBool(String settingKey){
        for(AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList){
            return freeGold.getSettingBool(settingKey);
        }
        return false;
    }

    /**
     * Runs on the calling thread, with no Activity check, and passes the flag to every provider.
     */
    public void removePending(boolean isForce) {

        Logger.d(TAG,"removePending start");
        for (AbstractFreeGold freeGold : FreeGoldManager.getInstance().mFreeGoldList) {
            freeGold.removePending(isForce);
        }

        return ;
    }

    /**
     * Forwards a completed reward to the host listener and returns its answer. It returns false
     * when no listener has been stored by init.
     */
    @Override
    public boolean onShowCompleted(AbstractFreeGold freeGold, int gold, String threeLetters, int offerType) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onShowCompleted(freeGold, gold, threeLetters, offerType);
        }
        return false;
    }

    @Override
    public boolean onAdRequestSuccess(AbstractFreeGold freeGold) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onAdRequestSuccess(freeGold);
        }
        return false;
    }

    @Override
    public boolean onAdRequestFailed(AbstractFreeGold freeGold, String description) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onAdRequestFailed(freeGold, description);
        }
        return false;

    }

    /**
     * Returns null when no listener is set. startProcess calls the host listener directly and does
     * not go through this method.
     */
    @Override
    public List<FreeGoldConfiguration> getActiveConfigurations() {
        if (mOnAwardListener != null) {
            return mOnAwardListener.getActiveConfigurations();
        }
        return null;
    }

    @Override
    public boolean onInterstitialShowCompleted(AbstractFreeGold freeGold, int reward) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onInterstitialShowCompleted(freeGold, reward);
        }
        return false;
    }

    @Override
    public boolean onInterstitialRequestSuccess(AbstractFreeGold freeGold) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onInterstitialRequestSuccess(freeGold);
        }
        return false;
    }

    @Override
    public boolean onInterstitialRequestFailed(AbstractFreeGold freeGold, String description) {
        if (mOnAwardListener != null) {
            return mOnAwardListener.onInterstitialRequestFailed(freeGold, description);
        }
        return false;

    }

    /**
     * Holder idiom: instance is built when this nested class is first touched, which happens in
     * getInstance.
     */
    private static class FreeGoldManagerHolder {
        private final static FreeGoldManager instance = new FreeGoldManager();
    }

    /**
     * Builds the provider list once. It needs a non-empty settingsJson, a stored Activity and a
     * stored listener. The JSON is only tested for emptiness and its content is not read here.
     */
    private void startProcess(String settingsJson) {
        Logger.i(TAG,"startProcess");
        // TextUtils.isEmpty treats null and "" alike, so either leaves state untouched and a later
        // call can still start.
        if (TextUtils.isEmpty(settingsJson)) {
            return;
        }
        // If init has not run yet, the call is dropped without setting mIsInitialized, so calling
        // startFreeGold again after init still works.
        if ((mContext != null) && (mOnAwardListener != null) && (!mIsInitialized) ) {
            mIsInitialized = true;
            // The clear happens at once, but the list is filled later on the UI thread. Queries
            // made in between see an empty list and return their defaults.
            mFreeGoldList.clear();
            Logger.i(TAG,"startProcess run");
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    List<FreeGoldConfiguration> configurations = FreeGoldManager.getInstance().mOnAwardListener.getActiveConfigurations();
                    for (FreeGoldConfiguration configuration : configurations) {
                        // The factory may return null for a configuration; such entries are left
                        // out. The singleton is passed as the listener, so callbacks come back
                        // through this class.
                        AbstractFreeGold freeGold = AbstractFreeGold.constructFreeGold(mContext, configuration, FreeGoldManager.getInstance());
                        if (freeGold != null) {
                            mFreeGoldList.add(freeGold);
                        }
                    }
                }
            });
        }
    }

    /**
     * Static entry point; init must have been called first or nothing is built.
     */
    public static void startFreeGold(String settingsJson) {
        Logger.i(TAG, "startFreeGold");
        getInstance().startProcess(settingsJson);
    }

    public static void showOfferWall(){
        Logger.i(TAG,"showOfferWall");
        getInstance().showAd(1, 2);
    }

    /**
     * Targets priority 8 with offerType 0, the same selection used by isVideoOffer and
     * canShowInterstitial.
     */
    public static void showVideoOffer(){
        Logger.i(TAG,"showVideoOffer");
        getInstance().showAd(8, 0);
    }

    public static void showVideoOfferForSlot(String gameSlotId){
        FreeGoldManager.getInstance().showAdForSlot(gameSlotId);
    }

    public static void requestInterstitial(String gameSlotId){
        FreeGoldManager.getInstance().requestInterstitialForSlot(gameSlotId);
    }

    public static void showInterstitial(String gameSlotId){
        FreeGoldManager.getInstance().showInterstitialForSlot(gameSlotId);
    }

    public static void registerInterstitialPlacement(String name, int[] delays) {
        FreeGoldManager.getInstance().registerInterstitialPlacementForName(name, delays);
    }

    public static void registeredPlacements(){
        FreeGoldManager.getInstance().placementsRegistered();
    }

    /**
     * Static wrappers below delegate to the singleton and add no logic of their own.
     */
    public static int GetPlacementTimeToNext(String placement) { return FreeGoldManager.getInstance().getPlacementTimeToNext(placement);}

    public static int GetCountPlacements(String placement) {
        return FreeGoldManager.getInstance().getCountPlacements(placement);
    }

    public static int GetPlacementTodayAmount(String placement) { return FreeGoldManager.getInstance().getPlacementTodayAmount(placement);}

    public static boolean CanShowInterstitial(String placement) {
        return FreeGoldManager.getInstance().canShowInterstitial(placement);
    }

    public static boolean CanShowPlacement(String placement) {
        return FreeGoldManager.getInstance().canShowPlacement(placement);
    }

    public static void PlacementShown(String placement) {
        FreeGoldManager.getInstance().placementShown(placement);
    }

    public static String GetSettingString(String settingKey, String def) {
        return FreeGoldManager.getInstance().getSettingString(settingKey, def);
    }

    public static int GetSettingInt(String settingKey, int def) {
        return FreeGoldManager.getInstance().getSettingInt(settingKey, def);
    }

    public static boolean GetSettingBool(String settingKey){
        return FreeGoldManager.getInstance().getSettingBool(settingKey);
    }

    /**
     * Requests with the same (8, 0) selection that showVideoOffer uses for showing.
     */
    public static void requestVideoOffer() {
        Logger.i(TAG,"requestVideoOffer");
        getInstance().requestAd(8, 0);
    }

    /**
     * Returns whether the first provider with priority 8 and offerType 0 or 1 has an offer loaded;
     * false if none match.
     */
    public boolean isVideoOffer() {
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            if (freeGold == null) continue;
            FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
            if (freeGoldConfiguration == null) continue;
            if ((freeGoldConfiguration.offerType == 0) || (freeGoldConfiguration.offerType == 1) ) {
                if (freeGoldConfiguration.priority == 8) {
                    return freeGold.isHaveOffer();
                }
            }
        }
        return false;
    }

    public static boolean isHaveVideoOffer() {
        return FreeGoldManager.getInstance().isVideoOffer();
    }

    /**
     * Same pattern as isVideoOffer with the offer-wall selection, priority 1 and offerType 2 or 1,
     * matching showOfferWall's (1, 2).
     */
    public boolean isWallOffer() {
        for (AbstractFreeGold freeGold : mFreeGoldList) {
            if (freeGold == null) continue;
            FreeGoldConfiguration freeGoldConfiguration = freeGold.getFreeGoldConfiguration();
            if (freeGoldConfiguration == null) continue;
            if ((freeGoldConfiguration.offerType == 2) || (freeGoldConfiguration.offerType == 1) ) {
                if (freeGoldConfiguration.priority == 1) {
                    return freeGold.isHaveOffer();
                }
            }
        }
        return false;
    }

    public static boolean isHaveWallOffer() {
        return FreeGoldManager.getInstance().isWallOffer();
    }

    public static void showTest() {
        FreeGoldManager.getInstance().showTestSuit();
    }

    public static void SetVideoOfferProposedSlotId(String gameSlotId) {
        FreeGoldManager.getInstance().setVideoOfferProposedSlotId(gameSlotId);
    }

    public static void SetInterstitialProposedSlotId(String gameSlotId) {
        FreeGoldManager.getInstance().setInterstitialProposedSlotId(gameSlotId);
    }

    public void showMediationTestSuite() {
    }
}
