package com.elravo.giads.mediators.vungle;

import com.elravo.giads.rewarded.RewardedBidder;

/**
 * The rewarded bidder type of the VUNGLE network (the winner GIAds.SetWinner("VUNGLE") forces). This program has no code of
 * that network, so no such bidder is ever made.
 */
public abstract class VungleMediator extends RewardedBidder
{
}
