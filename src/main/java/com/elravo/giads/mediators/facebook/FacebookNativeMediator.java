package com.elravo.giads.mediators.facebook;

import com.elravo.giads.interstitial.InterstitialBidder;

/**
 * The native interstitial bidder type of the FB network (the winner GIAds.SetWinner("FB-N") forces). This program has
 * no code of that network, so no such bidder is ever made.
 */
public abstract class FacebookNativeMediator extends InterstitialBidder
{
}
