package com.elravo.giads;

import android.content.Intent;

import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.RewardedBidder;

/**
 * An ad network activated from the settings (GIAds.OnIntegrationActive). A network offers bidders for the auctions of
 * rewarded and interstitial slots and hears the user's data and the session's events; what a network does not support
 * does nothing here.
 */
public interface Integration
{
    /** The network's placement (its app id in the settings). */
    String getPlacement();

    default void OnNewSession() {}

    default void OnActivityResult(int requestCode, int resultCode, Intent data) {}

    default void OnInternetAvailable() {}

    default void setConsent(boolean consent) {}

    default void SetUserID(String id) {}

    default void SetUserIap(boolean iap) {}

    default void SetUserCountry(String country) {}

    default void SetUserOrganic(boolean organic) {}

    default void SetDaysSinceInstall(int days) {}

    /** A bidder for the rewarded slot, or null when the network offers none. */
    default RewardedBidder createRewardedBidder(AdsSlot slot) { return null; }

    /** Adds the network's bidders of the type to the interstitial slot, for the named pool. */
    default void addInterstitialBidders(String pool, AdsSlotInterstitial slot, AdsInterstitialType type) {}

    /** Starts a video load when none is held or on its way. */
    default void reloadVideoIfNeeded() {}

    // The calls GIAds makes, in terms of the ones above.

    default String getKey() { return getPlacement(); }

    default RewardedBidder createBidder(AdsSlot slot) { return createRewardedBidder(slot); }

    default void prepareBidding() { reloadVideoIfNeeded(); }

    default void prepareInterstitial(String pool, AdsSlotInterstitial slot, AdsInterstitialType type) { addInterstitialBidders(pool, slot, type); }

    default void setLoadingEnabled(boolean enabled) {}
}
