/*
 * Serves as the base for free-gold providers. The static factory picks a concrete subclass from
 * the configuration's type, and the constructor stores the context, configuration and award
 * listener that subclasses share. Subclasses must supply settings lookups, offer requests and
 * display, lifecycle hooks, pending-award removal, award restoring and per-slot placement counts.
 * The interstitial and placement hooks default to doing nothing or answering false.
 * OnAwardListener declares callbacks for show completion and for interstitial and ad request
 * outcomes, and it supplies the list of active configurations.
 */
package com.renrolin.freegold;

import android.app.Activity;

import java.util.List;

public abstract class AbstractFreeGold {

    protected static final String TAG = "AbstractFreeGold";
    /**
     * The constructor does not set these two fields, so they stay null until a subclass assigns
     * them.
     */
    protected String mUserId ;
    protected String mAppsFlyerID;
    protected FreeGoldConfiguration mFreeGoldConfiguration;
    protected Activity mContext;
    protected OnAwardListener mOnAwardListener;

    /**
     * Only FREE_GOLD_TYPE_GIADS (7) maps to an implementation; any other type, such as
     * FREE_GOLD_TYPE_TAPJOY (1), falls through and returns null, so callers must check. The
     * configuration must be non-null because its type field is read first.
     */
    public static AbstractFreeGold constructFreeGold(Activity context, FreeGoldConfiguration configuration, OnAwardListener  listener) {
        switch (configuration.type) {
            case FreeGoldConfiguration.FREE_GOLD_TYPE_GIADS:
                return new GIAdsImpl(context, configuration, listener);
            default:
        }

        return null;
    }

    /**
     * The arguments are stored as given, without null checks.
     */
    public AbstractFreeGold(Activity context, FreeGoldConfiguration configuration, OnAwardListener listener){
        mFreeGoldConfiguration = configuration;
        mContext = context;
        mOnAwardListener = listener;
    }

    public abstract String getSettingString(String key, String defaultValue);
    public abstract int getSettingInt(String key, int defaultValue);
    public abstract boolean getSettingBool(String key);

    /**
     * Package-private, so only classes in com.renrolin.freegold can trigger a request.
     */
    abstract void requestOffer();

    public abstract boolean isHaveOffer();

    public abstract void showAd();

    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
    public abstract void removePending(boolean forced);

    public FreeGoldConfiguration getFreeGoldConfiguration() {
        return mFreeGoldConfiguration;
    }

    public abstract void restoreNotGrantedAwards();

    public void placementsRegistered() {

    }

    /**
     * Unless a subclass overrides this or canShowPlacement, nothing is ever reported as showable.
     */
    public boolean canShowInterstitial(String placementname) {
        return false;
    }

    public void registerInterstitialPlacementByName(String placementName, int[] slotIds) {

    }

    public void requestInterstitialForSlot(String slotId) {

    }

    public void setInterstitialProposedSlotId(String slotId) {

    }

    public boolean canShowPlacement(String placementname) {
        return false;
    }

    public void showAdForSlot(String slotId) {

    }

    public void setVideoOfferProposedSlotId(String slotId) {

    }

    public void showInterstitialForSlot(String slotId) {

    }

    public abstract int getCountPlacements(String slotId);

    public abstract int getPlacementTodayAmount(String slotId);

    public abstract int getPlacementTimeToNext(String slotId);

    public void showTestSuit(){
}

    public void placementShown(String placementName) {

    }

    public interface OnAwardListener {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_ERROR = 1;

        boolean onShowCompleted(AbstractFreeGold abstractFreeGold, int number, String currencySymbol, int amount);
        boolean onInterstitialShowCompleted(AbstractFreeGold abstractFreeGold, int errorCode);
        boolean onInterstitialRequestSuccess(AbstractFreeGold abstractFreeGold);
        boolean onInterstitialRequestFailed(AbstractFreeGold abstractFreeGold, String errorInfo);
        boolean onAdRequestSuccess(AbstractFreeGold abstractFreeGold);
        boolean onAdRequestFailed(AbstractFreeGold abstractFreeGold, String errorInfo);
        List<FreeGoldConfiguration> getActiveConfigurations();
    }
}
