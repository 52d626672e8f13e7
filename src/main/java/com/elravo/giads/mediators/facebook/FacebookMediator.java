package com.elravo.giads.mediators.facebook;

import com.elravo.giads.rewarded.RewardedBidder;

/**
 * The rewarded bidder type of the FB network (the winner GIAds.SetWinner("FB") forces). This program has no code of
 * that network, so no such bidder is ever made.
 */
public abstract class FacebookMediator extends RewardedBidder
{
}
